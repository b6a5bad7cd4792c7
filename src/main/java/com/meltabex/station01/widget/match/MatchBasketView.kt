/*
 * Shows one day's basketball match list as a custom ConstraintLayout. Date tabs choose a day,
 * loadScores fetches that day's matches, and filterAndSortBalls filters and orders them into
 * listLazy, which BallAdapter binds row by row. The unfiltered response is kept in balls, so
 * reapplyFilter and the live score, odds and TV pushes received through MatchEventListener can
 * rebuild or patch rows without a new request; the pushes apply only while the tab at position 3
 * is selected. Module-level values such as dateList, leagueType, searchText, selectedIndex,
 * showAll, showOdds and showStar are shared state that this view reads, and it also writes
 * leagueType and searchText.
 */
package com.meltabex.station01.widget.match

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.score.BallEntity
import com.meltabex.station01.entity.score.BallScoreData
import com.meltabex.station01.module.match.FilterType
import com.meltabex.station01.module.match.MatchActivity
import com.meltabex.station01.module.match.dateList
import com.meltabex.station01.module.match.diyBasketList
import com.meltabex.station01.module.match.leagueType
import com.meltabex.station01.module.match.searchText
import com.meltabex.station01.module.match.selectedIndex
import com.meltabex.station01.module.match.showAll
import com.meltabex.station01.module.match.showOdds
import com.meltabex.station01.module.match.showStar
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.ExpendTextView
import com.meltabex.station01.widget.MultipleLayout
import app.AppDrawables
import app.ColorIds
import app.LayoutIds
import app.ViewIds
import app.event.FollowChangedEvent
import app.ui.listener.MatchEventListener
import app.login.LoginUtils
import common.util.DisplayUtils
import org.jetbrains.anko.margin
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResultCallback
import app.util.MatchStatusText
import app.util.TimeFormatter
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONArray
import org.json.JSONObject
import okhttp3.FormBody

/**
 * init must run setupTabs before loadScores, because setupTabs sets day, which becomes the query
 * of the first request.
 */
class MatchBasketView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs), MatchEventListener {

    /**
     * Rows currently displayed. This same list object is handed to BallAdapter, so it is cleared
     * and refilled in place and then notified rather than replaced.
     */
    private val listLazy by lazy { mutableListOf<BallEntity>() }
    private val ctx: Context = context
    /**
     * Last unfiltered list from the server, or null before the first load. Its entities are the
     * same objects added to listLazy, so mutating one here lets listLazy.indexOf find the row to
     * refresh.
     */
    private var balls: List<BallEntity>? = null
    /**
     * Day parameter for the score request; empty until setupTabs reads an entry of dateList.
     */
    private var day = ""
    /**
     * Filled by findCachedViewById; entries are never removed.
     */
    private var viewCache = mutableMapOf<Int, View>()
    /**
     * Assigned in init before loadScores can reach filterAndSortBalls, which notifies it.
     */
    private lateinit var adapter: DefaultRecyclerAdapter<BallEntity>

