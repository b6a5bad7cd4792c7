package app.event

/** Asks the match search to show the result page at this index. */
class ChangeItemEvent(val position: Int)
