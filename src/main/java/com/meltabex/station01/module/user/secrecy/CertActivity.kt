/*
 * Shows a lock screen that must be passed before the app continues. It checks either a number PIN
 * or a gesture against the per-user value stored under certPwd plus App.userId. Both inputs call
 * recordPasswordError on a mismatch, which counts a per-user remaining-attempts value down from 5
 * and logs out at zero, while onUnlockSuccess resets it to 5. onResume sets limitReached from that
 * count and from the time of the last exhausting error, and both input listeners refuse input
 * while it is set. When the activity is started with the isOpen extra, the companion's isOpened
 * flag stays true until onDestroy, so lockDue returns false while this screen is up.
 */
package com.meltabex.station01.module.user.secrecy

import android.annotation.SuppressLint
import android.text.TextUtils
import android.widget.TextView

import com.meltabex.station01.R
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseEmptyActivity
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.user.ExtUserBean
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import com.meltabex.station01.module.MainActivity
import com.meltabex.station01.module.login.LoginActivity
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.server.SocketThread
import app.util.PrefsUtil
import app.util.SpUtils
import com.meltabex.station01.widget.CustomRoundImageView
import com.meltabex.station01.widget.NumberInputView
import com.meltabex.station01.widget.lock.LockPatternView

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import org.jetbrains.anko.internals.AnkoInternals
import okhttp3.FormBody

class CertActivity : BaseEmptyActivity() {

    var typeFilter: Int = 0
    /**
     * Set only in onResume; true means the attempt count is 0 and less than a day has passed since
     * it ran out.
     */
    private var limitReached = false
    var openedFromIntent = false

    companion object {
        private var instance: CertActivity? = null
        var isOpened = false

        fun getInstance(): CertActivity? = instance

        /**
         * True when a logged-in user's lock is on and the app has been away longer than
         * App.autoLockTime (seconds) since App.lastActiveTime (0 on a start).
         */
        fun lockDue(context: android.content.Context): Boolean =
            !isOpened && !TextUtils.isEmpty(SpUtils.getString(context, "token", "")) && SpUtils.getBoolean(context, "certEnable${App.userId}", false)
                    && System.currentTimeMillis() - App.lastActiveTime > App.autoLockTime * 1000
    }

    override fun getLayoutResId(): Int = R.layout.activity_cert

    @Suppress("DEPRECATION")
    override fun initParams() { }

    override fun initView() {
        instance = this
        typeFilter = intent.getIntExtra("typeFilter", 0)

        // isOpened is raised only on this path, so a launch without the extra leaves lockDue free
        // to fire again.
        if (intent.getBooleanExtra("isOpen", false)) {
            openedFromIntent = true
            isOpened = true
        }

        // The stored password is "1:" + digits for a number password, "2:" + cell indexes for a gesture
        if (SpUtils.getString(this, "certPwd${App.userId}", "").startsWith("1:")) {
            // The number pad is chosen only for a "1:" value; any other stored value, including an
            // empty one, falls through to the gesture view.
            findViewById<NumberInputView>(R.id.numberInputView).setVisibility(0)
        } else {
            findViewById<LockPatternView>(R.id.lockPatternView).setVisibility(0)
            findViewById<TextView>(R.id.tvTip).setText("输入手势密码")
            findViewById<TextView>(R.id.tvForget).setText("忘记手势密码")
        }

        val userInfo = PrefsUtil.readObject(this, "userCache", ExtUserBean::class.java)
        Glide.with(this).load(userInfo?.avatar).into(findViewById<CustomRoundImageView>(R.id.ivAvatar))
    }

    @Suppress("DEPRECATION")
    override fun initData() {
        // Every branch returns true; a wrong or blocked entry is handled here by shaking and
        // resetting the pad.
        findViewById<NumberInputView>(R.id.numberInputView).setOnVerifyListener(object : NumberInputView.PinVerifier {
            override fun verify(s: String): Boolean {
                if (limitReached) {
                    findViewById<TextView>(R.id.tvTip).apply {
                        text = "当天输入错误已达上限"
                        setTextColor(ContextCompat.getColor(this@CertActivity, R.color.text_error))
                    }
                    findViewById<NumberInputView>(R.id.numberInputView).shakeCount()
                    findViewById<NumberInputView>(R.id.numberInputView).reset()
                    return true
                }

                // The typed digits get the same "1:" prefix as the stored value, so PIN 123456 is
                // compared as "1:123456".
                val encrypted = "1:$s"
                if (SpUtils.getString(this@CertActivity, "certPwd${App.userId}", "") == encrypted) {
                    onUnlockSuccess()
                } else {
                    findViewById<NumberInputView>(R.id.numberInputView).shakeCount()
                    recordPasswordError()
                }
                return true
            }
        })

        findViewById<TextView>(R.id.tvLogout).setOnClickListener { requestLogout(0) }

        findViewById<LockPatternView>(R.id.lockPatternView).setOnPatternListener(object : LockPatternView.OnPatternListener {
            override fun onPatternStart() {
                findViewById<LockPatternView>(R.id.lockPatternView).cancelClearPattern()
                findViewById<LockPatternView>(R.id.lockPatternView).setPattern(LockPatternView.DisplayMode.DEFAULT)
            }

            override fun onPatternComplete(patternLists: List<LockPatternView.PatternCell>?) {
                if (limitReached) {
                    findViewById<TextView>(R.id.tvTip).apply {
                        text = "当天输入错误已达上限"
                        setTextColor(ContextCompat.getColor(this@CertActivity, R.color.text_error))
                    }
                    return
                }

                try {
                    // A null list throws at the !! and is swallowed by the catch below, leaving
                    // the view as it was; a path of fewer than 4 cells costs an attempt without
                    // any comparison.
                    if (patternLists!!.size < 4) {
                        recordPasswordError()
                        findViewById<LockPatternView>(R.id.lockPatternView).setPattern(LockPatternView.DisplayMode.ERROR)
                        findViewById<LockPatternView>(R.id.lockPatternView).clearPatternDelayed(300)
                    } else {
                        val stored = SpUtils.getString(this@CertActivity, "certPwd${App.userId}", "")
                        // Cell indexes are joined with no separator, so cells 0, 1, 2, 5 give
                        // "2:0125".
                        val encrypted = "2:" + patternLists.joinToString("") { it.index.toString() }
                        if (stored == encrypted) {
                            onUnlockSuccess()
                        } else {
                            // Unlike the too-short case, a wrong pattern is not cleared
                            // automatically; it is reset when the next drag calls onPatternStart.
                            findViewById<LockPatternView>(R.id.lockPatternView).setPattern(LockPatternView.DisplayMode.ERROR)
                            recordPasswordError()
                        }
                    }
                } catch (_: Exception) { }
            }
        })

        findViewById<TextView>(R.id.tvForget).setOnClickListener {
            AnkoInternals.internalStartActivity(this, VerifyErrorActivity::class.java, arrayOf())
        }
    }

