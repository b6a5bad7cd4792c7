/*
 * Checks the server for a newer app version, offers it in an update dialog, downloads the APK and
 * hands it to the system installer. A tap on the check label calls checkVersion, whose callback
 * compares versions and builds the dialog. Confirming the dialog calls startDownload, which either
 * installs an APK file that already exists or starts ApkDownloader. Download progress comes back
 * as DownApkEvent through EventBus to downApkEvent, which updates the dialog. The activity
 * registers with EventBus in initView and unregisters in onDestroy.
 */
package com.meltabex.station01.module.user

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.colorful.library.widget.TransLayout
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.entity.UpdateData
import com.meltabex.station01.extension.checkAllFilesAccess
import com.meltabex.station01.net.OkClientHelper
import com.base.util.file.FileNameUtils
import app.event.DownApkEvent
import app.dialog.UpdateDialog
import app.net.ApkDownloader
import app.net.ResultCallback
import app.net.UrlUtils
import app.util.FileHashUtil
import app.util.TimestampUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class AboutUsActivity: BaseAct() {

    /**
     * Stays null until a check finds a newer version; startDownload and downApkEvent reach the
     * dialog only through this field.
     */
    private var updateDialog: UpdateDialog? = null
    override fun getLayoutResId(): Int {
        return app.R.layout.act_about_us
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Registration is needed for downApkEvent to receive download events, and it is paired
        // with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
        // For an app name of "App" and a version name of "1.2.0", this shows "App v1.2.0".
        findViewById<TextView>(app.R.id.tv_version).text = resources.getString(app.R.string.app_name) + " v" + FileNameUtils.getVersionName(this)
    }

    override fun initParams() {}

    override fun initData() {
        // A tap anywhere on the root layout closes the screen.
        findViewById<RelativeLayout>(app.R.id.relRoot).setOnClickListener{ finish() }
        findViewById<TextView>(app.R.id.tvCheckVer).setOnClickListener{
            checkVersion(0)
        }
    }


    /**
     * The checks run in order: storage access, then a valid URL, then an existing file. Only when
     * all three pass does a new download start.
     */
    private fun startDownload(url: String, ver: String, md5: String) {

        // Without all-files access, the dialog's progress is ended and no download starts.
        if (!checkAllFilesAccess(this)) {
            updateDialog?.run {
                if (isShowing) {
                    finishProgress()
                }
            }
            return
        }

        // A URL that is not a web URL closes the dialog without downloading.
        if (!UrlUtils.isWebUrl(url)) {
            updateDialog?.run {
                if (isShowing) {
                    dismiss()
                }
            }
            return
        }

        // For ver "1.2.3", the name is "01zbbty_1_2_3_" plus the formatted current time plus
        // ".apk", placed in the app's external "apk" folder.
        var apkFile = File(
            getExternalFilesDir("apk"),
            "01zbbty_" + ver.replace(".", "_") + "_" + TimestampUtils.format(System.currentTimeMillis()) + ".apk"
        )
        // A file found at that path is installed directly. installApk still checks it against md5.
        if (apkFile.exists() && apkFile.isFile) {
            updateDialog?.run {
                if (isShowing) {
                    finishProgress()
                }
            }
            installApk(apkFile, md5)
            return
        }

        showToast("正在下载")
        // Progress and completion are reported later through DownApkEvent, not returned here.
        ApkDownloader.downloadApk(applicationContext, url, ver, md5)
    }

    fun checkVersion(checkStatus: Int) {
        findViewById<TransLayout>(app.R.id.tl_view).showLoading()
        // The literal is never empty, so the request path is always
        // "get_version?channel=diver919".
        val url = "get_version" + if ("diver919".isNotEmpty()) "?channel=diver919" else ""
        val param = HashMap<String, String>()
        param["clientType"] = "android"
        OkClientHelper.get(this, url, param, UpdateData::class.java, object :
            ResultCallback {
            override fun onSuccess(info: Any?) {
                findViewById<TransLayout>(app.R.id.tl_view).showContent()
            }

            // The update decision is made here. The returned info is cast to UpdateData, and a
            // null data field ends in the up-to-date toast.
            override fun onError(info: Any?) {
                var versionData = info as UpdateData
                val updateInfo = versionData.data
                updateInfo?.apply {
                    // Versions are compared part by part as numbers, so the dialog appears only when the
                    // server's ver is newer than the installed name, e.g. "1.10.0" against "1.9.0".
                    if (FileNameUtils.isNewerVersion(ver, FileNameUtils.getVersionName(this@AboutUsActivity))) {
                        // The dialog is kept in the field so that later progress events can update
                        // it.
                        updateDialog = UpdateDialog(this@AboutUsActivity).setup(state, content, ver, this.url)
                        updateDialog?.setOnConfirmClickListener {
                            onDownloadClick(info)
                        }
                        updateDialog?.show()
                    } else {
                        showToast("已是最新版本")
                    }
                } ?: showToast("已是最新版本")
                findViewById<TransLayout>(app.R.id.tl_view).showContent()
            }

            // Reads the same response again. A missing download URL shows a failure toast instead
            // of starting a download.
            private fun onDownloadClick(info: Any) {
                val versionData = info as UpdateData
                val updateInfo = versionData.data
                if (!TextUtils.isEmpty(updateInfo.url)) {
                    startDownload(updateInfo.url, updateInfo.ver, updateInfo.md5_sign)
                } else {
                    showToast("下载失败")
                }
            }

        })
    }


    /**
     * A hash mismatch or any exception leaves the APK uninstalled and shows a failure toast.
     */
    private fun installApk(apkFile: File, md5: String) {
        try {
            // An empty md5 also counts as a mismatch, and the file is deleted so it is not reused.
            if (TextUtils.isEmpty(md5) || md5 != FileHashUtil.getFileHash(apkFile)) {
                showToast("安装失败, 请重新下载")
                apkFile.delete()
                return
            }
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // On Android O and later, apps need permission to install packages. Without
                    // it, the user is sent to this app's settings page and the method returns
                    // without installing.
                    val canInstall = packageManager.canRequestPackageInstalls()
                    if (!canInstall) {
                        val uri = Uri.parse("package:$packageName")
                        startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri))
                    } else {
                        val apkUri = FileProvider.getUriForFile(
                            this,
                            "org.calnodex.activit.fileprovider",
                            apkFile
                        )
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
                        startActivity(intent)
                    }
                    return
                }
                // Android N and later reject file URIs shared with other apps, so a FileProvider
                // content URI with a read grant is used instead.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val apkUri = FileProvider.getUriForFile(
                    this,
                    "org.calnodex.activit.fileprovider",
                    apkFile
                )
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            } else {
                // Below Android N, a plain file URI is still accepted.
                intent.setDataAndType(
                    Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive"
                )
            }
            startActivity(intent)
        } catch (e: Exception) {
            showToast("安装失败, 请重新下载")
        }
    }

    // down apk event
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun downApkEvent(event: DownApkEvent) {
        // Type 1 carries progress and type 3 closes the dialog. All other types are ignored.
        when (event.type) {
            // download progress
            1 -> {
                updateDialog?.run {
                    if (isShowing) {
                        // A progress value of 1.0 or more ends the progress display, and the value
                        // is still passed to setProgress afterwards.
                        if (event.progress >= 1.0) {
                            finishProgress()
                        }
                        setProgress(event.progress)
                    }
                }
            }
            3 -> {
                updateDialog?.run {
                    // The dialog stays open when its state is 1.
                    if (isShowing && state != 1) {
                        dismiss()
                    }
                }
            }
            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the superclass cleanup, so no events reach the destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
