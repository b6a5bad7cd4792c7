package com.meltabex.station01.event

/**
 * The group's details changed through remark_group: name is its new remark (or its name), is_show
 * whether the group number is shown to others (null when that did not change).
 */
class GroupInfoEvent(val groupId: String?, val name: String?, val is_show: Boolean? = null)
