package com.meltabex.station01.module.chat

import app.net.ResultCallback
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.msg.MsgBean

private class RevokeCallback(private val bean: MsgBean, private val activity: TeamChatActivity) : ResultCallback {

    override fun onSuccess(data: Any?) {
        val baseResData = data as BaseResData
        // Only code 200 rewrites the message in place as a revoked notice, saves it and refreshes
        // the list. Any other code shows the server's msg.
        if (baseResData.code == 200) {
            bean.run {
                content_type = "notice"
                sub_type = "notice"
                content = "此消息已撤回"
            }
            // If no DbDao instance is returned, only the in-memory bean changes.
            DbDao.getInstance(activity.applicationContext)?.updateMsg(bean)
            activity.adapter.notifyDataSetChanged()
        } else {
            activity.showMessage(baseResData.msg)
        }
    }

    override fun onError(data: Any?) {
    }

}
