/*
 * Plays a replay video from the intent's url and shows the shareElements entries whose video_type
 * is 1 in a two-column grid, where tapping an entry switches playback to that entry's video_url.
 * One shared GSYVideoOptionBuilder holds the headers and callbacks, and each new url goes through
 * build on the StablePlayer view before play starts. isCasting is set by playerStatusListener and
 * cleared by onExit or onHidePaused, and it decides whether a tapped entry is sent to screenDevice
 * or played locally. Views are looked up through getCachedView, and finish releases the player and
 * clears shareElements.
 */
package com.meltabex.station01.module.replay

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import com.meltabex.station01.R
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseNoFlagAct
import com.meltabex.station01.entity.LiveDetailsBean
import com.meltabex.station01.extension.shareElements
import com.meltabex.station01.widget.StablePlayer
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import common.util.DisplayUtils
import app.match.adapter.DefaultRecyclerAdapter
import app.match.adapter.CachedViewHolder
import app.sports.core.util.cast.ScreenDevice
import app.sports.core.util.cast.FullscreenListener
import media.player.ui.listener.OnDevicesListener

class ReplayActivity : BaseNoFlagAct() {
    /**
     * Set to true in onPrepared. Nothing in this class sets it back to false.
     */
    private var playerPrepared = false
    private var videoUrl: String? = null
    private val dataList by lazy {
        ArrayList<LiveDetailsBean>()
    }
    private lateinit var _adapter: DefaultRecyclerAdapter<LiveDetailsBean>
    private var liveId = 0
    private lateinit var screenDevice: ScreenDevice
    private var isCasting = false
    /**
     * Filled lazily by getCachedView. An id whose lookup returns null is not stored, so it is
     * searched for again on the next call.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Passed to the builder through setMapHeadData, so these pairs go with every player built from
     * it.
     */
    private var headers: HashMap<String, String> = HashMap<String, String>().apply {
        put("referer", "https://oss-android.example")
        put("allowCrossProtocolRedirects", "true")
    }
    /**
     * One builder is shared by every build in this activity, so setUrl on a click changes this
     * same object and the url stays until the next click replaces it.
     */
    private val videoPlayerBuilder: GSYVideoOptionBuilder = GSYVideoOptionBuilder()
        .setRotateViewAuto(false)
        .setLockLand(false)
        .setAutoFullWithSize(false)
        .setShowFullAnimation(false)
        .setNeedLockFull(true)
        .setCacheWithPlay(true)
        .setIsTouchWiget(false)
        .setMapHeadData(headers)
        .setSoundTouch(false)
        .setHideKey(true)
        .setStartAfterPrepared(true)
        .setIsTouchWigetFull(false)

    override fun getLayoutResId(): Int {
        return R.layout.i0
    }

