package com.meltabex.station01.support

import android.content.Context
import android.text.Html
import app.chat.core.widget.pop.PopItem
import app.support.ChatMessageKt
import com.meltabex.station01.core.App
import com.meltabex.station01.entity.msg.MsgBean

/**
 * Sets the flags a message row reads about its sender: self (sent by the logged-in user) and
 * anchor (sent by the room's anchor, memberId; none when memberId is null). Returns the message.
 */
@JvmName("prepareMessageOf")
fun MsgBean.prepareMessage(memberId: String? = null): MsgBean {
    isSelf = from != null && from == App.userId
    isAnchor = memberId != null && from == memberId
    return this
}

/**
 * Same as msg.prepareMessage().
 */
fun prepareMessage(msg: MsgBean): MsgBean = msg.prepareMessage()

/**
 * Puts the message on the side of its sender: orientation 1 (right) for the logged-in user's
 * own messages, 0 (left) for the others. Returns the message.
 */
fun MsgBean.markSelfSent(): MsgBean {
    orientation = if (from != null && from == App.userId) 1 else 0
    return this
}

/**
 * Marks the sender's room role from the room's lists of manager, customer-service and assistant
 * uids. Returns the message.
 */
fun assignRoles(
    msg: MsgBean,
    managers: Array<String>?,
    services: Array<String>?,
    assistants: Array<String>?
): MsgBean {
    val from = msg.from
    msg.isManager = from != null && managers?.contains(from) == true
    msg.isCustomServer = from != null && services?.contains(from) == true
    msg.isAssistant = from != null && assistants?.contains(from) == true
    return msg
}

/**
 * The room notice as styled text with its HTML links; null or empty text gives null.
 */
fun parseHtmlLinks(context: Context, text: String?): CharSequence? {
    if (text.isNullOrEmpty()) return null
    return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
}

/**
 * The long-press menu of a chat message; see app.support.ChatMessageKt.buildPopMenu.
 */
fun buildPopMenu(context: Context, msgBean: MsgBean, isAdmin: Boolean = false): List<PopItem> =
    ChatMessageKt.buildPopMenu(context, msgBean, isAdmin)
