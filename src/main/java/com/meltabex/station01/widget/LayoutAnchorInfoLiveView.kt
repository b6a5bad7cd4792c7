/*
 * Shows live streams as a two-column grid of cards and opens a stream's match details or the live
 * room on tap. setData appends to the dataLazy list that LiveAdapter binds from, and the click
 * listener indexes that same list. Unlike the date view, every extra of the item click, memberId
 * included, comes from the tapped item. getLayoutId returns the same layout resource as
 * LayoutAnchorInfoDateView, so both views look up the same recycler, live-room button and loading
 * frame ids.
 */
package com.meltabex.station01.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.colorful.library.widget.BaseLayout
import com.colorful.library.widget.TransLayout
import com.meltabex.station01.R
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import com.meltabex.station01.entity.LiveDetailsBean
import com.meltabex.station01.module.MainActivity
import com.meltabex.station01.module.ballInfo.BallInfoActivity
import com.meltabex.station01.module.chat.releaseFloatPlayer
import com.bumptech.glide.Glide
import common.util.DisplayUtils
import com.yhao.floatwindow.FloatWindow

class LayoutAnchorInfoLiveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLayout(context, attrs, defStyleAttr) {

    private val dataLazy by lazy { arrayListOf<LiveDetailsBean>() }
    private lateinit var adapter: LiveAdapter


    init {

        // Two columns: even positions form the left column and odd positions the right one, which
        // bindItem uses for margins.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            GridLayoutManager(context, 2)

        adapter = LiveAdapter(context, R.layout.item_live, dataLazy)

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Here "type" is read from the item's type field, not from tournament_type.
        adapter.setOnItemClickListener { view, position ->
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                context,
                BallInfoActivity::class.java,
                arrayOf(
                    "id" to dataLazy[position].tournament_id,
                    "memberId" to dataLazy[position].member_id,
                    "state" to dataLazy[position].state,
                    "type" to dataLazy[position].type,
                    "url" to dataLazy[position].url
                )
            )
        }

        findViewById<View>(R.id.layoutGoToLiveRoom).setOnClickListener {
            // This is the same teardown as the date view: the player is released before its
            // floating window is destroyed, then MainActivity starts with "turnR" and the host,
            // which must be an Activity, is finished.
            if (FloatWindow.get("float_window_video") != null) {
                releaseFloatPlayer()
                FloatWindow.destroy("float_window_video")
            }
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, MainActivity::class.java, arrayOf("turnR" to true))
            (context as Activity).finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_anchor_info_date
    }


    fun setData(
        list: List<LiveDetailsBean>?
    ) {
        // Items are appended without clearing, so two calls show both batches; a null list skips
        // the refresh and leaves earlier items in place.
        list?.also {
            dataLazy.addAll(it)
            adapter.notifyDataSetChanged()
        }

        // The empty state appears only when no call so far has added any items.
        if (dataLazy.isEmpty()) {
            findViewById<TransLayout>(R.id.loadingFrame).showEmpty()
        }
    }

    class LiveAdapter(
        private val context: Context,
        layoutId: Int,
        datas: ArrayList<LiveDetailsBean>
    ) : DefaultRecyclerAdapter<LiveDetailsBean>(
        context,
        layoutId,
        datas
    ) {

        @SuppressLint("SetTextI18n")
        override fun bindItem(helper: CachedViewHolder, item: LiveDetailsBean) {
            // The position comes from the item view's tag, which must hold an Int at bind time or
            // this cast throws.
            val position = helper.itemView.tag as Int

            (helper.findView(R.id.layoutContent).layoutParams as LinearLayout.LayoutParams).let {
                // Both margins are set in each branch because a recycled card can move between
                // columns. At position 3 (right column) start is 8dp and end is 12dp; at position
                // 2 (left column) start is 12dp and end is 8dp, which leaves 12dp at the outer
                // edges and 16dp between the cards.
                if (position % 2 == 1) {
                    it.marginStart = DisplayUtils.dp2px(context, 8f).toInt()
                    it.marginEnd = DisplayUtils.dp2px(context, 12f).toInt()
                } else {
                    it.marginEnd = DisplayUtils.dp2px(context, 8f).toInt()
                    it.marginStart = DisplayUtils.dp2px(context, 12f).toInt()
                }

                // Setting the params back onto the view is what makes it lay out again with the
                // new margins.
                helper.findView(R.id.layoutContent).layoutParams = it
            }

            //封面
            Glide.with(context)
                .load(item.cover)
                .into(helper.findImageView(R.id.imgAvatar))

            // This is set on every bind, so a recycled card shows the play overlay whatever its
            // earlier state was.
            helper.findView(R.id.layoutPlay).visibility = View.VISIBLE

            //昵称
            helper.findTextView(R.id.txtNickName).text = item.username
            //人数
            helper.findTextView(R.id.txtCount).text = DisplayUtils.formatCount(item.viewer)
            //信息
            helper.findTextView(R.id.txtInfo).text =
                "${item.league_name_zh} ${item.home_team_zh} VS ${item.away_team_zh}"
        }
    }
}
