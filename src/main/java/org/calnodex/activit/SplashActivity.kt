/*
 * Drives the launch screen. On first launch it records the open time and asks for privacy consent;
 * once consent is stored, it reads push data from the launching intent, requests the chat-room
 * status and forwards to the next screen. pushData is filled in checkLaunchIntent and read in
 * navigateToMain, so the status request always sits between them. Agreeing in the dialog runs SDK
 * setup before the same launch check, while disagreeing closes the task.
 */
package org.calnodex.activit

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.WindowManager
import app.AppFlags
import app.dialog.PrivacyAgreementDialog
import app.init.AppSdkInit
import app.net.ResultCallback
import app.support.FirstDayTrackerKt.release
import app.support.AppStartupKt.setupApp
import app.support.startTracking
import app.util.FileUtil
import app.util.PrefsUtil
import app.util.SpUtils
import com.mob.pushsdk.MobPushUtils
import com.meltabex.station01.core.BaseEmptyActivity
import com.meltabex.station01.entity.AppChatStatusData
import com.meltabex.station01.module.MainActivity
import com.meltabex.station01.module.user.secrecy.CertActivity
import com.meltabex.station01.net.OkClientHelper

@SuppressLint("CustomSplashScreen")
class SplashActivity : BaseEmptyActivity() {

    @JvmField
    var pushData: String? = null

    override fun getLayoutResId(): Int = R.layout.activity_splash

    override fun initParams() {
        // 半透明导航栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        // With privacy_status unset, the open time is written each time this branch runs, and the
        // launch check waits for the dialog.
        if (!SpUtils.getBoolean(this, "privacy_status", false)) {
            SpUtils.putLong(
                this, "first_day_open_time",
                System.currentTimeMillis()
            )
            showPrivacyDialog()
        } else {
            checkLaunchIntent()
        }
    }

    private fun showPrivacyDialog() {
        PrivacyAgreementDialog(this)
            .setOnClickListener { view ->
                when (view.id) {
                    R.id.tvAgree -> {
                        release(this)
                        initSdks()
                    }
                    R.id.tvDisagree -> {
                        finishAndRemoveTask()
                    }
                }
            }
            .show()
    }

    /**
     * Ends in checkLaunchIntent, so the consent path rejoins the path taken when consent was
     * already stored.
     */
    fun initSdks() {
        AppSdkInit.init(this)
        setupApp(application)
        startTracking(applicationContext)
        checkLaunchIntent()
    }

    fun checkLaunchIntent() {
        try {
            // A failure while parsing push extras is swallowed, leaving pushData null.
            val parse = MobPushUtils.parseMainPluginPushIntent(intent)
            pushData = parse.toString()
        } catch (ignored: Throwable) {
        }
        // When this activity is not the task root and was started by a launcher MAIN intent, the
        // app is already running beneath it, so it finishes without the status request or
        // navigation.
        if (!isTaskRoot) {
            val intent = intent
            if (intent != null) {
                val action = intent.action
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    finish()
                    return
                }
            }
        }
        requestChatStatus(0)
    }

    fun requestChatStatus(rollBackup: Int) {
        // 渠道参数
        val query = "diver919"
        // A non-empty channel adds a channel query parameter; an empty one leaves the bare path.
        val chatUrl = "chatroom_status${if (query.isEmpty()) "" else "?channel=$query"}"
        // 获取客服状态
        OkClientHelper.request(
            applicationContext,
            chatUrl,
            AppChatStatusData::class.java,
            object : ResultCallback {
                override fun onSuccess(response: Any?) {
                    proceedAfterCheck()
                }

                // Receives the parsed status object; only code 200 updates the cache and the
                // switch, but navigation follows either way.
                override fun onError(response: Any?) {
                    val appChatStatus = response as AppChatStatusData
                    if (appChatStatus.code == 200) {
                        // 更新缓存状态
                        PrefsUtil.saveObject(
                            applicationContext,
                            "app_cache_status",
                            appChatStatus.data
                        )
                        val hasPlayDuration =
                            AppSdkInit.debugEnabled || !AppFlags.RECORD_PLAY_DURATION
                        // Example: with hasPlayDuration true, status 1 and channels 2, chatStatus
                        // is false; status other than 1, zero channels or hasPlayDuration false
                        // each make it true.
                        val chatStatus =
                            !hasPlayDuration || appChatStatus.data.status != 1 || appChatStatus.data.channels == 0
                        // 重新设置开关
                        AppSdkInit.enabled = chatStatus
                    }
                    proceedAfterCheck()
                }
            }
        )
    }

    private fun proceedAfterCheck() {
        navigateToMain()
    }

    override fun initView() {}

    override fun initData() {}

    fun navigateToMain() {
        val action = intent.action
        val type = intent.type
        var sharePath: String? = null
        var shareText: String? = null
        // Only ACTION_SEND with a MIME type is treated as a share; if the stream cannot be turned
        // into a path, plain text falls back to EXTRA_TEXT.
        if (Intent.ACTION_SEND == action && type != null) {
            try {
                // 尝试从URI获取文件路径
                val path = FileUtil.getPathFromUri(this, intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
                sharePath = path
            } catch (e: Exception) {
                if ("text/plain" == type) {
                    shareText = intent.getStringExtra(Intent.EXTRA_TEXT)
                }
            }
        }
        // 跳转主界面，不显示切换动画; with the app lock on and due, through the lock's screen, which hands the extras on;
        // with the lock's screen already up, the push waits there for the right code, as OpenClickActivity's does
        val cert = CertActivity.getInstance()
        // In the first branch no new activity starts, and the share extras are not handed on.
        if (cert != null && !cert.isFinishing) cert.apply { intent.putExtra("pushData", pushData); typeFilter = 0 }
        else org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
            this,
            if (CertActivity.lockDue(this)) CertActivity::class.java else MainActivity::class.java,
            arrayOf(
                "pushData" to pushData,
                "sharePath" to sharePath,
                "type" to type,
                "shareText" to shareText
            )
        )
        // Zero animations suppress the transition, and finish removes the splash in every branch.
        overridePendingTransition(0, 0)
        finish()
    }
}