    override fun initView() {
        // A missing or empty url skips the first build and start, and the player stays idle until
        // a grid entry is tapped.
        videoUrl = intent.getStringExtra("url")
        videoUrl?.let {
            if (it.isNotEmpty()) {
                videoPlayerBuilder.setUrl(it)
                    .build(getCachedView(R.id.M0) as StablePlayer)
                (getCachedView(R.id.M0) as StablePlayer).startPlayLogic()
            }
        }
        liveId = intent.getIntExtra("id", 0)
        // The grid holds only the entries with video_type 1. Click positions index this filtered
        // list, not shareElements.
        dataList.addAll(shareElements.filter {
            it.video_type == 1
        })
        _adapter = object : DefaultRecyclerAdapter<LiveDetailsBean>(
            this,
            R.layout.j2,
            dataList
        ) {
            override fun bindItem(helper: CachedViewHolder, item: LiveDetailsBean) {
                // The row position is read from the item view's tag, which must already hold an
                // Int or this cast throws.
                val position = helper.itemView.getTag() as Int
                val lp = helper.findView(R.id.w5).layoutParams
                (lp as LinearLayout.LayoutParams).let {
                    // With two spans, odd positions sit in the right column. Position 3 gets 8dp
                    // start and 12dp end, and position 2 gets 12dp start and 8dp end, so the outer
                    // edges get the wider margin.
                    if (position % 2 == 1) {
                        it.marginStart = DisplayUtils.dp2px(context, 8f).toInt()
                        it.marginEnd = DisplayUtils.dp2px(context, 12f).toInt()
                    } else {
                        it.marginEnd = DisplayUtils.dp2px(context, 8f).toInt()
                        it.marginStart = DisplayUtils.dp2px(context, 12f).toInt()
                    }
                }
                helper.findView(R.id.w5).layoutParams = lp

                Glide.with(context)
                    .load(item.cover)
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.K)
                    )
                    .into(helper.findImageView(R.id.i2))
                helper.findTextView(R.id.Qa).text = item.username
                helper.findTextView(R.id.M8).text = item.title
                // liveId starts as the intent's id, or 0 when it is absent, and changes on each
                // click. After notifyDataSetChanged rebinds the rows, M3 shows only on the entry
                // just picked.
                if (item.id == liveId) {
                    helper.findView(R.id.M3).visibility = View.VISIBLE
                } else {
                    helper.findView(R.id.M3).visibility = View.GONE
                }
                helper.findTextView(R.id.G8).visibility = View.GONE
            }
        }
        (getCachedView(R.id.o5) as RecyclerView).adapter = _adapter
    }

    override fun initParams() {
        // The helper is tied to the inline StablePlayer view. onDestroy releases its listener and
        // sets it to null.
        orientationUtils =
            OrientationUtils(this, getCachedView(R.id.M0) as StablePlayer)
        // Orientation stays disabled until onPrepared reports the player prepared.
        orientationUtils?.isEnable = false
        videoPlayerBuilder.setVideoAllCallBack(object : GSYSampleCallBack() {
            // Turns orientation handling on, records that the player is prepared, and tells the
            // current player, the fullscreen one if it exists, that it is ready.
            override fun onPrepared(url: String?, vararg objects: Any?) {
                orientationUtils?.isEnable = true
                playerPrepared = true
                (currentPlayer as StablePlayer).afterPrepared()
            }

            override fun onPlayError(url: String?, vararg objects: Any?) {
                (getCachedView(R.id.b7) as RelativeLayout).visibility = View.VISIBLE
                if (DisplayUtils.isNetworkAvailable(this@ReplayActivity)) {
                    // The player is switched to Ijk only when it is not already Ijk. A repeat of
                    // this callback under Ijk therefore does not restart playback again.
                    if (PlayerFactory.getPlayManager() !is IjkPlayerManager) {
                        PlayerFactory.setPlayManager(IjkPlayerManager::class.java)
                        currentPlayer?.startPlayLogic()
                    }
                }
            }

            override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                // Returns the screen to portrait. While casting, it shows the cast state again on
                // whichever player is now current.
                orientationUtils?.backToProtVideo()
                if (isCasting) {
                    (currentPlayer as StablePlayer).showCastState()
                }
            }

            override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
                ((getCachedView(R.id.M0) as StablePlayer).fullWindowPlayer as StablePlayer)
                    .setOnDevicesListener(screenDeviceListener)
            }
        })
            .setLockClickListener { _, lock ->
                orientationUtils?.isEnable = !lock
            }
        (getCachedView(R.id.o5) as RecyclerView).layoutManager = GridLayoutManager(this, 2)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        (getCachedView(R.id.M0) as StablePlayer).fullscreenButton.setOnClickListener {
            // Lets orientationUtils rotate the screen before the player opens its full window.
            orientationUtils?.resolveByClick()
            (getCachedView(R.id.M0) as StablePlayer).startWindowFullscreen(
                this,
                true,
                true
            )
        }
        (getCachedView(R.id.M0) as StablePlayer).setOnDevicesListener(screenDeviceListener)
        (getCachedView(R.id.M0) as StablePlayer).setOnControlStatusListener {
            (getCachedView(R.id.b7) as RelativeLayout).visibility =
                if (it) View.VISIBLE else View.GONE
        }
        // Takes the tapped entry from dataList and rebuilds the shared builder onto the inline
        // player with the new url. It then either queues that url on the cast device or plays it
        // locally.
        _adapter.setOnItemClickListener { view, position ->
            videoUrl = dataList[position].video_url
            liveId = dataList[position].id
            videoPlayerBuilder.setUrl(videoUrl)
                .build(getCachedView(R.id.M0) as StablePlayer)
            if (isCasting) {
                // isCasting becomes true only through playerStatusListener, which is attached
                // right after screenDevice is created, so screenDevice is set up whenever this
                // branch runs.
                screenDevice.castQueued(videoUrl)
            } else {
                (getCachedView(R.id.M0) as StablePlayer).startPlayLogic()
            }
            _adapter.notifyDataSetChanged()
        }
        (getCachedView(R.id.o) as RelativeLayout).setOnClickListener {
            finish()
        }
    }

    override fun isVoiceCalling(): Boolean {
        return App.isForeground
    }

    /**
     * 获取当前的播放器
     */
    private val currentPlayer: GSYVideoPlayer?
        get() {
            // Prefers the fullscreen player whenever one exists, so callbacks act on the player
            // that is on screen.
            return if (((getCachedView(R.id.M0) as StablePlayer)).fullWindowPlayer != null) {
                (getCachedView(R.id.M0) as StablePlayer).fullWindowPlayer
            } else (getCachedView(R.id.M0) as StablePlayer)
        }

    override fun finish() {
        super.finish()
        (getCachedView(R.id.M0) as StablePlayer).release()
        // Empties the shared list after the screen closes, so its entries are not kept past this
        // screen.
        shareElements.clear()
    }


    override fun onBackPressed() {
        // This runs on every back press, before the backFromWindowFull check.
        orientationUtils?.backToProtVideo()
        // When backFromWindowFull returns true, the back press is consumed and the activity stays open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    //旋转监听
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        (getCachedView(R.id.M0) as StablePlayer).onConfigurationChanged(
            this,
            newConfig,
            orientationUtils,
            true,
            true
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the listener and drops the reference. After that, every orientationUtils?. call
        // in the callbacks does nothing.
        if (orientationUtils != null)
            orientationUtils!!.releaseListener()
        orientationUtils = null
    }

    // looks a view up once and keeps it for later calls
    fun getCachedView(id: Int): View? {
        // The cache is checked first. Only a non-null findViewById result is stored.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    private val screenDeviceListener = object : OnDevicesListener {
        override fun onExit() {
            isCasting = false
            screenDevice.stopCast()
            currentPlayer?.findViewById<View>(R.id.V)?.visibility = View.GONE

        }

        override fun onDeviceSelected() {
            // Creates the device on the first selection. If the constructor throws, the method
            // returns without casting and the next selection tries again.
            if (!this@ReplayActivity::screenDevice.isInitialized) {
                try {
                    screenDevice =
                        ScreenDevice(this@ReplayActivity)
                    screenDevice.setFullscreenListener(playerStatusListener)
                } catch (e: Exception) {
                    return
                }
            }
            // Casts the current videoUrl, which is null if the intent had no url and no entry has
            // been tapped.
            screenDevice.cast(videoUrl)
        }

        override fun onReplay() {
            // Expects screenDevice to exist already, created by an earlier onDeviceSelected.
            screenDevice.cast(videoUrl)
        }
    }
    private val playerStatusListener = object : FullscreenListener {
        // isCasting turns true only here. It turns false only in onHidePaused and onExit.
        override fun onSuccess() {
            isCasting = true
            (currentPlayer as StablePlayer).showCastState()
        }

        override fun onHidePaused() {
            isCasting = false
            (currentPlayer as StablePlayer).hideCastState()
        }
    }
    /**
     * This is null before initParams and after onDestroy, so every use goes through ?. or a null
     * check.
     */
    private var orientationUtils: OrientationUtils? = null
}
