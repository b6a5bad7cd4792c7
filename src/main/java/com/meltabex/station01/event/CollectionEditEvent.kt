package com.meltabex.station01.event

/**
 * A collected message was changed. type 1: its text was edited to content; mid names the message.
 */
class CollectionEditEvent(val type: Int, val mid: String?, val content: String?)
