package app.event

/**
 * The stored unread counts have changed.
 */
class UnreadCountEvent