    /**
     * Every bound field is set on each bind, including "" text or GONE visibility, so a recycled
     * holder never keeps the previous match's values.
     */
    private inner class BallAdapter(context: Context, layoutId: Int, list: List<BallEntity>) : DefaultRecyclerAdapter<BallEntity>(context, layoutId, list) {
        @SuppressLint("SetTextI18n")
        override fun bindItem(holder: app.match.adapter.CachedViewHolder?, entity: BallEntity?) {
            // League, home and away names all depend on the shared selectedIndex.
            holder?.findTextView(ViewIds.Sc)?.text = entity?.getLeagueName(selectedIndex)
            holder?.findTextView(ViewIds.Sc)?.let {
                // A null or malformed color string makes Color.parseColor throw, and the row falls
                // back to ColorIds.l.
                val color = try {
                    Color.parseColor(entity?.color)
                } catch (e: Exception) {
                    ContextCompat.getColor(ctx, ColorIds.l)
                }
                it.setTextColor(color)
            }
            holder?.findTextView(ViewIds.Mc)?.text =
                TimeFormatter.formatTime(entity?.match_time_int ?: 0)
            // The label starts from quarterLabel(state), with a null state treated as 0.
            var stateText = MatchStatusText.quarterLabel(entity?.state ?: 0)
            if (entity?.state ?: 0 > 0 && entity?.state ?: 0 < 50) {
                stateText += "${entity?.surplus_time}'"
            }
            holder?.findTextView(ViewIds.Cc)?.text = stateText
            holder?.findTextView(ViewIds.Cc)?.let {
                // State 50 gets #4A87CA, 0 and -1 get #B5B5B5, and any other value, including
                // null, gets ColorIds.F.
                it.setTextColor(
                    if (entity?.state == 50) Color.parseColor("#4A87CA") else if (entity?.state != 0 && entity?.state != -1) ContextCompat.getColor(ctx, ColorIds.F) else Color.parseColor(
                        "#B5B5B5"
                    )
                )
            }
            // Both views follow the shared showAll flag.
            holder?.findView(ViewIds.ra)?.visibility = if (showAll) View.VISIBLE else View.GONE
            holder?.findView(ViewIds.qa)?.visibility = if (showAll) View.VISIBLE else View.GONE
            holder?.findTextView(ViewIds.L9)?.text = entity?.getBasketHomeName(
                selectedIndex
            )
            holder?.findTextView(ViewIds.L7)?.text = entity?.getBasketAwayName(
                selectedIndex
            )
            // Rank badges appear only when showOdds is on and the rank is non-empty; the "[rank]"
            // text is set either way.
            holder?.findTextView(ViewIds.Rb)?.visibility = if (showOdds && !entity?.home_rank.isNullOrEmpty()) View.VISIBLE else View.GONE
            holder?.findTextView(ViewIds.Rb)?.text = "[${entity?.home_rank}]"
            holder?.findTextView(ViewIds.Qb)?.visibility = if (showOdds && !entity?.away_rank.isNullOrEmpty()) View.VISIBLE else View.GONE
            holder?.findTextView(ViewIds.Qb)?.text = "[${entity?.away_rank}]"
            // The TV marker is hidden only when is_tv is 1 and is visible for every other value,
            // including null.
            holder?.findView(ViewIds.Z2)?.visibility = if (entity?.is_tv == 1) View.GONE else View.VISIBLE
            // odds is a string compared to "0" as text: "3.5" sorts after "0" and goes to M9,
            // while "-3.5" sorts before it because '-' precedes '0', so it goes to M7 as "3.5".
            // Null odds become "0" and show in neither view.
            holder?.findTextView(ViewIds.M9)?.text=if(entity?.odds?:"0">"0")entity?.odds else ""
            holder?.findTextView(ViewIds.M7)?.text=if(entity?.odds?:"0"<"0")entity?.odds?.replace("-","") else ""
            // For any state other than 0, this shows home minus away and home plus away; scores of
            // 98 and 91 give 7 and 189, and null scores count as 0.
            holder?.findTextView(ViewIds.o7)?.text =
                if (entity?.state != 0) "分差:${(entity?.home_score ?: 0) - (entity?.away_score ?: 0)}  总分:${(entity?.home_score ?: 0) + (entity?.away_score ?: 0)}" else ""
            // toString on a null score yields the text "null".
            holder?.findTextView(ViewIds.Y9)?.text = entity?.home_score.toString()
            holder?.findTextView(ViewIds.Y7)?.text = entity?.away_score.toString()
            holder?.findTextView(ViewIds.T9)?.text = entity?.home_one_score.toString()
            holder?.findTextView(ViewIds.U9)?.text = entity?.home_two_score.toString()
            holder?.findTextView(ViewIds.V9)?.text = entity?.home_three_score.toString()
            holder?.findTextView(ViewIds.W9)?.text = entity?.home_four_score.toString()
            // The overtime column sums three overtime periods with nulls as 0, so 5, 3 and null
            // show "8".
            holder?.findTextView(ViewIds.X9)?.text =
                ((entity?.home_overtime_one_score ?: 0) + (entity?.home_overtime_two_score ?: 0) + (entity?.home_overtime_three_score ?: 0)).toString()
            holder?.findTextView(ViewIds.T7)?.text = entity?.away_one_score.toString()
            holder?.findTextView(ViewIds.U7)?.text = entity?.away_two_score.toString()
            holder?.findTextView(ViewIds.V7)?.text = entity?.away_three_score.toString()
            holder?.findTextView(ViewIds.W7)?.text = entity?.away_four_score.toString()
            holder?.findTextView(ViewIds.X7)?.text =
                ((entity?.away_overtime_one_score ?: 0) + (entity?.away_overtime_two_score ?: 0) + (entity?.away_overtime_three_score ?: 0)).toString()
            // The remark row is visible only when the remark is non-empty; ExpendTextView receives
            // the text either way.
            holder?.findView(ViewIds.Zb)?.visibility =
                if (!entity?.remark.isNullOrEmpty()) View.VISIBLE else View.GONE
            ((holder?.findView(ViewIds.Zb) as? ExpendTextView)?.setTvShowText(entity?.remark))
            // The follow icon reflects is_follow == 1. A click passes the current flag to
            // toggleFollow, which inverts it, and only does so when LoginUtils.isLoggedIn(ctx,
            // true) returns true.
            holder?.findView(ViewIds.d1)?.isSelected = entity?.is_follow == 1
            holder?.findView(ViewIds.d1)?.setOnClickListener {
                if (LoginUtils.isLoggedIn(ctx, true)) {
                    entity?.let { it1 -> toggleFollow(it1.tournament_id, it1.is_follow) }
                }
            }
        }
    }

