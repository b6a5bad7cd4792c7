package com.meltabex.station01.event

/**
 * The user logged in (login_status true) or out (false).
 */
class LoginEvent(val login_status: Boolean)
