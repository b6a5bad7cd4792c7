package app.event

/**
 * The user's own emoji images changed. type "add": emoji id was added; type "delete": the emojis
 * with ids were removed.
 */
class EmojiEvent(val type: String, val ids: List<Int>? = null, val id: Int = 0)
