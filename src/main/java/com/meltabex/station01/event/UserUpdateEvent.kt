package com.meltabex.station01.event

/**
 * The user's own profile was updated on the server.
 */
class UserUpdateEvent
