/*
 * Matches each message whose mid equals the mid in a ClearMsgEvent's data.
 */
package com.meltabex.station01.module.chat

import com.meltabex.station01.event.ClearMsgEvent
import com.meltabex.station01.entity.msg.MsgBean

class ClearMsgMatcher(private val event: ClearMsgEvent) : (MsgBean) -> Boolean {
    override fun invoke(it: MsgBean) = it.mid == event.data.mid
}
