package com.meltabex.station01.module.chat

import com.colorful.library.widget.TransLayout
import com.meltabex.station01.R
import com.meltabex.station01.entity.msg.MsgBean

/**
 * The answer to a member's mute query (1 muted, 0 not): hides the loading layer and opens the
 * member menu for the message's sender with that state.
 */
class CheckPermissionCallback(
    private val activity: TeamChatActivity,
    private val adapter: TeamChatMsgAdapter,
    private val bean: MsgBean
) : (Int) -> Unit {

    override fun invoke(type: Int) {
        activity.findViewById<TransLayout>(R.id.transLayout).hideLoading()
        adapter.showOperatorDialog(bean, type)
    }
}
