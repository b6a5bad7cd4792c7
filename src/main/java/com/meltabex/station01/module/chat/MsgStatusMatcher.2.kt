package com.meltabex.station01.module.chat

import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.event.MsgStatusEvent

private class MsgStatusMatcher(private val event: MsgStatusEvent) : (MsgBean) -> Boolean {

    /**
     * A message matches if its mid equals either fromMid or toMid.
     */
    override fun invoke(it: MsgBean): Boolean = it.mid == event.fromMid || it.mid == event.toMid

}
