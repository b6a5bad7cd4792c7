package app.event

/**
 * Posted when the stored count of pending friend requests has changed.
 */
class ApplyCountEvent
