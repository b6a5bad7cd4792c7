package com.project.app.event

/**
 * The online state of user uid changed: state 1 online, anything else offline.
 */
class LiveStateEvent(val uid: String?, val state: Int)
