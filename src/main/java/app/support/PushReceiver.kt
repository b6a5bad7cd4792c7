package app.support

import android.content.Context

/**
 * Push messages reach the app through the push SDK, which here is a stand-in that delivers
 * nothing, so there is no receiver to register.
 */
fun registerPushReceiver(context: Context) {
}
