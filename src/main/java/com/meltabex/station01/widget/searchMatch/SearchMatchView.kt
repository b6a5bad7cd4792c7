/*
 * Shows search results as a vertical list of match rows, or an empty state when there are none.
 * setData refills the backing list, asks the adapter to redraw and switches transLayout between
 * content and empty. MatchAdapter renders each row with either a live badge or a date and start
 * time, plus team logos whose placeholder depends on the tournament type. A tap opens
 * BallInfoActivity only for matches that have at least one anchor, using the first anchor's member
 * id.
 */
package com.meltabex.station01.widget.searchMatch

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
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

class SearchMatchView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : BaseLayout(context, attrs, defStyle) {

    override fun getLayoutId() = R.layout.s_g_main_living


    private val dataLazy: ArrayList<LiveDetailsBean> by lazy {
        ArrayList<LiveDetailsBean>()
    }

    private var adapter: DefaultRecyclerAdapter<LiveDetailsBean>

    init {
        transLayout.findViewById<ImageView>(R.id.ivEmpty).setImageResource(R.mipmap.ic_default)
        transLayout.findViewById<TextView>(R.id.tvEmpty).text = "暂无数据"
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Inflated against recyclerView without being attached, then passed to MatchAdapter as
        // topView, which forwards it in the same constructor slot that SearchLivingView fills with
        // its empty view.
        val layout = LayoutInflater.from(context).inflate(
                R.layout.common_empty_layout2,
                recyclerView, false
        )
        adapter = MatchAdapter(context, layout, R.layout.s_g_match_item, dataLazy)
        recyclerView.adapter = adapter

        // Rows whose anchor list is null or empty do nothing on tap; otherwise memberId comes from
        // anchor[0], and type is taken from tournament_type rather than from type as in the live
        // grid.
        adapter.setOnItemClickListener { view, position ->
            if (!dataLazy[position].anchor.isNullOrEmpty()) {
                AnkoInternals.internalStartActivity(
                        context,
                        BallInfoActivity::class.java,
                        arrayOf(
                                "id" to dataLazy[position].tournament_id,
                                "memberId" to dataLazy[position].anchor[0].member_id,
                                "state" to dataLazy[position].state,
                                "type" to dataLazy[position].tournament_type,
                                "url" to dataLazy[position].url
                        )
                )
            }
        }
    }

    /**
     * This follows the same refill cycle as the live grid: null counts as empty, and the empty
     * state shows whenever no rows remain.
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

    private class MatchAdapter(
        private val viewContext: Context, private val topView: View?, layoutResId: Int,
        data: ArrayList<LiveDetailsBean>
    ) : DefaultRecyclerAdapter<LiveDetailsBean>(viewContext, layoutResId, data, null, topView) {

        override fun bindItem(helper: CachedViewHolder, item: LiveDetailsBean) {
            // A positive state marks a live match; zero or below shows the date instead, so a day
            // of "3月15日" with a start_time of "20:00" becomes "3-15" on one line and "20:00" below
            // it.
            helper.findTextView(R.id.tvState).text = if (item.state > 0) {
                "直播中"
            } else {
                item.day.replace("月", "-").replace("日", "") + "\n" + item.start_time
            }
            helper.findTextView(R.id.tvState).setTextColor(if (item.state > 0) {
                ContextCompat.getColor(viewContext, R.color.C_FE5D39)
            } else {
                Color.parseColor("#222222")
            })
            // The start drawable is cleared in the non-live branch because a recycled row would
            // otherwise keep the live icon from an earlier binding.
            if (item.state > 0) {
                helper.findTextView(R.id.tvState).setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(viewContext, R.drawable.icon_ball_info_state),
                        null,
                        null,
                        null
                )
            } else {
                helper.findTextView(R.id.tvState).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
            // The placeholder depends on tournament_type: "1" gives the basketball logo, "2" the
            // tennis logo, and any other value, including null, the default image. The away logo
            // uses the same choice.
            Glide.with(viewContext).load(item.home_logo)
                    .apply(RequestOptions().placeholder(if (item.tournament_type == "1") {
                        R.mipmap.match_basketball_logo
                    } else if (item.tournament_type == "2") {
                        R.mipmap.match_tennis_logo
                    } else {
                        R.mipmap.ads_default
                    }))
                    .into(helper.findImageView(R.id.homeLogo))
            // Falls back to home_name_zh when home_team_zh is null; the away name has no such
            // fallback.
            helper.findTextView(R.id.homeName).text = item.home_team_zh ?: item.home_name_zh
            Glide.with(viewContext).load(item.away_logo)
                    .apply(RequestOptions().placeholder(if (item.tournament_type == "1") {
                        R.mipmap.match_basketball_logo
                    } else if (item.tournament_type == "2") {
                        R.mipmap.match_tennis_logo
                    } else {
                        R.mipmap.ads_default
                    }))
                    .into(helper.findImageView(R.id.awayLogo))
            helper.findTextView(R.id.awayName).text = item.away_team_zh
            helper.findTextView(R.id.tvLeagueName).text = item.league_name_zh
        }
    }
}
