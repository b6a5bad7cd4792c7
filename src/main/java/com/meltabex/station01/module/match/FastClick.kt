package com.meltabex.station01.module.match

private var lastClickTime = 0L

/** True for a second tap within half a second of the one before. */
fun isFastClick(): Boolean {
    val now = System.currentTimeMillis()
    val fast = now - lastClickTime < 500
    lastClickTime = now
    return fast
}
