/*
 * Shows the media messages stored under one key as a swipeable full-screen pager, one page per
 * message, starting at a position counted back from the end of the list. `initView` loads the list
 * from `DbDao` and picks the start page. `ImageAdapter` builds each page. Images are fetched
 * through Glide, and a listener reads the decoded size to choose a `PhotoView` or a tiled
 * `SubsamplingScaleImageView`. Other messages get a GSY video player built from one shared option
 * builder. The global GSY manager is paused or released on page change, pause and finish, and
 * long-presses lead through a dialog to `saveImage`.
 */
package com.meltabex.station01.module.other

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.colorful.library.widget.TransLayout
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.github.chrisbanes.photoview.PhotoView
import com.gw.swipeback.SwipeBackLayout
import common.util.DisplayUtils
import com.meltabex.station01.R
import com.meltabex.station01.core.BaseNormalActivity
import com.meltabex.station01.db.DbDao
import app.dialog.TitleMessageDialog
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.extension.checkAllFilesAccess
import com.meltabex.station01.extension.downloadPic
import com.meltabex.station01.module.chat.getImageRotation
import app.net.UrlUtils
import com.meltabex.station01.support.replaceHost
import com.meltabex.station01.widget.MediaGsyPlayer
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import java.io.File
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

/**
 * 媒体图片浏览
 */
