/*
 * Recovers a forgotten lock password by SMS code for the phone number of the cached user. The
 * get-code button sends send_sms; a code-200 reply marks the code as sent and starts a 60-second
 * countdown that disables the button. Confirm is accepted only after that and with a non-empty
 * code, and it posts check_code. A code-200 reply opens the number or gesture setup screen with
 * type 1, chosen by the "1:" prefix of the stored certPwd, then closes this screen.
 */
package com.meltabex.station01.module.user.secrecy

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.text.TextUtils
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.meltabex.station01.R
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.user.ExtUserBean
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import com.meltabex.station01.net.OkClientHelper
import app.util.PrefsUtil
import app.util.SpUtils

import androidx.core.content.ContextCompat
import common.util.DisplayUtils
import okhttp3.FormBody
import org.jetbrains.anko.internals.AnkoInternals

class ForgetSecrecyActivity : BaseAct() {

    private var phone: String? = null
    /**
     * Set only after send_sms returns code 200; until then Confirm shows a toast instead of
     * posting.
     */
    private var codeSent = false
    /**
     * Lazy so the timer is built on first use; it runs 60000 ms with a tick every 1000 ms.
     */
    private val timer = lazy { ResendTimer(60_000, 1000) }

    override fun getLayoutResId(): Int = R.layout.activity_forget_secrecy

    @Suppress("DEPRECATION")
    override fun initParams() { }

    @Suppress("DEPRECATION")
    @SuppressLint("SetTextI18n")
    override fun initView() {
        // A missing type extra defaults to 1, which selects the number-password title; any other
        // value selects the gesture title.
        findViewById<TextView>(R.id.tvTitle).setText(if (intent.getIntExtra("type", 1) == 1) "忘记数字密码" else "忘记手势密码")
        val userInfo = PrefsUtil.readObject(this, "userCache", ExtUserBean::class.java)
        if (userInfo != null) {
            // phone stays null when no user is cached, and the get-code button then does nothing.
            phone = userInfo.phone
            findViewById<TextView>(R.id.tvPhone).setText("+86  " + if (!TextUtils.isEmpty(userInfo.phone)) userInfo.phone else "")
        }
    }

    @Suppress("DEPRECATION")
    override fun initData() {
        findViewById<RelativeLayout>(R.id.rlBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvGetCode).setOnClickListener {
            if (!TextUtils.isEmpty(phone)) {
                requestSmsOrCheck(0)
            }
        }
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            if (DisplayUtils.isEmpty(findViewById<EditText>(R.id.etContent), 0)) {
                showToast("验证码不能为空")
            } else if (codeSent) {
                requestSmsOrCheck(1)
            } else {
                showToast("请先获取验证码")
            }
        }
    }

    /**
     * type 0 sends the SMS and type 1 checks the entered code; any other value does nothing.
     */
    private fun requestSmsOrCheck(type: Int) {
        if (type != 0) {
            if (type == 1) {
                val verifyCode = findViewById<EditText>(R.id.etContent).text.toString().trim()
                OkClientHelper.post(this, "check_code",
                    FormBody.Builder().add("code", verifyCode).build(),
                    BaseResData::class.java,
                    object : ResultCallback {
                        override fun onSuccess(error: Any?) {
                            showToast(ResponseMessageUtils.getMessage(error))
                        }

                        override fun onError(result: Any?) {
                            val data = result as BaseResData
                            // The prefix test matches CertActivity: only a "1:" value opens
                            // NumberSecrecyActivity, and everything else opens GestureActivity.
                            if (data.code == 200) {
                                val certPwd = SpUtils.getString(this@ForgetSecrecyActivity, "certPwd" + App.userId, "")
                                if (certPwd.startsWith("1:")) {
                                    AnkoInternals.internalStartActivity(this@ForgetSecrecyActivity, NumberSecrecyActivity::class.java, arrayOf("type" to 1))
                                } else {
                                    AnkoInternals.internalStartActivity(this@ForgetSecrecyActivity, GestureActivity::class.java, arrayOf("type" to 1))
                                }
                                this@ForgetSecrecyActivity.finish()
                            } else {
                                showToast(data.msg)
                            }
                        }
                    })
            }
        } else {
            OkClientHelper.post(this, "send_sms",
                FormBody.Builder().add("phone", phone.toString()).build(),
                BaseResData::class.java,
                object : ResultCallback {
                    override fun onSuccess(error: Any?) {
                        showToast(ResponseMessageUtils.getMessage(error))
                    }

                    override fun onError(result: Any?) {
                        val data = result as BaseResData
                        if (data.code == 200) {
                            // codeSent is never reset, so after one successful send, Confirm works
                            // for the rest of this screen's life.
                            codeSent = true
                            timer.value.start()
                        } else {
                            showToast(data.msg)
                        }
                    }
                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reading timer.value here creates the timer if no code was ever sent; cancel stops
        // pending ticks so they no longer update the views.
        timer.value.cancel()
    }

    inner class ResendTimer(millis: Long, countDown: Long) : CountDownTimer(millis, countDown) {
        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.tvGetCode).apply {
                // Whole seconds are shown by integer division, so 42500 ms left reads 重新获取(42).
                text = "重新获取(${millisUntilFinished / 1000})"
                isEnabled = false
                setTextColor(ContextCompat.getColor(this@ForgetSecrecyActivity, R.color.text_disabled))
            }
        }

        override fun onFinish() {
            findViewById<TextView>(R.id.tvGetCode).apply {
                // The button is enabled again only here, when the countdown ends, so a new code
                // can be requested.
                isEnabled = true
                text = "重新获取"
                setTextColor(ContextCompat.getColor(this@ForgetSecrecyActivity, R.color.text_enabled))
            }
        }
    }
}
