package com.meltabex.station01.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The sound wave of a voice message: five rounded bars in one colour, standing still, or rising and
 * falling in turn while the voice plays.
 */
class PlayVoiceWaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }
    private val rect = RectF()
    private val heights = floatArrayOf(0.4f, 0.7f, 1f, 0.7f, 0.4f)
    private var playing = false
    private var frame = 0

    private val tick = object : Runnable {
        override fun run() {
            if (!playing) return
            frame++
            invalidate()
            postDelayed(this, FRAME_MS)
        }
    }

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    /**
     * Starts (playing true) or stops the wave; a stopped wave shows its resting shape. restart
     * begins a running wave again from its first frame.
     */
    @JvmOverloads
    fun setWaveState(playing: Boolean, restart: Boolean = false) {
        if (restart || !playing) frame = 0
        if (this.playing != playing) {
            this.playing = playing
            removeCallbacks(tick)
            if (playing) postDelayed(tick, FRAME_MS)
        }
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(tick)
        playing = false
        frame = 0
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = heights.size
        val contentWidth = (width - paddingLeft - paddingRight).toFloat()
        val contentHeight = (height - paddingTop - paddingBottom).toFloat()
        if (contentWidth <= 0f || contentHeight <= 0f) return
        val barWidth = contentWidth / (count * 2 - 1)
        val radius = barWidth / 2f
        val centerY = paddingTop + contentHeight / 2f
        for (i in 0 until count) {
            val h = contentHeight * heights[(i + frame) % count]
            val left = paddingLeft + i * barWidth * 2
            rect.set(left, centerY - h / 2f, left + barWidth, centerY + h / 2f)
            canvas.drawRoundRect(rect, radius, radius, paint)
        }
    }

    private companion object {
        const val FRAME_MS = 150L
    }
}
