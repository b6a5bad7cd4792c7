/*
 * Shows and edits the signed-in user's profile: the avatar, nickname, account name, phone and
 * signature. initView first fills the screen from the "userCache" preference object, then asks the
 * server for fresh data and overwrites both the cache and the views. Avatar changes go camera or
 * gallery, then crop, then upload, then the "update_user" post. Signature and nickname edits come
 * back through onActivityResult and are posted the same way. userInfo is the in-memory copy that
 * every step reads and patches, so it must be loaded before any click handler runs.
 */
package com.meltabex.station01.module.user

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import common.util.DisplayUtils
import com.meltabex.station01.R
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.dialog.AvatarMenuDialog
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.user.ExtUserBean
import com.meltabex.station01.entity.user.UserInfoData
import app.event.UpdateInfoEvent
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import app.net.UploadCallback
import app.net.UploadQueue
import app.init.AppSdkInit
import com.meltabex.station01.module.chat.fetchAliToken
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.support.replaceHost
import app.util.PrefsUtil
import app.util.SpUtils
import com.meltabex.station01.widget.MultipleLayout
import com.meltabex.station01.widget.ViewMoreGroupView

import okhttp3.FormBody

/**
 * 个人资料页面
 *
 */
class UserInfoActivity : BaseAct() {
    /**
     * Set in initView from the cache and replaced after a successful fetch; the edit results and
     * upload callbacks mutate its fields in place.
     */
    private lateinit var userInfo: ExtUserBean

    /**
     * Absolute path of the file the camera writes to. It is kept because the camera result
     * (request 0) is forwarded to the crop screen by this path, not by the returned Intent.
     */
    private var picturePath: String? = null

    override fun getLayoutResId(): Int
        = R.layout.F0

    /**
     * If the cached object is missing or of the wrong type, the cast throws and the screen closes
     * before any network request is made.
     */
    override fun initView() {
        try {
            userInfo = PrefsUtil.readObject(this, "userCache", ExtUserBean::class.java) as ExtUserBean
            bindUserInfo(userInfo)
        } catch (e: Exception) {
            finish()
            return
        }

        fetchUserInfo(1)
    }

