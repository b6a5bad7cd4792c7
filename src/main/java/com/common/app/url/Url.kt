package com.common.app.url

/**
 * Reverse of com.meltabex.station01.support.replaceHost: the URL as the server gave it. The app
 * has no alternate resource host configured, so the URL comes back unchanged.
 */
fun String.restoreHost(): String = this