    /**
     * Called for each wrong PIN or gesture and also for a gesture shorter than 4 cells.
     */
    @SuppressLint("SetTextI18n")
    private fun recordPasswordError() {
        // The count defaults to 5 when it has never been written, so the first error stores and
        // shows 4.
        var surplus = SpUtils.getInt(this, "pwdSurplusCount${App.userId}", 5)
        surplus--
        SpUtils.putInt(this, "pwdSurplusCount${App.userId}", if (surplus > 0) surplus else 0)
        playAvatarPulse()

        findViewById<TextView>(R.id.tvTip).apply {
            text = "密码错误,还可以输入${surplus}次"
            setTextColor(ContextCompat.getColor(this@CertActivity, R.color.text_error))
        }
        findViewById<NumberInputView>(R.id.numberInputView).reset()

        // On the fifth error the count reaches 0: the time is saved for onResume's one-day check
        // and the session ends.
        if (surplus <= 0) {
            SpUtils.putLong(this, "pwdErrorStatusDateCert${App.userId}", System.currentTimeMillis())
            showToast("密码错误, 请重新登录")
            logout()
        }
    }

    /**
     * Clears the cached user and the token, finishes MainActivity, stops the socket thread, closes
     * the database and opens LoginActivity. With the token empty, lockDue returns false.
     */
    private fun logout() {
        SpUtils.getString(applicationContext, "release${App.userId}", "null")
        PrefsUtil.clearPrefs(this, "userCache")
        SpUtils.putString(this, "token", "")
        MainActivity.getInstance()?.finish()
        SocketThread.getInstance().onDestroy()
        com.meltabex.station01.db.DbDao.closeInstance()
        AnkoInternals.internalStartActivity(this, LoginActivity::class.java, arrayOf())
        finish()
    }

    private fun requestLogout(token: Int) {
        OkClientHelper.post(this, "login_out",
            FormBody.Builder().build(),
            BaseResData::class.java,
            object : ResultCallback {
                // The response message is shown as a toast, and logout runs only from onError when
                // the result is a BaseResData with code 200.
                override fun onSuccess(error: Any?) {
                    showToast(ResponseMessageUtils.getMessage(error))
                }

                override fun onError(result: Any?) {
                    val data = result as BaseResData
                    if (data.code == 200) logout()
                    else showToast(data.msg)
                }
            })
    }

    @Suppress("DEPRECATION")
    private fun playAvatarPulse() {
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(findViewById<CustomRoundImageView>(R.id.ivAvatar), "scaleX", 1f, 0.7f, 1f).setDuration(320),
                ObjectAnimator.ofFloat(findViewById<CustomRoundImageView>(R.id.ivAvatar), "scaleY", 1f, 0.7f, 1f).setDuration(320)
            )
            start()
        }
    }

    /**
     * A successful unlock restores 5 attempts. With typeFilter 0, MainActivity is started and the
     * sharePath, type and pushData extras are passed through. Any other typeFilter just closes the
     * lock.
     */
    @Suppress("DEPRECATION")
    private fun onUnlockSuccess() {
        SpUtils.putInt(this, "pwdSurplusCount${App.userId}", 5)
        if (typeFilter == 0) {
            AnkoInternals.internalStartActivity(this, MainActivity::class.java, arrayOf(
                "sharePath" to intent.getStringExtra("sharePath"),
                "type" to intent.getStringExtra("type"),
                "pushData" to intent.getStringExtra("pushData")))
        }
        finish()
    }

    override fun onResume() {
        super.onResume()
        // With the count at 0 and the last exhausting error at time T, input stays blocked until T
        // + 86400000 ms (24 hours). The count is then reset to 5 and input is allowed again.
        limitReached = if (SpUtils.getInt(this, "pwdSurplusCount${App.userId}", 5) == 0) {
            val lastError = SpUtils.getLong(this, "pwdErrorStatusDateCert${App.userId}", 0L)
            if (lastError + 86400000L <= System.currentTimeMillis()) {
                SpUtils.putInt(this, "pwdSurplusCount${App.userId}", 5)
                false
            } else true
        } else false
    }

    /**
     * Back does nothing, so the lock cannot be dismissed without unlocking, logging out or going
     * to the forgot-password screen.
     */
    override fun onBackPressed() { }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing these lets lockDue return true again and makes getInstance return null once
        // this screen is gone.
        isOpened = false
        instance = null
    }
}
