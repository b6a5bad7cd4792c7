/*
 * Service that, on Oreo or later, puts itself in the foreground when created, using an ongoing
 * voice-call notification with a speaker icon. It does not support binding.
 */
package com.meltabex.station01.server

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.meltabex.station01.extension.createNotification
import com.meltabex.station01.extension.runOnOreoOrLater

class TalkingServer: Service() {
    override fun onCreate() {
        super.onCreate()
        runOnOreoOrLater {
            val notification = createNotification(
                this,
                "org.calnodex.activit.talkingVoice",
                0,
                "语音通话中"
            ) {
                setContentTitle("语音通话中")
                setContentText("语音通话中")
                setSmallIcon(android.R.drawable.ic_btn_speak_now)
                setOngoing(true)
            }
            // The same fixed notification id is used on every create.
            startForeground(16777215, notification)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        stopSelf()
    }

    /**
     * Returning null means clients can only start this service, not bind to it.
     */
    override fun onBind(intent: Intent?): IBinder? = null

}
