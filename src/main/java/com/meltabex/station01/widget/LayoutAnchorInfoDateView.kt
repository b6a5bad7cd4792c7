/*
 * Shows an anchor's match schedule as a vertical list under a header view, and opens match details
 * or the live room on tap. setData refills the dataLazy list that DateAdapter binds from, and the
 * item click listener indexes that same list. Callers should set memberId before a tap, because
 * the item click forwards it rather than a value from the row. The go-to-live-room button removes
 * any floating video window, starts MainActivity with the "turnR" flag and finishes the host
 * activity.
 */
package com.meltabex.station01.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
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
import app.util.TimeFormatter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.yhao.floatwindow.FloatWindow
import org.jetbrains.anko.internals.AnkoInternals

class LayoutAnchorInfoDateView @JvmOverloads constructor(context: Context,
                                                         attrs: AttributeSet? = null,
                                                         defStyleAttr: Int = 0
) : BaseLayout(context, attrs, defStyleAttr) {

    /**
     * This list is handed to the adapter by reference and is never replaced, so clearing and
     * refilling it here is exactly what the adapter shows.
     */
    private val dataLazy by lazy { arrayListOf<LiveDetailsBean>() }
    private lateinit var headerView: View
    private lateinit var adapter: DateAdapter
    /**
     * Sent as the "memberId" extra on every item click; if it is still null when a row is tapped,
     * null is sent.
     */
    var memberId: String? = null

    /**
     * Views are looked up by id while the object is being built, so the recycler, the live-room
     * button and the loading frame must already exist in this view when init runs.
     */
    init {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)

        // Inflated against the recycler with attachToRoot false, so it gets the recycler's layout
        // params but is added to the list only by the adapter as its header.
        headerView = LayoutInflater.from(context)
            .inflate(
                R.layout.layout_anchor_info_header,
                findViewById<RecyclerView>(R.id.recyclerView),
                false
            )

        adapter = DateAdapter(
            context,
            R.layout.item_date,
            dataLazy,
            headerView
        )

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // The position is used directly as an index into dataLazy, and type, id, state and url all
        // come from the tapped row.
        adapter.setOnItemClickListener { view, position ->
            AnkoInternals.internalStartActivity(
                context,
                BallInfoActivity::class.java,
                arrayOf(
                    "type" to dataLazy[position].tournament_type,
                    "id" to dataLazy[position].tournament_id,
                    "state" to dataLazy[position].state,
                    "memberId" to memberId,
                    "url" to dataLazy[position].url
                )
            )
        }

        findViewById<View>(R.id.layoutGoToLiveRoom).setOnClickListener {
            // Runs only when a window under this tag exists, and releases the player before it
            // destroys the window that holds it.
            if (FloatWindow.get("float_window_video") != null) {
                releaseFloatPlayer()
                FloatWindow.destroy("float_window_video")
            }
            AnkoInternals.internalStartActivity(context, MainActivity::class.java, arrayOf("turnR" to true))
            (context as Activity).finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_anchor_info_date
    }


    fun setData(
        list: List<LiveDetailsBean>?
    ) {
        // Replaces rather than appends, so a null or empty list leaves dataLazy empty and triggers
        // the empty state below; this method only shows that state and never hides it.
        dataLazy.clear()
        list?.also {
            dataLazy.addAll(it)
        }
        adapter.notifyDataSetChanged()

        if (dataLazy.isEmpty()) {
            findViewById<TransLayout>(R.id.loadingFrame).showEmpty()
        }
    }

    class DateAdapter(
        private val context: Context,
        layoutId: Int,
        datas: ArrayList<LiveDetailsBean>,
        header: View
    ) : DefaultRecyclerAdapter<LiveDetailsBean>(
        context,
        layoutId,
        datas,
        header
    ) {

        /**
         * Each row shows a formatted start time, both teams' logos and names, and the league name.
         */
        override fun bindItem(helper: CachedViewHolder, item: LiveDetailsBean) {
            //时间
            helper.findTextView(R.id.tvTime).text = TimeFormatter.format(item.start_time_int)
            helper.findTextView(R.id.tvTime).setTextColor(Color.parseColor("#222222"))

            //主队信息
            Glide.with(context)
                .load(item.home_logo)
                .apply(RequestOptions()
                    .error(if (item.tournament_type == "1") R.mipmap.icon_stadium_ic_zq else R.mipmap.icon_stadium_ic_hq)
                    .placeholder(if (item.tournament_type == "1") R.mipmap.icon_stadium_ic_zq else R.mipmap.icon_stadium_ic_hq)
                )
                .into(helper.findImageView(R.id.img1))
            helper.findTextView(R.id.txt1).text = item.home_team_zh

            //客队信息
            Glide.with(context)
                .load(item.away_logo)
                .apply(RequestOptions().error(if (item.tournament_type == "1") R.mipmap.icon_stadium_ic_zq else R.mipmap.icon_stadium_ic_hq)
                    .placeholder(if (item.tournament_type == "1") R.mipmap.icon_stadium_ic_zq else R.mipmap.icon_stadium_ic_hq)
                )
                .into(helper.findImageView(R.id.img2))

            helper.findTextView(R.id.txt2).text = item.away_team_zh

            //联赛信息
            helper.findTextView(R.id.txt3).text = item.league_name_zh
        }
    }
}
