package com.meltabex.station01.module.chat

import com.colorful.library.widget.TransLayout
import com.meltabex.station01.R
import com.meltabex.station01.entity.msg.MsgBean

/**
 * Hides transLayout first, then hands the chosen index to the operator dialog for this message.
 */
private class PermissionResultAction(val activity: TeamChatActivity, private val adapter: TeamChatMsgAdapter, private val bean: MsgBean) : (Int) -> Unit {

    override fun invoke(index: Int) {
        activity.findViewById<TransLayout>(R.id.transLayout).hideLoading()
        adapter.showOperatorDialog(bean, index)
    }

}
