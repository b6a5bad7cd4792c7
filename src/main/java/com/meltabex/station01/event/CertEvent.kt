package com.meltabex.station01.event

/** The app lock was turned on (enable, with type 1: a number code, 2: a pattern) or off. */
class CertEvent(val isEnable: Boolean, val type: Int)
