package com.meltabex.station01.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.meltabex.station01.R

/** One row of a global search result (search_item): avatar, name and a line under it. */
class SearchContentItem(context: Context) : FrameLayout(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.search_item, this, true)
    }

    /** The keyword is coloured in the name, and in the line under it when [highLightContent]. */
    fun setData(
        avatar: String?,
        name: String?,
        content: String? = null,
        highLightText: String? = null,
        highLightContent: Boolean = true,
        defaultA: Int = R.mipmap.userIcon
    ) {
        Glide.with(context).load(avatar).apply(RequestOptions().circleCrop().error(defaultA))
            .into(findViewById<ImageView>(R.id.avatarView))
        findViewById<SpanTextView>(R.id.contentView).setTextWithHighlight(name ?: "", highLightText ?: "")
        findViewById<TextView>(R.id.subtitleView).visibility = if (content == null) View.GONE else View.VISIBLE
        if (highLightContent) {
            (findViewById<TextView>(R.id.subtitleView) as SpanTextView).setTextWithHighlight(content ?: "", highLightText ?: "")
        } else {
            findViewById<TextView>(R.id.subtitleView).text = content
        }
    }
}
