/*
 * Runs the password reset screen, where three server calls happen in a fixed order. Loading the
 * image captcha stores its key, sending the SMS code posts that key with the typed captcha text,
 * and resetting posts the phone, the SMS code and the new password. Each request goes through
 * requestStep, whose callbacks switch the TransLayout back to content and read the response in
 * onError, where code 200 counts as success. Click handlers validate the fields before calling
 * requestStep, and ResendTimer disables the send-code button for sixty seconds after an SMS goes
 * out.
 */
package com.meltabex.station01.module.login

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.CountDownTimer
import android.text.Html
import android.text.method.HideReturnsTransformationMethod
import android.util.Base64
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.colorful.library.widget.TransLayout
import com.meltabex.station01.R
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import com.meltabex.station01.core.BaseEmptyActivity
import com.meltabex.station01.entity.Base64ResultData
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.net.OkClientHelper
import app.login.LoginUtils

import base.common.util.text.InputUtils

import okhttp3.FormBody

import org.jetbrains.anko.startActivity

import kotlin.random.Random

class ResetPwdActivity : BaseEmptyActivity() {
    private var smsSent = false
    /**
     * Created in initView and started only after a successful SMS send; because it is lateinit,
     * onDestroy checks isInitialized before cancelling it.
     */
    private lateinit var timer: ResendTimer
    /**
     * Key returned with the latest captcha image; it stays null until the first captcha load
     * succeeds, and each refresh replaces it.
     */
    private var captchaKey: String? = null
    override fun getLayoutResId(): Int {
        return R.layout.activity_reset_pwd
    }

    override fun initView() {
        timer = ResendTimer(60000, 1000)
        // Loads the first captcha right away, so captchaKey can be set before the user asks for an
        // SMS.
        requestStep(2)
    }

