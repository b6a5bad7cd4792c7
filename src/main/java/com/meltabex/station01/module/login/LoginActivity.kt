/*
 * Drives the sign-in screen: it clears any previous session, lets the user log in with a password
 * or with an SMS code guarded by an image captcha, and stores the returned user when the server
 * answers with code 200. initView resets the stored session and loads server config, initData
 * wires every tap to a handler, and initParams publishes the activity through the companion
 * instance. All network work goes through requestByType, whose integer type picks the endpoint. A
 * full-screen cover is revealed away or brought back with a circular animation, and its visibility
 * decides whether back or close dismisses the login panel or the whole screen. onLoginSuccess is
 * the single place that persists the account, token and user cache, posts LoginEvent, connects the
 * socket and finishes.
 */
package com.meltabex.station01.module.login

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.CountDownTimer
import android.text.Html
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.util.Base64
import android.view.View
import android.view.ViewAnimationUtils
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.colorful.library.widget.TransLayout
import com.mob.pushsdk.MobPush
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseEmptyActivity
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.Base64ResultData
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.ConfigData
import com.meltabex.station01.entity.user.ExtUserBean
import com.meltabex.station01.entity.user.UserInfoData
import com.meltabex.station01.module.chat.VoiceCallActivity
import com.meltabex.station01.module.other.PrivacyWebAct
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.server.SocketThread
import com.meltabex.station01.widget.CustomCheckImageView
import com.umeng.commonsdk.UMConfigure

import lib.app.main.R
import app.init.AppSdkInit
import app.dialog.AlertPermissionDialog
import com.meltabex.station01.event.LoginEvent
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import app.login.LoginUtils
import app.util.PrefsUtil
import app.util.SpUtils
import com.common.lib.util.CommonUtils
import com.floatwindow.helper.FloatWindowHelper

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

import java.util.UUID

import kotlin.random.Random

class LoginActivity : BaseEmptyActivity() {
    /**
     * Key returned with the last captcha image; it is sent with the SMS request, so a captcha must
     * have loaded first, otherwise the string "null" is sent.
     */
    private var captchaKey: String? = null
    /**
     * Created lazily on the first successful SMS send and reused for later sends; cancelled in
     * onDestroy.
     */
    private var countDownTimer: CodeCountDownTimer? = null
    private var smsSent: Boolean = false
    /**
     * Filled asynchronously by the OAID callback in initView, so a login sent before that callback
     * runs posts an empty device_id.
     */
    private var deviceId: String? = null

