package com.meltabex.station01.extension

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat

/**
 * Builds a notification on channelId, creating that channel first on Android 8.0 and later with
 * the given importance (NotificationManager.IMPORTANCE_*) and channelName. content fills in the
 * builder.
 */
fun createNotification(
    context: Context,
    channelId: String,
    importance: Int,
    channelName: String,
    content: NotificationCompat.Builder.() -> Unit
): Notification {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannel(channelId, channelName, importance))
    }
    val builder = NotificationCompat.Builder(context, channelId)
    builder.content()
    return builder.build()
}
