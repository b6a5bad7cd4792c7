/*
 * Shows the current user's QR code and lets it be refreshed or saved. The user id comes from the
 * "uid" Intent extra. The name labels come from the cached user object and are left empty if that
 * read fails. loadQrCode posts to "get_qrcode" and stores the returned URL in qrUrl. The save
 * button uses that URL, either at once or after the storage permission result arrives.
 */
package com.meltabex.station01.module.user

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.Paint
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.colorful.library.widget.TransLayout
import com.meltabex.station01.R
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.entity.SingleData
import com.meltabex.station01.entity.user.ExtUserBean
import com.meltabex.station01.extension.checkAllFilesAccess
import com.meltabex.station01.extension.downloadPic
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import com.meltabex.station01.net.OkClientHelper
import app.util.PrefsUtil

import okhttp3.FormBody

/**
 * 二维码页面
 *
 */
class UserQrCodeActivity : BaseAct() {
    /**
     * Must be present in the launching Intent; loadQrCode uses it with !! and throws if it is
     * null.
     */
    private var uid: String? = null
    /**
     * Null until a load returns code 200, so saving before then does nothing.
     */
    private var qrUrl: String? = null

    override fun getLayoutResId(): Int
        = R.layout.E0

    @SuppressLint("SetTextI18n")
    override fun initView() {
        uid = intent.getStringExtra("uid")
        try {
            val userInfo = PrefsUtil.readObject(this, "userCache", ExtUserBean::class.java) as ExtUserBean
            findViewById<TextView>(R.id.f7).text = "${getString(R.string.a)}号：${userInfo.username}"
            findViewById<TextView>(R.id.Qa).text = userInfo.nickname
        } catch (e: Exception) {
        }

        loadQrCode(0)
    }

    override fun initData() {
        findViewById<RelativeLayout>(R.id.o).setOnClickListener { finish() }

        findViewById<TextView>(R.id.Yb).setOnClickListener {
            // Type 1 asks the server for a regenerated code instead of the existing one.
            loadQrCode(1)
        }

        findViewById<TextView>(R.id.J2).setOnClickListener {
            // 申请存储权限
            if (isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Request code 0 is matched in onRequestPermissionsResult, which continues the
                // save once the permission is granted.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
            } else {
                saveQrCode()
            }
        }
    }

    override fun initParams() {
        findViewById<TextView>(R.id.Yb).paint.flags = Paint.UNDERLINE_TEXT_FLAG
    }

    private fun saveQrCode() {
        // Stops silently when the all-files access check fails.
        if (!checkAllFilesAccess()) return

        qrUrl?.let {
            downloadPic(it) { hint ->
                showToast(hint)
            }
        }
    }

    private fun loadQrCode(type: Int) {
        findViewById<TransLayout>(R.id.d7).showLoading()

        var url = "get_qrcode"
        if (type == 1) {
            // For example, type 1 gives "get_qrcode?is_refresh=1", and type 0 gives plain
            // "get_qrcode".
            url += "?is_refresh=1"
        }
        val formBody = FormBody.Builder().add("type", "1").add("gid", uid!!).build()
        OkClientHelper.post(this, url, formBody, SingleData::class.java, object : ResultCallback {
            override fun onSuccess(bzResObj: Any?) {
                findViewById<TransLayout>(R.id.d7).showContent()
                showToast(ResponseMessageUtils.getMessage(bzResObj))
            }

            // The parsed response arrives here. Code 200 saves the URL and loads the image, and
            // any other code shows the server message.
            override fun onError(bzResObj: Any?) {
                val data = bzResObj as SingleData
                findViewById<TransLayout>(R.id.d7).showContent()
                if (data.code == 200) {
                    qrUrl = data.data.qr_url
                    com.bumptech.glide.Glide.with(this@UserQrCodeActivity)
                        .load(data.data.qr_url)
                        .apply(com.bumptech.glide.request.RequestOptions())
                        .into(findViewById<ImageView>(R.id.y2))
                } else {
                    showToast(data.msg)
                }
            }
        })
    }

    // 动态权限申请结果回调
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denial or an empty result array does nothing, so the user has to tap save again.
        if (requestCode == 0 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveQrCode()
        }
    }
}
