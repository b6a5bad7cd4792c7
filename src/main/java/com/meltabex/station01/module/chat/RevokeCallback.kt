package com.meltabex.station01.module.chat

import app.net.ResultCallback
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.msg.MsgBean

/**
 * The reply to a revoke request in a chat screen: the group chat (TeamChatActivity) or the
 * one-to-one chat (P2PActivity, which is one).
 */
class RevokeCallback(private val bean: MsgBean, private val activity: TeamChatActivity) : ResultCallback {
    override fun onSuccess(response: Any?) {

    }

    /**
     * Every server reply arrives here; code 200 turns the message into a recall notice in place.
     */
    override fun onError(response: Any?) {
        val res = response as BaseResData
        if (res.code == 200) {
            bean.content_type = "notice"
            bean.sub_type = "notice"
            bean.content = "此消息已撤回"
            DbDao.getInstance(activity.applicationContext)?.updateMsg(bean)
            activity.adapter.notifyDataSetChanged()
        } else {
            activity.showToast(res.msg)
        }
    }
}
