package app.event

/**
 * A change to a chat or contact, keyed by uid (a user id, a group id or a chat key such as
 * "friend42"). type says what happened, for example 1: the contact was removed (the default),
 * 2: the display name changed to content, 5/6: a friend request was refused/agreed, 7: the first
 * message was deleted, 8 and 19: the mute flag is_disturb changed, 11: the recent chat changed,
 * 12: the chat was read, 13: the group avatar changed to content, 14: the online state changed,
 * 15: voice message mid was played, 17: the live flag is_live changed.
 * target is the kind of chat, "friend" or "group".
 */
class OperatorEvent @JvmOverloads constructor(
    val type: Int = 1,
    val uid: String,
    val content: String? = null,
    val mid: String? = null,
    val target: String? = null,
    val state: String? = null,
    val is_disturb: Int = 0,
    val is_live: Int = 0
)
