package com.meltabex.station01.event

/**
 * Offline messages were stored for a chat: type "friend" or "group", uid the friend or group id.
 */
class OfflineLoadEvent(val type: String, val uid: String)
