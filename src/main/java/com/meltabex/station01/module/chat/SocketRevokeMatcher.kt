/*
 * Predicate that selects messages whose mid equals the mid of the given socket event bean.
 */
package com.meltabex.station01.module.chat

import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.entity.socket.SocketEventBean

private class SocketRevokeMatcher(private val bean: SocketEventBean) : (MsgBean) -> Boolean {

    override fun invoke(it: MsgBean): Boolean = it.mid == bean.mid

}
