package com.meltabex.station01.widget

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.VideoView
import com.meltabex.station01.module.ballInfo.BallInfoActivity
import com.yhao.floatwindow.FloatWindow

/**
 * The floating small player that keeps a live match playing after its room is left. Tapping it
 * goes back to the room; its "×" closes it.
 */
class FloatPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val videoView = VideoView(context)
    private var matchId: String? = null
    private var matchType: String? = null
    private var memberId: String? = null

    init {
        setBackgroundColor(Color.BLACK)
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        val close = TextView(context).apply {
            text = "×"
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            val padding = (6 * resources.displayMetrics.density).toInt()
            setPadding(padding, 0, padding, 0)
            setOnClickListener {
                releaseVideo()
                FloatWindow.destroy(TAG)
            }
        }
        addView(close, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        setOnClickListener { backToRoom() }
    }

    /**
     * The room this player came from, used to open it again on a tap: the match id, the match type
     * and the anchor's member id, as BallInfoActivity takes them.
     */
    fun setPlayInfo(matchId: String?, matchType: String?, memberId: String?) {
        this.matchId = matchId
        this.matchType = matchType
        this.memberId = memberId
    }

    /** Starts playing url; null plays nothing. */
    fun setUrl(url: String?) {
        if (url.isNullOrEmpty()) return
        videoView.setOnPreparedListener { videoView.start() }
        videoView.setVideoURI(Uri.parse(url))
    }

    fun releaseVideo() {
        videoView.stopPlayback()
    }

    private fun backToRoom() {
        releaseVideo()
        FloatWindow.destroy(TAG)
        val intent = Intent(context, BallInfoActivity::class.java)
            .putExtra("id", matchId)
            .putExtra("type", matchType)
            .putExtra("memberId", memberId)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    private companion object {
        const val TAG = "float_window_video"
    }
}