    /**
     * Steps run in order: inflate the layout, build the tabs and day, then create the adapter
     * before the first loadScores.
     */
    init {
        LayoutInflater.from(context).inflate(LayoutIds.N3, this)
        setupTabs()
        (findCachedViewById(ViewIds.l2) as ImageView).setImageResource(AppDrawables.h)
        // The adapter wraps listLazy itself, not a copy.
        adapter = BallAdapter(context, LayoutIds.z2, listLazy)
        (findCachedViewById(ViewIds.p5) as RecyclerView).adapter = adapter
        (findCachedViewById(ViewIds.l2) as ImageView).isSelected = false
        // Opens MatchActivity with type "2" and the tapped row's tournament_id, indexing listLazy
        // by adapter position.
        adapter.setOnItemClickListener { view, position ->
            AnkoInternals.internalStartActivity(
                context, MatchActivity::class.java,
                arrayOf(
                    "type" to "2", "id" to listLazy[position].tournament_id.toString()
                )
            )
        }
        // The first load uses the day chosen by setupTabs.
        loadScores()

        (findCachedViewById(ViewIds.q6) as SwipeRefreshLayout).setOnRefreshListener {
            // Pull-to-refresh reloads the same day; both callbacks of loadScores stop the spinner.
            loadScores()
        }

        (findCachedViewById(ViewIds.l2) as ImageView).setOnClickListener {
            (findCachedViewById(ViewIds.l2) as ImageView).isSelected =
                !it.isSelected
            // Flips leagueType between FilterType.All and the league_id 1 filter, then rebuilds
            // the rows from balls without a new request.
            leagueType = if (!(findCachedViewById(ViewIds.l2) as ImageView).isSelected) FilterType.NBA else FilterType.All
            (findCachedViewById(ViewIds.g9) as TextView).text = if ((findCachedViewById(ViewIds.l2) as ImageView).isSelected) "NBA" else "全部"
            reapplyFilter()
        }

        (findCachedViewById(ViewIds.s6) as TabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Nothing happens while dateList is empty. Otherwise the filter and label are reset
            // and the newly chosen day is loaded.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (dateList.isNotEmpty()) {
                    try {
                        // A null tab falls back to position 3. An out-of-range index is swallowed,
                        // so day keeps its previous value.
                        day = dateList[tab?.position ?: 3].day
                        searchText = day
                    } catch (e: Exception) {
                    }
                    (findCachedViewById(ViewIds.l2) as ImageView).isSelected = false
                    (findCachedViewById(ViewIds.g9) as TextView).text = "全部"
                    // Each day switch resets the filter to league_id 1 before loading.
                    leagueType = FilterType.NBA
                    loadScores()
                }
            }

