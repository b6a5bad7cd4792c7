package com.meltabex.station01.event

/**
 * The desktop client's login state changed; isLogin is false once it has been logged out.
 */
class PcLoginStateEvent(val isLogin: Boolean)
