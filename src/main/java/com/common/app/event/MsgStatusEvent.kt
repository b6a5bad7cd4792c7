package com.common.app.event

/**
 * The send status of a message changed (status 2: sending failed).
 * The chat screen matches the message by friendId and sendId and takes over mid and status;
 * upload failures give msgId, status and chatId; a finished forward upload gives mid, type and to;
 * firstMid and secondMid are the two mids a message may be known by.
 */
class MsgStatusEvent(
    val mid: String? = null,
    val type: Int = 0,
    val to: String? = null,
    val msgId: String? = null,
    val status: Int = 0,
    val chatId: String? = null,
    val friendId: String? = null,
    val sendId: String? = null,
    val firstMid: String? = null,
    val secondMid: String? = null
)
