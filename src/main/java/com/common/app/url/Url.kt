package com.common.app.url

import app.init.AppSdkInit

/**
 * Reverse of com.meltabex.station01.support.replaceHost: a URL on new_domain (AppSdkInit.channel)
 * back on original_domain (AppSdkInit.tag), as the server gave it.
 */
fun String.restoreHost(): String =
    if (AppSdkInit.tag.isNotEmpty() && AppSdkInit.channel.isNotEmpty()) replaceFirst(AppSdkInit.channel, AppSdkInit.tag) else this
