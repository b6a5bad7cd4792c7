package com.meltabex.station01.event

/**
 * This user's nickname in the group changed to remark (empty: the account nickname is shown).
 */
class GroupRemarkEvent(val groupId: String, val remark: String?)
