/*
 * Lists the matches the user has reserved, grouped under date headers, and lets the user cancel a
 * reservation or open a live match. Both `items` and the decoration's header lookup read one
 * shared `items` list, and only `loadAppointments` and `cancelAppointment` change it.
 * `loadAppointments` fetches the list and flattens each day's matches into `items`, tagging each
 * match with its date. `cancelAppointment` posts a cancel request and, on code 200, removes the
 * match and its push tag. `initView` must run before `initData`, because `initData` uses the
 * lateinit adapter.
 */
package com.meltabex.station01.module.user

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.colorful.library.widget.TransLayout
import com.common.lib.utils.device.DeviceUtils
import com.mob.pushsdk.MobPush
import com.meltabex.station01.R
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import com.meltabex.station01.core.BaseAct
import app.widget.LetterDecoration
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.live.LiveListData
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import com.meltabex.station01.module.ballInfo.BallInfoActivity
import com.meltabex.station01.net.OkClientHelper
import app.util.TimeFormatter
import com.meltabex.station01.widget.LiveUserView
import okhttp3.FormBody
import org.jetbrains.anko.startActivity

class UserReserveActivity : BaseAct() {
    /**
     * Holds one flat list for all days; the RecyclerView adapter and `LetterDecoration` index into
     * it by the same position, so both must see the same contents.
     */
    private val items  : ArrayList<LiveListData.LiveBean> by lazy {
      ArrayList()
    }

    /**
     * Assigned only in `initView`. Touching it earlier, in `initData` or in a network callback,
     * throws `UninitializedPropertyAccessException`.
     */
    lateinit var adapter : DefaultRecyclerAdapter<LiveListData.LiveBean>

    override fun getLayoutResId() = R.layout.activity_user_reserve

