package app.chat.recent

import android.os.Build

/**
 * Checks of the running Android version.
 */
object SdkUtils {
    /** True on Android 7.0 (N) and later. */
    fun isAtLeastN(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
}