    override fun initData() {
        findViewById<RelativeLayout>(R.id.o).setOnClickListener { finish() }
        // The dialog's two items lead to the camera (request 0, after the permission check) or the
        // gallery picker (request 1).
        findViewById<RelativeLayout>(R.id.U5).setOnClickListener {
            AvatarMenuDialog(this).setOnItemClick { view ->
                when (view.id) {
                    R.id.j8 -> checkCameraPermission()
                    R.id.Ib -> DisplayUtils.pickImage(this, 1)
                }
            }.show()
        }
        findViewById<ViewMoreGroupView>(R.id.xe).setOnClickListener {
            // Request code 5 is handled in onActivityResult as the nickname edit.
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivityForResult(this, EditNickName2Activity::class.java, 5,
                    arrayOf("type" to 0,
                            "name" to userInfo.nickname)
            )
        }
        findViewById<RelativeLayout>(R.id.Ye).setOnClickListener {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, UserQrCodeActivity::class.java, arrayOf("uid" to SpUtils.getString(this, "userId", "")))
        }
        findViewById<ViewMoreGroupView>(R.id.Ie).setOnClickListener {
            // Request code 4 is handled in onActivityResult as the signature edit.
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivityForResult(this, EditSignActivity::class.java, 4, arrayOf("sign" to userInfo.sign))
        }
    }

    override fun initParams() {
        findViewById<ViewMoreGroupView>(R.id.Gd).setTitle("${getString(R.string.a)}号")
    }

    private fun checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePhoto()
        } else {
            // Request code 2 is not handled in this class, so the camera only opens on a later tap
            // once permission is granted.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 2)
        }
    }

    private fun takePhoto() {
        DisplayUtils.createImageFile(this).also {
            picturePath = it.absolutePath
            DisplayUtils.startCamera(this, 0, it)
        }
    }

    /**
     * Only type 1 is handled; any other value leaves the progress view showing.
     */
    private fun fetchUserInfo(type: Int) {
        findViewById<MultipleLayout>(R.id.d7).showProgress()

        when (type) {
            1 -> OkClientHelper.get(this, "get_user", UserInfoData::class.java, object : ResultCallback {
                override fun onSuccess(bzResObj: Any?) {
                    findViewById<MultipleLayout>(R.id.d7).showContent()
                }

                // The parsed response arrives in this callback, and only code 200 refreshes the
                // cache, userInfo and the views; for other codes the cached values stay on screen.
                override fun onError(bzResObj: Any?) {
                    val data = bzResObj as UserInfoData
                    findViewById<MultipleLayout>(R.id.d7).showContent()

                    if (data.code == 200) {
                        PrefsUtil.saveObject(this@UserInfoActivity, "userCache", data.data)
                        userInfo = data.data
                        bindUserInfo(data.data)
                        try {
                            // Role 2 with a non-zero is_assistant maps to 5; every other case uses
                            // the role itself. For example, role 2 with is_assistant 1 gives 5,
                            // and role 3 gives 3.
                            val retry = if (data.data.role == 2 && data.data.is_assistant != 0) 5 else data.data.role
                            AppSdkInit.retryLimit = retry
                        } catch (e: Exception) {
                        }
                    }
                }
            })
        }
    }

    private fun bindUserInfo(data: ExtUserBean) {
        val avatar = data.avatar.replaceHost()
        // Falls back to a local drawable when the avatar URL fails to load.
        com.bumptech.glide.Glide.with(this).load(avatar).apply(com.bumptech.glide.request.RequestOptions().error(R.drawable.m)).into(findViewById(R.id.h1) as ImageView)
        findViewById<ViewMoreGroupView>(R.id.xe).setMsgCount(data.nickname)
        findViewById<ViewMoreGroupView>(R.id.Be).setMsgCount(data.phone)
        findViewById<ViewMoreGroupView>(R.id.Gd).setMsgCount(data.username)
        findViewById<ViewMoreGroupView>(R.id.Ie).setMsgCount(data.sign)
    }

    fun uploadAvatar(path: String?) {
        // A null or empty crop result is ignored, so the progress view is never shown for it.
        if (path.isNullOrEmpty()) return

        findViewById<MultipleLayout>(R.id.d7).showProgress()

        fetchAliToken {
            // With no token the upload is abandoned and the progress view is cleared on the UI
            // thread.
            it ?: run {
                runOnUiThread { findViewById<MultipleLayout>(R.id.d7).showContent() }
                return@fetchAliToken
            }

            // Uploads the single cropped file under "avatar"; results come back off the UI thread,
            // hence each runOnUiThread.
            UploadQueue(this, it.endpoint, it.bucketName, "avatar", it, object : UploadCallback {
                override fun onFinished() {
                    // nothing
                }

                override fun onUploaded(key: String?, type: Int) {
                    runOnUiThread {
                        com.bumptech.glide.Glide.with(this@UserInfoActivity).load(key).into(findViewById(R.id.h1) as ImageView)
                        postUserUpdate(FormBody.Builder().add("avatar", key.toString()).build())
                        // The database row is written with the new key before userInfo.avatar is
                        // updated on the next line.
                        DbDao.getInstance(applicationContext)?.saveUser(userInfo.uid, key.toString(), userInfo.nickname)
                        userInfo.avatar = key
                    }
                }

                // On failure only the progress view is cleared; the old avatar stays on screen and
                // in userInfo.
                override fun onFailure() {
                    runOnUiThread {
                        findViewById<MultipleLayout>(R.id.d7).showContent()
                    }
                }
            }, arrayListOf(path))
        }
    }

    /**
     * isPost false skips the UpdateInfoEvent. isIm also shows a toast and syncs uid, avatar and
     * nickname into the local database; only the nickname edit passes it.
     */
    fun postUserUpdate(formBody: FormBody?, isPost: Boolean = true, isIm: Boolean = false) {
        // formBody must be non-null or the !! throws before any request. The progress view is
        // cleared in both callbacks.
        OkClientHelper.post(this, "update_user", formBody!!, BaseResData::class.java, object : ResultCallback {
            override fun onSuccess(bzResObj: Any?) {
                showToast(ResponseMessageUtils.getMessage(bzResObj))
                findViewById<MultipleLayout>(R.id.d7).showContent()
            }

            override fun onError(bzResObj: Any?) {
                val data = bzResObj as BaseResData
                // A 200 response with isPost set posts UpdateInfoEvent, so other screens can
                // reload. Any other code shows the server message.
                if (data.code == 200) {
                    if (isPost) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(UpdateInfoEvent())
                        if (isIm) {
                            showToast("修改成功")

                            // 同步到本地数据库
                            DbDao.getInstance(applicationContext)?.saveUser(userInfo.uid, userInfo.avatar, userInfo.nickname)
                        }
                    }
                } else {
                    showToast(data.msg)
                }

                findViewById<MultipleLayout>(R.id.d7).showContent()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled camera, gallery, crop or edit screens return here and change nothing.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            0 -> {
                // The camera result has no data to read; the saved picturePath goes to the crop
                // screen (request 3).
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivityForResult(this, CropActivity::class.java, 3, arrayOf("path" to picturePath))
            }
            1 -> {
                data ?: return

                // The gallery result carries the picked URI, which is passed to crop under "uri"
                // instead of "path".
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivityForResult(this, CropActivity::class.java, 3, arrayOf("uri" to data.data))
            }
            3 -> {
                data ?: return

                uploadAvatar(data.getStringExtra("result"))
            }
            4 -> {
                data ?: return
                val sign = data.getStringExtra("content") ?: return

                findViewById<ViewMoreGroupView>(R.id.Ie).setMsgCount(sign)
                // The view and userInfo are updated before the server answers and are not rolled
                // back if the post fails.
                userInfo.sign = sign
                postUserUpdate(FormBody.Builder().add("sign", sign).build())
            }
            5 -> {
                data ?: return
                val nickname = data.getStringExtra("content") ?: return

                findViewById<ViewMoreGroupView>(R.id.xe).setMsgCount(nickname)
                userInfo.nickname = nickname
                // Only the nickname path passes isIm, which adds the success toast and the local
                // database sync.
                postUserUpdate(FormBody.Builder().add("nickname", nickname).build(), true, true)
            }
        }
    }
}
