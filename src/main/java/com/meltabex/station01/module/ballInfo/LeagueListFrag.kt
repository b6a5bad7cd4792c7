/*
 * Shows a two-column grid of TVUser entries, each with its cover, a playing marker, a name, a
 * viewer count and a match title. setData replaces the list and flags the entry whose member_id
 * matches the live details as playing. Tapping another entry hands it to BallInfoActivity and
 * moves the playing flag there. Data may arrive before or after the adapter exists, so both
 * setData and initAdapter decide when to call showContent.
 */
package com.meltabex.station01.module.ballInfo

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.AppDrawables
import app.LayoutIds
import app.ViewIds
import app.common.base.ui.BaseFragment
import app.match.adapter.BaseRecyclerAdapter
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.listener.PageStateListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.colorful.library.widget.TransLayout
import com.meltabex.station01.entity.LiveDetailsBean
import com.meltabex.station01.entity.live.TVUser
import common.util.DisplayUtils

class LeagueListFrag : BaseFragment(), PageStateListener {

    /**
     * Created in initAdapter; setData checks isInitialized because it can run before the adapter
     * is created.
     */
    private lateinit var adapter: DefaultRecyclerAdapter<TVUser>
    /**
     * The adapter is given this same list through getData(), so the clear and addAll in setData
     * change the adapter's items directly.
     */
    private val mData: ArrayList<TVUser> by lazy { arrayListOf() }
    override fun getLayoutId(): Int {
        return LayoutIds.fragment_league_list
    }

    override fun initAdapter() {
        adapter =
            object : DefaultRecyclerAdapter<TVUser>(activity, LayoutIds.item_league_user, getData()) {
                @SuppressLint("SetTextI18n")
                override fun bindItem(helper: CachedViewHolder, item: TVUser) {
                    Glide.with(activity!!)
                        .asBitmap()
                        .load(item.cover)
                        .apply(RequestOptions().error(AppDrawables.img_default))
                        .into(helper.findImageView(ViewIds.iv_cover))
                    helper.findView(ViewIds.iv_playing)
                        .visibility = if (item.isPlaying) View.VISIBLE else View.GONE
                    // Falls back to nickname when username is null.
                    helper.findTextView(ViewIds.tv_username).text = item.username?:item.nickname
                    helper!!.findTextView(ViewIds.tv_viewer).text =
                        DisplayUtils.formatCount(item.viewer)
                    // Relies on the item view's tag holding the item's position as an Int; any
                    // other tag type makes this cast throw.
                    val position = helper.itemView.tag as Int

                    // With two spans, positions 0 and 1 share a row: 0 gets an 8dp end margin and
                    // 1 an 8dp start margin, leaving 16dp between the columns.
                    val params = (helper.findView(ViewIds.ll_item).layoutParams as LinearLayout.LayoutParams)
                    // items in the right column get a start margin, those in the left column an end margin
                    if (position % 2 == 1) {
                        params.marginStart = DisplayUtils
                            .dpToPx(activity!!, 8f).toInt()
                        // Both margins are set on each bind because a recycled holder may last
                        // have been used in the other column.
                        params.marginEnd = 0
                    } else {
                        params.marginEnd = DisplayUtils
                            .dpToPx(activity!!, 8f).toInt()
                        params.marginStart = 0
                    }
                    helper.findView(ViewIds.layout_info).visibility = View.VISIBLE
                    helper.findView(ViewIds.ll_item).layoutParams = params
                    // Stays unset until setData has supplied the live details.
                    liveDetails?.let {
                        helper.findTextView(ViewIds.tv_match_title).text =
                            it.league_name_zh.plus(" ").plus(it.home_team_zh).plus(" VS ")
                                .plus(it.away_team_zh)
                    }


                }
            }
        mView!!.findViewById<RecyclerView>(ViewIds.recycler_view).adapter = adapter
        if (getData().isNotEmpty()) {
            mView!!.findViewById<TransLayout>(ViewIds.trans_layout).showContent()
        }


    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initListener() {
        adapter.setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener { itemView, position ->
            //要播放的频道
            if (getData()[position].isPlaying) return@OnItemClickListener
            (activity as BallInfoActivity).switchToUser(getData()[position])
            // All flags are cleared first so that only the tapped entry stays marked, and a full
            // refresh then redraws both the old and the new entry.
            for (tvUser in getData()) {
                tvUser.isPlaying = false
            }
            getData()[position].isPlaying = true
            adapter.notifyDataSetChanged()

        })
    }

    override fun initView() {
        // The span count of 2 matches the odd/even margin logic in bindItem.
        val layoutManager = GridLayoutManager(activity, 2)
        mView!!.findViewById<RecyclerView>(ViewIds.recycler_view)
            .layoutManager = layoutManager
    }

    fun getData(): ArrayList<TVUser> {
        return mData
    }

    private var liveDetails: LiveDetailsBean? = null
    fun setData(list: List<TVUser>?, liveInfo: LiveDetailsBean) {
        //添加主队赛vs友队赛的标题
        this.liveDetails = liveInfo
        mData.clear()
        // A null list leaves the grid empty and refreshes it, but showContent is not called.
        if (list == null && ::adapter.isInitialized) adapter.notifyDataSetChanged()
        list?.apply {
            for (tvUser in this) {
                // Only matching entries are set to playing; no other flags are changed here.
                if (tvUser.member_id == liveInfo.member_id) {
                    tvUser.isPlaying = true
                }
            }
            mData.addAll(this)
            // If the adapter does not exist yet, the data is only stored, and initAdapter shows
            // the content once it runs.
            if (::adapter.isInitialized) {
                adapter.notifyDataSetChanged()
                if (getData().isNotEmpty()) {
                    mView!!.findViewById<TransLayout>(ViewIds.trans_layout).showContent()
                }

            }
        }

    }

    override fun onPageSelected(position: Int) {

    }

    override fun onStateChanged(isScrolling: Boolean, timers: Int) {

    }


    override fun onDestroyView() {
        super.onDestroyView()

    }
}
