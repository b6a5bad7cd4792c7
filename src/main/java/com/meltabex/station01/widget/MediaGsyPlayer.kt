/*
 * Customizes the GSY standard video player with its own layout, play and pause icons, and a cover
 * image. setCover loads the cover, prepareVideo hides it, and it shows again when playback
 * completes on its own. Both network-confirmation hooks are turned off, and network-state tracking
 * is released when the view leaves the window.
 */
package com.meltabex.station01.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.meltabex.station01.R
import com.bumptech.glide.Glide

class MediaGsyPlayer : StandardGSYVideoPlayer {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getLayoutId(): Int {
        return R.layout.layout_icc_video
    }

    /**
     * This returns false and showWifiDialog does nothing, so neither hook adds a prompt before
     * playback.
     */
    override fun isShowNetConfirm(): Boolean {
        return false
    }

    override fun showWifiDialog() {

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseNetWorkState()
    }

    override fun updateStartImage() {
        if (mStartButton is ImageView) {
            val imageView = mStartButton as ImageView
            // Only the playing state shows the pause icon; the error state and every other state
            // show the play icon.
            when (mCurrentState) {
                CURRENT_STATE_PLAYING -> {
                    imageView.setImageResource(R.drawable.video_click_pause_selector)
                }
                CURRENT_STATE_ERROR -> {
                    imageView.setImageResource(R.drawable.video_click_play_selector)
                }
                else -> {
                    imageView.setImageResource(R.drawable.video_click_play_selector)
                }
            }
        }
    }

    override fun prepareVideo() {
        super.prepareVideo()
        findViewById<ImageView>(R.id.imgCover).visibility = View.GONE
    }

    override fun resolveUIState(state: Int) {
        super.resolveUIState(state)
        when (state) {
            // Only auto-complete brings the cover back; any other state leaves its visibility as
            // it was.
            CURRENT_STATE_AUTO_COMPLETE -> {
                findViewById<ImageView>(R.id.imgCover).visibility = View.VISIBLE
            }
        }
    }

    /**
     * The image is loaded into the cover view found by id, so the layout from getLayoutId must
     * contain imgCover.
     */
    fun setCover(path: String) {
        Glide.with(context).load(path).into(findViewById<ImageView>(R.id.imgCover))
    }
}
