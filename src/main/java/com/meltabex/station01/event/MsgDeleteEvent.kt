package com.meltabex.station01.event

/**
 * A collected message changed. kind 0: it was deleted; otherwise its content became content.
 * mid names it.
 */
class MsgDeleteEvent(val kind: Int, val mid: String?, val content: String? = null)
