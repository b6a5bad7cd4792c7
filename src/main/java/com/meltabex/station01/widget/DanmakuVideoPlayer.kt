package com.meltabex.station01.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.ViewIds
import com.meltabex.station01.widget.barrage.BarrageFloatingView
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import media.player.core.listener.OnControlStatusListener
import media.player.ui.listener.OnDevicesListener

/**
 * The live room's video player. On top of the standard player it flies chat messages across the
 * picture (danmaku, in a BarrageFloatingView), has a cast button and, while casting, a layer (screenCastLayout) in place of
 * the local picture, and tells why the video cannot play from the error type the room sets.
 * Tapping the picture shows or hides the controls.
 */
class DanmakuVideoPlayer : StandardGSYVideoPlayer {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var devicesListener: OnDevicesListener? = null
    private var controlStatusListener: OnControlStatusListener? = null
    private var errorType = 1
    private var controlsVisible = true

    // Set in init, after the player's own construction; null until then.
    private var danmakuLayer: BarrageFloatingView? = null
    private var errorView: TextView? = null
    private var castButton: TextView? = null
    private var castLayout: LinearLayout? = null

    init {
        // The layers go under the player's controls, so back and fullscreen stay reachable: from the
        // bottom, the flying messages, the error text, the casting layer.
        errorView = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            gravity = Gravity.CENTER
            setBackgroundColor(Color.BLACK)
            visibility = View.GONE
        }

        castButton = newButton("投屏") { devicesListener?.onDeviceSelected() }
        addView(castButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))

        castLayout = LinearLayout(context).apply {
            id = ViewIds.screenCastLayout
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.BLACK)
            isClickable = true
            visibility = View.GONE
            addView(TextView(context).apply {
                text = "正在投屏"
                setTextColor(Color.WHITE)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            })
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                addView(newButton("重新投屏") { devicesListener?.onReplay() })
                addView(newButton("退出投屏") { devicesListener?.onExit() })
            })
        }
        addView(castLayout, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(errorView, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val layer = BarrageFloatingView(context)
        addView(layer, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        danmakuLayer = layer

        setOnClickListener { setControlsVisible(!controlsVisible) }
    }

    private fun newButton(label: String, onClick: () -> Unit): TextView = TextView(context).apply {
        text = label
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        val padding = (10 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        setOnClickListener { onClick() }
    }

    fun setOnDevicesListener(listener: OnDevicesListener?) {
        devicesListener = listener
    }

    /** Told true when the controls are shown and false when they are hidden. */
    fun setOnControlStatusListener(listener: OnControlStatusListener?) {
        controlStatusListener = listener
    }

    private fun setControlsVisible(visible: Boolean) {
        controlsVisible = visible
        val visibility = if (visible) View.VISIBLE else View.GONE
        backButton?.visibility = visibility
        fullscreenButton?.visibility = visibility
        castButton?.visibility = visibility
        controlStatusListener?.onControlStatusChanged(visible)
    }

    /**
     * Why the video cannot play, shown when playing fails: 1 it failed to load, 2 the match has
     * not started, 3 no video source was found, 4 the live has ended, 5 there is no live.
     */
    fun setErrorType(type: Int) {
        errorType = type
        errorView?.text = errorText()
    }

    private fun errorText(): String = when (errorType) {
        2 -> "比赛尚未开始"
        3 -> "未获取到视频源"
        4 -> "直播已结束"
        5 -> "暂无直播"
        else -> "视频加载失败"
    }

    override fun setStateAndUi(state: Int) {
        super.setStateAndUi(state)
        val error = errorView ?: return
        if (state == CURRENT_STATE_ERROR) {
            error.text = errorText()
            error.visibility = View.VISIBLE
        } else if (state == CURRENT_STATE_PREPAREING) {
            error.visibility = View.GONE
        }
    }

    /** Hides the cover picture once the video is ready. */
    fun hideCoverView() {
        mThumbImageView?.visibility = View.GONE
    }

    /** While the video plays on a device: pauses the local video and shows the casting layer. */
    fun showPausedUi() {
        castLayout?.visibility = View.VISIBLE
        onVideoPause()
    }

    /** Casting ended: hides the casting layer and resumes the local video. */
    fun hidePausedUi() {
        castLayout?.visibility = View.GONE
        onVideoResume()
    }

    /** Queues text for the barrage, which floats it from the right edge to the left. Empty text shows nothing. */
    fun sendDanmaku(text: String?) {
        val layer = danmakuLayer ?: return
        if (text.isNullOrEmpty()) return
        layer.textQueue.add(text)
        // The barrage stops drawing once all its lines are idle; a new frame lets it take the text.
        layer.invalidate()
    }

    /** Stops the flying messages: the queued text goes and the barrage leaves the player. */
    fun destroyPlayer() {
        val layer = danmakuLayer ?: return
        layer.textQueue.clear()
        removeView(layer)
        danmakuLayer = null
    }
}
