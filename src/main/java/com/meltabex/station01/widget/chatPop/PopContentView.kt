/*
 * Fills the content of a pop-up with an icon row and a grid of PopItem entries, and passes a
 * selection back to the listeners. The caller sets the listeners with setCallbacks and fills the
 * grid with setItems, where the item count decides the column count and the height. Clicking an
 * entry reports it to the selection listener and then to the dismiss listener. setIconVisible
 * shows exactly one of the two icon views, and setIconMargin then styles whichever of them is
 * visible, so the visibility has to be chosen first.
 */
package com.meltabex.station01.widget.chatPop

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import common.util.DisplayUtils
import app.LayoutIds
import app.ViewIds
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.chat.core.widget.pop.PopActionListener
import base.station.app.widget.pop.PopDismissListener
import app.chat.core.widget.pop.PopItem

/**
 * 弹出窗的内容布局
 */
class PopContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    LinearLayout(context, attrs) {


    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(LayoutIds.popContentLayout, this)
    }

    /**
     * Both listeners are optional, and while they are unset a click does nothing.
     */
    private var selectCallback: PopActionListener? = null
    private var dismissCallback: PopDismissListener? = null


    /**
     * pos indexes the same list that setItems passed in, and selection is reported before the
     * dismiss request.
     */
    private fun onItemClick(list: List<PopItem>, v: View?, pos: Int) {
        selectCallback?.onItemSelected(list[pos])
        dismissCallback?.onDismiss()
    }

    fun setItems(list: List<PopItem>) {
        // Fewer than 7 items forces 3 columns, so 5 items lay out as 3 plus 2. From 7 items up,
        // the span count stays as the layout defines it. The cast expects the layout to use a
        // GridLayoutManager.
        if (list.size < 7) {
            val layoutManager =
                findViewById<RecyclerView>(ViewIds.popRecyclerView).layoutManager
            (layoutManager as GridLayoutManager).spanCount = 3
        }
        // Fewer than 3 items fits on one row, so the list height is fixed at 45dp.
        if (list.size < 3) {
            val layoutParams = findViewById<RecyclerView>(ViewIds.popRecyclerView).layoutParams
            layoutParams.height = DisplayUtils.dp2px(context, 45f).toInt()
        }
        val adapter = PopContentAdapter(list, context, LayoutIds.popItemLayout)
        findViewById<RecyclerView>(ViewIds.popRecyclerView).adapter = adapter
        // The listener captures this list, so clicks always resolve against the items of the
        // latest setItems call.
        adapter.setOnItemClickListener { v, pos ->
            onItemClick(
                list,
                v,
                pos
            )
        }

    }

    fun setIconMargin(side: Int, margin: Int) {
        val visibleIcon = findViewById<ImageView>(ViewIds.popIcon)
        // This picks whichever icon is shown at the moment, which depends on an earlier
        // setIconVisible call.
        val i = if (visibleIcon.visibility == View.VISIBLE) {
            visibleIcon
        } else {
            findViewById<ImageView>(ViewIds.popIconAlt)
        }
        val params = i.layoutParams as LayoutParams
        // A side of 0 sets the start margin. Any other value sets the end margin and pins the icon
        // to the end. The params object is changed in place.
        if (side == 0) {
            params.marginStart = margin
        } else {
            params.marginEnd = margin
            params.gravity = Gravity.END
        }
    }

    fun setCallbacks(select: PopActionListener?, dismiss: PopDismissListener?) {
        selectCallback = select
        dismissCallback = dismiss
    }

    /**
     * The two icons are kept mutually exclusive: true shows the main icon and false shows the
     * alternate one.
     */
    fun setIconVisible(visible: Boolean) {
        findViewById<ImageView>(ViewIds.popIcon).visibility =
            if (visible) View.VISIBLE else View.GONE
        findViewById<ImageView>(ViewIds.popIconAlt).visibility =
            if (visible) View.GONE else View.VISIBLE
    }


    internal class PopContentAdapter(
        list: List<PopItem>,
        context: Context,
        @SuppressLint("SupportAnnotationUsage") @LayoutRes layoutId: Int
    ) : DefaultRecyclerAdapter<PopItem>(context, layoutId, list) {

        override fun bindItem(helper: CachedViewHolder?, item: PopItem?) {
            // When the item is missing, resource id 0 is passed.
            helper?.findImageView(ViewIds.popItemIcon)?.setImageResource(item?.iconRes ?: 0)
            helper?.findTextView(ViewIds.popItemLabel)?.text = item?.label
        }

    }
}
