/*
 * A full-screen guide page whose top bar sits just below the status bar and whose guide image sits
 * 44dp lower still. Its only control is the tv_next button, which forwards clicks to whatever
 * listener was stored through setOnClickListener.
 */
package com.meltabex.station01.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.colorful.library.widget.BaseLayout

import base.app.main.R
import common.util.DisplayUtils

import kotlinx.android.synthetic.main.layout_guide_home1.view.*

/**
 * 引导界面，首页
 */
class GuideHome1 @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BaseLayout(context, attrs, defStyleAttr) {

    // Receives only the clicks on tv_next; stays null until setOnClickListener is called.
    private var clickListener: OnClickListener? = null

    // The margins are worked out from the status bar height, e.g. a 72px status bar at density 3
    // gives rl_top 72px and iv_guide 72 + 132 = 204px.
    init {
        (rl_top.layoutParams as ConstraintLayout.LayoutParams).topMargin = DisplayUtils.converter.statusBarHeight(context)
        (iv_guide.layoutParams as ConstraintLayout.LayoutParams).topMargin = DisplayUtils.converter.statusBarHeight(context) +
                DisplayUtils.converter.dpToPx(context, 44f).toInt()

        tv_next.setOnClickListener {
            dispatchClick(it)
        }
    }

    private fun dispatchClick(v: View) {
        clickListener?.onClick(v)
    }

    override fun getLayoutId(): Int = R.layout.layout_guide_home1

    // Overridden without calling super, so the layout itself gets no click handler and the
    // listener is reached only through dispatchClick from tv_next.
    override fun setOnClickListener(listener: OnClickListener?) {
        this.clickListener = listener
    }
}
