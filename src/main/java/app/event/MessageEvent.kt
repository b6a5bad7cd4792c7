package app.event

/**
 * A plain notice between screens; "refresh": a tag was changed or deleted, and the tag list reloads.
 */
class MessageEvent(val message: String)
