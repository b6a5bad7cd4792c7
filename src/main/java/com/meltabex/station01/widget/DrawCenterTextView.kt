package com.meltabex.station01.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view that centres its left drawable and its text together as one block, as a button
 * label with an icon.
 */
class DrawCenterTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * For the tip that leads back to earlier unread messages: how many messages it stands for. The
     * view only holds the number, 0 until a caller sets it.
     */
    var scrollTopCount: Int = 0

    init {
        if (compoundDrawables[0] != null) {
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
    }

    override fun onDraw(canvas: Canvas) {
        val drawableLeft = compoundDrawables[0]
        if (drawableLeft != null) {
            val contentWidth = paint.measureText(text.toString()) + compoundDrawablePadding +
                drawableLeft.intrinsicWidth
            val available = width - paddingLeft - paddingRight
            canvas.save()
            canvas.translate(((available - contentWidth) / 2f).coerceAtLeast(0f), 0f)
            super.onDraw(canvas)
            canvas.restore()
        } else {
            super.onDraw(canvas)
        }
    }
}
