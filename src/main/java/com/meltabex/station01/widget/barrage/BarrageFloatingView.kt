/*
 * Draws floating text items over the view and keeps them fed from a public string queue.
 * onSizeChanged builds 30 empty BarrageItem slots sized to the new width and height. Each onDraw
 * pass draws the slots that hold a title. It then hands the next queued string to any slot whose
 * needsNewText() is true, and asks for another animation frame while at least one slot still has a
 * title.
 */
package com.meltabex.station01.widget.barrage

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import com.meltabex.station01.module.chat.findFirst
import base.station.app.widget.barrage.BarrageItem
import java.util.LinkedList
import java.util.Random

/**
 * 浮动弹幕
 */

class BarrageFloatingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {
    private val paint: Paint = Paint()
    /**
     * Callers fill this queue and onDraw takes strings from its head with pop(), so strings added
     * with add() come out in the order they went in.
     */
    val textQueue = LinkedList<String>()
    private val barrages = ArrayList<BarrageItem>()
    private val random = Random()


    init {

        val density = context.resources.displayMetrics.density
        paint.isDither = true
        paint.isAntiAlias = true
        // The 15 is scaled by screen density, so on a density-3 screen the text is 45 px.
        paint.textSize = 15 * density
        paint.color = Color.parseColor("#ffffff")
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (barrages.isNotEmpty()) {
            val visible = barrages.filter { it.title.isNotEmpty() }
            visible.forEach { it.draw(canvas, paint) }
            for (item in barrages) {
                if (item.needsNewText()) {
                    // pop() throws when the queue is empty; the item then stays idle
                    try {
                        item.reset(textQueue.pop())
                    } catch (e: Exception) {

                    }
                }
            }
            // Frames are posted only while some slot holds text, so once every slot is empty the
            // loop stops until something else causes a redraw.
            val active = barrages.findFirst { !TextUtils.isEmpty(it.title) }
            if (active != null) {
                postInvalidateOnAnimation()
            }
        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // This is the width of one CJK glyph at the current text size, and every slot receives the
        // same value.
        val midHeight = paint.measureText("哦")
        // The slots are rebuilt on each size change, so any text on screen is dropped.
        barrages.clear()
        var count = 0
        // The post-increment test passes for count 0 through 29, which creates exactly 30 slots.
        while ((count++) < 30) {
            val item = BarrageItem("", w, h, random, midHeight)
            barrages.add(item)
        }

    }


}
