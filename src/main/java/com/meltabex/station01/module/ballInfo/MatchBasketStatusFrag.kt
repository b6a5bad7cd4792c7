/*
 * Shows a basketball match's live text feed below a header that holds team names, logos,
 * per-period scores and shooting statistics, with a level selector that filters the feed. loadData
 * requests the match once and fills the header. It then copies the reversed feed into
 * originalList, and the subset that matches filterState into dataList, which the adapter displays.
 * Pushed updates arrive through onLiveDataReceived, onScoreJsonReceived and onStateChanged, and
 * patch the same lists, footData and header views in place. Two BasketUnitView selectors, one in
 * the header and one pinned above the list, mirror each other's choice and both call
 * filterByState.
 */
package com.meltabex.station01.module.ballInfo

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltabex.station01.entity.FootBallLiveData
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.BallRateView
import com.meltabex.station01.widget.BasketPartScoreView
import com.meltabex.station01.widget.BasketUnitView
import com.meltabex.station01.widget.MultipleLayout
import com.meltabex.station01.widget.match.BasketLightView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.common.base.ui.BaseFragment
import app.DrawableRes
import app.LayoutIds
import app.ViewIds
import app.sports.core.view.MatchStatusView
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResultCallback
import org.json.JSONObject

/**
 * Implements MatchStatusView, so a caller can push live items, score fields and state changes into
 * the screen after the first load.
 */
class MatchBasketStatusFrag : BaseFragment(), MatchStatusView {
    private var tournamentId: String?=null
    private lateinit var adapter: DefaultRecyclerAdapter<FootBallLiveData.TLiveData>
    private lateinit var headView: View
    /**
     * Set only by onStateChanged. loadData shows it in place of a server state of 0 when the two
     * differ.
     */
    private var forcedState=0//强制固定状态
    /**
     * Holds the match data from the last successful parse. onScoreJsonReceived writes pushed score
     * and stat fields into it, so overtime sums and rate bars are recomputed from complete values.
     * It stays null until that parse, so pushed overtime and stat fields are dropped before then.
     */
    private var footData: FootBallLiveData.FootDataBase?=null
    /**
     * Y position of the header's level selector, measured once after its first layout. It is 0
     * until then, which keeps the pinned selector hidden.
     */
    private var scrollThreshold=0f
    /**
     * Running sum of vertical scroll deltas since the last filter change, compared against
     * scrollThreshold.
     */
    private var scrollOffset=0
    /**
     * The items the adapter shows. The adapter holds this same list, so it is cleared and refilled
     * in place and never replaced.
     */
    private val dataList:ArrayList<FootBallLiveData.TLiveData> by lazy { ArrayList() }
    /**
     * Every feed item received, in display order; filterByState rebuilds dataList from it.
     */
    private val originalList:ArrayList<FootBallLiveData.TLiveData> by lazy { ArrayList() }

