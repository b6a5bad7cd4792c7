/*
 * Draws five rounded vertical bars, centred horizontally, that stretch and shrink together like a
 * recording level meter. Each onDraw schedules the next frame and advances phase, so the view
 * keeps animating while it is drawn. phase is public and can be set from outside. onMeasure fixes
 * the width at 27dp and takes the height straight from the spec.
 */
package com.meltabex.station01.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.ColorIds
import kotlin.math.sin

class RecordWave @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * There are 3dp gaps and 2dp bars, so five bars plus four gaps span 22dp, which fits inside
     * the fixed 27dp width.
     */
    private val lineMargin: Float by lazy { context.resources.displayMetrics.density * 3 }
    private val lineWidth: Float by lazy { context.resources.displayMetrics.density * 2 }
    private val paint: Paint by lazy {
        Paint().apply {
            isDither = true
            isAntiAlias = true
            color = context.getColor(ColorIds.colorWave)

        }
    }
    var phase = 0f

    override fun onDraw(canvas: Canvas?) {
        val startX = measuredWidth / 2f
        // This is subtracted from each top and added to each bottom, so all bars grow or shrink
        // together by up to 20% of the height at each end.
        val animatedY= sin(phase) * measuredHeight * 0.2f

        // Bar i starts at startX - 11dp + (i-1)*5dp, so bar 1 begins 11dp left of centre and bar 5
        // ends 11dp right of it. Each half-height is H*(0.1*level + 0.05*(level-1)), so the middle
        // bar spans 0.8H at rest and the outer bars span 0.2H.
        for (i in 1..5) {
            // The middle bar is tallest, its neighbours are level 2 and the outer pair level 1.
            // The else branch cannot be reached for 1..5.
            val level = when (i) {
                3 -> 3
                2, 4 -> 2
                1, 5 -> 1
                else -> 3
            }
            // 每根竖条的高度随等级变化，并随相位上下伸缩
            canvas?.drawRoundRect(
                startX - lineWidth * 2.5F - lineMargin * 2 + lineWidth * (i - 1) + lineMargin * (i - 1),
                measuredHeight / 2f - measuredHeight * 0.2f * level / 2f - measuredHeight * 0.1f * (level - 1) / 2f - animatedY,
                startX - lineWidth * 2.5F - lineMargin * 2 + (i - 1) * (lineMargin + lineWidth) + lineWidth,
                measuredHeight / 2f  + measuredHeight * 0.2f * level / 2f + measuredHeight * 0.1f * (level - 1) / 2f + animatedY,
                5f, 5f, paint
            )
        }
        // Drawing requests the next frame itself, which keeps the wave moving with no separate
        // animator.
        postInvalidateOnAnimation()
        // At 0.09 radians per frame, one full sine cycle takes about 70 frames.
        phase += 0.09f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is ignored, and the width is always 27dp scaled by screen density.
        setMeasuredDimension((27 * context.resources.displayMetrics.density).toInt(), MeasureSpec.getSize(heightMeasureSpec))
    }

    private val viewCache: MutableMap<Int, View?> = mutableMapOf()
}
