package com.meltabex.station01.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A score row's note (a match's explain or remark). */
class ExpendTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setTvShowText(text: String?) {
        setText(text)
    }
}
