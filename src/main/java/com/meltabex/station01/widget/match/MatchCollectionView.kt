/*
 * Shows the signed-in user's followed matches for one sport genre at a time, keeps the rows
 * current from pushed JSON updates and reports how many matches are followed. The init block
 * inflates the layout and wires the sport switch and pull-to-refresh to loadList, and it loads at
 * once if the user is logged in. loadList fetches the current genre, orders it with sortByState
 * into the shared list the adapter reads, then sets footCount or basketCount and calls
 * updateBadge. The first finished load also counts genre 2 through getBasketCount. The
 * MatchEventListener callbacks patch entities in that list in place and post row refreshes, while
 * unfollow and onFollowChanged remove rows or adjust the counts.
 */
package com.meltabex.station01.widget.match

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mob.pushsdk.MobPush
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.score.BallEntity
import com.meltabex.station01.entity.score.BallScoreData
import com.meltabex.station01.module.match.MatchActivity
import com.meltabex.station01.module.match.showStar
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.MultipleLayout
import app.AppDrawables
import app.LayoutIds
import app.ViewIds
import app.event.FollowChangedEvent
import app.event.TabCountEvent
import app.ui.listener.MatchEventListener
import app.login.LoginUtils
import app.match.adapter.BallListAdapter
import app.match.adapter.CachedViewHolder
import app.net.ResultCallback
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds one genre at a time in type, either 1 or 2, and each push callback acts only for its own
 * genre: onLiveUpdate and onTimeUpdate need type 1, and onOddsUpdate and onScoreUpdate need type
 * 2.
 */
