/*
 * Predicate that selects messages whose mid equals the mid carried in the ClearMsgEvent's data.
 */
package com.meltabex.station01.module.chat

import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.event.ClearMsgEvent

private class RevokeEventMatcher(private val event: ClearMsgEvent) : (MsgBean) -> Boolean {

    override fun invoke(it: MsgBean): Boolean = it.mid == event.data.mid

}
