package app.support

import android.content.Context

/**
 * Starts the app's usage tracking once the privacy terms are accepted: the first-day tracker
 * (FirstDayTrackerKt.init).
 */
fun startTracking(context: Context) {
    FirstDayTrackerKt.init(context)
}
