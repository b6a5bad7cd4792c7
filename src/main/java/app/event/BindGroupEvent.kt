package app.event

/**
 * Posted after the user has joined or created a group; key is the group's chat key, "group-" plus
 * the group id.
 */
class BindGroupEvent(val key: String)
