/*
 * Starts the app's third-party SDKs in one fixed sequence: context preparation, Mob consent and
 * init, push badge and registration-id request, main-process-only database and push receiver
 * setup, X5 web core, Umeng analytics, Bugly crash reporting, and finally environment preparation.
 * The registration id arrives later through a callback and is stored by saveRegistrationId. The
 * mutable fields are process-wide settings held by this singleton.
 */
package app.init

import android.app.ActivityManager
import android.content.Context
import com.mob.MobSDK
import com.mob.pushsdk.MobPush
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsListener
import com.meltabex.station01.core.App
import com.meltabex.station01.db.DbDao
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import app.AppFlags
import app.support.ContextSetupKt.prepareContext
import app.support.AppStartupKt.prepareEnv
import app.support.registerPushReceiver

object AppSdkInit {

    var cdnUrl = "http://cdn.example/"
    var asiaCdnUrl = "http://cdn-asia.example/"
    var tag = ""
    var channel = ""

    var initialized = false

    var enabled = true

    lateinit var appContext: Context

    var debugEnabled = false

    var hideOddAndAnalyse = AppFlags.IS_HIDE_ODD_AND_ANALYSE

    var loggingEnabled = true
    /**
     * 1024 * 1024 * 25 = 26,214,400 bytes, i.e. 25 MiB.
     */
    var maxFileSize = 1024 * 1024 * 25
    var retryLimit = 4
    var cacheMode = 1

    fun init(context: Context) {


        prepareContext(context)

        // The policy grant is submitted before MobSDK.init, so init runs with consent already
        // recorded.
        MobSDK.submitPolicyGrantResult(true, null)

        MobSDK.init(context.applicationContext)

        MobPush.setShowBadge(true)

        MobPush.getRegistrationId({saveRegistrationId(it)})//获取注册号

        //只在主进程中执行
        var manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var processes = manager.runningAppProcesses

        processes?.apply {
            // Only the main process matches, where pid is ours and the process name equals the
            // package name; a null process list skips this block.
            firstOrNull { it.pid == android.os.Process.myPid() && context.packageName == it.processName }?.let {
                // The database instance is created only when App.userId is non-null.
                if (App.userId != null) {
                    DbDao.getInstance(context.applicationContext)
                }
                registerPushReceiver(context.applicationContext)
            }
        }

        // Lets the X5 core download over mobile data, not just Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true)
        QbSdk.initX5Environment(context.applicationContext, object : QbSdk.PreInitCallback {

            override fun onViewInitFinished(arg0: Boolean) {
            }

            override fun onCoreInitFinished() {
            }
        })

        QbSdk.setTbsListener(object : TbsListener {
            override fun onDownloadFinish(p0: Int) {
            }

            override fun onInstallFinish(p0: Int) {
            }

            override fun onDownloadProgress(p0: Int) {
            }
        })

        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, "")
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)

        CrashReport.initCrashReport(context.applicationContext, "YOUR_BUGLY_APP_ID", false)

        prepareEnv()

    }


    /**
     * 注册成功回调该方法返回注册id
     */
    fun saveRegistrationId(RegistrationId:String ) {
        // Each callback overwrites App.currentChannel with the newest registration id.
        App.currentChannel = RegistrationId
    }

}
