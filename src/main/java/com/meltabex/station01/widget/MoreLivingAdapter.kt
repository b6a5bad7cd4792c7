/*
 * Binds each LiveDetailsBean into a two-column grid cell. It reads the cell position from the item
 * view's tag and mirrors the cover container's horizontal margins between odd and even positions.
 * It then loads the cover through Glide with a placeholder and fills the text fields. Items with
 * video_type 0 show a viewer count and a "league home VS away" title, while every other type shows
 * the plain title and hides the viewer views.
 */
package com.meltabex.station01.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import app.AppDrawables
import app.ViewIds
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import common.util.DisplayUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.meltabex.station01.entity.LiveDetailsBean
import java.util.ArrayList

class MoreLivingAdapter(private val context: Context, layout: Int, list: ArrayList<LiveDetailsBean>):DefaultRecyclerAdapter<LiveDetailsBean>(context, layout, list) {
    @SuppressLint("SetTextI18n")
    override fun bindItem(holder: CachedViewHolder?, item: LiveDetailsBean) {
        // The holder must be non-null and its itemView tag must already hold an Int position,
        // otherwise the !! or the cast throws.
        val index = holder!!.itemView.tag as Int
        val params = holder.findView(ViewIds.coverContainer).layoutParams as LinearLayout.LayoutParams
        // In a two-span grid, index 0 (left) gets start 12dp and end 8dp, and index 1 (right) gets
        // start 8dp and end 12dp, so the outer edges get 12dp and the two columns sit 16dp apart.
        if (index % 2 == 1) {
            params.marginStart = (DisplayUtils.dpToPx(context, 8f).toInt())
            params.marginEnd = (DisplayUtils.dpToPx(context, 12f).toInt())
        } else {
            params.marginEnd = (DisplayUtils.dpToPx(context, 8f).toInt())
            params.marginStart = (DisplayUtils.dpToPx(context, 12f).toInt())
        }
        // Reassigning the params makes the container pick up the changed margins.
        holder.findView(ViewIds.coverContainer).layoutParams = params
        Glide.with(context).asBitmap().load(item.cover).apply(RequestOptions().placeholder(AppDrawables.placeholder)).into(holder.findImageView(ViewIds.coverImage))
        holder.findTextView(ViewIds.username).text = item.username
        // Only type 0 has match fields and a viewer count, so both viewer views are made visible
        // here and hidden in the other branch.
        if (item.video_type == 0) {
            holder.findView(ViewIds.viewerLayout).visibility = View.VISIBLE
            holder.findTextView(ViewIds.viewerText).text = DisplayUtils.formatCount(item.viewer)
            holder.findTextView(ViewIds.titleText).text = "${item.league_name_zh} ${item.home_team_zh} VS ${item.away_team_zh}"
            holder.findTextView(ViewIds.viewerText).visibility = View.VISIBLE
        } else {
            holder.findTextView(ViewIds.titleText).text = item.title
            holder.findView(ViewIds.viewerLayout).visibility = View.GONE
            holder.findTextView(ViewIds.viewerText).visibility = View.GONE
        }
    }
}
