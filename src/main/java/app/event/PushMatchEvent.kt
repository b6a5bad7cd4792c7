package app.event

/** A score push for the live lists: data is a JSON array of SocketScoreBean. */
class PushMatchEvent(val data: String?)
