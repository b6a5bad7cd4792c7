package com.meltabex.station01.event

/**
 * Posted when a group's shown name changed: groupName is its remark, or its name without one.
 */
class GroupNameEvent(val groupId: String, val groupName: String)
