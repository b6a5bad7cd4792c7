package com.meltabex.station01.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The download state over a file message's icon: a dimmed sector that shrinks as the file
 * arrives, and nothing once the file is on the device.
 */
class SectorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#80000000") }
    private val oval = RectF()
    private var progress = 0f
    private var fileExist = false

    fun setFileExist(exist: Boolean) {
        fileExist = exist
        invalidate()
    }

    fun setProgress(value: Float) {
        progress = value.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (fileExist) return
        oval.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawArc(oval, 270f + progress * 360, (1 - progress) * 360, true, paint)
    }
}
