/*
 * Draws a ring split into two arcs to show a fraction, animating from zero to each value passed to
 * setProgress. onSizeChanged fixes the radius, setProgress moves progress through an animator (or
 * sets -1 for NaN), and onDraw reads both.
 */
package com.meltabex.station01.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.animation.ValueAnimator as FloatAnimator

class CircleProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint().apply {
        isAntiAlias = true
        isDither = true
        style = Paint.Style.STROKE
        strokeWidth = context.resources.displayMetrics.density * 5
        strokeCap = Paint.Cap.ROUND
    }

    private var radius = 0f
    private var progress = 0f
    private var animator: FloatAnimator? = null

    override fun onDraw(canvas: Canvas?) {
        if (progress == -1f) {
            paint.color = Color.parseColor("#CCCCCC")
        } else {
            paint.color = Color.parseColor("#FF6B56")
        }
        // From the top (270°) the first arc sweeps progress × 360, minus a 30° gap when progress
        // is above 0: for 0.25 that is 90 − 30 = 60°. The second arc starts at 270 + 90 = 360° and
        // sweeps 270 − 30 = 240°. A value of -1 draws a fixed gray pattern.
        canvas?.drawArc(
            measuredWidth / 2f - radius,
            measuredHeight / 2f - radius,
            measuredWidth / 2f + radius,
            measuredHeight / 2f + radius,
            270f,
            if (progress == -1f) 90f
            else maxOf(0f, progress * 360 - Math.ceil(progress.toDouble()).toFloat().toInt() * 30),
            false,
            paint
        )

        if (progress == -1f) {
            paint.color = Color.parseColor("#CCCCCC")
        } else {
            paint.color = Color.parseColor("#6879E7")
        }
        canvas?.drawArc(
            measuredWidth / 2f - radius,
            measuredHeight / 2f - radius,
            measuredWidth / 2f + radius,
            measuredHeight / 2f + radius,
            if (progress == -1f) 30f
            else 270f + 360 * progress,
            if (progress == -1f) 210f
            else maxOf(0f, (1 - progress) * 360 - Math.ceil((1 - progress).toDouble())
                .toFloat().toInt() * 30),
            false,
            paint
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The ring uses 80% of half the smaller side, leaving room for the 5dp round-capped
        // stroke.
        radius = (Math.min(w, h) / 2.0f) * 0.8f
    }

    fun setProgress(value: Float) {
        if (value.isNaN()) {
            animator?.cancel()
            progress = -1f
        } else if (progress != value) {
            // Each new value restarts the animation from 0, not from the current progress; a value
            // equal to the current one is skipped.
            val listener = FloatAnimator.ofFloat(
                0.0f, value
            ).setDuration(320).apply {
                addUpdateListener { value -> this@CircleProgressView.progress = value.animatedValue as Float
                    postInvalidateOnAnimation()
                }
            }
            animator?.cancel()
            animator = listener
            listener.start()
        }
        postInvalidateOnAnimation()
    }

}
