package app.event

/**
 * Posted by ActivityTracker when the app comes back to the foreground.
 */
class AppForegroundEvent
