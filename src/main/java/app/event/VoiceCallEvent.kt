package app.event

/**
 * A voice-call signal from the chat socket: action (e.g. "accept_voice", "busy_voice",
 * "user_leave_voice"), type "friend" or "group", the user uid it concerns and the call's targetId.
 */
class VoiceCallEvent(val action: String, val type: String, val uid: String, val targetId: String?)
