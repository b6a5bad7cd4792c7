/*
 * Marks a MsgBean as sent from senderId, setting orientation and msgStatus to 0. If the user cache
 * has that sender, it also copies the avatar and uses the remark, or else the name, as the
 * nickname.
 */
package com.meltabex.station01.server

import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.msg.MsgBean

class SenderInfoFiller(
    private val senderId: String,
    private val thread: SocketThread
): (MsgBean) -> Unit {
    override fun invoke(p1: MsgBean) {
        fillSenderInfo(p1)
    }

    private fun fillSenderInfo(it: MsgBean) {
        it.orientation = 0
        it.msgStatus = 0
        it.from = senderId
        // thread.context must not be null. With no DAO or no cached user, the avatar and nickname
        // stay unchanged.
        DbDao.getInstance(thread.context!!)?.getUserFromCache(senderId)?.also { user ->
            it.avatar = user.avatar
            it.nickname = user.remark ?: user.name
        }
    }
}
