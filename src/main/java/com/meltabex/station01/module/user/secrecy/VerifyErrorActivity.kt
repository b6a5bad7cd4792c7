/*
 * Shows the screen reached after failed lock verification, labelled for either a numeric or a
 * gesture password, and lets the user wipe local data. Confirming the dialog clears the chat
 * database first and then posts login_out. When the server answers with code 200, the per-user
 * lock settings, cached prefs and token are reset, the main screen and socket thread are shut
 * down, and LoginActivity opens. Per-user preference keys are built by appending App.userId, so
 * the reads and writes here only touch the current account.
 */
package com.meltabex.station01.module.user.secrecy

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.R
import app.dialog.ChoiceDialog
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import app.util.PrefsUtil
import app.util.SpUtils
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.module.MainActivity
import com.meltabex.station01.module.login.LoginActivity
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.server.SocketThread
import org.jetbrains.anko.internals.AnkoInternals
import okhttp3.FormBody

class VerifyErrorActivity : BaseAct() {

    override fun getLayoutResId(): Int {
        return R.layout.act_verify_error
    }

    override fun initParams() {

    }

    override fun initView() {
        // The stored certPwd value carries its kind as a prefix; the empty default sends a user
        // with no saved password to the gesture wording.
        val valueType = SpUtils.getString(this, "certPwd" + App.userId, "")
        if (valueType.startsWith("1:")) {
            // 虚拟键盘密码
            findViewById<TextView>(R.id.tvTips).text = "忘记数字密码"
        } else {
            // 手势密码
            findViewById<TextView>(R.id.tvTips).text = "忘记手势密码"
        }
        // The title reuses the tip text just set, so both always show the same label.
        findViewById<TextView>(R.id.title).text = findViewById<TextView>(R.id.tvTips).text
    }

    override fun initData() {
        findViewById<RelativeLayout>(R.id.btnBack).setOnClickListener { view: View ->
            goBack(
                view
            )
        }
        findViewById<TextView>(R.id.btnClearData).setOnClickListener { view: View ->
            showClearDataDialog(
                view
            )
        }
    }

    /**
     * 点击事件：返回
     */
    private fun goBack(view: View) {
        finish()
    }


    /**
     * 点击事件：清除本地数据
     */
    private fun showClearDataDialog(view: View) {
        // Nothing is cleared until the dialog's confirm button is pressed; dismissing it leaves
        // data and session untouched.
        ChoiceDialog(this)
            .setContent(
                "再次确定后将会清除当前账户的所有聊天数据",
                ""
            ).setOnConfirmListener { v -> clearChatData(v) }.show()
        }

    private fun clearChatData(view: View) {
        val dbInstance = DbDao.getInstance(applicationContext)
        // The database is wiped before the logout request is sent, so chat data is gone even if
        // the request later fails.
        dbInstance?.clearAll()

        requestLogout(0)
    }

    /**
     * 请求退出登录
     */
    fun requestLogout(type: Int) {
        val params = FormBody.Builder()

        // The parsed BaseResData reaches onError, which does all the reset work; onSuccess only
        // shows a message.
        OkClientHelper.post(
            this, "login_out", params.build(),
            BaseResData::class.java,
            object : ResultCallback {
                override fun onSuccess(any: Any?) {
                    showToast(ResponseMessageUtils.getMessage(any))
                }

                override fun onError(any: Any?) {
                    val result = any as BaseResData
                    // Any code other than 200 keeps the session and local settings and only shows
                    // the server's msg.
                    if (result.code == 200) {
                        App.lastActiveTime = 0

                        SpUtils.putBoolean(
                            this@VerifyErrorActivity,
                            "certEnable" + App.userId,
                            false
                        )
                        // Setting certEnable to false and blanking certPwd remove the lock, and
                        // the verify counter below goes back to 5 attempts with no error
                        // timestamp.
                        SpUtils.putString(this@VerifyErrorActivity, "certPwd" + App.userId, "")
                        SpUtils.putLong(
                            applicationContext,
                            "autoLockTime" + App.userId,
                            0L
                        )
                        CertActivity.getInstance()?.finish()
                        SpUtils.getString(
                            applicationContext,
                            "release" + App.userId,
                            "null"
                        )
                        SpUtils.putLong(
                            this@VerifyErrorActivity,
                            "pwdErrorStatusDate" + App.userId,
                            0L
                        )
                        SpUtils.putInt(
                            this@VerifyErrorActivity,
                            "pwdSurplusVerifyCount" + App.userId,
                            5
                        )
                        PrefsUtil.clearPrefs(
                            this@VerifyErrorActivity,
                            "userCache"
                        )
                        SpUtils.putString(this@VerifyErrorActivity, "token", "")

                        // Other screens and the socket are closed and the database handle is
                        // released before LoginActivity starts, so nothing keeps using the old
                        // session once the token is blank.
                        MainActivity.getInstance()?.finish()
                        SocketThread.getInstance().onDestroy()
                        DbDao.closeInstance()
                        // 跳转到登录界面
                        AnkoInternals.internalStartActivity(this@VerifyErrorActivity, LoginActivity::class.java, arrayOf())
                        finish()
                    } else {
                        showToast(result.msg)
                    }
                }
            }
        )
    }

}
