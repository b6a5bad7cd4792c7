package com.meltabex.station01.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * A row of tabs: each child of the layout is one tab. Tapping a tab selects it (and only it) and
 * reports its position; the first tab starts selected.
 */
class LinearTabItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface OnChildClickListener {
        fun onChildClick(position: Int, v: View)
    }

    private var childClickListener: OnChildClickListener? = null

    fun setOnChildClickListener(listener: OnChildClickListener?) {
        childClickListener = listener
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) {
            getChildAt(i).setOnClickListener { onTabClick(i, it) }
        }
        if (childCount > 0) selectTab(0)
    }

    private fun onTabClick(position: Int, v: View) {
        selectTab(position)
        childClickListener?.onChildClick(position, v)
    }

    private fun selectTab(position: Int) {
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = i == position
        }
    }
}
