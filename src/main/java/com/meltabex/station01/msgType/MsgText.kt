/*
 * Renders a text message bubble. Orientation 1 uses right-hand bubble styling with white links and
 * shows ivRight; any other value uses the left-hand styling and ivLeft. The text gets web-URL
 * autolinking and has carriage returns turned into newlines. A long press on the text opens a pop
 * menu built by buildPopMenu, and each choice goes to the hosting context as a ChatActionCallback.
 * Copy is the exception: it puts the raw content on the clipboard itself, then asks the host to
 * show a toast.
 */
package com.meltabex.station01.msgType

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.text.util.Linkify
import android.view.View

import androidx.core.content.ContextCompat

import com.meltabex.station01.R
import app.chat.core.callback.ChatActionCallback
import com.meltabex.station01.entity.AdminBean
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.support.buildPopMenu
import app.chat.core.widget.pop.PopActionListener
import app.chat.core.widget.pop.PopItem
import app.chat.core.widget.pop.PopMenuBuilder
import com.meltabex.station01.widget.chatPop.PopType

import kotlinx.android.synthetic.main.chat_text.view.*

/**
 * 聊天消息,文字消息View
 * @param context 上下文
 * @param msgBean 当前消息数据
 * @param admin 当前用户及是否为管理员
 */
class MsgText(context: Context, val msgBean: MsgBean, jgSendStatus: Boolean = false, isDelete: Boolean? = null, private val admin: AdminBean? = null) :
    BaseTypeMsgView(context) {

    // Link colour is set in both branches because the bubble backgrounds differ; white links suit
    // the right-hand bubble.
    init {
        when (msgBean.orientation) {
            1 -> {
                tvContent.setBackgroundResource(R.drawable.shape_msg_right)
                tvContent.setTextColor(ContextCompat.getColor(context, R.color.msg_text_right))
                tvContent.setLinkTextColor(Color.WHITE)

                ivRight.visibility = View.VISIBLE
                ivLeft.visibility = View.GONE
            }
            else -> {
                tvContent.setLinkTextColor(ContextCompat.getColor(context, R.color.msg_link_left))
                tvContent.setBackgroundResource(R.drawable.shape_msg_left)
                tvContent.setTextColor(ContextCompat.getColor(context, R.color.msg_text_left))
                ivRight.visibility = View.GONE
                ivLeft.visibility = View.VISIBLE
            }
        }
        // Set before the text is assigned, and limited to web URLs, so phone numbers and emails
        // stay plain text.
        tvContent.autoLinkMask = Linkify.WEB_URLS
        // Each \r becomes \n, so "a\r\nb" becomes "a\n\nb" and shows a blank line between the two
        // parts.
        tvContent.setEmojiText(msgBean.content.replace("\r", "\n"))
        // The listener sits on tvContent rather than the whole view, so only the bubble itself
        // responds to long presses.
        tvContent.setOnLongClickListener {
            // A true isDelete swallows the press, and no menu appears.
            if (isDelete == true) {
                return@setOnLongClickListener true
            }
            // A null admin counts as non-admin when buildPopMenu picks the items.
            PopMenuBuilder(context).setItems(buildPopMenu(context, msgBean, admin?.isAdmin ?: false)).setListener(object : PopActionListener {
                override fun onItemSelected(pop: PopItem) {
                    // Every handled type except Copy casts context to ChatActionCallback; Copy
                    // still needs that cast to show its toast.
                    when (pop.type) {
                        PopType.Forward -> {
                            (context as ChatActionCallback).onForward(msgBean)
                        }
                        PopType.Quote -> {
                            (context as ChatActionCallback).onQuote(msgBean)
                        }
                        PopType.Delete -> {
                            (context as ChatActionCallback).onDelete(msgBean)
                        }
                        PopType.Copy -> {
                            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            // The copy takes msgBean.content unchanged, so it keeps any \r that
                            // the display replaced.
                            val clip = ClipData.newPlainText("Label", msgBean.content)
                            clipboard.setPrimaryClip(clip)
                            (context as ChatActionCallback).showToast("复制成功")
                        }
                        PopType.DeleteAll -> {
                            (context as ChatActionCallback).onDeleteFromOtherDevices(msgBean)
                        }
                        PopType.MultipleSelect -> {
                            msgBean.isChecked = true
                            (context as ChatActionCallback).onMultiSelect()
                        }
                        PopType.WithDraw -> {
                            (context as ChatActionCallback).onRevoke(msgBean)
                        }
                        PopType.Collection -> {
                            (context as ChatActionCallback).onCollect(msgBean)
                        }
                        else -> {

                        }
                    }
                }
            }).show(this, jgSendStatus, msgBean.orientation)

            // Consuming the event stops any click handling on tvContent from also running.
            true
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.chat_text
    }
}