class MatchCollectionView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) :
    ConstraintLayout(context, attr),
    MatchEventListener {

    /**
     * Count for type 1. It is set from the list size after a type 1 load, decremented by removals
     * while type 1 is shown, and moved by follow events for type 1 while type 2 is shown.
     */
    private var footCount = 0
    /**
     * Count for genre 2. It is set by getBasketCount or a type 2 load, and moved by removals and
     * follow events in the same way as footCount.
     */
    private var basketCount = 0
    /**
     * Set by the first finished load so getBasketCount runs once. onActiveChanged(false) clears
     * it, so the next activation counts genre 2 again.
     */
    private var loaded = false
    /**
     * Genre sent as the query parameter and stamped on every loaded entity. The switch sets 2 when
     * it is selected and 1 otherwise.
     */
    private var type: Int = 1
    /**
     * Each loadList call bumps this value and captures it, and responses whose captured value is
     * stale return early. Example: switching sports twice starts loads 1 and 2, and if the reply
     * to load 1 arrives later, 1 != 2, so it is dropped instead of mixing old rows into the new
     * list.
     */
    private var loadSeq = 0
    /**
     * The adapter is given this same instance, so every change to it here must be followed by the
     * matching notify call.
     */
    private val list: MutableList<BallEntity> by lazy {
        mutableListOf()
    }
    private lateinit var adapter: BallListAdapter

    init {
        // The view inflates into itself as root, so the findViewById calls below reach the
        // inflated children.
        LayoutInflater.from(context).inflate(LayoutIds.viewMatchCollection, this)
        findViewById<FrameLayout>(ViewIds.headerFrame).visibility = GONE
        findViewById<TextView>(ViewIds.tvAction).visibility = GONE
        findViewById<TextView>(ViewIds.tvEmptyTip).text = "暂未关注赛事"
        // The adapter receives this view so row follow buttons can call unfollow, and it receives
        // the shared list so loaded rows appear without copying.
        adapter = MatchCollectionAdapter(context, this, list)
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        findViewById<ImageView>(ViewIds.ivSportSwitch).setImageResource(AppDrawables.sportSwitch)
        findViewById<ImageView>(ViewIds.ivSportSwitch).setOnClickListener {
            findViewById<ImageView>(ViewIds.ivSportSwitch).isSelected = !it.isSelected
        }
        // Each tap flips the selected state and derives type from it (selected gives 2, unselected
        // gives 1), then reloads the list for that genre.
        findViewById<ImageView>(ViewIds.ivSportSwitch).setOnClickListener {
            findViewById<ImageView>(ViewIds.ivSportSwitch).isSelected = !it.isSelected
            type = if (findViewById<ImageView>(ViewIds.ivSportSwitch).isSelected) {
                2
            } else {
                1
            }
            loadList()
        }
        // Pull-to-refresh reloads the current genre. Only a response that is still current turns
        // the spinner off.
        findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout).setOnRefreshListener {
            loadList()
        }
        // If the user is not logged in, nothing loads here. The list stays empty until a refresh,
        // a sport switch or onActiveChanged(true).
        if (LoginUtils.isLoggedIn(context, false)) {
            loadList()
        }
    }

    /**
     * Requests the genre 2 follow list only to count it. The reply is read in onError: a code of
     * 200 sets basketCount to the returned size (0 when data is null), and the badge is updated
     * whatever the code is.
     */
    private fun getBasketCount() {
        OkClientHelper.get(context as Activity, "get_match_follow_list?genre=2",
            BallScoreData::class.java, object : ResultCallback {
                override fun onSuccess(resData: Any?) {
                }

                override fun onError(resData: Any?) {
                    resData as BallScoreData
                    if (resData.code == 200) {
                        basketCount = resData.data?.size ?: 0
                    }
                    updateBadge()
                }
            })
    }

    /**
     * Rebinds the row ten seconds after a score change. The index is looked up when the delay
     * ends, so a row that moved is still found, and a removed row gives -1, which refreshItem
     * ignores.
     */
    private fun delayedRefresh(ballEntity: BallEntity) {
        postDelayed({
            refreshItem(list.indexOf(ballEntity))
        }, 10000L)
    }

    /**
     * Ignores positions outside the list, including the -1 that indexOf returns for an entity that
     * is no longer present.
     */
    private fun refreshItem(position: Int) {
        if (position >= 0 && position < list.size) {
            adapter.notifyItemChanged(position)
        }
    }

    /**
     * Removes the first row with this tournament id and notifies the removal at the index it had.
     * If no row matches, it returns with nothing changed. The count it decrements is the one for
     * the genre now shown, not the removed entity's type. Any exception is caught and ignored.
     */
    private fun removeByTournament(tournamentId: Long) {
        try {
            val ball = list.firstOrNull {
                it.tournament_id == tournamentId
            } ?: return
            val pos = list.indexOf(ball)
            list.remove(ball)
            adapter.notifyItemRemoved(pos)
            if (list.isEmpty()) {
                findViewById<View>(ViewIds.emptyView).visibility = VISIBLE
            }
            if (type == 1) {
                footCount--
            } else {
                basketCount--
            }
            updateBadge()
        } catch (e: Exception) {
        }
    }

    /**
     * The badge shows only the current genre's count and hides it at zero or below, while the
     * event carries the sum of both. Example: footCount 3, basketCount 2 and type 1 show a badge
     * of 3 and post TabCountEvent(5).
     */
    private fun updateBadge() {
        if (type == 1) {
            findViewById<TextView>(ViewIds.tvFollowCount).apply {
                visibility = if (footCount <= 0) View.GONE else View.VISIBLE
                text = footCount.toString()
            }
        } else {
            findViewById<TextView>(ViewIds.tvFollowCount).apply {
                visibility = if (basketCount <= 0) View.GONE else View.VISIBLE
                text = basketCount.toString()
            }
        }
        EventBus.getDefault().post(TabCountEvent(footCount + basketCount))
    }

    // Matches with state > 0 first, then state 0, then state -1, each group ordered by match time
    private fun sortByState(lis: List<BallEntity>): List<BallEntity> {
        // The filters take state > 0, then state == 0, then state == -1, so any other state (for
        // example -2) is left out of the result. Example: states [1, -2, 0, -1] give three
        // entities. Each comparator subtracts match_time_int values, so earlier times come first.
        var ret = lis.filter { it.state > 0 }
            .sortedWith { o1, o2 ->
                o1.match_time_int - o2.match_time_int
            }
        ret = ret + lis.filter { it.state == 0 }
            .sortedWith { o1, o2 ->
                o1.match_time_int - o2.match_time_int
            }
        return ret + lis.filter { it.state == -1 }
            .sortedWith { o1, o2 ->
                o1.match_time_int - o2.match_time_int
            }
    }

    /**
     * Blocked with a toast while showStar is true. On code 200 the row and its push tag go,
     * and the posted event carries this view's type rather than the genre argument.
     */
    fun unfollow(tournamentId: Long, genre: Int) {
        if (showStar) {
            Toast.makeText(context, "无效操作", Toast.LENGTH_SHORT).show()
            return
        }
        // Progress shows until the reply arrives, and both callbacks switch back to content.
        findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showProgress()
        // The same endpoint with is_follow "0" withdraws the follow for this tournament and genre.
        val body: FormBody = FormBody.Builder()
            .add("tournament_id", tournamentId.toString())
            .add("genre", genre.toString())
            .add("is_follow", "0")
            .build()
        // The outcome is handled in onError. onSuccess only restores the content view.
        OkClientHelper.post(context as Activity, "set_match_follow", body,
            BaseResData::class.java, object : ResultCallback {
                override fun onSuccess(resData: Any?) {
                    findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showContent()
                }

                override fun onError(resData: Any?) {
                    resData as BaseResData
                    findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showContent()
                    if (resData.code == 200) {
                        MobPush.deleteTags(arrayOf("p_1_$tournamentId"))
                        // Besides removing the row, this decrements the count of the genre now
                        // shown and refreshes the badge.
                        removeByTournament(tournamentId)
                        EventBus.getDefault()
                            .post(FollowChangedEvent(tournamentId, type, 0, "attention"))
                    } else {
                        // When the code is not 200 the row stays, and the server message is shown.
                        Toast.makeText(context, resData.msg, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    @SuppressLint("NotifyDataSetChanged")
    fun loadList() {
        // The captured sequence value lets both callbacks detect that a newer load has started.
        val seq = ++loadSeq
        // The list is cleared and notified before the request, so the previous genre's rows
        // disappear at once, even if the request then fails.
        list.clear()
        adapter.notifyDataSetChanged()
        findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
        OkClientHelper.get(context as Activity, "get_match_follow_list?genre=$type",
            BallScoreData::class.java, object : ResultCallback {
                // Only ends the refresh and progress states, and only for the current load.
                override fun onSuccess(resData: Any?) {
                    if (seq != loadSeq) return
                    findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout).isRefreshing = false
                    findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                }

                override fun onError(resData: Any?) {
                    if (seq != loadSeq) return
                    resData as BallScoreData
                    // The first finished load after init or deactivation also fetches the genre 2
                    // count.
                    if (!loaded) {
                        loaded = true
                        getBasketCount()
                    }
                    if (resData.code == 200) {
                        resData.data?.let {
                            if (it.isNotEmpty()) {
                                val sorted = sortByState(it)
                                // Stamping type on each entity lets a row click or follow button
                                // send the genre the row was loaded under.
                                sorted.forEach { ball ->
                                    ball.type = type
                                }
                                list.addAll(sorted)
                                // The insert starts at 0 because the list was emptied at the start
                                // of this load. The size is the sorted size, which can drop to
                                // zero when every state falls outside the three groups, and the
                                // check below then shows the empty view.
                                adapter.notifyItemRangeInserted(0, list.size)
                                findViewById<View>(ViewIds.emptyView).visibility = if (list.isEmpty()) VISIBLE else GONE
                            } else {
                                findViewById<View>(ViewIds.emptyView).visibility = VISIBLE
                            }
                        } ?: run {
                            findViewById<View>(ViewIds.emptyView).visibility = VISIBLE
                        }
                    } else {
                        // The application context is used for the toast because the view's
                        // Activity may be finishing.
                        Toast.makeText(context.applicationContext, resData.msg, Toast.LENGTH_SHORT).show()
                    }
                    // The count comes from the list size, so a reply that is not 200 leaves the
                    // list empty and sets the current genre's count to 0.
                    if (type == 1) {
                        footCount = list.size
                    } else {
                        basketCount = list.size
                    }
                    updateBadge()
                    findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout).isRefreshing = false
                    findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                }
            })
    }

    /**
     * For type 1, copies each present key of every pushed object onto the entity with the same
     * tournament_id. Ids not in the list are skipped. Any JSON or cast error stops the rest of the
     * batch silently.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onLiveUpdate(json: JSONArray) {
        try {
            if (type == 1) {
                if (list.isNotEmpty()) {
                    for (i in 0 until json.length()) {
                        val obj = json.getJSONObject(i)
                        val id = obj.getLong("tournament_id")
                        val ball = list.firstOrNull {
                            it.tournament_id == id
                        }
                        if (ball != null) {
                            var changed = false

                            if (obj.has("home_red")) {
                                ball.home_red = obj.getInt("home_red")
                                changed = true
                            }
                            if (obj.has("home_yellow")) {
                                ball.home_yellow = obj.getInt("home_yellow")
                                changed = true
                            }
                            if (obj.has("away_yellow")) {
                                ball.away_yellow = obj.getInt("away_yellow")
                                changed = true
                            }
                            if (obj.has("away_red")) {
                                ball.away_red = obj.getInt("away_red")
                                changed = true
                            }
                            if (obj.has("home_corner")) {
                                ball.home_corner = obj.getInt("home_corner")
                                changed = true
                            }
                            if (obj.has("away_corner")) {
                                ball.away_corner = obj.getInt("away_corner")
                                changed = true
                            }
                            if (obj.has("home_score_up")) {
                                ball.home_score_up = obj.getInt("home_score_up")
                                changed = true
                            }
                            if (obj.has("away_score_up")) {
                                ball.away_score_up = obj.getInt("away_score_up")
                                changed = true
                            }
                            // A score change stamps ballEnterTime and schedules a second refresh
                            // ten seconds later, in addition to the immediate posted refresh.
                            if (obj.has("home_score")) {
                                ball.home_score = obj.getInt("home_score")
                                ball.ballEnterTime = System.currentTimeMillis()
                                delayedRefresh(ball)
                                changed = true
                            }
                            if (obj.has("away_score")) {
                                ball.ballEnterTime = System.currentTimeMillis()
                                ball.away_score = obj.getInt("away_score")
                                delayedRefresh(ball)
                                changed = true
                            }
                            // An empty explain value is ignored, so the previous text stays.
                            if (obj.has("explain")) {
                                val explain = obj.getString("explain")
                                if (!(explain == null || explain.isEmpty())) {
                                    ball.explain = explain
                                    changed = true
                                }
                            }
                            // When the state moves from non-negative to -1, the whole list is
                            // re-sorted in a posted runnable, and the single-row refresh is
                            // dropped. The new state is written before that runnable runs, so the
                            // match lands in the -1 group. Other transitions just store the value.
                            if (obj.has("state")) {
                                if (ball.state >= 0 && obj.getInt("state") < 0) {
                                    ball.state = obj.getInt("state")
                                    if (ball.state == -1) {
                                        // Posting delays the re-sort until after the loop, so the
                                        // loop never changes the list while indexing it.
                                        this@MatchCollectionView.post {
                                            val old = list.toList()
                                            val sorted = sortByState(old)
                                            list.clear()
                                            list.addAll(sorted)
                                            adapter.notifyDataSetChanged()
                                        }
                                        changed = false
                                    }
                                }
                                ball.state = obj.getInt("state")
                            } else {
                                changed = true
                            }
                            if (changed) {
                                // The index is resolved when the runnable runs, so a re-sort
                                // posted earlier in this batch is already applied.
                                this@MatchCollectionView.post {
                                    refreshItem(list.indexOf(ball))
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * For type 2, replaces the odds string of each listed match named in the batch and posts a
     * refresh for its row. Other keys are ignored.
     */
    override fun onOddsUpdate(json: JSONArray) {
        try {
            if (type == 2) {
                if (list.isNotEmpty()) {
                    for (i in 0 until json.length()) {
                        val obj = json.getJSONObject(i)
                        val id = obj.getLong("tournament_id")
                        val ball = list.firstOrNull {
                            it.tournament_id == id
                        }
                        if (ball != null) {
                            var changed = false
                            if (obj.has("odds")) {
                                ball.odds = obj.getString("odds")
                                changed = true
                            }
                            if (changed) {
                                this@MatchCollectionView.post {
                                    refreshItem(list.indexOf(ball))
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onScoreUpdate(json: JSONArray) {
        // Follows the same matching and refresh pattern as onLiveUpdate for the type 2 period,
        // overtime and total scores, surplus_time and remark. Unlike onLiveUpdate, a score change
        // here neither stamps ballEnterTime nor schedules delayedRefresh.
        try {
            if (type == 2) {
                if (list.isNotEmpty()) {
                    for (i in 0 until json.length()) {
                        val obj = json.getJSONObject(i)
                        val id = obj.getLong("tournament_id")
                        val ball = list.firstOrNull {
                            it.tournament_id == id
                        }
                        if (ball != null) {
                            var changed = false
                            if (obj.has("surplus_time")) {
                                ball.surplus_time = obj.getString("surplus_time")
                                changed = true
                            }
                            if (obj.has("home_score")) {
                                ball.home_score = obj.getInt("home_score")
                                changed = true
                            }
                            if (obj.has("away_score")) {
                                ball.away_score = obj.getInt("away_score")
                                changed = true
                            }
                            if (obj.has("home_one_score")) {
                                ball.home_one_score = obj.getInt("home_one_score")
                                changed = true
                            }
                            if (obj.has("away_one_score")) {
                                ball.away_one_score = obj.getInt("away_one_score")
                                changed = true
                            }
                            if (obj.has("home_two_score")) {
                                ball.home_two_score = obj.getInt("home_two_score")
                                changed = true
                            }
                            if (obj.has("away_two_score")) {
                                ball.away_two_score = obj.getInt("away_two_score")
                                changed = true
                            }
                            if (obj.has("home_three_score")) {
                                ball.home_three_score = obj.getInt("home_three_score")
                                changed = true
                            }
                            if (obj.has("home_four_score")) {
                                ball.home_four_score = obj.getInt("home_four_score")
                                changed = true
                            }
                            if (obj.has("away_four_score")) {
                                ball.away_four_score = obj.getInt("away_four_score")
                                changed = true
                            }
                            if (obj.has("away_three_score")) {
                                ball.away_three_score = obj.getInt("away_three_score")
                                changed = true
                            }
                            if (obj.has("home_overtime_one_score")) {
                                ball.home_overtime_one_score = obj.getInt("home_overtime_one_score")
                                changed = true
                            }
                            if (obj.has("away_overtime_one_score")) {
                                ball.away_overtime_one_score = obj.getInt("away_overtime_one_score")
                                changed = true
                            }
                            if (obj.has("home_overtime_two_score")) {
                                ball.home_overtime_two_score = obj.getInt("home_overtime_two_score")
                                changed = true
                            }
                            if (obj.has("away_overtime_two_score")) {
                                ball.away_overtime_two_score = obj.getInt("away_overtime_two_score")
                                changed = true
                            }
                            if (obj.has("home_overtime_three_score")) {
                                ball.home_overtime_three_score = obj.getInt("home_overtime_three_score")
                                changed = true
                            }
                            if (obj.has("away_overtime_three_score")) {
                                ball.away_overtime_three_score = obj.getInt("away_overtime_three_score")
                                changed = true
                            }
                            if (obj.has("remark")) {
                                ball.remark = obj.getString("remark")
                                changed = true
                            }
                            if (obj.has("state")) {
                                // A match that becomes -1 triggers a full re-sort. Other negative
                                // states refresh the row.
                                if (ball.state >= 0 && obj.getInt("state") < 0) {
                                    ball.state = obj.getInt("state")
                                    if (ball.state == -1) {
                                        this@MatchCollectionView.post {
                                            val old = list.toList()
                                            val sorted = sortByState(old)
                                            list.clear()
                                            list.addAll(sorted)
                                            adapter.notifyDataSetChanged()
                                        }
                                        changed = false
                                    }
                                }
                                ball.state = obj.getInt("state")
                            } else {
                                // Without a state key the row always refreshes, matching
                                // onLiveUpdate.
                                changed = true
                            }
                            if (changed) {
                                this@MatchCollectionView.post {
                                    refreshItem(list.indexOf(ball))
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    override fun onVisibleChanged(visible: Boolean) {
        super.onVisibleChanged(visible)
    }

    /**
     * Going inactive empties the rows and clears loaded, so the next activation also recounts
     * genre 2. The counts themselves are kept until then. Becoming active reloads the current
     * genre.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onActiveChanged(active: Boolean) {
        if (!active) {
            loaded = false
            list.clear()
            adapter.notifyDataSetChanged()
        } else {
            loadList()
        }
    }

    /**
     * For the genre on show, follow 0 removes the row and follow 1 reloads the whole list, and
     * other values do nothing. For the other genre only its count moves: 1 adds one, and any other
     * value subtracts one. Example: with type 1 shown, (id, 2, 1) raises basketCount, the badge
     * still shows footCount, and the event sum rises by one.
     */
    override fun onFollowChanged(tournamentId: Long, genre: Int, follow: Int) {
        if (type == genre) {
            when (follow) {
                0 -> {
                    removeByTournament(tournamentId)
                }
                1 -> {
                    loadList()
                }
            }
        } else {
            if (type == 1) {
                if (follow == 1) {
                    basketCount += 1
                } else {
                    basketCount -= 1
                }
            } else {
                if (follow == 1) {
                    footCount += 1
                } else {
                    footCount -= 1
                }
            }
            updateBadge()
        }
    }

    override fun onTabChanged(tabIndex: Int) {
    }

    /**
     * For type 1, entries without on_time are skipped before the lookup. Each matched entity gets
     * the new time and a posted refresh for its row.
     */
    override fun onTimeUpdate(json: JSONArray) {
        if (type == 1) {
            if (list.isNotEmpty()) {
                for (i in 0 until json.length()) {
                    val obj = json.getJSONObject(i)
                    val id = obj.getLong("tournament_id")
                    if (!obj.has("on_time")) {
                        continue
                    }
                    val ball = list.firstOrNull {
                        it.tournament_id == id
                    }
                    if (ball != null) {
                        ball.on_time = obj.getString("on_time")
                        this.post {
                            refreshItem(list.indexOf(ball))
                        }
                    }
                }
            }
        }
    }

    override fun onDetached() {
        super.onDetached()
    }

    /**
     * The type argument is compared with the string form of this.type, so "2" matches type 2. Once
     * is_tv is 1 it is not overwritten. The row refresh runs immediately rather than being posted.
     */
    override fun onTvUpdate(json: JSONObject, type: String) {
        try {
            if (list.isNotEmpty() && type == this.type.toString()) {
                val id = json.getLong("id")
                val ball = list.firstOrNull {
                    it.tournament_id == id
                }
                if (ball != null && ball.is_tv != 1 && json.has("is_tv")) {
                    ball.is_tv = json.getInt("is_tv")
                    refreshItem(list.indexOf(ball))
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Rebinds every row without structural changes. An empty list skips the notify.
     */
    override fun onRangeChanged() {
        try {
            if (list.isNotEmpty()) {
                adapter.notifyItemRangeChanged(0, list.size)
            }
        } catch (e: Exception) {

        }
    }

    override fun onHidden() {
        super.onHidden()
    }

    /**
     * Adds row actions to the shared list adapter. The follow button calls the owning view's
     * unfollow with the entity's type as genre, and a tap on the row opens MatchActivity.
     */
    internal class MatchCollectionAdapter(
        private val viewContext: Context,
        private val view: MatchCollectionView,
        list: MutableList<BallEntity>
    ) : BallListAdapter(viewContext, list) {

        override fun bindExtra(helper: CachedViewHolder, entity: BallEntity?) {
            helper.findView(ViewIds.btnFollow).setOnClickListener {
                view.unfollow(entity!!.tournament_id, entity.type)
            }
            helper.itemView.setOnClickListener {
                try {
                    // Both extras are passed as strings from the entity's type and tournament_id.
                    // Any error while starting the activity is caught and ignored.
                    AnkoInternals.internalStartActivity(viewContext, MatchActivity::class.java,
                        arrayOf("type" to entity?.type.toString(), "id" to entity?.tournament_id.toString()))
                } catch (e: Exception) {

                }
            }
        }
    }

}
