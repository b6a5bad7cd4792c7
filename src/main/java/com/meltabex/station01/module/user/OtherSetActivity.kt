/*
 * Settings screen with a floating-window toggle, cache clearing, links to the about, feedback,
 * privacy and agreement pages, and logout. initView loads the stored "floatingEnable" flag into
 * the toggle, and initData wires every click handler; the toggle handler flips the view and writes
 * the new state back under the same key. Cache clearing clears memory caches on the calling
 * thread, moves disk and file work to an IO coroutine in lifecycleScope, then switches to Main to
 * show a toast. Logout posts to "login_out" and then, whichever callback fires, tears down push,
 * preference, socket and database state before opening the login screen.
 */
package com.meltabex.station01.module.user

import android.annotation.SuppressLint
import android.os.Environment
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.mob.pushsdk.MobPush
import com.meltabex.station01.R
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.module.MainActivity
import com.meltabex.station01.module.login.LoginActivity
import com.meltabex.station01.module.other.PrivacyWebAct
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.server.SocketThread
import com.meltabex.station01.widget.ToggleLayoutView
import com.meltabex.station01.widget.ViewMoreGroupView
import app.dialog.ChoiceDialog
import com.meltabex.station01.dialog.ClearCacheDialog
import app.net.ResultCallback
import app.util.PrefsUtil
import app.util.ResourceCleaner
import app.util.SpUtils
import com.shuyu.gsyvideoplayer.GSYVideoManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.jetbrains.anko.startActivity

class OtherSetActivity : BaseAct() {

    override fun getLayoutResId(): Int {
        return R.layout.act_other_set
    }

    override fun initParams() {

    }

    override fun initView() {
        // The default of true means the toggle shows as on when no value has been stored yet.
        findViewById<ToggleLayoutView>(R.id.tglv_floating_set).isSelected =
            SpUtils.getBoolean(this, "floatingEnable", true)
    }

    override fun initData() {
        findViewById<RelativeLayout>(R.id.rl_close).setOnClickListener {
            finish()
        }
        findViewById<ViewMoreGroupView>(R.id.vmgv_about_us).setOnClickListener {
            startActivity<AboutUsActivity>()
        }
        findViewById<ViewMoreGroupView>(R.id.vmgv_clear_cache).setOnClickListener {
            ClearCacheDialog(this).setOnConfirmListener {
                clearCache()
            }.show()
        }
        findViewById<ViewMoreGroupView>(R.id.vmgv_feedback).setOnClickListener {
            startActivity<FeedbackActivity>()
        }
        findViewById<ViewMoreGroupView>(R.id.vmgv_secrecy).setOnClickListener {
            startActivity<com.meltabex.station01.module.user.secrecy.SecrecyActivity>()
        }
        findViewById<TextView>(R.id.tv_set_logout).setOnClickListener {
            ChoiceDialog(this).setOnConfirmListener {
                requestLogout(0)
            }.show()
        }
        findViewById<ToggleLayoutView>(R.id.tglv_floating_set).setOnClickListener {
            findViewById<ToggleLayoutView>(R.id.tglv_floating_set).isSelected =
                !findViewById<ToggleLayoutView>(R.id.tglv_floating_set).isSelected
            // `it` is the same toggle view, so it.isSelected already holds the flipped value that
            // is saved here.
            SpUtils.putBoolean(this, "floatingEnable", it.isSelected)
        }
        findViewById<ViewMoreGroupView>(R.id.vmgv_user_agreement).setOnClickListener {
            startActivity<PrivacyWebAct>(
                "title" to "用户协议", "url" to "https://agreement.example/user_protocol.html"
            )
        }
    }

    /**
     * Glide's clearMemory must run on the main thread and clearDiskCache must run off it, so the
     * work is split between this thread and the IO coroutine below.
     */
    @SuppressLint("StaticFieldLeak")
    fun clearCache() {
        //清理Glide内存缓存
        Glide.get(this).clearMemory()
        //清理缓存
        GSYVideoManager.instance().clearAllDefaultCache(this)
        //后台清理磁盘缓存和下载文件
        lifecycleScope.launch(Dispatchers.IO) {
            Glide.get(this@OtherSetActivity).clearDiskCache()
            ResourceCleaner().clear(applicationContext)
            //清理保存文件
            try {
                // Any exception from locating, listing or deleting is swallowed by the empty
                // catch, so the success toast below still appears.
                val videoFileFolder = File(
                    Environment.getExternalStorageDirectory(),
                    Environment.DIRECTORY_DOWNLOADS
                )
                // listFiles returns null when the folder is missing or cannot be read, and the
                // null check then skips deletion entirely.
                val listFiles = videoFileFolder.listFiles()
                if (listFiles != null) {
                    listFiles.filter {
                        // The match is a substring test anywhere in the name, not only a prefix;
                        // delete results are ignored, so a file that cannot be removed stays
                        // without notice.
                        return@filter it.name.contains("01zbbty_")
                    }.forEach {
                        it.delete()
                    }
                }
            } catch (ex: Exception) {

            }
            // showToast touches the UI, so it is posted back to Main; as a child of lifecycleScope
            // it is cancelled if the activity is destroyed first.
            launch(Dispatchers.Main) {
                showToast("清理成功")
            }
        }
    }

    fun requestLogout(num: Int) {
        // Only num 0 sends a request; any other value matches no branch and does nothing.
        when (num) {
            0 -> {
                val post = FormBody.Builder().build()
                // Both callbacks call logout, so the local session is cleared even when the server
                // request fails.
                OkClientHelper.post(this, "login_out", post, BaseResData::class.java, object : ResultCallback {
                    override fun onSuccess(data: Any?) {
                        logout()
                    }

                    override fun onError(data: Any?) {
                        logout()
                    }
                })
            }
        }
    }

    fun logout() {
        MobPush.clearAllNotification()
        MobPush.deleteAlias()
        MobPush.cleanTags()
        // The key is built from the current App.userId, so user id 7 gives "release7"; a null id
        // concatenates to "releasenull".
        SpUtils.putString(applicationContext, "release" + App.userId, "null")
        PrefsUtil.clearPrefs(this, "userCache")
        SpUtils.saveString(this, "token", "")//清除登录信息
        // MainActivity is finished only if an instance is still alive, so the login screen started
        // below is not stacked over it.
        val mainActivity = MainActivity.getInstance()
        if (mainActivity != null) {
            mainActivity.finish()
        }
        SocketThread.getInstance().onDestroy()
        // The socket thread is stopped and the database closed before the login screen starts, so
        // the next session opens them again.
        DbDao.closeInstance()
        startActivity<LoginActivity>()
        finish()
    }
}
