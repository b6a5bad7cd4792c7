package app.event

/**
 * A voice-call engine event for VoiceCallActivity. type 0: the call screen shows its member view;
 * 1: remote user uid left; 2: remote user uid joined; 3 and 10: the call ended; 4: value is the
 * elapsed call time in seconds.
 */
class AgoraEvent(val type: Int, val uid: Int = 0, val value: Long = 0)
