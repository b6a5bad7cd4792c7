package com.meltabex.station01.support

/**
 * The URL to load a server resource (avatar, picture, voice, file) from. The app has no
 * alternate resource host configured, so the URL comes back unchanged; null stays null.
 */
fun replaceHost(url: String?): String? = url

/**
 * Same as replaceHost(this).
 */
@JvmName("replaceHostOf")
fun String?.replaceHost(): String? = replaceHost(this)

/**
 * Same as replaceHost(this).
 */
val String?.replaceHost: String?
    get() = replaceHost(this)
