/*
 * Application subclass whose startup copies cached preferences into process-wide statics and SDK
 * flags before any activity runs. onCreate sets the SDK debug flag and enabled flag, registers the
 * activity tracker and a connectivity receiver, and restores the cached user's id and lock time.
 * It then swaps in cached API and websocket hosts, creates the notification channel, and runs full
 * initialisation only once privacy consent is stored. The companion fields are shared state that
 * other classes read, for example the user id used in preference keys.
 */
package com.meltabex.station01.core

import android.annotation.SuppressLint
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.text.TextUtils
import app.AppFlags
import app.init.AppSdkInit
import app.net.ApiConfig
import app.support.HostConfigLoader
import app.support.AppStartupKt.setupApp
import app.support.startTracking
import app.util.ActivityTracker
import app.util.PrefsUtil
import app.util.SpUtils
import com.meltabex.station01.entity.AppChatStatusData
import com.meltabex.station01.entity.HostMainData
import com.meltabex.station01.entity.user.ExtUserBean
import com.umeng.commonsdk.UMConfigure

class App : Application() {
    companion object{
          var userId: String? = null
          var isForeground = false
          var appVersion: String? = null
          var sessionId: String? = null
          var screenState = 0
          var lastActiveTime: Long = 0
          /** Seconds in the background after which the app lock asks for its code again (the user's autoLockTime setting). */
          var autoLockTime: Long = 0
          /**
           * Only the application context is stored here, which outlives every activity.
           */
          @SuppressLint("StaticFieldLeak")
          var appContext: Context? = null
          var currentChatId: String? = null
          var currentChannel = ""
    }
    /**
     * 创建通知渠道
     */
    fun createNotificationChannels() {
        // Channels and channel groups exist only from API 26, so older devices skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannelGroup =
                NotificationChannelGroup("MyGroupId", "新消息通知")
            notificationManager.createNotificationChannelGroup(notificationChannelGroup)
            val notificationChannel =
                NotificationChannel("high_system", "新消息通知", NotificationManager.IMPORTANCE_HIGH)
            // Must match the group id created above, or the channel is left outside that group.
            notificationChannel.group = "MyGroupId"
            notificationChannel.enableLights(true)
            notificationChannel.enableVibration(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }
    override fun onCreate() {
        super.onCreate()

        AppSdkInit.appContext = applicationContext
        // Stored in milliseconds and defaults to 0 when absent.
        val viewVideoDuration = SpUtils.getLong(
            this,
            "view_video_duration",
            0L
        )
        // Example: 300001 ms is over the 300000 ms limit, so debug mode is on; 0 leaves it off.
        AppSdkInit.debugEnabled = viewVideoDuration > 5 * 60 * 1000
        HostConfigLoader.loadHostConfig(applicationContext)
        val chatStatus = PrefsUtil.readObject(
            applicationContext,
            "app_cache_status",
            AppChatStatusData.AppChatStatusBean::class.java
        )
        // With no cached status the enabled flag is left at whatever value AppSdkInit already
        // holds.
        try {
            if (chatStatus != null) {
                // Example: status 1, channels 2 and debug off gives true only if the flag is set;
                // status 0 always gives true.
                val enabled =
                    (!AppSdkInit.debugEnabled && AppFlags.RECORD_PLAY_DURATION) || !(chatStatus.status == 1 && chatStatus.channels != 0)
                AppSdkInit.enabled = enabled
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        appContext = applicationContext
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance())
        // CONNECTIVITY_CHANGE reaches only receivers registered at run time at this target SDK
        registerReceiver(com.meltabex.station01.broadcast.NetBroadCast(), android.content.IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION))
        val userBean = PrefsUtil.readObject(
            applicationContext,
            "userCache",
            ExtUserBean::class.java
        ) as ExtUserBean?
        userBean?.let {
            App.userId = it.uid
            // The key carries the uid, so each account keeps its own lock time, with 0 when unset.
            App.autoLockTime = SpUtils.getLong(applicationContext, "autoLockTime${it.uid}", 0L)
        }
        val cache = SpUtils.getString(
            applicationContext,
            "host_cached",
            null
        )
        cache?.let {
            if (!TextUtils.isEmpty(cache)) {
                val hostMainData: HostMainData = com.alibaba.fastjson.JSON.parseObject(cache, HostMainData::class.java)
                // Both URLs change together, and only when both are non-empty and the API host
                // differs from the current one.
                if(!TextUtils.isEmpty(hostMainData.android_ws) && !TextUtils.isEmpty(hostMainData.android_api) && hostMainData.android_api != ApiConfig.apiBaseUrl) {
                    ApiConfig.apiBaseUrl = hostMainData.android_api
                    ApiConfig.wsUrl = hostMainData.android_ws
                }
                // The backup socket is replaced on its own, independent of the check above.
                if(!TextUtils.isEmpty(hostMainData.android_match_ws) && ApiConfig.wsBackupUrl != hostMainData.android_match_ws){
                   ApiConfig.wsBackupUrl = hostMainData.android_match_ws
                }
            }
        }
        createNotificationChannels()
        // Without stored consent only the analytics pre-initialisation runs, and the other SDKs
        // stay uninitialised.
        if (SpUtils.getBoolean(this, "privacy_status", false)) {
            setupApp(this)
            startTracking(applicationContext)
            AppSdkInit.init(this)
        } else {
            //------------------友盟初始化---------------------
            UMConfigure.preInit(applicationContext, null, null)
        }
    }
}
