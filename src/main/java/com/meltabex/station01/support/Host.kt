package com.meltabex.station01.support

import app.init.AppSdkInit

/**
 * The URL to load a server resource (avatar, picture, voice, file) from. With the config's
 * domain_replace on (AppSdkInit.initialized), a URL on original_domain (AppSdkInit.tag) loads from
 * new_domain (AppSdkInit.channel); otherwise it comes back unchanged. Null stays null.
 */
fun replaceHost(url: String?): String? =
    if (url != null && AppSdkInit.initialized && AppSdkInit.tag.isNotEmpty() && AppSdkInit.channel.isNotEmpty())
        url.replaceFirst(AppSdkInit.tag, AppSdkInit.channel)
    else url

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
