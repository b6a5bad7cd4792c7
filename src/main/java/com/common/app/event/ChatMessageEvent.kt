package com.common.app.event

/**
 * Asks the chat socket to send a media message whose file must be uploaded first.
 * The chat screen fills groupId, type (the content type: "img", "voice", "file", "video"), content
 * (the local file), mid, uid (the friend), quote and sendId; the upload side reads type, contentType,
 * fileName, msgId and chatId.
 */
class ChatMessageEvent(
    val groupId: String? = null,
    val type: String? = null,
    val content: String? = null,
    val mid: String? = null,
    val uid: String? = null,
    val quote: String? = null,
    val sendId: String? = null,
    val contentType: String? = null,
    val fileName: String? = null,
    val msgId: String? = null,
    val chatId: String? = null
)