            // Unselecting a tab needs no action.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Reselecting the current tab does not reload.
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
    }

    /**
     * Repeated lookups are served from viewCache. A null result is not cached, so a missing id is
     * searched again on every call.
     */
    fun findCachedViewById(id: Int): View? {
        // 1. 先查缓存
        viewCache[id]?.let { return it }

        // 2. 缓存没有，再查找（仍然是一次遍历，但有了缓存机制）
        val view = super.findViewById<View>(id)
        if (view != null) {
            viewCache[id] = view
        }
        return view
    }

    /**
     * Only the first row in listLazy with this tournament_id is updated. Ids that are filtered
     * out, or not loaded, are ignored, and exceptions are swallowed.
     */
    private fun updateFollowStateByTournament(tournamentId: Long, newFollow: Int) {
        try {
            val f = listLazy.firstOrNull { it.tournament_id == tournamentId }
            if (null == f) return
            f.is_follow = newFollow
            val index = listLazy.indexOf(f)
            // indexOf cannot return -1 here, and notifyItemChanged also bounds-checks the index.
            notifyItemChanged(index)
        } catch (e: Exception) {
        }
    }

    /**
     * Rebuilds the tabs from dateList and selects the one at index 3 as it is added.
     */
    private fun setupTabs() {
        (findCachedViewById(ViewIds.s6) as TabLayout).removeAllTabs()
        for (i in dateList.indices) {
            val tab = (findCachedViewById(ViewIds.s6) as TabLayout).newTab().setText(
                dateList[i].date
            )
            val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Adds a 3 dp margin, 5 dp horizontal padding and background m to the tab view's child
            // at index 1.
            lp.margin = DisplayUtils.dp2px(context, 3f)
                    .toInt()
            tab.view.getChildAt(1).layoutParams = lp
            tab.view.getChildAt(1).setPadding(
                DisplayUtils.dp2px(context, 5f).toInt(),
                0,
                DisplayUtils.dp2px(context, 5f).toInt(),
                0
            )
            tab.view.getChildAt(1).setBackgroundResource(AppDrawables.m)
            (findCachedViewById(ViewIds.s6) as TabLayout).addTab(tab, i == 3)
        }
        // day defaults to dateList[3]. With fewer than four dates the exception is swallowed and
        // day keeps its old value.
        if (dateList.isNotEmpty()) {
            try {
                day = dateList[3].day
                searchText = day
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Groups the filtered matches by state and sorts each group by start_time_int ascending,
     * placing state > 0 first, then 0, then < 0. For example, A(state 2, t 200), B(0, 100), C(1,
     * 150) and D(-1, 50) are ordered C, A, B, D.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun filterAndSortBalls(ballEntities: List<BallEntity>) {
        listLazy.clear()
        adapter.notifyDataSetChanged()
        // The full list is kept so that reapplyFilter and live updates can work without
        // refetching.
        balls = ballEntities
        // Hot keeps level 1, NBA keeps league_id 1, Diy keeps leagues listed in diyBasketList, and
        // any other type keeps everything.
        val filteredFootballs = ballEntities.filter { ball ->
            when (leagueType) {
                FilterType.Hot -> ball.level == 1
                FilterType.NBA -> ball.league_id == 1L
                FilterType.Diy -> diyBasketList.contains(ball.league_id)
                else -> true
            }
        }
        listLazy.addAll(filteredFootballs.filter { ball -> ball.state > 0 }
            .sortedWith(Comparator { o1: BallEntity, o2: BallEntity -> o1.start_time_int - o2.start_time_int }
            ))
        listLazy.addAll(filteredFootballs.filter { ball -> ball.state == 0 }
            .sortedWith(Comparator { o1: BallEntity, o2: BallEntity -> o1.start_time_int - o2.start_time_int }
            ))
        listLazy.addAll(filteredFootballs.filter { ball -> ball.state < 0 }
            .sortedWith(Comparator { o1: BallEntity, o2: BallEntity -> o1.start_time_int - o2.start_time_int }
            ))
        adapter.notifyDataSetChanged()
        // The empty-state view Zd appears whenever filtering leaves no rows.
        if (listLazy.isEmpty()) findCachedViewById(ViewIds.Zd)!!.visibility = View.VISIBLE else findCachedViewById(ViewIds.Zd)!!.visibility = View.GONE
    }

    /**
     * Sends genre "2" and the inverted flag: is_follow 1 sends "0", and any other value sends "1".
     */
    fun toggleFollow(tournamentId: Long, isFollow: Int) {
        // When showStar is true, the follow toggle is refused and no request is sent.
        if (showStar) {
            Toast.makeText(context, "无效操作", Toast.LENGTH_SHORT).show()
            return
        }
        (findCachedViewById(ViewIds.D4) as MultipleLayout?)?.showProgress()
        // The view's context must be an Activity, or this cast throws.
        OkClientHelper.postForm(context as Activity, "set_match_follow", FormBody.Builder()
            .add("tournament_id", "$tournamentId")
            .add("genre", "2")
            .add("is_follow", if (isFollow == 1) "0" else "1").build(),
            BaseResData::class.java, object : ResultCallback {
                override fun onSuccess(data: Any?) {
                    (findCachedViewById(ViewIds.D4) as MultipleLayout?)?.showContent()
                }

                // The response is read here. Code 200 applies the inverted flag locally and posts
                // a FollowChangedEvent with type 2 and the tag "basket"; any other code shows the
                // server's msg.
                override fun onError(data: Any?) {
                    val err = data as BaseResData
                    (findCachedViewById(ViewIds.D4) as MultipleLayout?)?.showContent()
                    if (err.code != 200) {
                        Toast.makeText(context, err.msg, Toast.LENGTH_SHORT).show()
                    } else {
                        // The local flag becomes 1 when isFollow was 0, and 0 otherwise.
                        updateFollowStateByTournament(tournamentId, if (isFollow == 0) 1 else 0)
                        EventBus.getDefault().post(FollowChangedEvent(tournamentId, 2, if (isFollow == 0) 1 else 0, "basket"))
                    }
                }
            })
    }

    /**
     * Shows progress on D4 and requests the list for the current day.
     */
    fun loadScores() {
        (findCachedViewById(ViewIds.D4) as MultipleLayout?)?.showProgress()
        OkClientHelper.getJson(context as Activity, "basketball_score_list?day=${day}",
            BallScoreData::class.java, object : ResultCallback {
                override fun onSuccess(data: Any?) {
                    (findCachedViewById(ViewIds.D4) as MultipleLayout).showContent()
                    (findCachedViewById(ViewIds.q6) as SwipeRefreshLayout).isRefreshing = false
                }

                // The response is cast to BallScoreData. A null data list leaves the current rows
                // unchanged.
                override fun onError(data: Any?) {
                    (findCachedViewById(ViewIds.q6) as SwipeRefreshLayout).isRefreshing = false
                    val err = data as BallScoreData
                    val list = err.data
                    if (null != list) {
                        // filterAndSortBalls immediately stores the new list back into balls.
                        balls = null
                        filterAndSortBalls(list)
                    }
                    (findCachedViewById(ViewIds.D4) as MultipleLayout).showContent()
                }
            })
    }

    /**
     * Drops the -1 that indexOf returns when a match is not among the displayed rows.
     */
    fun notifyItemChanged(position: Int) {
        if (position >= 0 && position < listLazy.size) {
            adapter.notifyItemChanged(position)
        }
    }

    /**
     * Live odds apply only while tab 3 is selected, and each match is looked up in the unfiltered
     * balls. A JSON error aborts the remaining entries.
     */
    override fun onOddsUpdate(json: JSONArray) {
        try {
            if ((findCachedViewById(ViewIds.s6) as TabLayout).selectedTabPosition != 3) return

            for (i in 0 until json.length()) {
                val jsonObj = json.getJSONObject(i)
                val leagueId = jsonObj.getLong("tournament_id")

                val ball = balls?.firstOrNull { it.tournament_id == leagueId } ?: continue

                if (!jsonObj.has("odds")) continue

                // The entity changes even when its row is hidden or scrolling, so the new value
                // appears on its next bind.
                ball.odds = jsonObj.getString("odds")

                // 如果不在滚动，直接更新
                if ((findCachedViewById(ViewIds.p5) as RecyclerView).scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Runs on the UI thread. The row index is taken when the task runs, and -1 is
                    // ignored.
                    post {
                        val position = listLazy.indexOf(ball)
                        notifyItemChanged(position)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Copies whichever score fields are present onto the match, and hasChant records whether any
     * field was copied.
     */
    override fun onScoreUpdate(json: JSONArray) {
        try {
            if ((findCachedViewById(ViewIds.s6) as TabLayout).selectedTabPosition != 3) return

            for (i in 0 until json.length()) {
                val jsonObj = json.getJSONObject(i)
                val leagueId = jsonObj.getLong("tournament_id")

                val ball = balls?.firstOrNull { it.tournament_id == leagueId } ?: continue

                var hasChant = false

                if (jsonObj.has("surplus_time")) { ball.surplus_time = jsonObj.getString("surplus_time"); hasChant = true }
                if (jsonObj.has("home_score")) { ball.home_score = jsonObj.getInt("home_score"); hasChant = true }
                if (jsonObj.has("away_score")) { ball.away_score = jsonObj.getInt("away_score"); hasChant = true }
                if (jsonObj.has("home_one_score")) { ball.home_one_score = jsonObj.getInt("home_one_score"); hasChant = true }
                if (jsonObj.has("away_one_score")) { ball.away_one_score = jsonObj.getInt("away_one_score"); hasChant = true }
                if (jsonObj.has("home_two_score")) { ball.home_two_score = jsonObj.getInt("home_two_score"); hasChant = true }
                if (jsonObj.has("away_two_score")) { ball.away_two_score = jsonObj.getInt("away_two_score"); hasChant = true }
                if (jsonObj.has("home_three_score")) { ball.home_three_score = jsonObj.getInt("home_three_score"); hasChant = true }
                if (jsonObj.has("home_four_score")) { ball.home_four_score = jsonObj.getInt("home_four_score"); hasChant = true }
                if (jsonObj.has("away_four_score")) { ball.away_four_score = jsonObj.getInt("away_four_score"); hasChant = true }
                if (jsonObj.has("away_three_score")) { ball.away_three_score = jsonObj.getInt("away_three_score"); hasChant = true }
                if (jsonObj.has("home_overtime_one_score")) { ball.home_overtime_one_score = jsonObj.getInt("home_overtime_one_score"); hasChant = true }
                if (jsonObj.has("away_overtime_one_score")) { ball.away_overtime_one_score = jsonObj.getInt("away_overtime_one_score"); hasChant = true }
                if (jsonObj.has("home_overtime_two_score")) { ball.home_overtime_two_score = jsonObj.getInt("home_overtime_two_score"); hasChant = true }
                if (jsonObj.has("away_overtime_two_score")) { ball.away_overtime_two_score = jsonObj.getInt("away_overtime_two_score"); hasChant = true }
                if (jsonObj.has("home_overtime_three_score")) { ball.home_overtime_three_score = jsonObj.getInt("home_overtime_three_score"); hasChant = true }
                if (jsonObj.has("away_overtime_three_score")) { ball.away_overtime_three_score = jsonObj.getInt("away_overtime_three_score"); hasChant = true }
                if (jsonObj.has("remark")) { ball.remark = jsonObj.getString("remark"); hasChant = true }

                // Without a "state" key the item is always refreshed
                var needNotify = true
                // A move from a non-negative state to a negative one re-sorts the whole list, so
                // the row drops into the last group, and the single-row refresh is skipped.
                // Otherwise the row refreshes only if another field changed; for example, 2 to 3
                // with no other keys triggers no refresh.
                if (jsonObj.has("state")) {
                    if (ball.state >= 0 && jsonObj.getInt("state") < 0) {
                        ball.state = jsonObj.getInt("state")
                        post { balls?.let { filterAndSortBalls(it) } }
                        needNotify = false
                    } else {
                        needNotify = hasChant
                    }
                    // This runs before the posted re-sort, so the re-sort sees the new state.
                    ball.state = jsonObj.getInt("state")
                }

                if (!needNotify) continue

                // 如果不在滚动，直接更新
                if ((findCachedViewById(ViewIds.p5) as RecyclerView).scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    post {
                        val position = listLazy.indexOf(ball)
                        notifyItemChanged(position)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * true reloads from the server. false clears is_follow on every loaded match and rebinds the
     * displayed rows.
     */
    override fun onActiveChanged(follow: Boolean) {
        if (follow) {
            loadScores()
        } else {
            balls?.forEach { b ->
                b.is_follow = 0
                adapter.notifyItemRangeChanged(0, listLazy.size)
            }
        }
    }

    /**
     * Only follow type 2 is handled, matching the genre that toggleFollow sends.
     */
    override fun onFollowChanged(
        tournamentId: Long,
        followType: Int,
        isFollowed: Int
    ) {
        if (followType == 2) {
            updateFollowStateByTournament(tournamentId, isFollowed)
        }
    }

    /**
     * Rebuilds the tabs, which resets day to dateList[3], then reloads.
     */
    override fun reload() {
        setupTabs()
        loadScores()
    }

    /**
     * Matches on the "id" key rather than tournament_id. Once is_tv is 1, later pushes for that
     * match are ignored.
     */
    override fun onTvUpdate(json: JSONObject, type: String) {
        try {
            if ((findCachedViewById(ViewIds.s6) as TabLayout).selectedTabPosition != 3) return

            val leagueId = json.getLong("id")

            val ball = balls?.firstOrNull { it.tournament_id == leagueId } ?: return

            if (ball.is_tv != 1 && json.has("is_tv")) {
                ball.is_tv = json.getInt("is_tv")

                val position = listLazy.indexOf(ball)
                notifyItemChanged(position)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Rebinds every displayed row so that it picks up the current values of shared flags such as
     * showAll, showOdds and selectedIndex.
     */
    override fun onRangeChanged() {
        try {
            if (listLazy.isNotEmpty()) {
                adapter.notifyItemRangeChanged(0, listLazy.size)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Does nothing before the first successful load, because balls is still null.
     */
    override fun reapplyFilter() {
        balls?.let { filterAndSortBalls(it) }
    }
}
