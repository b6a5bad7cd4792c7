package app.event

/**
 * Posted when a pending incoming call has been taken up (the call screen opened) or has become
 * too old to open.
 */
class PendingIntentEvent
