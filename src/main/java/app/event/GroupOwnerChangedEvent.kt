package app.event

/**
 * This user handed the group's ownership to another member.
 */
class GroupOwnerChangedEvent