class MediaShowPicActivity : BaseNormalActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_media_show_pic
    }

    /**
     * Stays null until `initView` gets a result from `DbDao`; the adapter reports 0 pages while it
     * is null, so the `!!` reads in `instantiateItem` only run once it holds data.
     */
    private var messages: List<MsgBean>? = null

    /**
     * Declared before the `init` block, so it is already built when `init` fills it and hands it
     * to the player builder as request headers.
     */
    var headers = hashMapOf<String, String>()
    /**
     * One builder shared by every video page; each page calls `setUrl` and then `build`, so the
     * builder's URL is whatever the most recently built page set.
     */
    private var player: com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder

    init {
        headers["referer"] = "https://media-host.example";
        headers["allowCrossProtocolRedirects"] = "true";

        player = com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder()
                .setIsTouchWiget(false)
                .setCacheWithPlay(true)
                .setRotateViewAuto(false) //自动旋转，开启的话，会随着手机的旋转而旋转全屏
                .setLockLand(true) //一全屏就锁屏横屏，直到点击窗口小的按钮，才会竖屏，关闭的话，会随着手机的更新而更新全屏显示
                .setMapHeadData(headers)
                .setShowFullAnimation(true) //全屏动画
                .setNeedLockFull(true) //是否需要全屏锁定屏幕功能
                .setVideoAllCallBack(object : com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack() {
                    // Falls back from the current global play manager to `IjkPlayerManager` on the
                    // first error while the screen is alive, then asks the user to retry. Once Ijk
                    // is active, later errors are not acted on here.
                    override fun onPlayError(url: String?, vararg objects: Any) {
                        if (DisplayUtils.isActivityAlive(this@MediaShowPicActivity)
                                && com.shuyu.gsyvideoplayer.player.PlayerFactory.getPlayManager() !is IjkPlayerManager
                        ) {
                            com.shuyu.gsyvideoplayer.player.PlayerFactory.setPlayManager(IjkPlayerManager::class.java)
                            showToast("请重试")
                        }
                    }
                })
    }


    override fun initView() {
        try {
            // Resets the process-wide play manager to Exo2 each time the screen opens, which
            // undoes an Ijk fallback left by an earlier play error; any exception here is
            // swallowed.
            if (com.shuyu.gsyvideoplayer.player.PlayerFactory.getPlayManager() !is Exo2PlayerManager) {
                com.shuyu.gsyvideoplayer.player.PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
            }
        } catch (e: Exception) {

        }

        val key = intent.getStringExtra("key")
        val dbDao = DbDao.getInstance(applicationContext)
        dbDao?.getMediaMsgs(key)?.apply {
            messages = this
        }
        // 传入的下标从列表末尾倒数，换算为正序下标
        val index = messages.isNullOrEmpty().let {
            if (it) 0
            else messages!!.size - intent.getIntExtra("index", 0) - 1
        }

        val adapter = ImageAdapter()
        findViewById<ViewPager>(R.id.view_pager).adapter = adapter
        findViewById<ViewPager>(R.id.view_pager).currentItem = index

    }

    override fun initData() {
        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(PageChangeListener())
        findViewById<SwipeBackLayout>(R.id.swipe_back_layout).setSwipeBackListener(object : SwipeBackLayout.OnSwipeBackListener {
            // `yAlpha` grows as the page is dragged away. The content scale is floored at 0.3,
            // while the black background alpha uses the unfloored fraction. For example, `yAlpha`
            // 0.8 gives scale 0.3 and background alpha 51, and `yAlpha` 0.1 gives scale 0.9 and
            // alpha 229.
            override fun onViewPositionChanged(view: View?, yAlpha: Float, xAlpha: Float) {
                val fraction = 1 - yAlpha
                val alpha = if (fraction < 0.3f) 0.3f else fraction
                try {
                    findViewById<TransLayout>(R.id.trans_layout).scaleX = alpha
                    findViewById<TransLayout>(R.id.trans_layout).scaleY = alpha
                } catch (ignored: java.lang.Exception) {
                }

                findViewById<SwipeBackLayout>(R.id.swipe_back_layout).setBackgroundColor(Color.argb((255 * fraction).toInt(), 0, 0, 0))
            }

            // A completed swipe goes through the overridden `finish`, so video playback is paused
            // and released there.
            override fun onViewSwipeFinished(view: View?, isFinish: Boolean) {
                if (isFinish) {
                    finish()
                }
            }
        })

    }

    override fun initParams() {
        findViewById<SwipeBackLayout>(R.id.swipe_back_layout).setDirectionMode(4)
    }

    /**
     * Needs the storage write permission and a true `checkAllFilesAccess` result. If the
     * permission is missing it only requests it (code 4081) and returns, so the user must trigger
     * the save again. The download uses the host-replaced URL and shows its result message as a
     * toast.
     */
    fun saveImage(url: String?) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 4081)
            return
        }

        if (!checkAllFilesAccess(this)) {
            return
        }

        downloadPic(this, url.replaceHost()) { message: String ->
            showToast(
                message
            )
        }
    }

    /**
     * The order matters: the pager is hidden and playback paused before `super.finish()`, all
     * videos are released after it, and then the exit animation replaces the default transition.
     */
    override fun finish() {
        findViewById<ViewPager>(R.id.view_pager).visibility = View.GONE
        //内置播放器
        com.shuyu.gsyvideoplayer.GSYVideoManager.onPause()
        super.finish()
        //内置播放器
        com.shuyu.gsyvideoplayer.GSYVideoManager.releaseAllVideos()
        overridePendingTransition(0, R.anim.activity_exit)
    }

    /**
     * Keeps the shared GSY video manager in step with the activity lifecycle, pausing here and
     * resuming without a seek in `onResume`.
     */
    override fun onPause() {
        super.onPause()
        com.shuyu.gsyvideoplayer.GSYVideoManager.onPause()
    }

    override fun onResume() {
        super.onResume()
        com.shuyu.gsyvideoplayer.GSYVideoManager.onResume(false)
    }

    /**
     * Creates a fresh page view for each position from `messages`. `destroyItem` removes it again,
     * and the view itself is the key object that `isViewFromObject` compares.
     */
    private inner class ImageAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return messages?.size ?: 0
        }

        override fun isViewFromObject(view: View, o: Any): Boolean {
            return view == o
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // 初始化页面
            val view = View.inflate(this@MediaShowPicActivity, R.layout.item_media_show_pic, null)
            //照片
            val photoContainer: View = view.findViewById(R.id.photo_container)
            //视频
            val videoContainer: View = view.findViewById(R.id.video_container)

            // Only a `content_type` of exactly "img" gets the photo layout; any other value, null
            // included, is shown as a video.
            if (messages!![position].content_type == "img") {
                videoContainer.visibility = View.GONE
                photoContainer.visibility = View.VISIBLE



                val mProgressBar = view.findViewById<ProgressBar>(R.id.progress_bar)

                // 滑动视图
                val mScaleImageView = view.findViewById<SubsamplingScaleImageView>(R.id.scale_image_view)
                mScaleImageView.orientation = -1;
                mScaleImageView.setMinimumScaleType(3)
                // 静止视图
                val mPhotoView = view.findViewById<PhotoView>(R.id.photo_view)
                mPhotoView.scaleType = ImageView.ScaleType.FIT_CENTER

                // Uses `localAudioPath` when it is non-empty and either `content` is not a web URL
                // or the local path is not one; otherwise uses `content`. For example, web content
                // with local "/sdcard/a.jpg" picks the local path, and web content with a web
                // local path picks `content`.
                val url: String = if (!UrlUtils.isWebUrl(messages!![position].content) && !TextUtils.isEmpty(messages!![position].localAudioPath)) {
                    messages!![position].localAudioPath
                } else if (!TextUtils.isEmpty(messages!![position].localAudioPath)) {
                    if (!UrlUtils.isWebUrl(messages!![position].localAudioPath)) {
                        messages!![position].localAudioPath
                    } else messages!![position].content
                } else {
                    messages!![position].content
                }
                // GIFs skip the size check and load straight into the `PhotoView`;
                // `HideProgressListener` clears the spinner on either outcome.
                if (url.endsWith(".gif")) {
                    com.bumptech.glide.Glide.with(this@MediaShowPicActivity).applyDefaultRequestOptions(RequestOptions().error(0))
                            .load(url.replaceHost())
                            .listener(HideProgressListener(mProgressBar))
                            .into(mPhotoView)
                } else {
                    // Other images are only downloaded to a file through `preload`, and the
                    // listeners place them into a view. The host-replaced URL is tried first with
                    // `TilingImageLoadListener`; if it fails, the `error` request retries the
                    // unmodified URL with `ImageLoadListener`.
                    com.bumptech.glide.Glide.with(this@MediaShowPicActivity)
                            .applyDefaultRequestOptions(RequestOptions())
                            .downloadOnly()
                            .load(url.replaceHost())
                            .error(
                                    com.bumptech.glide.Glide.with(this@MediaShowPicActivity)
                                            .downloadOnly()
                                            .load(url)
                                            .listener(ImageLoadListener(mProgressBar, this@MediaShowPicActivity, mPhotoView, mScaleImageView))
                            )
                            .listener(TilingImageLoadListener(mProgressBar, this@MediaShowPicActivity, mPhotoView, mScaleImageView))
                            .preload()
                }

                // Tapping either view closes the screen; both click helpers just call `finish`.
                mPhotoView.setOnClickListener { view1: View ->
                    closeOnClick(this@MediaShowPicActivity, view1)
                }

                // 点击事件
                mScaleImageView.setOnClickListener { view1: View ->
                    closeOnTap(this@MediaShowPicActivity, view1)
                }

                // 保存照片
                mPhotoView.setOnLongClickListener { view1: View ->
                    onPhotoLongClick(this@MediaShowPicActivity, url, view1)
                }

                // Long-pressing either view saves the same URL chosen above, through the same
                // dialog-and-permission flow.
                mScaleImageView.setOnLongClickListener { view: View ->
                    onImageLongClick(
                        this@MediaShowPicActivity,
                        url,
                        view
                    )
                }
            } else {
                videoContainer.visibility = View.VISIBLE
                photoContainer.visibility = View.GONE

                // Hides the player's back, title and fullscreen controls on each video page; the
                // swipe gesture and taps handle leaving the screen instead.
                val gsyVideoPlayer = view.findViewById<MediaGsyPlayer>(R.id.video_player)
                gsyVideoPlayer.backButton.visibility = View.GONE
                gsyVideoPlayer.titleTextView.visibility = View.GONE
                gsyVideoPlayer.fullscreenButton.visibility = View.GONE

                // A non-empty `remark` is passed to `setCover`; otherwise no cover is set here.
                if (!TextUtils.isEmpty(messages!![position].remark)) {
                    gsyVideoPlayer.setCover(messages!![position].remark)
                }


                // Sets this page's host-replaced URL on the shared builder and applies the options
                // to this page's player.
                player
                    .setUrl(messages!![position].content.replaceHost())
                    .build(gsyVideoPlayer)
            }

            // 添加到容器
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        private fun closeOnClick(activity: MediaShowPicActivity, view: View) {
            activity.finish()
        }

        private fun closeOnTap(activity: MediaShowPicActivity, view: View) {
            activity.finish()
        }

        //保存大图
        private fun onPhotoLongClick(activity: MediaShowPicActivity, url: String, view: View): Boolean {
            // Returning true consumes the long press, so no click and therefore no `finish`
            // follows it.
            TitleMessageDialog(activity).setOnClickListener { v: View -> savePhoto(activity, url, v) }.show()
            return true
        }

        /**
         * 保存图片
         */
        private fun savePhoto(activity: MediaShowPicActivity, url: String, view: View) {
            // Requests the permission with code 0 when it is denied; otherwise it hands over to
            // `saveImage`, which checks the permission again and also checks all-files access.
            if (activity.isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(
                    activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    0
                )
            } else {
                activity.saveImage(url)
            }
        }

        // 保存大图
        private fun onImageLongClick(activity: MediaShowPicActivity, url: String, view: View): Boolean {
            // Returns false on a closing activity, so no dialog is shown and the press is left
            // unconsumed.
            if (activity.isFinishing) {
                return false
            }
            TitleMessageDialog(
                activity
            ).setOnClickListener { v: View -> savePicture(activity, url, v) }.show()
            return true
        }

        /**
         * 保存图片
         */
        private fun savePicture(activity: MediaShowPicActivity, url: String, view: View) {
            if (activity.isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(
                    activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    0
                )
            } else {
                activity.saveImage(url)
            }
        }
        /**
         * Returns false in both callbacks, so Glide still applies the drawable or its error
         * handling to the `PhotoView`.
         */
        inner class HideProgressListener(private val progressBar: ProgressBar) : RequestListener<Drawable> {
            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                progressBar.visibility = View.GONE
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                progressBar.visibility = View.GONE
                return false
            }
        }

        /**
         * Used for the fallback download of the unmodified URL. Unlike `TilingImageLoadListener`,
         * it does not hide the progress bar when the file is ready, and its `PhotoView` path also
         * sets a placeholder.
         */
        inner class ImageLoadListener(
            private val progressBar: ProgressBar,
            private val activity: MediaShowPicActivity,
            private val photoView: PhotoView,
            private val tilingView: SubsamplingScaleImageView
        ) : RequestListener<File> {
            override fun onResourceReady(
                resource: File?,
                model: Any?,
                target: Target<File>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // `inJustDecodeBounds` reads only the dimensions. If decoding fails,
                // `BitmapFactory` leaves width and height at -1, which satisfies the first test
                // below and sends the file to the `PhotoView`.
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(resource?.absolutePath, options)
                // The `PhotoView` is used when the width is below the screen area and the height
                // is below twice the status bar height, or when height/width is under 2.5 (a width
                // of 0 or less counts as 1); otherwise the image is tiled. For example, 1080×1920
                // has a ratio of 1.78 and goes to the `PhotoView`, while 1080×4000 has a ratio of
                // 3.7 and, unless it is shorter than twice the status bar, is tiled.
                if ((options.outWidth < DisplayUtils.getScreenWidth(activity) * DisplayUtils.getScreenHeight(activity)
                            && options.outHeight < DisplayUtils.statusBarHeight(activity) * 2)
                    || options.outHeight * 1.0f / (if (options.outWidth > 0) options.outWidth else 1) < 2.5
                ) {
                    // `Int.MIN_VALUE` is Glide's original-size value, so the bitmap is decoded at
                    // its full dimensions instead of the view's size.
                    com.bumptech.glide.Glide.with(activity).applyDefaultRequestOptions(RequestOptions()
                        .override(Int.MIN_VALUE)).asBitmap()
                        .apply(RequestOptions().placeholder(R.drawable.image_placeholder)
                            .error(R.drawable.image_placeholder))
                        .load(resource)
                        .into(photoView)
                    photoView.visibility = View.VISIBLE
                    tilingView.visibility = View.GONE
                } else {
                    tilingView.visibility = View.VISIBLE
                    photoView.visibility = View.GONE
                    // Tiled display starts at scale 0, centre `PointF()`, and with the rotation
                    // read from the file path by `getImageRotation`.
                    val imageSource = ImageSource.uri(resource!!.absolutePath).tiling(true)
                    tilingView.setImage(
                        imageSource, ImageViewState(
                            0f, PointF(),
                            resource.absolutePath.getImageRotation()
                        )
                    )
                }
                // The target here is the preload target, which shows nothing, so returning false
                // only lets Glide finish normally; the display was already done above.
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                progressBar.visibility = View.GONE
                return false
            }
        }

        /**
         * Listener for the first, host-replaced download. It hides the progress bar on success
         * before making the same `PhotoView`-or-tiling choice as `ImageLoadListener`.
         */
        inner class TilingImageLoadListener(
            private val progressBar: ProgressBar,
            private val activity: MediaShowPicActivity,
            private val photoView: PhotoView,
            private val tilingView: SubsamplingScaleImageView
        ) : RequestListener<File> {
            override fun onResourceReady(
                resource: File?,
                model: Any?,
                target: Target<File>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                progressBar.visibility = View.GONE
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(resource?.absolutePath, options)
                if ((options.outWidth < DisplayUtils.getScreenWidth(activity) * DisplayUtils.getScreenHeight(activity)
                            && options.outHeight < DisplayUtils.statusBarHeight(activity) * 2)
                    || options.outHeight * 1.0f / (if (options.outWidth > 0) options.outWidth else 1) < 2.5
                ) {
                    com.bumptech.glide.Glide.with(activity).applyDefaultRequestOptions(RequestOptions()
                        .override(Int.MIN_VALUE)).asBitmap()
                        .apply(RequestOptions().error(R.drawable.image_placeholder))
                        .load(resource)
                        .into(photoView)
                    photoView.visibility = View.VISIBLE
                    tilingView.visibility = View.GONE
                } else {
                    tilingView.visibility = View.VISIBLE
                    photoView.visibility = View.GONE
                    val imageSource = ImageSource.uri(resource!!.absolutePath).tiling(true)
                    tilingView.setImage(
                        imageSource, ImageViewState(
                            0f, PointF(),
                            resource.absolutePath.getImageRotation()
                        )
                    )
                }
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                progressBar.visibility = View.GONE
                return false
            }


        }

    }


    /**
     * Pauses the shared video manager whenever another page is selected, so a video started on the
     * previous page stops; exceptions are ignored.
     */
    class PageChangeListener : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            try {
                com.shuyu.gsyvideoplayer.GSYVideoManager.onPause()
            } catch (e: Exception) {
            }

        }
    }


}
