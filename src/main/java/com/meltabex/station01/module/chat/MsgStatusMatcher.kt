/*
 * Matches a message when its mid equals either the first or the second mid of a MsgStatusEvent.
 */
package com.meltabex.station01.module.chat

import com.common.app.event.MsgStatusEvent
import com.meltabex.station01.entity.msg.MsgBean

class MsgStatusMatcher(private val event: MsgStatusEvent) : (MsgBean) -> Boolean {
    override fun invoke(it: MsgBean) = it.mid == event.firstMid || it.mid == event.secondMid
}
