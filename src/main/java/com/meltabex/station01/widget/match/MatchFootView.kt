/*
 * Shows one day's football score list and keeps it current. Date tabs built from dateList choose
 * the day, fetchScores loads that day's matches into balls, and updateBallList filters them by
 * sortType and copies them, grouped by state, into _list, which BallAdapter renders. Live pushes
 * arrive through the MatchEventListener methods; they mutate the BallEntity objects in balls, the
 * same objects placed in _list, and refresh matching rows only while the list is not scrolling.
 * Follow toggles from the adapter are sent to the server, mirrored into push tags and broadcast on
 * EventBus.
 */
package com.meltabex.station01.widget.match

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.AppDrawables
import app.LayoutIds
import app.ViewIds
import app.event.FollowChangedEvent
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResultCallback
import app.ui.listener.MatchEventListener
import com.google.android.material.tabs.TabLayout
import com.mob.pushsdk.MobPush
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.score.BallEntity
import com.meltabex.station01.entity.score.BallScoreData
import com.meltabex.station01.module.match.FilterType
import com.meltabex.station01.module.match.MatchActivity
import com.meltabex.station01.module.match.dateList
import com.meltabex.station01.module.match.diyFootList
import com.meltabex.station01.module.match.showStar
import com.meltabex.station01.module.match.sortType
import com.meltabex.station01.module.match.keyword
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.MultipleLayout
import common.util.DisplayUtils
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.margin
import org.jetbrains.anko.internals.AnkoInternals
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MatchFootView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), MatchEventListener {
    /**
     * _list is the filtered, ordered list the adapter shows; it is cleared and refilled in place
     * rather than replaced.
     */
    private val _list: MutableList<BallEntity> by lazy { ArrayList<BallEntity>() }
    /**
     * balls holds the last unfiltered server result; filter changes and re-sorts are recomputed
     * from it, and live updates look matches up here, so matches hidden by the filter still
     * receive new values.
     */
    var balls: List<BallEntity>? = null //列表数据
    /**
     * day is sent as the day query of fetchScores; it is set from dateList when tabs are built or
     * selected.
     */
    var day = "" //日程
    var adapter: DefaultRecyclerAdapter<BallEntity>
    /**
     * 页面是否可见
     */
    private var pageVisible = true
    /**
     * 下拉刷新可用
     */
    private var refreshEnabled = true

    /**
     * The layout must be inflated before setupTabs or any findViewById call can find views, and
     * setupTabs sets day before the first fetchScores so the request asks for the default tab's
     * date. The tab listener is attached only after setupTabs, so selecting the default tab during
     * setup starts no second fetch.
     */
    init {
        LayoutInflater.from(context).inflate(LayoutIds.viewMatchFoot, this)
        setupTabs()
        adapter = BallAdapter(context, this, LayoutIds.itemMatchFoot, _list)
        findViewById<RecyclerView>(ViewIds.recyclerView)
            .adapter = adapter
        findViewById<View>(ViewIds.ivHotFilter)
            .setOnClickListener { view -> onHotFilterClick(view) }
        adapter.setOnItemClickListener { view, position ->
            onBallItemClick(
                context,
                view,
                position
            )
        }
        fetchScores()
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)
            .setOnRefreshListener { onSwipeRefresh() }
        findViewById<TabLayout>(ViewIds.tabDate)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Tab positions match dateList indices and a null tab falls back to index 3.
                    // An index dateList lacks is swallowed and leaves day unchanged, but the
                    // filter is still reset to Hot with the label "全部" and the list is refetched.
                    if (dateList.isNotEmpty()) {
                        try {
                            day =
                                dateList[tab?.position ?: 3].day
                            keyword = day
                        } catch (e: Exception) {
                        }
                        findViewById<View>(ViewIds.ivHotFilter).isSelected = false
                        findViewById<TextView>(ViewIds.tvFilter).text = "全部"
                        sortType = FilterType.Hot
                        fetchScores()
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }
            })
    }

    /**
     * 热门/全部筛选
     */
    private fun onHotFilterClick(view: View) {
        // The icon's selected state is flipped first and then decides the filter: unselected means
        // Hot, selected means All, and the label follows the same state. Re-filtering reuses balls
        // without a network call.
        findViewById<View>(ViewIds.ivHotFilter).isSelected = !view.isSelected
        sortType =
            if (!findViewById<View>(ViewIds.ivHotFilter).isSelected)
                FilterType.Hot
            else
                FilterType.All
        findViewById<TextView>(ViewIds.tvFilter).text =
            if (findViewById<View>(ViewIds.ivHotFilter).isSelected) "热门" else "全部"
        reapplyFilter()
    }

    /**
     * 比分列表 item 点击
     */
    private fun onBallItemClick(context: Context, view: View, position: Int) {
        // position indexes _list, the list the adapter shows, so the opened MatchActivity receives
        // the tournament_id of the tapped row.
        AnkoInternals.internalStartActivity(
            context, MatchActivity::class.java,
            arrayOf("type" to "1", "id" to _list[position].tournament_id.toString()))
    }

    private fun onSwipeRefresh() {
        fetchScores()
    }

    private fun scheduleBallRefresh(ball: BallEntity) {
        // The 10,000 ms delay matches the goal-highlight window in BallAdapter, so the rebind it
        // triggers clears the highlight on that row.
        postDelayed({ this@MatchFootView.notifyBallDelayed(ball) }, 10000L)
    }

    private fun setupTabs() {
        // Both are -1, which LinearLayout.LayoutParams reads as MATCH_PARENT for width and height.
        val warp: Int = -1
        val match: Int = -1
        findViewById<TabLayout>(ViewIds.tabDate).removeAllTabs()
        var it = 0
        while (it < dateList.size) {
            val layout = findViewById<TabLayout>(ViewIds.tabDate)
            val scoreDate = dateList[it]
            val newTab = findViewById<TabLayout>(ViewIds.tabDate).newTab().setText(scoreDate.date)
            val layoutParams = LinearLayout.LayoutParams(match, warp)
            val dpConverter: DisplayUtils.DpConverter = DisplayUtils
            val context = context
            layoutParams.margin = dpConverter.dp2px(context, 3.0f).toInt()
            // Child 1 of each tab view gets a 3 dp margin, 5 dp side padding and the date-tab
            // background.
            val layoutParams2 = newTab.view.getChildAt(1)
                .setLayoutParams(layoutParams)
            val childAt = newTab.view.getChildAt(1)
            val context2 = context
            val m = dpConverter.dp2px(context2, 5.0f).toInt()
            val context3 = context
            val paddingYs = childAt.setPadding(m, 0, dpConverter.dp2px(context3, 5.0f).toInt(), 0)
            newTab.view.getChildAt(1).setBackgroundResource(AppDrawables.bg_date_tab)
            // Only position 3 is added selected, so the fourth date is the default tab whenever
            // dateList has at least four entries.
            layout.addTab(newTab, it == 3)
            it++
        }
        //默认选中第 4 个日期
        if (dateList.isNotEmpty()) {
            // With fewer than four dates the index throws and is swallowed, leaving day and
            // keyword unchanged.
            try {
                day = dateList[3].day
                keyword = day
            } catch (e: Exception) {
            }
        }
    }


    /**
     * 更新数据适配器
     */
    @Synchronized
    @SuppressLint("NotifyDataSetChanged")
    fun updateBallList(balls: List<BallEntity>) {
        // Clearing and notifying before refilling makes the adapter drop the old rows first; balls
        // is stored so later filter changes and live updates work from this result.
        _list.clear()
        adapter.notifyDataSetChanged()
        this.balls = balls

        val sortList: MutableList<BallEntity> = mutableListOf()
        // Hot keeps level 1 only, Diy keeps leagues in diyFootList, and any other type keeps
        // everything.
        balls.forEach { ball: BallEntity ->
            if (when (sortType) {
                    FilterType.Hot -> ball.level == 1
                    FilterType.Diy -> diyFootList.contains(ball.league_id)
                    else -> true
                }
            ) sortList += ball
        }

        // Rows are placed in three groups, positive states, then state 0, then negative states,
        // each by ascending match_time_int. Example: (state 0, time 1000), (state 2, time 900),
        // (state -1, time 800) end up ordered 2, 0, -1.
        _list += sortList
            .filter { it.state > 0 }
            .sortedWith { bl, br -> bl.match_time_int - br.match_time_int }
        _list += sortList
            .filter { it.state == 0 }
            .sortedWith { bl, br -> bl.match_time_int - br.match_time_int }
        _list += sortList
            .filter { it.state < 0 }
            .sortedWith { bl, br -> bl.match_time_int - br.match_time_int }
        adapter.notifyDataSetChanged()
        // emptyView shows only when the filter leaves no rows.
        if (_list.isEmpty()) findViewById<View>(ViewIds.emptyView).visibility =
            View.VISIBLE else findViewById<View>(
            ViewIds.emptyView
        ).visibility =
            View.GONE
    }


    /**
     * 局部刷新
     */
    fun notifyItemChangedAt(index : Int) {
        // indexOf gives -1 when the ball is not in _list, for example when the current filter
        // hides it; such refreshes are ignored.
        if (index >= 0 && index < _list.size) {
            adapter.notifyItemChanged(index)
        }
    }

    /**
     * 获取比分列表
     */
    fun fetchScores() {
        // The request uses the current day, so callers set day first. In this callback onSuccess
        // only stops the refresh spinner and shows content, while onError casts the result to
        // BallScoreData and, when data is present, clears balls and rebuilds the list from it.
        findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showProgress()
        OkClientHelper
            .get(context as Activity,
                "football_score_list?day=$day",
                BallScoreData::class.java,
                object : ResultCallback{
                    override fun onSuccess(result: Any?) {
                        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).isRefreshing = false
                        findViewById<MultipleLayout>(
                            ViewIds.multipleLayout).showContent()
                    }

                    override fun onError(result: Any?) {
                        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).isRefreshing = false
                        (result as BallScoreData).data?.let {
                            balls = null
                            updateBallList(it)
                        }
                        findViewById<MultipleLayout>(
                            ViewIds.multipleLayout).showContent()
                    }
                })
    }

    private fun onBallScoreChanged(which: Int, ball: BallEntity) {
        // Only which == 0 schedules the delayed rebind, and live score updates always pass 0.
        if (which == 0) {
            scheduleBallRefresh(ball)
        }
    }

    private fun notifyBallDelayed(ball: BallEntity) {
        val index: Int = _list.indexOf(ball)
        notifyItemChangedAt(index)
    }

    private fun reloadBallsStatic() {
        balls?.let { updateBallList(it) }
    }

    override fun onLiveUpdate(data: JSONArray) {
        try {
            // Live data is applied only while tab 3, the default date, is selected; entries whose
            // id is not in balls are skipped, and any JSON error ends the rest of the batch
            // silently.
            if (findViewById<TabLayout>(ViewIds.tabDate).selectedTabPosition == 3) {
                var obj: JSONObject
                for (i in 0 until data.length()) {
                    obj = data.getJSONObject(i)
                    val id = obj.getLong("tournament_id")
                    balls?.let { balls ->
                        val ball = balls.firstOrNull { it.tournament_id == id }
                        if (ball == null) return@let
                        var update = false
                        //红黄牌/角球/半场比分
                        if (obj.has("home_red")) {
                            ball.home_red = obj.getInt("home_red")
                            // ballInTeam is set to 0 for home-side events and to 1 for away-side
                            // ones.
                            ball.ballInTeam = 0
                            update = true
                        }
                        if (obj.has("home_yellow")) {
                            ball.home_yellow = obj.getInt("home_yellow")
                            update = true
                        }
                        if (obj.has("away_yellow")) {
                            ball.away_yellow = obj.getInt("away_yellow")
                            update = true
                        }
                        if (obj.has("away_red")) {
                            ball.away_red = obj.getInt("away_red")
                            ball.ballInTeam = 1
                            update = true
                        }
                        if (obj.has("home_corner")) {
                            ball.home_corner = obj.getInt("home_corner")
                            update = true
                        }
                        if (obj.has("away_corner")) {
                            ball.away_corner = obj.getInt("away_corner")
                            update = true
                        }
                        if (obj.has("home_score_up")) {
                            ball.home_score_up = obj.getInt("home_score_up")
                            update = true
                        }
                        if (obj.has("away_score_up")) {
                            ball.away_score_up = obj.getInt("away_score_up")
                            update = true
                        }
                        if (obj.has("home_score")) {
                            ball.home_score = obj.getInt("home_score")
                            // A score change stamps ballEnterTime, which starts the adapter's 10 s
                            // goal highlight, and schedules the rebind that ends it.
                            ball.ballEnterTime = System.currentTimeMillis()
                            ball.ballInTeam = 0
                            onBallScoreChanged(0, ball)
                            update = true
                        }
                        if (obj.has("away_score")) {
                            ball.ballEnterTime = System.currentTimeMillis()
                            ball.away_score = obj.getInt("away_score")
                            ball.ballInTeam = 1
                            onBallScoreChanged(0, ball)
                            update = true
                        }

                        if (obj.has("explain")) {
                            val explain = obj.getString("explain")
                            // An empty explain string leaves the previous text in place.
                            if (!explain.isEmpty()) {
                                ball.explain = explain
                                update = true
                            }
                        }
                        //比赛状态改变
                        if (obj.has("state")) {
                            //状态转为负值时重新排序列表
                            if (ball.state >= 0 && obj.getInt("state") < 0) {
                                // A move from a non-negative to a negative state posts a full
                                // rebuild so the match moves into the last group, and update is
                                // cleared because that rebuild redraws every row. Example: state 2
                                // to -1 moves the row from the first group to the end.
                                ball.state = obj.getInt("state")
                                post { reloadBallsStatic() }
                                update = false
                            }
                            // Packets carrying state refresh the row only if another field set
                            // update; packets without state always mark it for refresh.
                            ball.state = obj.getInt("state")
                        } else {
                            update = true
                        }
                        // Rows refresh only while the list is idle, through post so the adapter is
                        // not touched inside the loop; changes received during a scroll stay in
                        // the entity until the next rebind.
                        if (update && findViewById<RecyclerView>(ViewIds.recyclerView).scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                            post { this.notifyBallChanged(ball) }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onRefreshEnableChanged(enabled: Boolean) {
        refreshEnabled = enabled
    }

    /**
     * 关注足球
     */
    override fun onActiveChanged(reload: Boolean) {
        // reload refetches the day; otherwise every match in balls is marked unfollowed and the
        // visible rows are redrawn.
        if (reload) {
            fetchScores()
        }
        else {
            balls?.forEach {
                it.is_follow = 0
                adapter.notifyItemRangeChanged(0, _list.size)
            }
        }
    }

    /**
     * 关注赛事
     */
    override fun onFollowChanged(id: Long, genre: Int, isFollow: Int) {
        // Only genre 1 events touch this list; toggleFollow broadcasts its own changes with genre
        // 1.
        if (genre == 1) updateFollowFlag(id, isFollow)
    }

    /**
     * 当前页面的可见性
     */
    override fun onVisibleChanged(visible: Boolean) {
        pageVisible = visible
    }

    private fun updateFollowFlag(id: Long, flag: Int) {
        try {
            // The lookup is in _list, so a match hidden by the current filter keeps its old flag
            // until the day is refetched.
            val ball: BallEntity? = _list.firstOrNull { it.tournament_id == id }
            if (ball == null) return
            ball.is_follow = flag
            val index: Int = _list.indexOf(ball)
            notifyItemChangedAt(index)
        } catch (e: Exception) {
        }
    }

    private fun notifyBallChanged(ball: BallEntity) {
        val index: Int = _list.indexOf(ball)
        notifyItemChangedAt(index)
    }

    private fun notifyBallUpdated(ball: BallEntity?) {
        val index: Int = _list.indexOf(ball)
        notifyItemChangedAt(index)
    }

    /**
     * 比赛进行时间
     */
    @Throws(JSONException::class)
    override fun onTimeUpdate(data: JSONArray) {
        for (i in 0 until data.length()) {
            val obj = data.getJSONObject(i)
            val id = obj.getLong("tournament_id")
            // Only on_time changes; a missing on_time or an unknown id skips the entry, and a
            // malformed entry throws to the caller as declared.
            if (!obj.has("on_time") || balls == null) continue
            val ball = balls?.firstOrNull{ it.tournament_id == id }
            if (ball == null) continue
            ball.on_time = obj.getString("on_time")
            if (findViewById<RecyclerView>(ViewIds.recyclerView).scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                post { this.notifyBallUpdated(ball) }
            }
        }
    }

    /**
     * 重建日期标签并刷新
     */
    override fun reload() {
        setupTabs()
        fetchScores()
    }

    /**
     * 切换关注
     */
    fun toggleFollow(id: Long, isFollow: Int, state: Int) {
        // While showStar is true the toggle is refused with a toast and no request is sent.
        if (showStar){
            Toast.makeText(context, "无效操作",
                Toast.LENGTH_SHORT).show()
        }
        else {
            findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showProgress()
            // The is_follow sent is the opposite of the current flag: 1 sends "0" to unfollow, 0
            // sends "1" to follow.
            OkClientHelper
                .post(context as Activity,
                    "set_match_follow",
                    FormBody.Builder()
                        .add("tournament_id", id.toString())
                        .add("genre", "1")
                        .add("is_follow", if (isFollow == 1) "0" else "1")
                        .build(),
                    BaseResData::class.java,
                    object : ResultCallback{
                        override fun onSuccess(result: Any?) {
                            findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showContent()
                        }

                        override fun onError(result: Any?) {
                            // In this callback the result is cast to BaseResData and code 200
                            // counts as success; any other code shows msg as a toast and leaves
                            // the flag unchanged.
                            val data = result as BaseResData
                            findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showContent()
                            if (data.code == 200) {
                                if (isFollow == 0) {
                                    //订阅
                                    if (state >= 0) {
                                        // The push tag p_1_<id> is added only for matches whose
                                        // state is 0 or higher, while unfollowing always removes
                                        // it.
                                        MobPush.addTags(
                                            arrayOf("p_1_$id")
                                        )
                                    }
                                } else {
                                    //取消订阅
                                    MobPush.deleteTags(
                                        arrayOf("p_1_$id")
                                    )
                                }
                                // The new flag is applied to this list and broadcast as a
                                // FollowChangedEvent with genre 1 and the tag "foot".
                                updateFollowFlag(id, if (isFollow == 0) 1 else 0)
                                EventBus.getDefault().post(
                                    FollowChangedEvent(
                                        id,
                                        1,
                                        if (isFollow == 0) 1 else 0,
                                        "foot"
                                    )
                                )
                            }
                            else Toast.makeText(
                                context, data.msg,
                                Toast.LENGTH_SHORT).show()
                        }
                    })
        }
    }

    /**
     * 内部刷新
     */
    override fun onRangeChanged() {
        try {
            // Rebinding every row makes BallAdapter reread module-level values such as showOdds
            // and showLive; an empty list skips the notify.
            if (_list.isNotEmpty())
                adapter.notifyItemRangeChanged(0, _list.size)
        } catch (e: Exception) { }
    }

    /**
     * 刷新当前列表
     */
    override fun reapplyFilter() {
        // Nothing changes until balls has been loaded once.
        balls?.let { updateBallList(it) }
    }

    override fun onTvUpdate(data: JSONObject, type : String) {
        try {
            // The return inside let ends the whole method when the match is unknown or already has
            // is_zb 1, so this path only changes matches not yet marked live.
            if (findViewById<TabLayout>(ViewIds.tabDate).selectedTabPosition == 3) {
                val id = data.getLong("id")
                balls?.let { balls ->
                    val ball = balls.firstOrNull { it.tournament_id == id }
                    if (ball == null || ball.is_zb == 1) return
                    if (data.has("is_zb")) {
                        ball.is_zb = data.getInt("is_zb")
                        notifyItemChangedAt(_list.indexOf(ball))
                    }
                }
            }
        }
        catch(e : Exception) { }
    }
}
