package app.event

/**
 * The follow state of user uid has changed; the attention list drops that user.
 */
class AttentionChangeEvent(val uid: String?)
