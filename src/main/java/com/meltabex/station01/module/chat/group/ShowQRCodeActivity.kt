/*
 * Shows a group's avatar, name, id and a QR code fetched from the server, and lets the user
 * refresh or save that image. initView fills the header from the locally stored group detail and
 * requests the code. The response stores qrUrl, which saveQrCode later downloads. Saving first
 * asks for write-storage permission when it is denied, and onRequestPermissionsResult resumes the
 * save when request code 0 is granted.
 */
package com.meltabex.station01.module.chat.group

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Paint
import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import app.R
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import app.support.ImageLoaderKt
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.colorful.library.widget.TransLayout
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.SingleData
import com.meltabex.station01.extension.checkAllFilesAccess
import com.meltabex.station01.extension.downloadPic
import com.meltabex.station01.net.OkClientHelper
import okhttp3.FormBody

class ShowQRCodeActivity : BaseAct() {

    /**
     * Set only when the server returns code 200, so it stays null until a QR code has loaded.
     */
    private var qrUrl: String? = null
    private var gid: String? = null
    override fun getLayoutResId(): Int = R.layout.activity_show_qr_code

    override fun initView() {
        gid = intent.getStringExtra("gid")
        var group = intent.getStringExtra("groupId")
        val dao = DbDao.getInstance(applicationContext)
        // A null dao or a missing gid yields no detail, and the avatar and name then keep their
        // layout defaults.
        val groupDetail = if (dao == null) null else dao.getGroupDetail(gid ?: "")
        if (groupDetail != null) {
            ImageLoaderKt.loadWithDefaults(
                findViewById<ImageView>(R.id.ivAvtar),
                groupDetail.avatar,
                5.0f,
                0
            )
            findViewById<TextView>(R.id.tv_nickname).text = groupDetail.groupname
        }
        // The displayed id prefers the "groupId" extra and falls back to gid when it is empty.
        if (!TextUtils.isEmpty(group)) {
            findViewById<TextView>(R.id.tv_group_id).text = "群ID：$group"
        } else {
            findViewById<TextView>(R.id.tv_group_id).text = "群ID：$gid"
        }
        loadQrCode(0)
    }

    override fun initData() {
        findViewById<RelativeLayout>(R.id.layout_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_refresh).setOnClickListener {
            loadQrCode(1)
        }
        findViewById<TextView>(R.id.tv_save_pic).setOnClickListener {
            // Request code 0 ties this request to the check in onRequestPermissionsResult.
            if (isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    0
                )
            } else {
                saveQrCode()
            }
        }

    }

    override fun initParams() {
        findViewById<TextView>(R.id.tv_refresh).paint.flags = Paint.UNDERLINE_TEXT_FLAG
    }

    fun saveQrCode() {
        // Stops when checkAllFilesAccess returns false, and otherwise refuses while no QR URL has
        // loaded yet; the download callback's message is shown as a toast.
        if (!checkAllFilesAccess(this)) return
        if( qrUrl == null)
            showToast("网络异常, 图片保存失败")
        else
        downloadPic(this, qrUrl!!)  {
            showToast(it)
        }
    }

    /**
     * 获取群二维码链接
     */
    fun loadQrCode(refresh: Int) {
        findViewById<TransLayout>(R.id.layout_content).showLoading()
        // The form sends type 2 and the group id; a null gid is sent as the text "null".
        val body = FormBody.Builder().add("type", "2").add("gid", gid.toString())
        OkClientHelper.post(
            this,
            if (refresh == 1) "get_qrcode?is_refresh=1" else "get_qrcode",
            body.build(),
            SingleData::class.java,
            object : ResultCallback {
                // Both callbacks hide the loading state; this one only shows the message extracted
                // from the result.
                override fun onSuccess(t: Any?) {
                    findViewById<TransLayout>(R.id.layout_content).hideLoading()
                    this@ShowQRCodeActivity.showToast(
                        ResponseMessageUtils.getMessage(t)
                    )
                }

                override fun onError(t: Any?) {
                    findViewById<TransLayout>(R.id.layout_content).hideLoading()
                    // The parsed SingleData arrives here: code 200 stores the URL and loads it
                    // center-cropped into the image view, and any other code shows the server
                    // message.
                    val single = t as SingleData
                    if (single.code == 200) {
                        qrUrl = single.data.qr_url
                        Glide.with(this@ShowQRCodeActivity)
                            .load(single.data.qr_url)
                            .apply(RequestOptions().centerCrop())
                            .into(findViewById<ImageView>(R.id.iv_qr_code))
                    } else {
                        this@ShowQRCodeActivity.showToast(
                            single.msg
                        )
                    }
                }
            }
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 0) {
            // The save is retried only when the first permission in the result was granted, and a
            // denial does nothing.
            if (grantResults.isNotEmpty() && grantResults.get(0) == PackageManager.PERMISSION_GRANTED) {
                saveQrCode()
            }
        }
    }
}
