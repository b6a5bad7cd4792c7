package base.station.app.widget.barrage

import android.graphics.Canvas
import android.graphics.Paint
import java.util.Random

/**
 * One line of BarrageFloatingView: its text enters at the right edge on a random row (rows are
 * midHeight apart inside the view's height) and moves left a little each frame; once it has left
 * the view its title is empty again and it waits for the next text.
 */
class BarrageItem(var title: String, private val w: Int, private val h: Int, private val random: Random, private val midHeight: Float) {
    private var x = 0f
    private var y = 0f
    private var speed = 0f

    init {
        if (title.isNotEmpty()) reset(title)
    }

    /** Idle: nothing to show until reset gives it text. */
    fun needsNewText(): Boolean = title.isEmpty()

    fun reset(text: String) {
        title = text
        x = w.toFloat()
        y = midHeight * (1 + random.nextInt(maxOf(1, (h / midHeight).toInt() - 1)))
        speed = midHeight / 8 * (1 + random.nextFloat())
    }

    fun draw(canvas: Canvas, paint: Paint) {
        canvas.drawText(title, x, y, paint)
        x -= speed
        if (x + paint.measureText(title) < 0) title = ""
    }
}