    override fun initView() {
        // The adapter works directly on `items`, so each change to the list needs a
        // `notifyDataSetChanged` call. For example, a 1080px screen at density 3 gives (1080 - 60)
        // / 5.5 = 185.45, so each anchor view is 185px wide.
        adapter = object : DefaultRecyclerAdapter<LiveListData.LiveBean>(this, R.layout.item_user_reserve, items){
            // About 5.5 anchor views fit across the screen width minus 20dp
            private val itemWidth : Int =
                ((DeviceUtils.getScreenWidth(context) - DeviceUtils.dp2px(context, 20f)) / 5.5).toInt()

            // Views are recycled, so every field is set on each bind, including the hidden tag and
            // the anchor row. Otherwise values from an earlier match would show through.
            override fun bindItem(helper: CachedViewHolder, item: LiveListData.LiveBean) {
                helper.findView(R.id.tv_reserve)
                    .isSelected = item.is_reservation == 1

                // The reserve button appears only for matches in state 0. Live or finished matches
                // cannot be cancelled from this screen.
                helper.findView(R.id.tv_reserve)
                    .visibility = if(item.state == 0) View.VISIBLE else View.GONE

                helper.findView(R.id.view_tag).visibility = View.GONE
                helper.findTextView(R.id.tv_reserve)
                    .text = if(item.is_reservation == 1) "已约" else "预约"

                helper.findTextView(R.id.tv_home_team)
                    .text = item.home_team_zh

                helper.findTextView(R.id.tv_away_team)
                    .text = item.away_team_zh

                Glide.with(this@UserReserveActivity)
                    .load(item.home_logo)
                    .into(helper.findImageView(R.id.iv_home_logo))

                Glide.with(this@UserReserveActivity)
                    .load(item.away_logo)
                    .into(helper.findImageView(R.id.iv_away_logo))

                helper.findTextView(R.id.tv_league_name)
                    .text = item.league_name_zh

                // `Color.parseColor` throws on a null or malformed color string. Any such failure
                // falls back to the `league_default` resource color.
                try{
                    helper.findTextView(R.id.tv_league_name).setTextColor(
                        Color.parseColor(item.color))
                }catch (e: Exception){
                    helper.findTextView(R.id.tv_league_name).setTextColor(ContextCompat.getColor(this@UserReserveActivity, R.color.league_default))
                }

                // A positive state shows the score, for example "2-1". State 0 or a negative state
                // shows "VS".
                helper.findTextView(R.id.tv_score)
                    .text = if(item.state != 0 && item.state > 0) "${item.home_score}-${item.away_score}" else "VS"

                helper.findTextView(R.id.tv_match_time)
                    .text = TimeFormatter.formatTime(item.match_time_int)

                // State 0 maps to the not-started label, a positive state to the live label, and a
                // negative state to the finished label. The not-started label uses a resource
                // color and all other states use red.
                helper.findTextView(R.id.tv_state)
                    .text = if(item.state == 0) "未开始" else if(item.state > 0) "直播中" else "完赛"
                helper.findTextView(R.id.tv_state).setTextColor( if(item.state == 0) ContextCompat.getColor(this@UserReserveActivity, R.color.state_not_started) else Color.parseColor("#ff0000") )

                helper.findView(R.id.view_live)
                    .visibility = if(item.state != 0) View.VISIBLE else View.GONE

                // Anchor views are added dynamically, so the row is cleared first. Without this, a
                // recycled holder would collect anchors from every match it had shown.
                helper.findViewGroup(R.id.ll_anchors).removeAllViews()

                // With no anchors, one `LiveUserView` is added with a null user, which keeps the
                // row's layout. Otherwise one view is added for each anchor, each with the same
                // fixed width.
                if(item.anchor == null || item.anchor.isEmpty()){
                    val params = LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT)
                    val v = LiveUserView(context, null, item)
                    helper.findViewGroup(R.id.ll_anchors).addView(v, params)
                }else{
                    val params = LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT)
                    for(user in item.anchor){
                        val v = LiveUserView(context, user, item)
                        helper.findViewGroup(R.id.ll_anchors).addView(v, params)
                    }
                }
                // A tap always sends a cancel request, whatever the value of `is_reservation`.
                helper.findView(R.id.tv_reserve)
                    .setOnClickListener {
                        cancelAppointment(item)
                    }

            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = this@UserReserveActivity.adapter
            // The header text comes from `decorationTitle`, which `loadAppointments` sets to the
            // day's date. Adjacent matches from the same day share that value and so are grouped
            // together.
            val decoration = object : LetterDecoration(this@UserReserveActivity) {
                override fun getGroupName(position: Int): String {
                    return items[position].decorationTitle
                }

            }
            decoration.setBackgroundColor(ContextCompat.getColor(this@UserReserveActivity, R.color.decoration_background))
            decoration.setTextColor(ContextCompat.getColor(this@UserReserveActivity, R.color.decoration_text))
            addItemDecoration(decoration)
        }
        loadAppointments(0)
        findViewById<TransLayout>(R.id.transLayout)
            .setEmpty(R.drawable.ic_empty, "暂无预约")
    }

    override fun initData() {
        findViewById<RelativeLayout>(R.id.rl_back)
            .setOnClickListener {
                finish()
            }
        // With no anchor, the user sees a toast. Otherwise `BallInfoActivity` opens with the match
        // type, id and state, plus the first anchor's `member_id` and stream `url`.
        adapter.setOnItemClickListener { view, position ->
            if(items[position].anchor == null || items[position].anchor.isEmpty()){
                showToast("暂无直播")
            }else{
                startActivity<BallInfoActivity>(
                    "type" to items[position].tournament_type,
                    "id" to items[position].tournament_id,
                    "state" to items[position].state,
                    "memberId" to items[position].anchor[0].member_id,
                    "url" to items[position].anchor[0].url
                )
            }
        }
        // Pull-to-refresh and the retry button both reload the whole list from the start.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener {
                loadAppointments(0)
            }
        findViewById<TransLayout>(R.id.transLayout)
            .findViewById<View>(R.id.tv_retry)
            .setOnClickListener {
                loadAppointments(0)
            }
    }

    /**
     * Sets the layout manager that the RecyclerView needs to lay out rows.
     */
    override fun initParams() {
        findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(this@UserReserveActivity)
        }
    }


    /**
     * Sends a GET to `appointment/list` and parses the response as `LiveListData`. In `onSuccess`,
     * the code only stops the refresh spinner, and it shows the error state when no network is
     * available. In `onError`, the code casts the result to `LiveListData` and rebuilds `items`.
     */
    fun loadAppointments(page: Int) {
        OkClientHelper.get(this, "appointment/list", LiveListData::class.java, object :
            ResultCallback{
            override fun onSuccess(result: Any?) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                if(!DeviceUtils.isNetworkAvailable(this@UserReserveActivity)){
                    findViewById<TransLayout>(R.id.transLayout).showError()
                }
            }

            override fun onError(result: Any?) {
                val data = result as LiveListData
                // Clearing first makes each load replace the list rather than add to it.
                items.clear()

                // Example: day A with 2 matches and day B with an empty list give `items` of 2
                // matches, both titled A. Day B adds no entry and so no header.
                data.data?.match_list?.let {
                    for(d in it){
                        d.list?.let {
                            if(it.isNotEmpty()){
                                for(bean in it){
                                    bean.decorationTitle = d.date
                                    items.add(bean)
                                }
                            }
                        }
                    }
                }


                // The empty state, showing "no reservations" text, is shown only when no day has
                // any matches.
                if(items.isEmpty()){
                    findViewById<TransLayout>(R.id.transLayout).showEmpty()
                }else{
                    findViewById<TransLayout>(R.id.transLayout).showContent()
                }

                adapter.notifyDataSetChanged()
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            }

        })
    }






    /**
     * Shows the loading state, then posts to `appointment` with `opt_type` 0 and the match's
     * tournament id and type.
     */
    fun cancelAppointment(item: LiveListData.LiveBean) {
        findViewById<TransLayout>(R.id.transLayout).showLoading()
        OkClientHelper.post(this, "appointment",
            FormBody.Builder()
                .add("opt_type", "0")
                .add("tournament_id", item.tournament_id)
                .add("tournament_type", item.tournament_type)
                .build(), BaseResData::class.java,
            object : ResultCallback {
                // `onSuccess` only restores the content view and shows the server message as a
                // toast. It leaves `items` unchanged.
                override fun onSuccess(any: Any) {
                    findViewById<TransLayout>(R.id.transLayout).showContent()
                    showToast(ResponseMessageUtils.getMessage(any))
                }

                override fun onError(result: Any) {
                    findViewById<TransLayout>(R.id.transLayout).showContent()

                    // Code 200 removes this match from `items` and refreshes the list. If the list
                    // is now empty, the empty state appears, and the push tag
                    // `prod_m_<tournament_id>` is deleted. Any other code shows the server's `msg`
                    // as a toast.
                    val data = result as BaseResData
                    if(data.code == 200){
                        items.remove(item)
                        adapter.notifyDataSetChanged()
                        if(items.isEmpty()) findViewById<TransLayout>(R.id.transLayout).showEmpty()
                        MobPush.deleteTags(arrayOf("prod_m_${item.tournament_id}"))
                    }else{
                        showToast(data.msg)
                    }
                }

            })
    }


}
