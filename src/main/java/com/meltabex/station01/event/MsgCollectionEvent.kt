package com.meltabex.station01.event

/**
 * A collected message changed. type 0: it was deleted; 1: its text became content. mid names it.
 */
class MsgCollectionEvent(val type: Int, val mid: String?, val content: String? = null)
