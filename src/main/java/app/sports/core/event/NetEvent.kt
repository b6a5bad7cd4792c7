package app.sports.core.event

/**
 * Posted by NetBroadCast when the network connectivity has changed.
 */
class NetEvent
