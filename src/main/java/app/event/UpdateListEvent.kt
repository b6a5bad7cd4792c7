package app.event

/**
 * Tells the chat socket which chats to follow. list holds chat keys ("group-1", "room-7") or is
 * null. type 0: entering these, 1: leaving these (or none left), 2: the full list of groups.
 */
class UpdateListEvent(val list: Array<String>?, val type: Int)
