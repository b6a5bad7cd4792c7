package base.station.app.event

/**
 * A join request to a group was agreed or refused; screens listing requests or members reload.
 */
class RefreshEvent
