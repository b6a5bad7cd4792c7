package com.meltabex.station01.event

/**
 * The group was renamed; groupName is the name to show for it.
 */
class GroupNameEvent(val groupId: String, val groupName: String)
