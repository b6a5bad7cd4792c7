package app.core.base.event

/**
 * Posted by DbDao after a stored user's avatar, nickname or remark has changed.
 */
class UserInfoEvent
