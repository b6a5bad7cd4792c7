/*
 * Shows an overlay list of streamers for a match and opens a detail screen for the one tapped.
 * init inflates the layout and wires the adapter to mData, the same list instance that setData
 * later appends to before it notifies the adapter. While binding each row, the adapter reads the
 * owner's details to build the match title and alternates horizontal margins by position. Tapping
 * a row starts BallInfoActivity with that row's identifiers and the stored liveType, then hides
 * the overlay. The close button only hides it.
 */
package com.meltabex.station01.widget.match

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.meltabex.station01.entity.LiveDetailsBean
import com.meltabex.station01.entity.live.TVUser
import com.meltabex.station01.module.ballInfo.BallInfoActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import common.util.DisplayUtils
import app.AppDrawables
import app.ColorIds
import app.LayoutIds
import app.ViewIds
import org.jetbrains.anko.internals.AnkoInternals
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter

/**
 * 主播列表
 */
class LayoutMatchAnchorListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    /**
     * The adapter reads this during binding, so it must be set before rows are bound.
     */
    private var details: LiveDetailsBean? = null
    /**
     * The adapter holds this same list instance, so changes made here show up after a notify call.
     */
    private val mData: MutableList<TVUser> by lazy {
        ArrayList<TVUser>()
    }
    private lateinit var adapter: DefaultRecyclerAdapter<TVUser>
    /**
     * This stays at "1" until setData replaces it, possibly with null.
     */
    private var liveType: String? = "1"
    init {
        // Being clickable makes the overlay consume touches instead of letting them reach the
        // views behind it.
        isFocusable = true
        isClickable = true
        setBackgroundColor(ContextCompat.getColor(context, ColorIds.anchorListBackground))
        LayoutInflater.from(context).inflate(LayoutIds.matchAnchorListLayout, this)
        val adapter = MatchAnchorAdapter(context, this, LayoutIds.matchAnchorItemLayout, mData)
        this.adapter = adapter
        findViewById<RecyclerView>(ViewIds.anchorRecyclerView).adapter = adapter
        findViewById<TextView>(ViewIds.anchorCloseButton).setOnClickListener { onCloseClick(it) }
        adapter.setOnItemClickListener { v, pos ->
            onItemClick(
                context,
                v,
                pos
            )
        }
    }

    private fun onCloseClick(view: View) {
        visibility = GONE
    }

    /**
     * The extras come from the row at pos together with the current liveType, and the overlay
     * hides after the activity is launched.
     */
    private fun onItemClick(context: Context, v: View?, pos: Int) {
        AnkoInternals.internalStartActivity(
            context,
            BallInfoActivity::class.java,
            arrayOf(
                "type" to liveType,
                "id" to mData[pos].tournament_id,
                "memberId" to mData[pos].member_id,
                "url" to mData[pos].url
            )
        )
        visibility = View.GONE
    }

    /**
     * Only -1 changes the status text, and any other value leaves it unchanged.
     */
    fun setLiveState(liveState: Int) {
        if (liveState == -1) {
            findViewById<TextView>(ViewIds.liveStateText).text = "直播已结束"

        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<TVUser>, data: LiveDetailsBean, liveType: String?) {
        this.liveType = liveType
        // The new list is appended to existing rows rather than replacing them, so repeated calls
        // add up.
        mData.addAll(list)
        details = data
        adapter.notifyDataSetChanged()
        // The empty-state text is only shown here and never hidden again.
        if (mData.isEmpty()) {
            findViewById<TextView>(ViewIds.liveStateText).visibility = View.VISIBLE
        }
    }

    internal class MatchAnchorAdapter(
        private val listContext: Context,
        private val owner: LayoutMatchAnchorListView,
        @SuppressLint("SupportAnnotationUsage")
        @LayoutRes layoutId: Int,
        list: List<TVUser>
    ) :
        DefaultRecyclerAdapter<TVUser>(listContext, layoutId, list) {

        @SuppressLint("SetTextI18n")
        override fun bindItem(helper: CachedViewHolder, item: TVUser) {
            Glide.with(listContext)
                .asBitmap()
                .load(item.cover)
                .apply(RequestOptions().placeholder(AppDrawables.defaultCover))
                .into(helper.findImageView(ViewIds.anchorCover))
            helper.findView(ViewIds.anchorPlayingIndicator)
                .visibility = if (item.isPlaying) View.VISIBLE else View.GONE
            helper.findTextView(ViewIds.anchorName).text = item.username ?: item.nickname
            helper.findTextView(ViewIds.anchorViewerCount).text = DisplayUtils.formatCount(item.viewer)
            helper.findView(ViewIds.anchorInfoLayout)
                .visibility = View.VISIBLE
            // The row position comes from the item view's tag, which must hold an Int.
            val pos = helper.itemView.tag as Int
            // For league L, home A and away B the title reads "L A vs B". The home name falls back
            // from home_name_zh to home_team_zh, and the away name falls back further to an empty
            // string.
            helper.findTextView(ViewIds.anchorMatchTitle).text =
                owner.details?.league_name + " " + (owner.details?.home_name_zh
                    ?: owner.details?.home_team_zh) + " vs " + (owner.details?.away_name_zh ?: owner.details?.away_team_zh ?: "")
            val layoutParams = helper.findView(ViewIds.anchorItemContainer)
                .layoutParams as LinearLayout.LayoutParams
            // Positions 0, 2 and 4 get an 8dp end margin, while 1, 3 and 5 get an 8dp start
            // margin, which leaves a gap between neighbouring rows.
            if (pos % 2 == 1) {
                layoutParams.marginEnd = 0
                layoutParams.marginStart = DisplayUtils.dp2px(listContext, 8f).toInt()
            } else {
                layoutParams.marginStart = 0
                layoutParams.marginEnd = DisplayUtils.dp2px(listContext, 8f).toInt()
            }
            helper.findView(ViewIds.anchorBadge).visibility = View.VISIBLE
            // Assigning the params again makes the new margins take effect on the next layout.
            helper.findView(ViewIds.anchorItemContainer).layoutParams = layoutParams
        }


    }
}
