/*
 * Draws two gradient-filled quadrilaterals that split the view's width, with a slanted gap down
 * the middle. onSizeChanged rebuilds both paths and their gradients for the new size, and onDraw
 * only swaps the shader on one shared paint between the two fills. Because both shaders are
 * lateinit, onDraw depends on onSizeChanged having run first.
 */
package com.meltabex.station01.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class LiveLineUpView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * One paint is reused for both shapes; only its shader changes between the two draws.
     */
    private val paintLazy by lazy {
        Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            isDither = true
        }
    }
    private val pathLeftLazy by lazy { Path() }
    private lateinit var leftShader: LinearGradient

    private val pathRightLazy by lazy { Path() }
    private lateinit var rightShader: LinearGradient

    override fun onDraw(canvas: Canvas?) {

        paintLazy.shader = leftShader
        canvas?.drawPath(pathLeftLazy, paintLazy)

        paintLazy.shader = rightShader
        canvas?.drawPath(pathRightLazy, paintLazy)

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // drop the shapes built for a previous size
        pathLeftLazy.reset()
        pathRightLazy.reset()

        // The left shape's right edge runs from w/2+4dp at the top to w/2-6dp at the bottom, and
        // the right shape's left edge runs from w/2+6dp to w/2-4dp, so the gap is 2dp wide at both
        // ends. For w=360px at density 2, the top edges end at 188 and start at 192, and the
        // bottom edges at 168 and 172.
        pathLeftLazy.moveTo(0f, 0f)
        pathLeftLazy.lineTo(w / 2f + 4 * resources.displayMetrics.density, 0f)
        pathLeftLazy.lineTo(w / 2f - 6 * resources.displayMetrics.density, h.toFloat())
        pathLeftLazy.lineTo(0f, h.toFloat())
        pathLeftLazy.close()

        pathRightLazy.moveTo(w / 2f + 6 * resources.displayMetrics.density, 0f)
        pathRightLazy.lineTo(w.toFloat(), 0f)
        pathRightLazy.lineTo(w.toFloat(), h.toFloat())
        pathRightLazy.lineTo(w / 2f - 4 * resources.displayMetrics.density, h.toFloat())
        pathRightLazy.close()

        // Each gradient runs diagonally across its own shape's bounding box and is clamped beyond
        // its ends; the left one starts at white and the right one ends at white.
        leftShader = LinearGradient(
            0f,
            0f,
            w / 2f + 4 * resources.displayMetrics.density,
            h.toFloat(),
            Color.WHITE,
            Color.parseColor("#70a70E"),
            Shader.TileMode.CLAMP
        )

        rightShader = LinearGradient(
            w / 2f - 6 * resources.displayMetrics.density,
            0f,
            w.toFloat(),
            h.toFloat(),
            Color.parseColor("#F6E086"),
            Color.WHITE,
            Shader.TileMode.CLAMP
        )
    }
}
