package app.event

/**
 * The user followed (isFollow true) or unfollowed the anchor uid, or a match: uid is then its
 * tournament id, genre 1 football or 2 basketball, from the screen that changed it.
 */
class FollowChangedEvent(val uid: String?, val isFollow: Boolean, val genre: Int = 0, val from: String? = null) {
    constructor(tournamentId: Long, genre: Int, follow: Int, from: String? = null) : this(tournamentId.toString(), follow == 1, genre, from)
}
