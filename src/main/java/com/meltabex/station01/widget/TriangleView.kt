/*
 * Fills a triangle that spans the whole view, with its base along the bottom edge and its apex at
 * the top centre. The path is rebuilt only in onSizeChanged and just drawn in onDraw, so no shape
 * is drawn until the view has been given a size.
 */
package com.meltabex.station01.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import app.ColorIds

class TriangleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint: Paint by lazy {
        Paint().apply {
            isDither = true
            isAntiAlias = true
            color = ContextCompat.getColor(context, ColorIds.triangleColor)
            style = Paint.Style.FILL
        }
    }
    /**
     * One Path is reused and reset on each size change instead of being reallocated.
     */
    private val path: Path by lazy { Path() }

    override fun onDraw(canvas: Canvas?) {
        canvas?.drawPath(path, paint)
    }

    /**
     * For example, w=40 and h=20 give the points (0,20), (20,0) and (40,20).
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        path.reset() // 清除之前的路径数据
        path.moveTo(0f, h.toFloat()) // 底部左侧点
        path.lineTo(w / 2f, 0f) // 顶部中间点
        path.lineTo(w.toFloat(), height.toFloat()) // 底部右侧点
        path.close() // 关闭路径（自动连接回起点）
    }

    private val viewCache: MutableMap<Int, View?> = mutableMapOf()
}