    /**
     * Binds one feed item: its time, the score as "home-away", its HTML content, and a light whose
     * color is keyed on is_home, with one color for 1, another for 2 and a third for anything
     * else.
     */
    class BasketStatusAdapter(activity: FragmentActivity?, itemLayoutId: Int, list: ArrayList<FootBallLiveData.TLiveData>, view: View) : DefaultRecyclerAdapter<FootBallLiveData.TLiveData>(activity, itemLayoutId, list, view) {
        @SuppressLint("SetTextI18n")
        override fun bindItem(helper: CachedViewHolder, item: FootBallLiveData.TLiveData) {
            helper.findTextView(ViewIds.lastTime).text=item.last_time
            helper.findTextView(ViewIds.score).text="${item.home_score}-${item.away_score}"
            helper.findTextView(ViewIds.content).text= Html.fromHtml(item.content)
            (helper.findView(ViewIds.basketLight) as BasketLightView).setInternalColor(when(item.is_home){
                1-> Color.parseColor("#6879E7")
                2-> Color.parseColor("#FF6B56")
                else-> Color.parseColor("#D9D9D9")
            })
        }
    }
    /**
     * Level whose items are shown. It starts at 1 and is then set by the server state, by
     * onStateChanged or by a selector tap.
     */
    private var filterState=1
    /**
     * Rebuilds dataList from originalList for the chosen level. It then scrolls to the top, zeroes
     * scrollOffset and hides the pinned selector, so the selector reappears only after scrolling
     * past the header again. For levels up to 4 an item matches on equal state, level 4 also takes
     * -1 and level 2 also takes 50. Above 4 it takes every state above 4 plus -1, but not 50.
     * Example: level 6 over states [1, 5, 50, -1, 7] keeps [5, -1, 7].
     */
    @SuppressLint("NotifyDataSetChanged")
    fun filterByState(state:Int){
        if (!this::headView.isInitialized) {
            if (this::headView.isInitialized) loadData(0)
            return
        }

        var filterList= originalList.filter {
            if(state>4) !((it.state<=4&&it.state!=-1) || it.state==50) else (it.state==state || (state==4 && it.state == -1) || (state==2 && it.state == 50))
        }
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).scrollToPosition(0)//置顶
        scrollOffset=0
        requireView().findViewById<BasketUnitView>(ViewIds.basketTopUnit).visibility=View.GONE
        dataList.clear()
        dataList.addAll(filterList)
        adapter.notifyDataSetChanged()
    }

    /**
     * Shows progress, requests the match by tournamentId and fills the header and feed from the
     * reply. Returns at once while the fragment has no view, since the layout lookup gives null
     * then. A null tournamentId is written into the query as the text "null".
     */
    fun loadData(delay:Int) {
        if (view?.findViewById<MultipleLayout>(ViewIds.multipleLayout)==null) return
        view?.findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showProgress()
        OkClientHelper.request(activity,"get_basketball_text?tournament_id=${tournamentId}",FootBallLiveData::class.java,object:ResultCallback{
            // This callback only switches the layout to its empty state; the match is bound in
            // onError below.
            override fun onSuccess(result: Any?) {
                this@MatchBasketStatusFrag.view?.findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showEmpty()
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun onError(reply: Any?) {
                // The reply is cast with as?, so any other type gives null, and the !! below then
                // throws into the catch.
                val result = reply as? FootBallLiveData
                try {
                    // The header and pinned selectors both select the server state first. Any null
                    // field read with !! in this block throws, and the empty catch ends the
                    // callback with the remaining header, list and showContent steps skipped.
                    headView.findViewById<BasketUnitView>(ViewIds.basketUnit).selectLevel(result!!.data.state)
                    requireView().findViewById<BasketUnitView>(ViewIds.basketTopUnit).selectLevel(result.data?.state!!)
                    // Example: after onStateChanged(3), a server state of 0 gives currentState 3.
                    // A server state of 2 is used as it is, whatever forcedState holds.
                    val currentState=if(result.data?.state==0 && result.data?.state!=forcedState) forcedState else result.data?.state
                    // The larger of the two first-overtime scores is passed as showLevels' second
                    // argument for both selectors.
                    val currentLevel=Math.max(result.data?.away_overtime_one_score!!,result.data?.home_overtime_one_score!!)
                    headView.findViewById<BasketUnitView>(ViewIds.basketUnit).showLevels(currentState?:0,currentLevel)
                    requireView().findViewById<BasketUnitView>(ViewIds.basketTopUnit).showLevels(currentState?:0,currentLevel)
                    // Set before the feed is filtered below, so the initial list follows the
                    // server state rather than any earlier selection.
                    filterState=result.data.state
                    footData=result.data
                    headView.findViewById<TextView>(ViewIds.homeName).text=result.data?.home_name_zh
                    headView.findViewById<TextView>(ViewIds.awayName).text=result.data?.away_name_zh
                    headView.findViewById<TextView>(ViewIds.scoreHomeName).text=result.data?.home_name_zh
                    headView.findViewById<TextView>(ViewIds.scoreAwayName).text=result.data?.away_name_zh

                    headView.findViewById<BasketPartScoreView>(ViewIds.partScoreOne).setScores(result.data?.home_one_score,result.data?.away_one_score)
                    headView.findViewById<BasketPartScoreView>(ViewIds.partScoreTwo).setScores(result.data?.home_two_score,result.data?.away_two_score)
                    headView.findViewById<BasketPartScoreView>(ViewIds.partScoreThree).setScores(result.data?.home_three_score,result.data?.away_three_score)
                    headView.findViewById<BasketPartScoreView>(ViewIds.partScoreFour).setScores(result.data?.home_four_score,result.data?.away_four_score)
                    // The overtime cell shows the sum of the three overtime periods for each side,
                    // the same sum bindOvertimeScore computes for pushed updates.
                    headView.findViewById<BasketPartScoreView>(ViewIds.partScoreOvertime).setScores((result.data?.home_overtime_one_score!!+result.data?.home_overtime_two_score!!+result.data?.home_overtime_three_score!!),(result.data?.away_overtime_one_score!!+result.data?.away_overtime_two_score!!+result.data?.away_overtime_three_score!!))
                    headView.findViewById<BasketPartScoreView>(ViewIds.partScoreAll).setScores(result.data?.home_total_score,result.data?.away_total_score)
                    // Fills the statistics rows. footData was stored just above, so later pushes
                    // start from these values.
                    result.data?.apply { bindFootStats(this) }
                    val tlive=result.data?.tlive
                    // An empty or missing feed leaves both lists and the adapter as they were.
                    if (!tlive.isNullOrEmpty()) {
                        dataList.clear()
                        originalList.clear()
                        // Reversed in place, so the reply's own list also changes order. Both
                        // lists then hold the items in that reversed order, and live items are
                        // later put in front at index 0.
                        tlive.reverse()
                        // A match whose state is -1 shows only state 1 items. Otherwise the rule
                        // is keyed on filterState, where 50 also takes items of state 2 and 2 also
                        // takes items of state 50.
                        var filterList= if(result.data?.state==-1) tlive.filter { it.state==1 } else tlive.filter {
                            if(filterState>4 && filterState!=50) !((it.state<=4 && it.state!=-1) || it.state==50) else (it.state==filterState || (filterState==4 && it.state == -1) || (filterState==50 && it.state == 2) || (filterState==2 && it.state == 50))
                        }
                        // dataList is filled before notifyDataSetChanged, so the adapter redraws
                        // from the new contents. originalList keeps the whole reversed feed for
                        // later refiltering.
                        dataList.addAll(filterList)
                        originalList.addAll(tlive)
                        adapter.notifyDataSetChanged()
                        // With a server state of 0 and a non-empty feed, the header selector is
                        // hidden. The check below cannot undo this, since it needs a non-zero
                        // state.
                        if(result.data?.state==0) headView.findViewById<BasketUnitView>(ViewIds.basketUnit).visibility=View.GONE
                    }
                    // Logos load through Glide into the header and fall back to the default team
                    // logo when loading fails.
                    Glide.with(requireContext()).load(result.data?.home_logo).apply(RequestOptions().error(DrawableRes.defaultTeamLogo)).into(headView.findViewById<ImageView>(ViewIds.homeLogo))
                    Glide.with(requireContext()).load(result.data?.away_logo).apply(RequestOptions().error(DrawableRes.defaultTeamLogo)).into(headView.findViewById<ImageView>(ViewIds.awayLogo))
                    // The header selector is shown for a non-zero state with feed items and hidden
                    // for a negative state without them. Other cases keep its current visibility.
                    if(result.data?.state!=0 && !tlive.isNullOrEmpty())  headView.findViewById<BasketUnitView>(ViewIds.basketUnit).visibility=View.VISIBLE
                    else if(result.data?.state!!<0 && tlive.isNullOrEmpty()) headView.findViewById<BasketUnitView>(ViewIds.basketUnit).visibility=View.GONE
                    // Reached only when every step above ran without throwing.
                    this@MatchBasketStatusFrag.view?.findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showContent()
                }catch (e:Exception){}
            }
        })
    }

    /**
     * Writes each home and away statistic as text, and passes the threemin, two_points, punishball
     * and hit_rate pairs to their BallRateView; foul gets text only. Does nothing before the
     * header is inflated, and any exception is swallowed.
     */
    private fun bindFootStats(data: FootBallLiveData.FootDataBase) {
        try {
            if (this::headView.isInitialized) {
                headView.findViewById<TextView>(ViewIds.homeThreeHit).text = data.home_threemin_hit.toString()
                headView.findViewById<TextView>(ViewIds.awayThreeHit).text = data.away_threemin_hit.toString()
                headView.findViewById<BallRateView>(ViewIds.threeHitRate).updateRate(data.home_threemin_hit, data.away_threemin_hit)
                headView.findViewById<BallRateView>(ViewIds.twoPointsRate).updateRate(data.home_two_points, data.away_two_points)
                headView.findViewById<TextView>(ViewIds.homeTwoPoints).text = data.home_two_points.toString()
                headView.findViewById<TextView>(ViewIds.awayTwoPoints).text = data.away_two_points.toString()
                headView.findViewById<TextView>(ViewIds.homeFoul).text = data.home_foul.toString()
                headView.findViewById<TextView>(ViewIds.awayFoul).text = data.away_foul.toString()
                headView.findViewById<BallRateView>(ViewIds.punishballRate).updateRate(data.home_punishball_hit, data.away_punishball_hit)
                headView.findViewById<TextView>(ViewIds.homePunishball).text = data.home_punishball_hit.toString()
                headView.findViewById<TextView>(ViewIds.awayPunishball).text = data.away_punishball_hit.toString()
                headView.findViewById<BallRateView>(ViewIds.hitRate).updateRate(data.home_hit_rate, data.away_hit_rate)
                headView.findViewById<TextView>(ViewIds.homeHitRate).text = data.home_hit_rate.toString()
                headView.findViewById<TextView>(ViewIds.awayHitRate).text = data.away_hit_rate.toString()
            }
        }catch (e:Exception){}

    }

    /**
     * Recomputes the overtime cell as each side's sum of three overtime periods, so a push of one
     * period still shows the full total from footData. Example: home overtimes of 4, 2 and 0 show
     * 6.
     */
    private fun bindOvertimeScore(data: FootBallLiveData.FootDataBase) {
        try {
            if (this::headView.isInitialized) {
                headView.findViewById<BasketPartScoreView>(ViewIds.partScoreOvertime).setScores(
                    (data.home_overtime_one_score + data.home_overtime_two_score + data.home_overtime_three_score),
                    (data.away_overtime_one_score + data.away_overtime_two_score + data.away_overtime_three_score)
                )
            }
        }catch (e:Exception){}
    }

    /**
     * Puts a pushed feed item at the front of originalList whenever the header exists, even when
     * the list view is gone, so a later filterByState includes it. The item is also put at the
     * front of dataList, but only when it matches filterState. Example: with filterState 4, items
     * of state 4 and -1 are added; with filterState 6, states 5, 7 and -1 are added but 50 is not.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onLiveDataReceived(data: FootBallLiveData.TLiveData) {
        try {
            if (this::headView.isInitialized) {
                originalList.add(0,data)
                if(!this::adapter.isInitialized || view?.findViewById<RecyclerView>(ViewIds.recyclerView)==null) return
                // The selectors advance only for states below 50 and below the number of levels
                // the header selector currently shows. Example: with childShowCount 4, an item of
                // state 2 calls showLevels(2, 0), while state 5 leaves both selectors unchanged.
                if(data.state<50 && data.state<headView.findViewById<BasketUnitView>(ViewIds.basketUnit).childShowCount){
                    headView.findViewById<BasketUnitView>(ViewIds.basketUnit).showLevels(data.state, 0)
                    requireView().findViewById<BasketUnitView>(ViewIds.basketTopUnit).showLevels(data.state, 0)
                }
                // An item is added to the shown list when it fits the current level. Any state
                // above 4 except 50 fits a level above 4, -1 fits any level from 4 up, and 50 fits level 2.
                if(filterState == data.state || (filterState > 4 && data.state>4 && data.state!=50) || (filterState>=4  && data.state== -1) || (data.state == 50 && filterState==2)){
                    dataList.add(0,data)
                    adapter.notifyDataSetChanged()
                }
            } else {
                if (this::headView.isInitialized) loadData(0)
            }
        }catch (e:Exception){}
    }

    /**
     * Stores the state as both forcedState and filterState without refiltering, so it takes effect
     * on the next load, live item or filter call.
     */
    override fun onStateChanged(state: Int) {
        try {
            forcedState=state
            filterState=state
        }catch (e:Exception){}
    }

    /**
     * Applies a pushed partial update: each key present updates its header cell, and overtime and
     * statistic keys are also written into footData before the affected group is redrawn from it.
     * Any exception, such as a key whose value is not an int, stops the remaining keys from being
     * applied.
     */
    override fun onScoreJsonReceived(json: JSONObject) {
        try {
            // A lone home score passes null as the away argument. Away updates below pass null as
            // the home argument and give the away score as the second one.
            if (json.has("home_one_score")) if (this::headView.isInitialized) headView.findViewById<BasketPartScoreView>(ViewIds.partScoreOne).setScores(json.getInt("home_one_score"), null)
            if (json.has("home_two_score")) if (this::headView.isInitialized) headView.findViewById<BasketPartScoreView>(ViewIds.partScoreTwo).setScores(json.getInt("home_two_score"), null)
            if (json.has("home_three_score")) if (this::headView.isInitialized) headView.findViewById<BasketPartScoreView>(ViewIds.partScoreThree).setScores(json.getInt("home_three_score"), null)
            if (json.has("home_four_score")) if (this::headView.isInitialized) headView.findViewById<BasketPartScoreView>(ViewIds.partScoreFour).setScores(json.getInt("home_four_score"), null)
            if (json.has("away_one_score")) if (this::headView.isInitialized) headView.findViewById<BasketPartScoreView>(ViewIds.partScoreOne).setScores(null,json.getInt("away_one_score"))
            if (json.has("away_two_score")) if (this::headView.isInitialized) headView.findViewById<BasketPartScoreView>(ViewIds.partScoreTwo).setScores(null,json.getInt("away_two_score"))
            if (json.has("away_three_score")) if (this::headView.isInitialized) headView.findViewById<BasketPartScoreView>(ViewIds.partScoreThree).setScores(null,json.getInt("away_three_score"))
            if (json.has("away_four_score")) if (this::headView.isInitialized) headView.findViewById<BasketPartScoreView>(ViewIds.partScoreFour).setScores(null,json.getInt("away_four_score"))
            // The total score is also stored in footData alongside the header cell.
            if (json.has("home_score")) {
                footData?.home_score=json.getInt("home_score")
                if (this::headView.isInitialized) headView.findViewById<BasketPartScoreView>(ViewIds.partScoreAll).setScores(json.getInt("home_score"), null)
            }
            if (json.has("away_score")) {
                footData?.away_score=json.getInt("away_score")
                if (this::headView.isInitialized) headView.findViewById<BasketPartScoreView>(ViewIds.partScoreAll).setScores(null,json.getInt("away_score"))
            }
            // Each overtime key updates one period in footData and redraws the summed cell.
            // Nothing changes while footData is null.
            if (json.has("away_overtime_one_score")) {
                footData?.away_overtime_one_score =json.getInt("away_overtime_one_score")
                footData?.apply { bindOvertimeScore(this) }
            }
            if (json.has("away_overtime_two_score")) {
                footData?.away_overtime_two_score =json.getInt("away_overtime_two_score")
                footData?.apply { bindOvertimeScore(this) }
            }
            if (json.has("away_overtime_three_score")) {
                footData?.away_overtime_three_score =json.getInt("away_overtime_three_score")
                footData?.apply { bindOvertimeScore(this) }
            }
            if (json.has("home_overtime_one_score")) {
                footData?.home_overtime_one_score =json.getInt("home_overtime_one_score")
                footData?.apply { bindOvertimeScore(this) }
            }
            if (json.has("home_overtime_two_score")) {
                footData?.home_overtime_two_score =json.getInt("home_overtime_two_score")
                footData?.apply { bindOvertimeScore(this) }
            }
            if (json.has("home_overtime_three_score")) {
                footData?.home_overtime_three_score =json.getInt("home_overtime_three_score")
                footData?.apply { bindOvertimeScore(this) }
            }
            // Statistic keys with a value of 0 are ignored, so a pushed 0 never clears a shown
            // count. The keys home_punishball and away_punishball fill the _hit fields.
            if (json.has("home_threemin_hit") && json.getInt("home_threemin_hit")!=0) {
                footData?.home_threemin_hit =json.getInt("home_threemin_hit")
                footData?.apply { bindFootStats(this) }
            }
            if (json.has("away_threemin_hit") && json.getInt("away_threemin_hit")!=0) {
                footData?.away_threemin_hit =json.getInt("away_threemin_hit")
                footData?.apply { bindFootStats(this) }
            }
            if (json.has("home_two_points") && json.getInt("home_two_points")!=0) {
                footData?.home_two_points =json.getInt("home_two_points")
                footData?.apply { bindFootStats(this) }
            }
            if (json.has("away_two_points") && json.getInt("away_two_points")!=0) {
                footData?.away_two_points =json.getInt("away_two_points")
                footData?.apply { bindFootStats(this) }
            }
            if (json.has("home_foul") && json.getInt("home_foul")!=0) {
                footData?.home_foul =json.getInt("home_foul")
                footData?.apply { bindFootStats(this) }
            }
            if (json.has("away_foul") && json.getInt("away_foul")!=0) {
                footData?.away_foul =json.getInt("away_foul")
                footData?.apply { bindFootStats(this) }
            }
            if (json.has("home_punishball") && json.getInt("home_punishball")!=0) {
                footData?.home_punishball_hit =json.getInt("home_punishball")
                footData?.apply { bindFootStats(this) }
            }
            if (json.has("away_punishball") && json.getInt("away_punishball")!=0) {
                footData?.away_punishball_hit =json.getInt("away_punishball")
                footData?.apply { bindFootStats(this) }
            }
            if (json.has("home_hit_rate") && json.getInt("home_hit_rate")!=0) {
                footData?.home_hit_rate =json.getInt("home_hit_rate")
                footData?.apply { bindFootStats(this) }
            }
            if (json.has("away_hit_rate") && json.getInt("away_hit_rate")!=0) {
                footData?.away_hit_rate =json.getInt("away_hit_rate")
                footData?.apply { bindFootStats(this) }
            }
            // Moves both selectors to the pushed state: 2, 3 and 4 map to themselves, and 5 to 7
            // all map to level 5. State 1 only switches the layout to its content view, and other
            // values change nothing. filterState is not changed here, so the shown list stays as
            // it was.
            if (json.has("state")) {
                when(json.getInt("state")){
                    1->view?.findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showContent()
                    2->{
                        if (this::headView.isInitialized) {
                            headView.findViewById<BasketUnitView>(ViewIds.basketUnit).showLevels(2, 0)
                            requireView().findViewById<BasketUnitView>(ViewIds.basketTopUnit).showLevels(2, 0)
                        }
                    }
                    3->{
                        if (this::headView.isInitialized) {
                            headView.findViewById<BasketUnitView>(ViewIds.basketUnit).showLevels(3, 0)
                            requireView().findViewById<BasketUnitView>(ViewIds.basketTopUnit).showLevels(3, 0)
                        }
                    }
                    4->{
                        if (this::headView.isInitialized) {
                            headView.findViewById<BasketUnitView>(ViewIds.basketUnit).showLevels(4, 0)
                            requireView().findViewById<BasketUnitView>(ViewIds.basketTopUnit).showLevels(4, 0)
                        }
                    }
                    in 5..7->{
                        if (this::headView.isInitialized) {
                            headView.findViewById<BasketUnitView>(ViewIds.basketUnit).showLevels(5, 0)
                            requireView().findViewById<BasketUnitView>(ViewIds.basketTopUnit).showLevels(5, 0)
                        }
                    }
                }
            }
        }catch (e:Exception){}
    }

    /**
     * Stored for the next loadData request, so it needs to be set before initAdapter triggers the
     * first one.
     */
    override fun setTournamentId(id: String?) {
        this.tournamentId=id
    }

    override fun getLayoutId(): Int {
        return LayoutIds.fragmentBasketStatus
    }

    /**
     * Needs headView from initView, since the adapter receives it. Registers the adapter and then
     * starts the first load.
     */
    override fun initAdapter() {
        adapter=BasketStatusAdapter(activity,LayoutIds.itemBasketStatus,dataList,headView)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter=adapter
        loadData(0)
    }

    /**
     * Both selectors call filterByState, so headView must be inflated and the adapter set before
     * any tap arrives.
     */
    override fun initListener() {
        // Removes itself on the first layout pass, so scrollThreshold is the selector's y once
        // laid out and is not measured again.
        headView.findViewById<BasketUnitView>(ViewIds.basketUnit).viewTreeObserver.addOnGlobalLayoutListener(object:ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                headView.findViewById<BasketUnitView>(ViewIds.basketUnit).viewTreeObserver.removeOnGlobalLayoutListener(this)
                scrollThreshold=headView.findViewById<BasketUnitView>(ViewIds.basketUnit).y
            }
        })
        // A tap on either selector sets filterState, selects the same level on the other selector
        // and rebuilds the list.
        headView.findViewById<BasketUnitView>(ViewIds.basketUnit).childListener=object : BasketUnitView.ChildListener{
            override fun onChildSelected(level: Int) {
                filterState=level
                requireView().findViewById<BasketUnitView>(ViewIds.basketTopUnit).selectLevel(filterState)
                filterByState(level)
            }
        }
        requireView().findViewById<BasketUnitView>(ViewIds.basketTopUnit).childListener=object : BasketUnitView.ChildListener{
            override fun onChildSelected(level: Int) {
                filterState=level
                headView.findViewById<BasketUnitView>(ViewIds.basketUnit).selectLevel(filterState)
                filterByState(level)
            }

        }
        // Shows the pinned selector once the scrolled distance reaches the header selector's y.
        // Example: with a threshold of 300, scrolling by 120, 120 and 80 gives 320 and shows it;
        // scrolling back 40 gives 280 and hides it.
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrollOffset+=dy
                if(scrollOffset>=scrollThreshold && scrollThreshold>0){
                    requireView().findViewById<BasketUnitView>(ViewIds.basketTopUnit).visibility=View.VISIBLE
                }else{
                    requireView().findViewById<BasketUnitView>(ViewIds.basketTopUnit).visibility=View.GONE
                }
            }
        })

    }

    /**
     * The header is inflated against the RecyclerView for its layout params but is not attached,
     * and is kept for the adapter in initAdapter.
     */
    override fun initView() {
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager=LinearLayoutManager(activity)
        headView= LayoutInflater.from(activity).inflate(LayoutIds.basketStatusHeader, requireView().findViewById<RecyclerView>(ViewIds.recyclerView),false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
