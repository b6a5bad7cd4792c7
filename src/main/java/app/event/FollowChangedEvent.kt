package app.event

/**
 * The user followed (isFollow true) or unfollowed the anchor uid.
 */
class FollowChangedEvent(val uid: String?, val isFollow: Boolean)