    /**
     * Counts down the resend button, keeping it disabled until the timer finishes; each tick
     * rewrites its label from the string resource.
     */
    inner class CodeCountDownTimer(
        millisInFuture: Long,
        countDownInterval: Long
    ) : CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Whole seconds are truncated, e.g. 59400 ms left gives 59400 / 1000 = 59 and the label
         * shows "(59s)".
         */
        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.tvSendCode).isEnabled = false
            findViewById<TextView>(R.id.tvSendCode).text = Html.fromHtml(
                String.format(
                    getString(R.string.string_resend_sms_code),
                    "(${millisUntilFinished / 1000}s)"
                )
            )
        }

        /**
         * Re-enables the button so the user can request another code.
         */
        override fun onFinish() {
            findViewById<TextView>(R.id.tvSendCode).isEnabled = true
            findViewById<TextView>(R.id.tvSendCode).text = "重新获取"
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.loginLayout
    }

    /**
     * Runs every time the login screen opens and wipes the previous session: cached token, user
     * id, last active time, floating call or video windows and the push alias and tags.
     */
    override fun initView() {
        // An empty OAID is replaced by a random UUID, so deviceId is never empty once this
        // callback has run.
        UMConfigure.getOaid(this) {
            deviceId = it
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString()
            }
        }
        // Clears the register cache and resets offline_time to 0 so stale values from the previous
        // user are not reused.
        SpUtils.putString(this, "remove_register_cached", "")
        SpUtils.putLong(this, "offline_time", 0L)
        if (VoiceCallActivity.agoraServer != null) {
            try {
                FloatWindowHelper.dismissAll()
            } catch (_: Exception) {
            }
        }
        App.lastActiveTime = 0
        try {
            FloatWindowHelper.dismiss("float_window_video")
        } catch (_: Exception) {
        }
        MobPush.deleteAlias()
        MobPush.cleanTags()
        if (TextUtils.isEmpty(App.currentChannel)) {
            MobPush.getRegistrationId {
                if (!TextUtils.isEmpty(it)) {
                    App.currentChannel = it
                }
            }
        }
        // Emptying the token and App.userId together marks the app as logged out before any
        // request is made.
        SpUtils.putString(this, "token", "")
        App.userId = null
        // Prefills the last successfully used account, which onLoginSuccess stores, and puts the
        // cursor after its trimmed length.
        val cacheAccount = SpUtils.getString(this, "cacheAccount", null)
        if (cacheAccount != null) {
            findViewById<EditText>(R.id.etAccount).apply {
                setText(cacheAccount)
                setSelection(text.toString().trim().length)
            }
        }
        DbDao.getInstance(this)
        // The permission dialog appears until the alert_permission flag is true; confirming it
        // starts takePermissions.
        if (!SpUtils.getBoolean(this, "alert_permission", false)) {
            AlertPermissionDialog(this).setOnConfirmListener {
                takePermissions(it)
            }.show()
        }
        // Loads server config (type 3) on every open, before the user logs in.
        requestByType(3)
    }

    /**
     * Only binds listeners; every handler reads its fields through findViewById at tap time, so no
     * view state is cached here.
     */
    override fun initData() {
        val etPwd = findViewById<EditText>(R.id.etPwd)
        val pwdVis = findViewById<ImageView>(R.id.ivPwdVisible)
        // The password starts masked, which matches the unselected state of ivPwdVisible used by
        // togglePasswordVisibility.
        LoginUtils.maskPassword(etPwd)
        // Tapping the captcha image asks for a fresh captcha, which also replaces captchaKey.
        findViewById<ImageView>(R.id.ivCaptcha).setOnClickListener {
            onSmsLoginClick(it)
        }
        findViewById<TextView>(R.id.tvSign).setOnClickListener {
            openSignUp(it)
        }
        findViewById<TextView>(R.id.tvForgetPwd).setOnClickListener {
            openResetPassword(it)
        }
        findViewById<TextView>(R.id.tvLogin).setOnClickListener {
            onLoginClick(it)
        }
        pwdVis.setOnClickListener {
            togglePasswordVisibility(it)
        }
        findViewById<TextView>(R.id.tvUserProtocol).setOnClickListener {
            openUserProtocol(it)
        }
        findViewById<TextView>(R.id.tvPrivacy).setOnClickListener {
            openPrivacyPolicy(it)
        }
        // tvToLogin opens the login panel; ivBack and the back key close it again.
        findViewById<TextView>(R.id.tvToLogin).setOnClickListener {
            openLoginPanel(it)
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onCloseClick(it)
        }
        findViewById<TextView>(R.id.tvSwitchMode).setOnClickListener {
            toggleLoginMode(it)
        }
        findViewById<TextView>(R.id.tvSendCode).setOnClickListener {
            onSendSmsClick(it)
        }
        findViewById<RelativeLayout>(R.id.rlLogin).setOnClickListener {
            onHideKeyboardClick(it)
        }
    }

    /**
     * Each background is chosen independently with a 50 percent chance between the two drawables,
     * so the two images may differ.
     */
    override fun initParams() {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        findViewById<ImageView>(R.id.ivBg).setImageResource(if (Random.nextInt(2) == 0) R.drawable.placeholderA else R.drawable.placeholderB)
        findViewById<ImageView>(R.id.ivCoverBg).setImageResource(if (Random.nextInt(2) == 0) R.drawable.placeholderA else R.drawable.placeholderB)
        // Published for other code through the companion object; cleared in onDestroy.
        instance = this
    }

    /**
     * Shrinks the cover from the full diagonal radius to 0 around the top-left corner, then hides
     * it, so flCover being GONE means the login panel is showing.
     */
    private fun openLoginPanel(view: View) {
        findViewById<RelativeLayout>(R.id.rlLogin).visibility = View.VISIBLE
        // Centre (0,0) with start radius equal to the screen diagonal guarantees the circle covers
        // every pixel at the start of the animation.
        ViewAnimationUtils.createCircularReveal(
            findViewById<FrameLayout>(R.id.flCover),
            0,
            0,
            getCircleRevealRadius(),
            0.0f
        ).apply {
            duration = 520L
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<FrameLayout>(R.id.flCover).visibility = View.GONE
                }
            })
            start()
        }
    }

    private fun openSignUp(view: View) {
        startActivity<SignActivity>()
        overridePendingTransition(R.anim.enterAnim, R.anim.exitAnim)
    }

    private fun openResetPassword(view: View) {
        startActivity<ResetPwdActivity>()
        overridePendingTransition(R.anim.enterAnim, R.anim.exitAnim)
    }

    private fun openUserProtocol(view: View) {
        startActivity<PrivacyWebAct>(
            "title" to "用户协议", "url" to "https://pact.example/user_protocol.html"
        )
    }

    private fun openPrivacyPolicy(view: View) {
        startActivity<PrivacyWebAct>(
            "title" to "隐私政策", "url" to "https://pact.example/android_privacy.html"
        )
    }

    /**
     * A GONE cover means the login panel is open, so close reverses to the cover instead of
     * finishing the activity.
     */
    private fun onCloseClick(view: View) {
        if (findViewById<FrameLayout>(R.id.flCover).visibility == View.GONE) {
            closeLoginPanel()
        } else {
            finish()
        }
    }

    /**
     * Mirror of openLoginPanel: the cover must be made visible before the reveal starts, otherwise
     * the growing circle would not be drawn; rlLogin is hidden only when the 520 ms animation
     * ends.
     */
    private fun closeLoginPanel() {
        findViewById<FrameLayout>(R.id.flCover).visibility = View.VISIBLE
        ViewAnimationUtils.createCircularReveal(
            findViewById<FrameLayout>(R.id.flCover),
            0,
            0,
            0.0f,
            getCircleRevealRadius()
        ).apply {
            duration = 520L
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<RelativeLayout>(R.id.rlLogin).visibility = View.GONE
                }
            })
            start()
        }
    }

    /**
     * The visibility of llPwd is the single flag for the current mode; switching to SMS mode shows
     * the captcha row and requests a captcha, while returning to password mode hides it.
     */
    private fun toggleLoginMode(view: View) {
        if (findViewById<LinearLayout>(R.id.llPwd).visibility == View.VISIBLE) {
            findViewById<TextView>(R.id.tvSwitchMode).text = "密码登录"
            findViewById<LinearLayout>(R.id.llSms).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llPwd).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llImgCode).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvLoginTitle).text = "账 号 验 证 码 登 录"
            findViewById<EditText>(R.id.etAccount).hint = "手机号"
            // A new captcha is loaded on every switch into SMS mode, so captchaKey matches the
            // image currently shown.
            requestByType(4)
        } else {
            findViewById<EditText>(R.id.etAccount).hint = "手机号/919直播号"
            findViewById<TextView>(R.id.tvLoginTitle).text = "账 号 密 码 登 录"
            findViewById<TextView>(R.id.tvSwitchMode).text = "快捷登录"
            findViewById<LinearLayout>(R.id.llSms).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llPwd).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llImgCode).visibility = View.GONE
        }
    }

    /**
     * CommonUtils.isInvalidLength is checked against 11 for the account; only when it reports
     * valid and the captcha text is non-blank is the SMS request (type 1) sent.
     */
    private fun onSendSmsClick(view: View) {
        if (!CommonUtils.isInvalidLength(findViewById<EditText>(R.id.etAccount), 11)) {
            if (findViewById<EditText>(R.id.etImgCode).text.toString().trim().isEmpty()) {
                showToast("请输入图形验证码")
            } else {
                requestByType(1)
            }
        } else {
            showToast("请输入正确手机号")
        }
    }

    private fun onHideKeyboardClick(view: View) {
        hideKeyboard()
    }

    private fun onSmsLoginClick(view: View) {
        requestByType(4)
    }

    /**
     * Checks run in a fixed order: agreement box selected, account present, then the password or
     * the SMS code depending on which panel is visible; each failure shows one toast and stops.
     */
    private fun onLoginClick(view: View) {
        if (!findViewById<CustomCheckImageView>(R.id.cbAgree).isSelected) {
            showToast("请先同意使用协议和隐私政策")
            return
        }
        if (CommonUtils.isInvalidLength(findViewById<EditText>(R.id.etAccount), 1)) {
            showToast("请输入账号")
            return
        }
        // Password mode sends type 0; SMS mode sends type 2.
        if (findViewById<LinearLayout>(R.id.llPwd).visibility == View.VISIBLE) {
            if (CommonUtils.isInvalidLength(findViewById<EditText>(R.id.etPwd), 1)) {
                showToast("请输入密码")
            } else {
                requestByType(0)
            }
        } else {
            if (CommonUtils.isInvalidLength(findViewById<EditText>(R.id.etSms), 1)) {
                showToast("请输入验证码")
            } else {
                requestByType(2)
            }
        }
    }

    /**
     * Expects a data-URI style string; the part after the first comma is Base64-decoded with
     * default flags.
     */
    fun decodeBase64Bitmap(base64Data: String): Bitmap? {
        // Throws IndexOutOfBoundsException when the input has no comma.
        val base64Part = base64Data.split(",")[1]
        val imageBytes = Base64.decode(base64Part, 0)
        // BitmapFactory returns null for bytes it cannot decode, and setImageBitmap then clears
        // the captcha image.
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    }

    /**
     * Screen diagonal, e.g. 1080 x 1920 gives sqrt(1166400 + 3686400) ≈ 2202.9 px, the smallest
     * radius from a corner that covers the whole screen.
     */
    fun getCircleRevealRadius(): Float {
        val screenWidth = CommonUtils.getScreenWidth(this)
        val screenHeight = CommonUtils.getScreenHeight(this)
        return Math.sqrt(Math.pow(screenWidth.toDouble(), 2.0) + Math.pow(screenHeight.toDouble(), 2.0)).toFloat()
    }

    /**
     * Asks for phone-state first (request 256); only when that is already granted does it ask for
     * storage directly (request 257).
     */
    private fun takePermissions(view: View) {
        if (hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), 256)
        } else if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 257)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // After request 256, storage is requested when still missing, whether or not phone-state
        // was granted; request 257 needs no follow-up.
        if (requestCode == 256) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 257)
                }
            } else if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 257)
            }
        }
    }

    // True when the permission has not been granted yet.
    fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
    }

    /**
     * The selected state of the eye icon means the password is currently shown; the icon flips
     * after the transformation is applied.
     */
    private fun togglePasswordVisibility(view: View) {
        if (view.isSelected) {
            LoginUtils.maskPassword(findViewById<EditText>(R.id.etPwd))
        } else {
            findViewById<EditText>(R.id.etPwd).transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        // Changing the transformation method can move the cursor, so it is put back at the end of
        // the text.
        try {
            findViewById<EditText>(R.id.etPwd).setSelection(findViewById<EditText>(R.id.etPwd).text.toString().length)
        } catch (_: Exception) {
        }
        view.isSelected = !view.isSelected
    }

    private fun hideKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(findViewById<EditText>(R.id.etAccount).windowToken, 0)
    }

    /**
     * Same rule as onCloseClick: with the panel open, back animates the cover in instead of
     * leaving.
     */
    override fun onBackPressed() {
        if (findViewById<FrameLayout>(R.id.flCover).visibility == View.GONE) {
            closeLoginPanel()
        } else {
            super.onBackPressed()
        }
    }

    // 0: password login, 1: send SMS code, 2: SMS code login, 3: load config, 4: load captcha image
    fun requestByType(type: Int) {
        // Each branch posts form fields built from the current view text; the branches that send
        // or check SMS codes send the trimmed phone from etAccount.
        when (type) {
            0 -> {
                findViewById<TransLayout>(R.id.transLayout).showLoading()
                // Sends trimmed username and password, the push registration id as text, the
                // device id (empty when not yet known) and a brand/model/release string.
                OkClientHelper.post(this, "login", FormBody.Builder().apply {
                    add("username", findViewById<EditText>(R.id.etAccount).text.toString().trim())
                    add("password", findViewById<EditText>(R.id.etPwd).text.toString().trim())
                    add("reg_id", App.currentChannel.toString())
                }.add("device_id", deviceId ?: "").add(
                    "device_info", "${Build.BRAND}/${Build.MODEL}/${Build.VERSION.RELEASE}"
                ).build(), UserInfoData::class.java, object : ResultCallback {
                    override fun onSuccess(entity: Any?) {
                        showToast(ResponseMessageUtils.getMessage(entity))
                        findViewById<TransLayout>(R.id.transLayout).hideLoading()
                    }

                    // This callback receives the parsed UserInfoData; code 200 leads to
                    // onLoginSuccess, any other code shows the server message.
                    override fun onError(entity: Any?) {
                        findViewById<TransLayout>(R.id.transLayout).hideLoading()
                        val userInfo = entity as UserInfoData
                        if (userInfo.code != 200) {
                            showToast(userInfo.msg, true)
                        } else {
                            onLoginSuccess(userInfo.data)
                        }
                    }
                })
            }

            1 -> {
                OkClientHelper.post(this, "send_sms2", FormBody.Builder().apply {
                    add("phone", findViewById<EditText>(R.id.etAccount).text.toString().trim())
                    // captchaKey pairs the typed image code with the captcha image the server
                    // issued.
                    add("key", captchaKey.toString())
                    add("img_code", findViewById<EditText>(R.id.etImgCode).text.toString().trim())
                }.build(), BaseResData::class.java, object : ResultCallback {
                    override fun onSuccess(entity: Any?) {
                        findViewById<TransLayout>(R.id.transLayout).hideLoading()
                        showToast(ResponseMessageUtils.getMessage(entity))
                    }

                    override fun onError(entity: Any?) {
                        findViewById<TransLayout>(R.id.transLayout).hideLoading()
                        val result = entity as BaseResData
                        if (result.code == 200) {
                            smsSent = true
                            // The timer is built once with 60 s and 1 s ticks; calling start again
                            // restarts the same countdown from 60 s.
                            if (countDownTimer == null) {
                                countDownTimer = CodeCountDownTimer(60000L, 1000L)
                            }
                            countDownTimer.let {
                                if (it != null) {
                                    it.start()
                                    showToast("发送成功")
                                }
                            }
                        } else {
                            showToast(result.msg, true)
                        }
                    }
                })
            }

            2 -> {
                findViewById<TransLayout>(R.id.transLayout).showLoading()
                OkClientHelper.post(this, "check_code", FormBody.Builder().apply {
                    add("phone", findViewById<EditText>(R.id.etAccount).text.toString().trim())
                    add("code", findViewById<EditText>(R.id.etSms).text.toString().trim())
                }.build(), UserInfoData::class.java, object : ResultCallback {
                    override fun onSuccess(entity: Any?) {
                        showToast(ResponseMessageUtils.getMessage(entity))
                        findViewById<TransLayout>(R.id.transLayout).hideLoading()
                    }

                    override fun onError(entity: Any?) {
                        findViewById<TransLayout>(R.id.transLayout).hideLoading()
                        val userInfo = entity as UserInfoData
                        if (userInfo.code != 200) {
                            showToast(userInfo.msg, true)
                            return
                        }
                        onLoginSuccess(userInfo.data)
                    }
                })
            }

            3 -> {
                OkClientHelper.get(this, "config", ConfigData::class.java, object : ResultCallback {
                    override fun onSuccess(entity: Any?) {
                    }

                    override fun onError(entity: Any?) {
                        val config = entity as ConfigData
                        if (config.code == 200) {
                            // Only a code 200 config is applied; the member limit is stored in
                            // preferences and the domain flag is copied into AppSdkInit.
                            SpUtils.putInt(applicationContext, "group_member_limit", config.data.group_member_limit)
                            AppSdkInit.initialized = config.data.isDomain_replace
                            // Domain values are copied only when non-null, so a missing field
                            // keeps whatever AppSdkInit already held.
                            if (config.data.original_domain != null) {
                                AppSdkInit.tag = config.data.original_domain
                            }
                            if (config.data.new_domain != null) {
                                AppSdkInit.channel = config.data.new_domain
                            }
                        }
                    }
                })
            }

            4 -> {
                OkClientHelper.get(this, "get_captcha", Base64ResultData::class.java, object : ResultCallback {
                    override fun onSuccess(entity: Any?) {
                        showToast(ResponseMessageUtils.getMessage(entity))
                        findViewById<TransLayout>(R.id.transLayout).hideLoading()
                    }

                    override fun onError(entity: Any?) {
                        val result = entity as Base64ResultData
                        findViewById<TransLayout>(R.id.transLayout).hideLoading()
                        if (result.code == 200) {
                            // On code 200 the image and captchaKey are replaced together so they
                            // always refer to the same captcha.
                            findViewById<ImageView>(R.id.ivCaptcha).setImageBitmap(decodeBase64Bitmap(result.data.img))
                            captchaKey = result.data.key
                        } else {
                            showToast(result.msg)
                        }
                    }
                })
            }
        }
    }

    /**
     * Order matters: App.userId is set before reading autoLockTime, the token is saved before
     * LoginEvent is posted and the socket connects, and finish comes last.
     */
    private fun onLoginSuccess(data: ExtUserBean) {
        SpUtils.putLong(this, "offline_error_cache_time", 0L)
        App.currentChannel?.let {
            // Alias joins registration id and uid, e.g. channel abc and uid 42 give abc_42; it is
            // skipped when no registration id is known.
            MobPush.setAlias("${it}_${data.uid}")
        }
        try {
            DbDao.getInstance(this)
            // A role-2 account with a non-zero is_assistant maps to 5, e.g. role 2 and
            // is_assistant 1 gives 5, while role 2 and is_assistant 0 stays 2.
            val role = if (data.role == 2 && data.is_assistant != 0) 5 else data.role
            AppSdkInit.retryLimit = role
        } catch (_: Exception) {
        }
        SpUtils.putString(this, "cache_offline_cache", "")
        SpUtils.putString(this, "cacheAccount", findViewById<EditText>(R.id.etAccount).text.toString().trim())
        App.userId = data.uid
        val context = applicationContext
        // The key is per user, e.g. uid 42 reads autoLockTime42, defaulting to 0 when nothing was
        // stored.
        App.autoLockTime = SpUtils.getLong(context, "autoLockTime${App.userId}", 0L)
        SpUtils.putString(this, "userId", data.uid)
        SpUtils.putString(this, "token", data.token)
        PrefsUtil.saveObject(this, "userCache", data)
        SpUtils.putBoolean(this, "syncRecent", true)
        EventBus.getDefault().post(LoginEvent(true))
        SocketThread.getInstance().connect()
        finish()
    }

    override fun onDestroy() {
        // Cancelling stops ticks from touching views of a destroyed activity.
        countDownTimer?.cancel()
        super.onDestroy()
        try {
            instance = null
        } catch (_: Exception) {
        }
    }

    companion object {
        /**
         * JvmField exposes instance as a plain static field; it is non-null only between
         * initParams and onDestroy.
         */
        @JvmField
        var instance: LoginActivity? = null
    }
}