    override fun initData() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this::onBackClick)
        findViewById<TextView>(R.id.tvReset).setOnClickListener(this::onResetClick)
        findViewById<ImageView>(R.id.ivPwdEye).setOnClickListener(this::onTogglePasswordClick)
        findViewById<ImageView>(R.id.ivConfirmPwdEye).setOnClickListener(this::onToggleConfirmClick)
        findViewById<TextView>(R.id.tvSendCode).setOnClickListener(this::onSendSmsClick)
        findViewById<ImageView>(R.id.ivImgCode).setOnClickListener(this::onRefreshCaptchaClick)

        // Both password fields start masked, which matches the unselected state of their eye
        // icons.
        LoginUtils.maskPassword(findViewById<EditText>(R.id.etPwd))
        LoginUtils.maskPassword(findViewById<EditText>(R.id.etConfirmPwd))
    }

    override fun initParams() {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        // nextInt(2) yields 0 or 1, so each of the two backgrounds is picked half the time.
        findViewById<ImageView>(R.id.ivBg).setImageResource(if (Random.nextInt(2) == 0) R.drawable.login_bg_one else R.drawable.login_bg_two)
    }

    override fun onDestroy() {
        // Cancelling stops pending ticks from writing to the views of a destroyed activity.
        if (::timer.isInitialized) {
            timer.cancel()
        }
        super.onDestroy()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onResetClick(view: View) {
        val phone = findViewById<EditText>(R.id.etPhone)
        // Fields are checked in screen order, and the first empty one stops the reset with a
        // toast.
        if (InputUtils.isEmpty(phone, 0)) {
            showToast("请输入手机号")
            return
        }
        val pwd = findViewById<EditText>(R.id.etPwd)
        if (InputUtils.isEmpty(pwd, 0)) {
            showToast("请输入密码")
            return
        }
        val pwd2 = findViewById<EditText>(R.id.etConfirmPwd)
        if (InputUtils.isEmpty(pwd2, 0)) {
            showToast("请再次输入密码")
            return
        }
        val verifyCode = findViewById<EditText>(R.id.etVerifyCode)
        if (InputUtils.isEmpty(verifyCode, 0)) {
            showToast("请输入验证码")
            return
        }
        // Both values are trimmed before comparing, so passwords that differ only in outer spaces
        // count as equal; step 1 also sends the trimmed password.
        if (pwd2.text.toString().trim() != (pwd.text.toString().trim())) {
            showToast("两次密码输入不一致")
            return
        }

        requestStep(1)
    }

    private fun onTogglePasswordClick(view: View) {
        val passwordField = findViewById<EditText>(R.id.etPwd)
        // A selected eye means the password is currently shown: a selected eye masks the field, an
        // unselected eye reveals it, and then the state flips.
        togglePasswordVisibility(passwordField, view.isSelected)
        view.isSelected = !view.isSelected
    }

    private fun onToggleConfirmClick(view: View) {
        val confirmPasswordField = findViewById<EditText>(R.id.etConfirmPwd)
        togglePasswordVisibility(confirmPasswordField, view.isSelected)
        view.isSelected = !view.isSelected
    }

    private fun onSendSmsClick(view: View) {
        val phone = findViewById<EditText>(R.id.etPhone)
        // An empty phone field returns without a toast, unlike the format and captcha checks
        // below.
        if (InputUtils.isEmpty(phone, 0)) {
            return
        }
        val phoneNumber = findViewById<EditText>(R.id.etPhone).text.toString().trim()
        // Accepts exactly 11 digits that start with 1 and have a second digit from 3 to 9; for
        // example 13000000000 passes, while 12000000000 and any 10-digit number fail.
        if (phoneNumber.matches(Regex("[1][3456789]\\d{9}"))) {
            val captcha = findViewById<EditText>(R.id.etImgCode)
            if (captcha.text.toString().trim().isEmpty()) {
                showToast("请输入图形验证码")
            } else {
                requestStep(0)
            }
        } else {
            showToast("手机号格式错误")
        }
    }

    private fun onRefreshCaptchaClick(view: View) {
        requestStep(2)
    }


    fun decodeBase64Bitmap(base64Data: String): Bitmap {
        // Takes the segment after the first comma, which drops a data-URI prefix such as
        // data:image/png;base64; input without a comma throws IndexOutOfBoundsException.
        val base64Clean = base64Data.split(",")[1]
        val decodedBytes = Base64.decode(base64Clean, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    }

    // 0: send the SMS code, 1: reset the password, 2: load the image captcha
    fun requestStep(step: Int) {
        // A step value other than 0, 1 or 2 does nothing.
        when (step) {
            0 -> {
                findViewById<TransLayout>(R.id.transLayout).showLoading()
                // If no captcha has loaded yet, captchaKey is null, and toString sends the text
                // null as the key.
                OkClientHelper.post(this, "send_sms2", FormBody.Builder()
                    .add("phone", findViewById<EditText>(R.id.etPhone).text.toString().trim())
                    .add("key", captchaKey.toString())
                    .add("img_code", findViewById<EditText>(R.id.etImgCode).text.toString().trim())
                    .build(), BaseResData::class.java, object : ResultCallback {
                    override fun onSuccess(data: Any?) {
                        findViewById<TransLayout>(R.id.transLayout).showContent()
                        showToast(ResponseMessageUtils.getMessage(data))
                    }

                    // The parsed response is handled here: code 200 marks the SMS as sent and
                    // starts the resend countdown, and any other code shows the server message.
                    override fun onError(data: Any?) {
                        val resData = data as BaseResData
                        if (resData.code == 200) {
                            showToast("发送成功")
                            smsSent = true
                            timer.start()
                        } else {
                            showToast(resData.msg, true)
                        }
                        findViewById<TransLayout>(R.id.transLayout).showContent()
                    }

                })
            }

            1 -> {
                findViewById<TransLayout>(R.id.transLayout).showLoading()
                OkClientHelper.post(this, "reset_password", FormBody.Builder()
                    .add("phone", findViewById<EditText>(R.id.etPhone).text.toString().trim())
                    .add("code", findViewById<EditText>(R.id.etVerifyCode).text.toString().trim())
                    .add("password", findViewById<EditText>(R.id.etPwd).text.toString().trim())
                    .build(), BaseResData::class.java, object : ResultCallback {
                    override fun onSuccess(data: Any?) {
                        findViewById<TransLayout>(R.id.transLayout).showContent()
                        showToast(ResponseMessageUtils.getMessage(data))
                    }

                    // On code 200 the user goes to LoginStatusCallActivity with type 2 and this
                    // screen closes; otherwise the server message is shown.
                    override fun onError(data: Any?) {
                        findViewById<TransLayout>(R.id.transLayout).showContent()
                        val resData = data as BaseResData
                        if (resData.code == 200) {
                            startActivity<LoginStatusCallActivity>("type" to 2)
                            finish()
                        } else {
                            showToast(resData.msg, true)
                        }
                    }

                })
            }

            2 -> {

                // Unlike steps 0 and 1, this step does not show the loading state first, though
                // its callbacks still switch to content.
                OkClientHelper.get(
                    this, "get_captcha", Base64ResultData::class.java,
                    object : ResultCallback {
                        override fun onSuccess(data: Any?) {
                            showToast(ResponseMessageUtils.getMessage(data))
                            findViewById<TransLayout>(R.id.transLayout).showContent()
                        }

                        override fun onError(data: Any?) {
                            data as Base64ResultData
                            findViewById<TransLayout>(R.id.transLayout).showContent()
                            if (data.code == 200) {
                                findViewById<ImageView>(R.id.ivImgCode).setImageBitmap(
                                    decodeBase64Bitmap(
                                        data.data.img
                                    )
                                )
                                // The key is stored only after the image has been decoded and set,
                                // so a decode that throws leaves the previous key in place.
                                captchaKey = data.data.key
                            } else showToast(data.msg)
                        }

                    })
            }
        }
    }

    /**
     * Switches the field between masked and plain text, then moves the cursor to the end of the
     * text; any exception from setSelection is ignored.
     */
    fun togglePasswordVisibility(editText: EditText, isSelected: Boolean) {
        if (isSelected) {
            LoginUtils.maskPassword(editText)
        } else {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
        }
        try {
            editText.setSelection(editText.text.toString().length)
        } catch (e: Exception) {
        }
    }

    /**
     * Drives the send-code button: each tick shows the seconds left, removes the background and
     * keeps the button disabled, and finishing re-enables it with its background and a resend
     * label.
     */
    inner class ResendTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            findViewById<TextView>(R.id.tvSendCode).isEnabled = true
            findViewById<TextView>(R.id.tvSendCode).text = "重新获取"
            findViewById<TextView>(R.id.tvSendCode).setBackgroundResource(R.drawable.bg_send_code)
        }

        @SuppressLint("SetTextI18n")
        override fun onTick(millisFinished: Long) {
            // millisFinished holds the time left, and integer division drops the fraction, so
            // 45800 ms left shows (45s).
            findViewById<TextView>(R.id.tvSendCode).text =
                Html.fromHtml(
                    String.format(
                        getString(R.string.string_resend_sms_code),
                        "(" + millisFinished / 1000 + "s)"
                    )
                )
            findViewById<TextView>(R.id.tvSendCode).setBackgroundResource(0)
            findViewById<TextView>(R.id.tvSendCode).isEnabled = false
        }
    }
}
