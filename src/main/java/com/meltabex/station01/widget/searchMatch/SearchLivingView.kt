/*
 * Shows search results as a two-column grid of live-stream cards, or an empty state when there are
 * none. Callers pass a list to setData, which refills the backing list, tells the adapter to
 * redraw and switches transLayout between content and empty. LivingAdapter binds each card and
 * sets its side margins from its index. A tap on a card opens BallInfoActivity with that entry's
 * ids, state, type and url.
 */
package com.meltabex.station01.widget.searchMatch

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import common.util.DisplayUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.colorful.library.widget.BaseLayout
import com.meltabex.station01.R
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import com.meltabex.station01.entity.LiveDetailsBean
import com.meltabex.station01.module.ballInfo.BallInfoActivity
import kotlinx.android.synthetic.main.s_g_main_living.view.*
import org.jetbrains.anko.internals.AnkoInternals

class SearchLivingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : BaseLayout(context, attrs, defStyle) {

    override fun getLayoutId() = R.layout.s_g_main_living


    /**
     * Backing list for the grid, handed to the adapter constructor and indexed by the click
     * handler; as a val it is never replaced, so setData clears and refills it in place.
     */
    private val dataLazy: ArrayList<LiveDetailsBean> by lazy {
        ArrayList<LiveDetailsBean>()
    }

    private var emptyView: View

    private var adapter: DefaultRecyclerAdapter<LiveDetailsBean>

    init {
        transLayout.findViewById<ImageView>(R.id.ivEmpty).setImageResource(R.mipmap.ic_default)
        transLayout.findViewById<TextView>(R.id.tvEmpty).text = "暂无数据"
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        // Inflated with recyclerView as parent but not attached, so it takes that parent's layout
        // params; it is then passed into the adapter constructor.
        emptyView = LayoutInflater.from(context).inflate(
            R.layout.common_empty_layout2,
            recyclerView, false
        )
        adapter = LivingAdapter(context, R.layout.s_g_living_item, dataLazy, emptyView)
        recyclerView.adapter = adapter
        // The footer spans both grid columns
        (recyclerView.layoutManager as GridLayoutManager).spanSizeLookup =
            object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (adapter.isFooterPosition(position)) 2 else 1
                }
            }

        // position indexes dataLazy directly, so this relies on the adapter's click positions
        // matching data indices.
        adapter.setOnItemClickListener { view, position ->
            AnkoInternals.internalStartActivity(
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
    }

    /**
     * A null list is treated like an empty one: the grid is cleared and the empty state is shown,
     * while setData(listOf(a, b)) leaves two cards and shows content.
     */
    fun setData(list: List<LiveDetailsBean>?) {
        dataLazy.clear()
        if (list != null)
            dataLazy.addAll(list)
        adapter.notifyDataSetChanged()
        if (dataLazy.isEmpty()) {
            transLayout.showEmpty()
        } else {
            transLayout.showContent()
        }
    }

    private class LivingAdapter(
        private val viewContext: Context, layoutResId: Int,
        data: ArrayList<LiveDetailsBean>, emptyView: View?
    ) : DefaultRecyclerAdapter<LiveDetailsBean>(viewContext, layoutResId, data, null, emptyView) {

        @SuppressLint("SetTextI18n")
        override fun bindItem(helper: CachedViewHolder, item: LiveDetailsBean) {
            // The row index comes from the item view's tag, which must hold an Int or the cast
            // throws.
            val position = helper.itemView.tag as Int
            val v = helper.findView(R.id.itemLayout)
            val params = v.layoutParams as LinearLayout.LayoutParams
            // With two columns of one span each, odd indices sit in the second column, so position
            // 3 gets 8dp at its start and 12dp at its end and position 2 the reverse, giving a
            // 16dp gap between cards and 12dp at the outer edges.
            if (position % 2 == 1) {
                params.marginStart = DisplayUtils.dpToPx(viewContext, 8F).toInt()
                params.marginEnd = DisplayUtils.dpToPx(viewContext, 12F).toInt()
            } else {
                params.marginEnd = DisplayUtils.dpToPx(viewContext, 8F).toInt()
                params.marginStart = DisplayUtils.dpToPx(viewContext, 12F).toInt()
            }
            // Visibility and margins are set on every bind because recycled views keep whatever
            // values an earlier item left on them.
            helper.findView(R.id.lineView).visibility = View.VISIBLE
            v.layoutParams = params
            Glide.with(viewContext).asBitmap().load(item.cover)
                .apply(RequestOptions().placeholder(R.drawable.ads_default))
                .into(helper.findImageView(R.id.imagePhoto))
            helper.findTextView(R.id.tvTitle).text = item.username
            helper.findTextView(R.id.tvWatch).text =
                DisplayUtils.formatCount(item.viewer)
            // Joins the league name and both team names with spaces, with VS between the teams.
            helper.findTextView(R.id.tvContent).text =
                "${item.league_name_zh} ${item.home_team_zh} VS ${item.away_team_zh}"
            helper.findTextView(R.id.tvWatch).visibility = View.VISIBLE
        }
    }
}
