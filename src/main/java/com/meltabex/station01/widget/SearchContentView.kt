package com.meltabex.station01.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/**
 * One kind of global search result (its title is the view's tag): the first few rows, and a
 * "查看更多" link that hands on to the view's own click listener.
 */
class SearchContentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val title = TextView(context)
    private val items = LinearLayout(context)
    private val more = TextView(context)

    init {
        orientation = VERTICAL
        items.orientation = VERTICAL
        title.text = tag?.toString()
        more.text = "查看更多${tag ?: ""}"
        more.setOnClickListener { performClick() }
        addView(title)
        addView(items)
        addView(more)
    }

    /** Shows a row made by [create] for each of the first [MAX] of [list]. */
    fun <T> bindItems(list: List<T>, create: (T) -> android.view.View) {
        items.removeAllViews()
        list.take(MAX).forEach { items.addView(create(it)) }
    }

    companion object {
        const val MAX = 3
    }
}
