package com.meltabex.station01.module.chat

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import app.net.ResultCallback
import com.meltabex.station01.R
import com.meltabex.station01.core.App
import com.meltabex.station01.entity.msg.MsgBean
import org.jetbrains.anko.startActivity

/**
 * 单聊: the conversation with the friend "uid" (title "name"; a search result also passes the
 * message id "geId"). Everything but whom it talks to is TeamChatActivity's; the title bar's
 * button opens the chat's details.
 */
class P2PActivity : TeamChatActivity() {

    companion object {
        /** The open one-to-one chat, null when none is open. */
        @SuppressLint("StaticFieldLeak")
        var instance: P2PActivity? = null
            private set

        /** The uid of the friend whose chat is open (or about to open). */
        var currentUid: String? = null

        /** Same as instance. */
        @JvmName("instanceOrNull")
        fun getInstance(): P2PActivity? = instance
    }

    private var friendUid: String? = null

    override val chatType: String
        get() = "friend"

    override val targetId: String?
        get() = friendUid

    override fun readTarget() {
        friendUid = intent.getStringExtra("uid")
        currentUid = friendUid
    }

    override fun registerInstance() {
        instance = this
    }

    override fun unregisterInstance() {
        if (instance === this) instance = null
    }

    override fun initData() {
        super.initData()
        findViewById<ImageView>(R.id.ivDetails).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivDetails).setOnClickListener {
            startActivity<P2PDetailsActivity>("uid" to friendUid)
        }
        // A friend can be called from the more panel, as from a call record (MsgCall).
        findViewById<View>(R.id.itemCall).visibility = View.VISIBLE
        findViewById<View>(R.id.itemCall).setOnClickListener {
            startActivity<VoiceCallActivity>("id" to friendUid, "type" to "friend")
        }
    }

    /** Messages from the friend, and this user's own messages to the friend. */
    override fun isThisChat(msg: MsgBean): Boolean =
        msg.type == "friend" && (msg.from == friendUid || (msg.from == App.userId && msg.to == friendUid))

    override fun revokeCallback(bean: MsgBean): ResultCallback = RevokeCallback(bean, this)
}
