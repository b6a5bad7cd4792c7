/*
 * Applies a revoke reply: code 200 rewrites the message as a notice, saves it and redraws the
 * list; any other code shows the reply's msg as a toast.
 */
package com.meltabex.station01.module.chat.saerchResult

import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.msg.MsgBean

import app.net.ResultCallback

class RevokeCallback internal constructor(private val bean: MsgBean, private val activity: SearchChatListActivity) :
    ResultCallback {
    override fun onError(`object`: Any) {
        val response = `object` as BaseResData
        if (response.code == 200) {
            // sub_type notice makes bindItem render the row as a centred MsgNotify without
            // avatars.
            bean.content_type = "notice"
            bean.sub_type = "notice"
            bean.content = "此消息已撤回"
            DbDao.getInstance(activity.applicationContext)?.updateMsg(bean)
            activity.adapter.notifyDataSetChanged()
        } else {
            activity.showToast(response.msg)
        }
    }

    override fun onSuccess(`object`: Any) {
    }
}
