package app.chat.core.widget.pop

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import base.station.app.widget.pop.PopDismissListener
import com.meltabex.station01.widget.chatPop.PopContentView

/**
 * Builds and shows the long-press menu of a chat message: a grid of PopItems in a pop-up window
 * next to the message, whose arrow points at the message.
 */
class PopMenuBuilder(private val context: Context) {
    private var items: List<PopItem> = emptyList()
    private var listener: PopActionListener? = null

    fun setItems(items: List<PopItem>): PopMenuBuilder {
        this.items = items
        return this
    }

    fun setListener(listener: PopActionListener?): PopMenuBuilder {
        this.listener = listener
        return this
    }

    /**
     * Shows the menu above anchor, or below it when there is no room above. Own messages (isSelf,
     * or orientation 1: drawn on the right) get the menu aligned to the anchor's end with the arrow
     * at the end; others are aligned to its start. Nothing is shown without items.
     */
    fun show(anchor: View, isSelf: Boolean = false, orientation: Int) {
        if (items.isEmpty()) return
        val content = PopContentView(context)
        content.setItems(items)
        val window = PopupWindow(
            content,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.isOutsideTouchable = true
        content.setCallbacks(listener, PopDismissListener { window.dismiss() })

        val metrics = context.resources.displayMetrics
        content.measure(
            View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val atEnd = isSelf || orientation == 1
        val above = location[1] - content.measuredHeight > 0
        // The top arrow belongs to a menu below the anchor, the bottom arrow to one above it.
        content.setIconVisible(!above)
        val arrowMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, metrics).toInt()
        content.setIconMargin(if (atEnd) 1 else 0, arrowMargin)

        val x = if (atEnd) location[0] + anchor.width - content.measuredWidth else location[0]
        val y = if (above) location[1] - content.measuredHeight else location[1] + anchor.height
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, maxOf(0, x), y)
    }
}
