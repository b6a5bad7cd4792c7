/*
 * Predicate that is true for a message whose mid equals either the event's firstMid or secondMid.
 */
package com.meltabex.station01.module.ballInfo

import com.meltabex.station01.entity.msg.MsgBean
import com.common.app.event.MsgStatusEvent

class StatusMidFilter(private val event: MsgStatusEvent):
    (MsgBean) -> Boolean by { it: MsgBean ->
    (it.mid == event.firstMid || it.mid == event.secondMid)
}
