/*
 * Shows one saved message taken from the launching intent and lets the user act on it. The view
 * shown depends on content_type: text, voice, image, video or file. initView fills in the content
 * view and registers with EventBus, and initData wires the click handlers and the audio listener.
 * initParams sets the voice colours. Voice playback goes through one lazily created AudioPlayer,
 * which the proximity-sensor overrides move between the voice-call and music streams. Deleting
 * posts a MsgCollectionEvent and closes the screen, while an event of type 1 replaces the shown
 * text and the held message's content. The EventBus registration made in initView is released in
 * onDestroy.
 */
package com.meltabex.station01.module.user.collection

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.media.AudioManager
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.meltabex.station01.AnimRes
import app.AppDrawables
import app.ColorIds
import com.meltabex.station01.R
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseSensorActivity
import com.meltabex.station01.db.DbDao
import app.dialog.ChoiceDialog
import com.meltabex.station01.dialog.CollectionMenuPop
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.event.MsgCollectionEvent
import com.meltabex.station01.extension.checkAllFilesAccess
import com.meltabex.station01.extension.downloadFile
import com.meltabex.station01.extension.downloadPic
import com.meltabex.station01.listener.AudioPlayListener
import com.meltabex.station01.module.chat.FileBrowserActivity
import com.meltabex.station01.module.chat.ForwardActivity
import com.meltabex.station01.module.chat.ShowPicActivity
import com.meltabex.station01.module.chat.ShowVideoActivity
import com.meltabex.station01.module.chat.downloadVoiceMessage
import com.meltabex.station01.module.chat.getImageRotation
import com.meltabex.station01.module.chat.getVoicePath
import app.net.UrlUtils
import app.util.AudioPlayer
import app.util.SpUtils
import com.meltabex.station01.widget.CustomRoundImageView
import com.meltabex.station01.widget.EmojiTextView
import com.meltabex.station01.widget.MultipleLayout
import com.meltabex.station01.widget.PlayVoiceWaveView
import com.meltabex.station01.widget.RectRelativeView

import common.util.DisplayUtils
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import java.io.File

import org.greenrobot.eventbus.ThreadMode

/**
 * Detail screen for one collected message, built on BaseSensorActivity, whose onProximityChanged
 * and shouldIgnoreSensor hooks it overrides to control voice playback.
 */
class CollectionDetailsActivity : BaseSensorActivity() {

    /**
     * Stays null when the intent has no "data" extra, and every handler reads it through
     * message?.run, so in that case taps do nothing and no content view becomes visible.
     */
    private var message: MsgBean? = null
    /**
     * The player is created on first access through audioPlayer. Setting the play listener in
     * initData is normally that first access.
     */
    private val audioPlayerLazy = lazy { AudioPlayer(this) }

    override fun getLayoutResId(): Int {
        return R.layout.activity_collection_details
    }

