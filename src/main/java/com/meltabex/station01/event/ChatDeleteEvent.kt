package com.meltabex.station01.event

/**
 * The local messages of a chat were deleted. type 1: cleared by the user; uid is the friend or
 * group id and target the kind of chat, "friend" or "group".
 */
class ChatDeleteEvent(val type: Int, val uid: String?, val target: String?)
