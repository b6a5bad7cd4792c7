/*
 * Notification settings screen with a toggle that opens the system app-details page, a silent-mode
 * toggle that stops or restarts push delivery, a chat-settings entry and logout. initView derives
 * the silent toggle from MobPush's stopped state and hides chat settings when AppSdkInit.enabled
 * is true. onResume re-reads whether system notifications are enabled, so the open toggle reflects
 * changes made in system settings. Logout posts to "login_out" and clears session state only
 * inside the error callback, when the response code is 200.
 */
package com.meltabex.station01.module.user

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.huawei.hms.push.HmsMessaging
import com.mob.pushsdk.MobPush
import com.meltabex.station01.R
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.server.SocketThread
import com.meltabex.station01.widget.MultipleLayout
import com.meltabex.station01.widget.ToggleLayoutView
import com.meltabex.station01.widget.ViewMoreGroupView
import app.dialog.ChoiceDialog
import app.init.AppSdkInit
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import app.util.DeviceBrand
import app.util.PrefsUtil
import app.util.SpUtils
import com.meltabex.station01.event.LoginEvent
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class SetNotifyActivity : BaseAct() {

    override fun getLayoutResId(): Int {
        return R.layout.act_set_notify
    }

    override fun initParams() {

    }

    override fun initView() {
        // When push is stopped, "isSilent" is rewritten to true so the stored flag matches; when
        // push is running, the stored value is left as it was.
        if (MobPush.isPushStopped()) {
            findViewById<ToggleLayoutView>(R.id.tglv_silent).isSelected = true
            SpUtils.putBoolean(this, "isSilent", true)
        } else {
            findViewById<ToggleLayoutView>(R.id.tglv_silent).isSelected = false
        }
        if (AppSdkInit.enabled) {
            findViewById<ViewMoreGroupView>(R.id.vmgv_chat_setting).visibility = View.GONE
        }
    }

    override fun initData() {
        findViewById<RelativeLayout>(R.id.rl_close).setOnClickListener {
            finish()
        }
        findViewById<ToggleLayoutView>(R.id.tglv_open).setOnClickListener {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Opens the system details page for this package, built as a "package:" URI by
            // fromParts, where the user can change notification permission.
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
        }
        findViewById<ToggleLayoutView>(R.id.tglv_silent).setOnClickListener {
            findViewById<MultipleLayout>(R.id.mul_set).showProgress()
            // `it` is tglv_silent, so after this assignment it.isSelected is the new state, and
            // selected means silent.
            findViewById<ToggleLayoutView>(R.id.tglv_silent).isSelected =
                !it.isSelected
            if (it.isSelected) {
                /** 停止推送服务  */
                if (DeviceBrand.isHmsAvailable()) {
                    HmsMessaging.getInstance(applicationContext).turnOffPush()
                }
                MobPush.stopPush()

            } else {
                /** 重启推送服务  */
                if (DeviceBrand.isHmsAvailable()) {
                    HmsMessaging.getInstance(applicationContext).turnOnPush()
                }
                MobPush.restartPush()
                // The alias is registered again after a restart as channel, underscore and user
                // id; channel "a" and user "7" give "a_7".
                MobPush.setAlias(App.currentChannel + "_" + App.userId)
            }
            SpUtils.putBoolean(this@SetNotifyActivity, "isSilent", it.isSelected)
            // The progress view stays for a fixed 1000 ms; it does not wait for the push calls to
            // finish.
            findViewById<MultipleLayout>(R.id.mul_set).postDelayed({
                findViewById<MultipleLayout>(R.id.mul_set).showContent()
            },1000)
        }
        findViewById<ViewMoreGroupView>(R.id.vmgv_chat_setting).setOnClickListener {
            startActivity<ChatSettingActivity>()
        }
        findViewById<TextView>(R.id.tv_set_logout).setOnClickListener {
            ChoiceDialog(this).setOnConfirmListener {
                requestLogout(0)
            }.show()
        }
    }

    /**
     * num is not read, and every call sends the same empty form.
     */
    fun requestLogout(num: Int) {
        val post = FormBody.Builder().build()
        OkClientHelper.post(this, "login_out", post, BaseResData::class.java, object : ResultCallback {
            override fun onSuccess(data: Any?) {
                // The success callback only shows the server message and leaves the session in
                // place.
                showToast(ResponseMessageUtils.getMessage(data))
            }

            override fun onError(data: Any?) {
                val response = data as BaseResData
                // Local session data is cleared only when the response carries code 200; any other
                // code just shows its msg.
                if (response.code == 200){
                    MobPush.clearAllNotification()
                    MobPush.deleteAlias()
                    MobPush.cleanTags()
                    SpUtils.putString(applicationContext, "release" + App.userId, "null")
                    // userId is cleared after the "release" key above is built, so that key still
                    // uses the old id.
                    App.userId = null
                    PrefsUtil.clearPrefs(this@SetNotifyActivity, "userCache")
                    SpUtils.saveString(this@SetNotifyActivity, "token", "")//清除登录信息
                    SocketThread.getInstance().onDestroy()
                    // Instead of starting the login screen directly, a LoginEvent(false) is posted
                    // on the default EventBus, and this screen then finishes.
                    EventBus.getDefault().post(LoginEvent(false))
                    finish()
                }else{
                    showToast(response.msg)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // This runs in onResume so the toggle is refreshed each time the user returns from the
        // system settings page.
        findViewById<ToggleLayoutView>(R.id.tglv_open).isSelected =
            NotificationManagerCompat.from(this).areNotificationsEnabled()
    }
}