    override fun initView() {
        // Paired with unregister in onDestroy; EventBus rejects registering the same subscriber
        // twice, so this must run only once per instance.
        org.greenrobot.eventbus.EventBus.getDefault().register(this)

        // The same "data" key is used when this message is handed on to ForwardActivity and
        // EditCollectionTxtActivity.
        message = intent.getParcelableExtra("data")
        message?.run {
            // Only the container for the matching type is made visible; an unrecognised
            // content_type leaves every content view in its layout state.
            when (content_type) {
                "txt" -> {
                    findViewById<EmojiTextView>(R.id.tvContent)
                        .visibility = View.VISIBLE

                    findViewById<EmojiTextView>(R.id.tvContent)
                        .setEmojiText(content)
                }

                "voice" -> {
                    findViewById<RelativeLayout>(R.id.rl_voice)
                        .visibility = View.VISIBLE

                    // remark is treated as a seconds count and padded to two digits, so "5" shows
                    // "00:05" and "12" shows "00:12"; a null or empty remark shows "00:01".
                    findViewById<TextView>(R.id.iv_voice_length).text =
                        if (remark.isNullOrEmpty())
                            "00:01"
                        else {
                            val length = remark.length
                            "00:" + if (length == 1) "0$remark" else remark
                        }
                }

                "img" -> {
                    findViewById<FrameLayout>(R.id.fl_content)
                        .visibility = View.VISIBLE
                    // A case-insensitive ".gif" anywhere in content sends the path straight to
                    // Glide so the animation plays in the image view; error(0) sets no error
                    // drawable.
                    if (content.contains(".gif", true)) {
                        com.bumptech.glide.Glide.with(this@CollectionDetailsActivity)
                            .applyDefaultRequestOptions(com.bumptech.glide.request.RequestOptions().error(0))
                            .load(content)
                            .into(findViewById<CustomRoundImageView>(
                                R.id.iv_message_image
                            ))
                    } else {
                        // A non-empty localAudioPath that is a web URL is preferred over content;
                        // the taps on the image views at the end of initData apply the same choice
                        // when opening the viewer.
                        val path = if (
                            !localAudioPath.isNullOrEmpty()
                            && UrlUtils.isWebUrl(localAudioPath))
                        localAudioPath
                        else content
                        // downloadOnly plus preload fetches the image into Glide's disk cache as a
                        // File with no view target, so the listener below decides which view
                        // displays it.
                        com.bumptech.glide.Glide.with(this@CollectionDetailsActivity)
                            .applyDefaultRequestOptions(com.bumptech.glide.request.RequestOptions())
                            .downloadOnly()
                            .load(path)
                            .listener(object : RequestListener<File?> {
                                override fun onResourceReady(
                                    resource: File?,
                                    model: Any?,
                                    target: Target<File?>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    val options =
                                        BitmapFactory.Options()
                                    //整个过程只读取图片的宽、高
                                    options.inJustDecodeBounds = true
                                    // With inJustDecodeBounds set, decodeFile fills only outWidth
                                    // and outHeight and allocates no pixels, so this size check
                                    // stays cheap for very large images.
                                    BitmapFactory.decodeFile(
                                        resource?.absolutePath, options
                                    )

                                    // The width limit is density times screen width and the height
                                    // limit is twice the screen height; with density 3 and a
                                    // 1080×2340 screen, a 3000×4000 image passes and uses the
                                    // plain image view, while a 3000×5000 image goes to the tiling
                                    // view.
                                    if (options.outWidth < DisplayUtils.getDensity(this@CollectionDetailsActivity) *
                                        DisplayUtils.getScreenWidth(this@CollectionDetailsActivity) &&
                                        options.outHeight < DisplayUtils.getScreenHeight(this@CollectionDetailsActivity) * 2) {
                                        // Small enough images show the plain container, hide the
                                        // scroll container and load the cached file as a bitmap
                                        // with the placeholder as both placeholder and error
                                        // drawable.
                                        findViewById<RectRelativeView>(R.id.rl_zoom)
                                            .visibility = View.VISIBLE
                                        findViewById<NestedScrollView>(R.id.nsv_zoom)
                                            .visibility = View.GONE

                                        com.bumptech.glide.Glide.with(this@CollectionDetailsActivity)
                                            .asBitmap()
                                            .apply(
                                                com.bumptech.glide.request.RequestOptions()
                                                    .placeholder(AppDrawables.ic_image_placeholder)
                                                    .error(AppDrawables.ic_image_placeholder)
                                            )
                                            .load(resource)
                                            .into(findViewById<CustomRoundImageView>(
                                                R.id.iv_message_image
                                            ))
                                    } else {
                                        // Larger images go to SubsamplingScaleImageView with
                                        // tiling on, which decodes regions as needed instead of
                                        // the whole bitmap.
                                        findViewById<NestedScrollView>(R.id.nsv_zoom)
                                            .visibility = View.VISIBLE
                                        findViewById<RectRelativeView>(R.id.rl_zoom)
                                            .visibility = View.GONE
                                        findViewById<SubsamplingScaleImageView>(R.id.iv_zoom)
                                            .setImage(
                                                ImageSource.uri(resource!!.absolutePath).tiling(true),
                                                ImageViewState(
                                                    0f, PointF(),
                                                    resource.absolutePath.getImageRotation()
                                                )
                                            )
                                    }
                                    // Returning false lets Glide carry on with its normal handling
                                    // after this callback.
                                    return false
                                }

                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<File?>?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // Returning false here leaves failure handling to Glide;
                                    // nothing in this listener changes the views when the download
                                    // fails.
                                    return false
                                }

                            }).preload()
                    }
                }
                "video" -> {
                    // For video, remark supplies the thumbnail shown here, while content is the
                    // video path that the card's tap handler opens.
                    findViewById<CardView>(R.id.cv_video)
                        .visibility = View.VISIBLE

                    com.bumptech.glide.Glide.with(this@CollectionDetailsActivity)
                        .load(remark)
                        .into(findViewById<ImageView>(R.id.iv_message_video))
                }
                "file" -> {
                    findViewById<RelativeLayout>(R.id.rl_file)
                        .visibility = View.VISIBLE
                    // remark is parsed as a JSON object with fileName, fileSize and fileType; any
                    // parse or lookup exception is swallowed, leaving the name, size and icon as
                    // the layout set them.
                    try {
                        val file = com.alibaba.fastjson.JSON.parseObject(remark)
                        findViewById<TextView>(R.id.tv_file_name).text = "${file["fileName"]}"
                        findViewById<TextView>(R.id.tv_file_size).text = "${file["fileSize"]}"

                        // fileType picks the icon; a missing or unlisted type, "mp3" for instance,
                        // falls to ic_unknown.
                        findViewById<ImageView>(R.id.iv_file_img).setImageResource(
                            when (file["fileType"]) {
                                "word" -> R.drawable.ic_word
                                "excel" -> R.drawable.ic_excel
                                "ppt" -> R.drawable.ic_ppt
                                "pdf" -> R.drawable.ic_pdf
                                "zip" -> R.drawable.ic_zip
                                "txt" -> R.drawable.ic_txt
                                else -> R.drawable.ic_unknown
                            }
                        )
                    } catch (ignored: Exception) {
                    }
                }
                else -> {}
            }
        }
    }

    override fun initData() {

        findViewById<RelativeLayout>(R.id.rl_return)
            .setOnClickListener {
                finish()
            }

        findViewById<ImageView>(R.id.iv_collection_menu)
            .setOnClickListener {
                message?.run {
                    // The menu is built with the message's content_type and reports the tapped
                    // item's view id to the listener below.
                    val mPop = CollectionMenuPop(this@CollectionDetailsActivity)
                        .setType(content_type)

                    mPop.setOnItemClickListener(View.OnClickListener {

                        // Inside message?.run, this is the MsgBean, so "data" to this hands the
                        // message itself to the started activity.
                        when (it.id) {
                            R.id.ll_copy -> {
                                val mClipboardManager =
                                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                // Copies content as plain text under the label "Label"; the toast
                                // text is fixed whatever the content type.
                                mClipboardManager.setPrimaryClip(
                                    ClipData.newPlainText(
                                        "Label",
                                        content
                                    )
                                )
                                showToast("文本复制成功")
                            }
                            R.id.ll_transpond -> org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                                this@CollectionDetailsActivity,
                                ForwardActivity::class.java,
                                arrayOf("data" to this)
                            )
                            R.id.ll_download -> {
                                // Without write-storage permission the handler requests it with
                                // code 4081 and returns at once, so nothing is downloaded on this
                                // tap.
                                if (androidx.core.content.ContextCompat.checkSelfPermission(
                                        this@CollectionDetailsActivity,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    ) != PackageManager.PERMISSION_GRANTED
                                )
                                    return@OnClickListener androidx.core.app.ActivityCompat.requestPermissions(
                                        this@CollectionDetailsActivity,
                                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                        4081
                                    )

                                // Only web URLs are downloaded, and only when checkAllFilesAccess
                                // passes; local content shows a toast and stops here.
                                if (UrlUtils.isWebUrl(content)) {
                                    if (!checkAllFilesAccess(this@CollectionDetailsActivity))
                                        return@OnClickListener
                                } else {
                                    showToast("视频已存在本地")
                                    return@OnClickListener
                                }

                                // Images go through downloadPic, and any other type through
                                // downloadFile while the layout shows its progress state.
                                if (content_type == "img") {
                                    downloadPic(
                                        this@CollectionDetailsActivity,
                                        content
                                    ) { message ->
                                        showToast(message)
                                    }
                                } else {
                                    if (UrlUtils.isWebUrl(content)) {
                                        findViewById<MultipleLayout>(R.id.ml_detail)
                                            .showProgress()
                                        try {
                                            downloadFile(
                                                this@CollectionDetailsActivity,
                                                content
                                            ) { message ->
                                                runOnUiThread {
                                                    findViewById<MultipleLayout>(R.id.ml_detail)
                                                        .showContent()

                                                    showToast(message)
                                                }
                                            }
                                        } catch (ignored: Exception) {
                                        }
                                    } else {
                                        showToast("视频已存在本地")
                                    }
                                }
                            }
                            R.id.ll_amend -> org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                                this@CollectionDetailsActivity,
                                EditCollectionTxtActivity::class.java,
                                arrayOf("data" to this)
                            )
                            // After confirmation the row is deleted by mid and a
                            // MsgCollectionEvent with type 0 is posted for other subscribers; this
                            // screen's own handler ignores type 0 and simply finishes.
                            R.id.ll_delete -> {
                                ChoiceDialog(this@CollectionDetailsActivity)
                                    .setContent("是否确定删除？")
                                    .setOnConfirmListener(View.OnClickListener {
                                        DbDao.getInstance(applicationContext)
                                            ?.deleteCollection(mid)

                                        org.greenrobot.eventbus.EventBus.getDefault().post(
                                            MsgCollectionEvent(
                                                0,
                                                mid
                                            )
                                        )
                                        finish()
                                    }).show()
                            }
                            // Passes the activity's message field rather than the receiver, which
                            // is the same object while the menu is open.
                            R.id.ll_send_friend -> org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                                this@CollectionDetailsActivity,
                                ForwardActivity::class.java,
                                arrayOf("data" to this@CollectionDetailsActivity.message)
                            )
                        }
                    }).show()
                }
            }

        // Tapping the video card opens ShowVideoActivity with content as the video source.
        findViewById<CardView>(R.id.cv_video)
            .setOnClickListener {
                message?.run {
                    org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                        this@CollectionDetailsActivity,
                        ShowVideoActivity::class.java,
                        arrayOf("video" to content)
                    )
                }
            }

        // The file browser gets content as the path and remark with the raw file metadata JSON.
        findViewById<RelativeLayout>(R.id.rl_file)
            .setOnClickListener {
                message?.run {
                    org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                        this@CollectionDetailsActivity,
                        FileBrowserActivity::class.java,
                        arrayOf("path" to content, "remark" to remark)
                    )
                }
            }

        findViewById<RelativeLayout>(R.id.rl_voice)
            .setOnClickListener {
                // A tap while audio is playing only stops it, so the same control works as play
                // and stop.
                if (audioPlayer.isPlaying()) {
                    audioPlayer.stop()
                    return@setOnClickListener
                }
                message?.run {
                    // For a web URL the cached copy at getVoicePath(content) plays if it exists;
                    // otherwise downloadVoiceMessage is called on the message and nothing plays on
                    // this tap.
                    if (UrlUtils.isWebUrl(content)) {
                        if (File(getVoicePath(content)).exists()) {
                            audioPlayer.setPath(getVoicePath(content))

                            // The per-user preference "modelEar" plus App.userId picks the
                            // voice-call stream when true and the music stream otherwise,
                            // defaulting to music.
                            if (SpUtils.getBoolean(
                                    this@CollectionDetailsActivity,
                                    "modelEar${App.userId}",
                                    false
                                )
                            )
                                audioPlayer.play(AudioManager.STREAM_VOICE_CALL)
                            else
                                audioPlayer.play(AudioManager.STREAM_MUSIC)
                        } else this.downloadVoiceMessage()

                    } else {
                        // Non-URL content is taken as a local file path; a missing file only shows
                        // a toast.
                        if (File(content).exists()) {
                            audioPlayer.setPath(content)

                            if (SpUtils.getBoolean(
                                    this@CollectionDetailsActivity,
                                    "modelEar${App.userId}",
                                    false
                                )
                            )
                                audioPlayer.play(AudioManager.STREAM_VOICE_CALL)
                            else
                                audioPlayer.play(AudioManager.STREAM_MUSIC)
                        } else showToast("文件不存在")
                    }
                }
            }

        // The player's callbacks drive the wave view: animation on when prepared, off when
        // playback completes or is stopped.
        audioPlayer.setOnPlayListener(object : AudioPlayListener {
            override fun onPrepared() {
                // 准备完成
                findViewById<PlayVoiceWaveView>(R.id.playVoiceView)
                    .setWaveState(true)
            }

            override fun onCompletion() {
                // 播放器播放完毕
                findViewById<PlayVoiceWaveView>(R.id.playVoiceView)
                    .setWaveState(false, false)
            }

            override fun onStopped() {
                // 播放器停止播放
                findViewById<PlayVoiceWaveView>(R.id.playVoiceView)
                    .setWaveState(false, false)
            }
        })

        // Tapping the plain image opens ShowPicActivity with the same path choice used to load it,
        // then applies the pic_enter animation.
        findViewById<CustomRoundImageView>(R.id.iv_message_image)
            .setOnClickListener {
                message?.run {
                    val path = if (
                        !localAudioPath.isNullOrEmpty()
                        && UrlUtils.isWebUrl(localAudioPath))
                        localAudioPath
                    else content

                    org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                        this@CollectionDetailsActivity,
                        ShowPicActivity::class.java,
                        arrayOf("path" to path)
                    )
                    overridePendingTransition(AnimRes.pic_enter, 0)
                }
            }

        // Tapping the tiled view opens the same viewer with the same path, so both display modes
        // behave alike.
        findViewById<SubsamplingScaleImageView>(R.id.iv_zoom)
            .setOnClickListener {
                message?.run {
                    val path = if (
                        !localAudioPath.isNullOrEmpty()
                        && UrlUtils.isWebUrl(localAudioPath))
                        localAudioPath
                    else content

                    org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                        this@CollectionDetailsActivity,
                        ShowPicActivity::class.java,
                        arrayOf("path" to path)
                    )
                    overridePendingTransition(AnimRes.pic_enter, 0)
                }
            }
    }

    override fun initParams() {

        // Voice wave and length text share the voice_color colour.
        findViewById<PlayVoiceWaveView>(R.id.playVoiceView)
            .setColor(
                androidx.core.content.ContextCompat.getColor(this, ColorIds.voice_color)
            )

        findViewById<TextView>(R.id.iv_voice_length)
            .setTextColor(androidx.core.content.ContextCompat.getColor(this, ColorIds.voice_color))
    }

    /**
     * Only acts while audio is playing: state 1 restarts playback on the music stream, any other
     * state on the voice-call stream. The modelEar preference is not consulted here.
     */
    override fun onProximityChanged(state: Int) {
        if (state == 1) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop()
                audioPlayer.play(AudioManager.STREAM_MUSIC)
            }
        } else if (audioPlayer.isPlaying()) {
            audioPlayer.stop()
            audioPlayer.play(AudioManager.STREAM_VOICE_CALL)
        }
    }

    /**
     * The sensor is ignored while a wired headset, Bluetooth A2DP or Bluetooth SCO is active; if
     * reading the audio manager throws, the base class's answer is used.
     */
    override fun shouldIgnoreSensor(): Boolean {
        // Calling audioPlayer here creates the player if nothing has touched it yet.
        return try {
            (audioPlayer.audioManager.isWiredHeadsetOn() ||
                    audioPlayer.audioManager.isBluetoothA2dpOn() ||
                    audioPlayer.audioManager.isBluetoothScoOn())
        } catch (e: Exception) {
            super.shouldIgnoreSensor()
        }

    }

    /**
     * Public read access to the lazily created player; every use in this class goes through this
     * getter.
     */
    val audioPlayer: AudioPlayer
        get() = audioPlayerLazy.value

    /**
     * Delivered on the main thread, so the view can be updated directly.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteEvent(event: MsgCollectionEvent) {
        // Only type 1 is handled: it carries edited text, which replaces the shown text and the
        // held message's content so later copy and forward use the new text.
        if (event.type == 1) {
            findViewById<EmojiTextView>(R.id.tvContent)
                .setText(event.content)

            message?.content = event.content
        }
    }

    /**
     * Pairs with the register call in initView so the bus stops holding this destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()

        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
    }

    /**
     * Stops playback once the screen is no longer visible, which also turns the wave animation off
     * through onStopped.
     */
    override fun onStop() {
        super.onStop()
        if (audioPlayer.isPlaying())
            audioPlayer.stop()
    }
}
