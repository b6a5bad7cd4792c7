/*
 * Matches any message whose mid equals the mid of the given target message.
 */
package com.meltabex.station01.module.chat

import com.meltabex.station01.entity.msg.MsgBean

class SameMidFilter(private val target: MsgBean) : (MsgBean) -> Boolean {
    override fun invoke(bean: MsgBean) = bean.mid == target.mid
}
