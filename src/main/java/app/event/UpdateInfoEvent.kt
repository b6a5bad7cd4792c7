package app.event

/**
 * The user's own profile changed; screens showing it reload it.
 */
class UpdateInfoEvent
