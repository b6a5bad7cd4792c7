package com.meltabex.station01.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import app.AppDrawables
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * The floating window of a call that was minimised: the other side's avatar and the call's running
 * time, or "等待接听" while nobody has answered yet.
 */
class FloatCallView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val avatarView = CircleLayoutImage(context)
    private val timeView = TextView(context)
    private var startTime = 0L

    private val tick = object : Runnable {
        override fun run() {
            updateTime()
            postDelayed(this, 1000L)
        }
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val density = resources.displayMetrics.density
        val padding = (8 * density).toInt()
        setPadding(padding, padding, padding, padding)
        background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = 8 * density
        }
        val size = (48 * density).toInt()
        addView(avatarView, LayoutParams(size, size))
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        timeView.setTextColor(Color.parseColor("#1FCDC9"))
        timeView.gravity = Gravity.CENTER
        addView(timeView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = (4 * density).toInt()
        })
    }

    /**
     * avatar is the picture to show, startTime the call's start in milliseconds (0 while not
     * answered) and type the chat type, "friend" or "group", which picks the default picture.
     */
    fun showCall(avatar: String?, startTime: Long, type: String?) {
        this.startTime = startTime
        val placeholder =
            if (type == "group") AppDrawables.default_group_avatar else AppDrawables.default_user_avatar
        Glide.with(context)
            .load(avatar)
            .apply(RequestOptions().placeholder(placeholder).error(placeholder))
            .into(avatarView.imageView)
        removeCallbacks(tick)
        updateTime()
        postDelayed(tick, 1000L)
    }

    private fun updateTime() {
        timeView.text = if (startTime <= 0L) {
            "等待接听"
        } else {
            val seconds = ((System.currentTimeMillis() - startTime) / 1000L).coerceAtLeast(0L)
            String.format("%02d:%02d", seconds / 60, seconds % 60)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(tick)
    }
}
