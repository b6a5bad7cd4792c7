package com.meltabex.station01.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.meltabex.station01.entity.BallOddSData

/**
 * A summary row above the Euro odds list (highest, lowest or average): its android:text as the
 * title, then the opening home, draw and away values and the current ones, in the columns of the
 * odds rows.
 */
class ItemOddHeadView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val cells: List<TextView>

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        val title = a.getText(0)
        a.recycle()
        cells = List(7) {
            TextView(context).apply {
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                setTextColor(Color.parseColor("#666666"))
                addView(this, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            }
        }
        cells[0].text = title
    }

    /**
     * Shows a, b, c (opening) and d, e, f (current) of data, with "seal" shown as "封". Basketball
     * (matchType "2") leaves both home columns blank, as its odds rows do.
     */
    fun bindData(data: BallOddSData?, matchType: String?) {
        val basketball = matchType == "2"
        cells[1].text = if (basketball) "" else data?.a
        cells[2].text = data?.b
        cells[3].text = data?.c
        cells[4].text = if (basketball) "" else data?.d?.replace("seal", "封")
        cells[5].text = data?.e?.replace("seal", "封")
        cells[6].text = data?.f?.replace("seal", "封")
    }
}
