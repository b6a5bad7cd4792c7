/*
 * Runs a phone-number sign-up screen that loads an image captcha, requests an SMS code and then
 * submits the registration. The captcha response supplies captchaKey, which the SMS request later
 * posts alongside the typed image code. A successful SMS send starts ResendTimer, which locks the
 * send button for 60 seconds. Registration checks the form locally, then posts it. On code 200 it
 * warms up, logs an analytics event, finishes initialisation and opens LoginStatusCallActivity.
 * The timer is created in initView and cancelled in onDestroy.
 */
package com.meltabex.station01.module.login

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.CountDownTimer
import android.text.Html
import android.text.method.HideReturnsTransformationMethod
import android.util.Base64
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.main.base.R
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import app.support.AppStartupKt.finishInit
import app.main.base.support.warmUp
import app.login.LoginUtils
import com.meltabex.station01.core.BaseEmptyActivity
import com.meltabex.station01.entity.Base64ResultData
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.user.UserInfoData
import com.meltabex.station01.module.other.PrivacyWebAct
import com.meltabex.station01.net.OkClientHelper
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.internals.AnkoInternals
import kotlin.random.Random
import kotlinx.android.synthetic.main.activity_sign.*
import common.util.DisplayUtils
import okhttp3.FormBody

class SignActivity : BaseEmptyActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_sign
    }

    /**
     * Created in initView. Because it is lateinit, onDestroy must check isInitialized before
     * cancelling it.
     */
    private lateinit var timer: ResendTimer
    /**
     * Key returned with the captcha image and sent with the SMS request so the server can match
     * img_code. It stays null until a captcha load succeeds; until then the form carries the text
     * "null".
     */
    private var captchaKey: String? = null

    override fun onDestroy() {
        // Cancelling stops further onTick calls that would otherwise update views of a destroyed
        // activity.
        if (::timer.isInitialized) timer.cancel()
        super.onDestroy()
    }

    override fun initView() {
        // 60 000 ms in total with a tick every 1000 ms, so the send button counts down about 60
        // times.
        timer = ResendTimer(60 * 1000L, 1000)
        // Loads the first captcha as soon as the view is set up.
        doRequest(1)
    }

    override fun initData() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvSend).setOnClickListener {
            // The SMS request goes out only if the phone is non-empty, the phone matches the
            // pattern and an image code was typed.
            if (DisplayUtils.isEmpty(etPhone, 0)) return@setOnClickListener
            val s = etPhone.text.toString().trim()
            // Matches the whole string: a 1, then one of 3 to 9, then nine digits. For example,
            // 13812345678 passes, while 12812345678 or a 10-digit number fails.
            val r = "[1][3456789]\\d{9}"
            if (!s.matches(Regex(r))) {
                showToast("手机号错误"); return@setOnClickListener
            }
            if (etImgCode.text.toString().trim().isEmpty()) {
                showToast("请输入图形验证码"); return@setOnClickListener
            }
            doRequest(4)
        }

        // Fetches a new captcha. A successful load replaces the stored key.
        findViewById<ImageView>(R.id.ivRefresh).setOnClickListener {
            doRequest(1)
        }


        findViewById<TextView>(R.id.tvRegister).setOnClickListener {
            // Checks run in order and stop at the first failure: phone, password, confirmation,
            // SMS code, agreement, equal passwords, then phone format.
            if (DisplayUtils.isEmpty(etPhone, 0)) {
                showToast("请输入手机号")
                return@setOnClickListener
            }
            if (DisplayUtils.isEmpty(etPwd, 0)) {
                showToast("请输入密码")
                return@setOnClickListener
            }
            if (DisplayUtils.isEmpty(etConfirmPwd, 0)) {
                showToast("请再次输入密码")
                return@setOnClickListener
            }
            if (DisplayUtils.isEmpty(etVerifyCode, 0)) {
                showToast("请输入验证码")
                return@setOnClickListener
            }
            // cbAgree's selected state serves as the agreement flag, and its click listener below
            // toggles it.
            if (!cbAgree.isSelected) {
                showToast("请先同意使用协议和隐私政策")
                return@setOnClickListener
            }
            if (DisplayUtils.isEmpty(etPwd, 0) || DisplayUtils.isEmpty(etConfirmPwd, 0) || DisplayUtils.isEmpty(etPhone, 0) || DisplayUtils.isEmpty(etVerifyCode, 0)) return@setOnClickListener
            // Passwords are compared after trimming, so "abc " and "abc" count as equal. The
            // trimmed value is also what gets posted.
            if (etPwd.text.toString().trim() != etConfirmPwd.text.toString().trim()) {
                showToast("两次密码不一致")
                return@setOnClickListener
            }
            val s = etPhone.text.toString().trim()
            val r = "[1][3456789]\\d{9}"
            if (!s.matches(Regex(r))) {
                showToast("手机号错误"); return@setOnClickListener
            }
            doRequest(3)
        }
        findViewById<ImageView>(R.id.ivPwdEye).setOnClickListener {
            // Passes the selected state from before the tap, then flips it. From the unselected
            // start, the first tap shows plain text and the next tap masks it again.
            setPasswordVisible(etPwd, it.isSelected)
            it.isSelected = !it.isSelected
        }
        findViewById<ImageView>(R.id.ivConfirmEye).setOnClickListener {
            setPasswordVisible(etConfirmPwd, it.isSelected)
            it.isSelected = !it.isSelected
        }
        cbAgree.setOnClickListener {
            it.isSelected = !it.isSelected
        }
        findViewById<TextView>(R.id.tvProtocol).setOnClickListener {
            AnkoInternals.internalStartActivity(
                this,
                PrivacyWebAct::class.java,
                arrayOf(
                    "title" to "用户协议",
                    "url" to "https://terms.example/user_protocol.html"
                )
            )
        }
        // Both password fields start masked, which matches the eye icons' initial unselected
        // state.
        etPwd.let { LoginUtils.maskPassword(it) }
        etConfirmPwd.let { LoginUtils.maskPassword(it) }

    }

    override fun initParams() {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

        // Picks one of two drawables with equal odds for the captcha image view.
        if (Random.nextInt(2) == 0) {
            findViewById<ImageView>(R.id.ivCaptcha).setImageResource(R.drawable.randomImageA)
        } else {
            findViewById<ImageView>(R.id.ivCaptcha).setImageResource(R.drawable.randomImageB)

        }
    }

    /**
     * Decodes only the text after the first comma, as in a data-URI. Input without a comma throws
     * IndexOutOfBoundsException, and bytes that are not an image make decodeByteArray return null.
     */
    fun decodeBase64Image(base64Data: String): Bitmap? {
        val split = base64Data.split(",")
        val decodedBytes = Base64.decode(split[1], Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    }


    /**
     * visible is the eye's state before the tap: true reapplies the mask, while false shows the
     * characters.
     */
    fun setPasswordVisible(editText: EditText, visible: Boolean) {
        if (visible) {
            LoginUtils.maskPassword(editText)
        } else {
            editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        // Moves the cursor to the end after the transformation changes. Any exception from
        // setSelection is ignored.
        try {
            editText.setSelection(editText.text.toString().length)
        } catch (e: Exception) {
        }
    }

    // 1: load captcha image, 3: register, 4: send SMS code
    fun doRequest(type: Int) {
        // Each branch sends one request through OkClientHelper and handles the result in its
        // callback. Type values other than 1, 3 and 4 do nothing.
        when (type) {
            1 -> {
                // No loading state is shown for captcha loads, though showContent is still called
                // on either result.
                OkClientHelper.get(this@SignActivity, "get_captcha",
                    Base64ResultData::class.java, object : ResultCallback {
                        override fun onSuccess(any: Any?) {
                            showToast(ResponseMessageUtils.getMessage(any))
                            transLayout.showContent()
                        }

                        override fun onError(any: Any?) {
                            // The body is read in onError: code 200 carries the image and key, and
                            // any other code shows its msg. The cast throws ClassCastException if
                            // the argument is of another type.
                            val body = any as Base64ResultData
                            transLayout.showContent()
                            if (body.code == 200) {
                                findViewById<ImageView>(R.id.ivRefresh).setImageBitmap(
                                    decodeBase64Image(body.data.img)
                                )
                                // The key is stored only on code 200, so a failed refresh keeps
                                // the previous key.
                                captchaKey = body.data.key
                            } else {
                                showToast(body.msg)
                            }
                        }
                    })
            }
            4 -> {
                transLayout.showLoading()
                OkClientHelper.post(
                    this@SignActivity, "send_sms2",
                    FormBody.Builder().add("phone", etPhone.text.toString().trim())
                        .add("key", captchaKey.toString())
                        .add("img_code", etImgCode.text.toString().trim())
                        .build(),
                    BaseResData::class.java, object : ResultCallback {
                        override fun onSuccess(any: Any?) {
                            showToast(ResponseMessageUtils.getMessage(any))
                            transLayout.showContent()
                        }

                        override fun onError(any: Any?) {
                            val body = any as BaseResData
                            if (body.code == 200) {
                                // The countdown starts only on code 200, and it keeps the send
                                // button disabled until onFinish.
                                codeSent = true
                                timer.start()
                                showToast("发送成功")
                            } else {
                                showToast(body.msg, true)
                            }
                            transLayout.showContent()
                        }
                    }
                )
            }
            3 -> {
                transLayout.showLoading()
                OkClientHelper.post(
                    this@SignActivity, "register",
                    FormBody.Builder().add("phone", etPhone.text.toString().trim())
                        .add("password", etPwd.text.toString().trim())
                        .add("code", etVerifyCode.text.toString().trim())
                        .build(),
                    UserInfoData::class.java, object : ResultCallback {
                        override fun onSuccess(any: Any?) {
                            showToast(ResponseMessageUtils.getMessage(any))
                            transLayout.showContent()
                        }

                        override fun onError(any: Any?) {
                            val body = any as UserInfoData
                            if (body.code == 200) {

                                // On code 200 the steps run in this order: warmUp, a "__register"
                                // event tagged with the uid, finishInit, start
                                // LoginStatusCallActivity with type 1, then finish this screen.
                                warmUp()
                                MobclickAgent.onEvent(
                                    applicationContext,
                                    "__register",
                                    hashMapOf("userid" to body.data.uid)
                                )
                                finishInit()
                                AnkoInternals.internalStartActivity(
                                    this@SignActivity,
                                    LoginStatusCallActivity::class.java,
                                    arrayOf("type" to 1)
                                )
                                finish()
                            } else {
                                showToast(body.msg, true)
                            }
                            // Content is restored for both outcomes, including after finish has
                            // been requested on success.
                            transLayout.showContent()
                        }
                    }
                )
            }
            else -> {}
        }
    }

    /**
     * Set to true once an SMS send reports code 200.
     */
    private var codeSent: Boolean = false

    /**
     * An inner class, so it can reach the activity's findViewById and getString.
     */
    inner class ResendTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            // Shows millisUntilFinished / 1000 using integer division; for example, 45 800 ms
            // shows (45s). The value is formatted into the string resource and parsed as HTML.
            findViewById<TextView>(R.id.tvSend).text =
                Html.fromHtml(
                    String.format(
                        getString(R.string.string_resend_sms_code),
                        "(${java.lang.Long.valueOf(millisUntilFinished).div(1000)}s)"
                    )
                )
            // Every tick clears the background and disables the button, so it cannot be tapped
            // again during the countdown.
            findViewById<TextView>(R.id.tvSend).setBackgroundResource(0)
            findViewById<TextView>(R.id.tvSend).isEnabled = false
        }

        override fun onFinish() {
            // Once the 60 s run out, sending is enabled again and the resend background comes
            // back.
            findViewById<TextView>(R.id.tvSend).isEnabled = true
            findViewById<TextView>(R.id.tvSend).text = "重新获取"
            findViewById<TextView>(R.id.tvSend)
                .setBackgroundResource(R.drawable.resendBg)
        }
    }
}
