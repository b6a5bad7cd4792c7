/*
 * Shows a football match's live statistics in a list header and its event feed as rows of a
 * RecyclerView. initView sets up the list and inflates the header and footer. initAdapter builds
 * the adapter over dataList with those views, then fires the single request through loadFootData.
 * The request result fills footData, appends the first events, loads logos and names, and
 * bindStats copies footData into the header. After that, onScoreJsonReceived patches single fields
 * of footData and rebinds, and onLiveDataReceived prepends new events; both swallow every
 * exception.
 */
package com.meltabex.station01.module.ballInfo

import android.annotation.SuppressLint
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.common.base.ui.BaseFragment
import com.meltabex.station01.R
import app.net.ResultCallback
import com.meltabex.station01.entity.FootBallLiveData
import com.meltabex.station01.entity.FootBallLiveData.FootDataBase
import com.meltabex.station01.entity.FootBallLiveData.TLiveData
import app.sports.core.view.MatchStatusView
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.FootBallRateView
import com.meltabex.station01.widget.FootBallTypeView
import com.meltabex.station01.widget.FootballLiveStatusView
import com.meltabex.station01.widget.MultipleLayout
import org.json.JSONObject

/**
 * This fragment shows live match stats in the list header and live events as rows, filled by one
 * request and then patched by onScoreJsonReceived and onLiveDataReceived.
 */
class MatchFootStatusFrag : BaseFragment(), MatchStatusView {
    override fun initData() {

    }

    private lateinit var headView: View
    private lateinit var footView: View
    /**
     * Shared state for the whole fragment. It is set by the request result, changed in place by
     * onScoreJsonReceived, and read by bindStats and by bindItem for team names. It stays null
     * until the request result arrives, so score updates that come before then change nothing.
     */
    private var footData: FootDataBase? = null
    private var tournamentId: String? = null
    /**
     * Backing list handed to the adapter in initAdapter. Events from the request are appended in
     * the order received; live events are inserted at index 0, and notifyDataSetChanged follows
     * each change.
     */
    private val dataList by lazy { arrayListOf<TLiveData>() }
    private lateinit var adapter: DefaultRecyclerAdapter<TLiveData>

    /**
     * Puts the MultipleLayout into its progress state, then requests football_data for the current
     * tournamentId. tournamentId is read here, so setTournamentId has to run before initAdapter.
     * The layout ends in the empty state or the content state depending on which callback runs.
     */
    fun loadFootData(type: Int) {
        view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showProgress()
        OkClientHelper.request(
            activity,
            "football_data?tournament_id=${tournamentId}",
            FootBallLiveData::class.java,
            object : ResultCallback {
                override fun onSuccess(data: Any?) {
                    view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showEmpty()
                }

                @SuppressLint("NotifyDataSetChanged")
                override fun onError(data: Any?) {
                    // A failed cast, or requireContext throwing because the fragment is detached,
                    // lands in the empty catch. showContent is the last step, so on any failure
                    // the layout stays in its progress state.
                    try {
                        footData = (data as FootBallLiveData).data
                        // When tlive is null no rows are added, but the header is still bound
                        // below.
                        data.data.tlive?.let {
                            dataList.addAll(it)
                            adapter.notifyDataSetChanged()
                        }
                        Glide.with(requireContext()).load(data.data.home_logo).apply(
                            RequestOptions().error(R.mipmap.icon_placeholder)
                        ).into(
                            headView.findViewById<ImageView>(R.id.homeLogo)
                        )
                        Glide.with(requireContext()).load(data.data.away_logo).apply(
                            RequestOptions().error(R.mipmap.icon_placeholder)
                        ).into(
                            headView.findViewById<ImageView>(R.id.awayLogo)
                        )
                        bindStats()
                        headView.findViewById<FootballLiveStatusView>(R.id.liveStatusView).setData(data.data)
                        // The first name field is used when present; otherwise the second one is
                        // used.
                        headView.findViewById<TextView>(R.id.homeName).text =
                            data.data.home_name_zh ?: data.data.home_team_zh
                        headView.findViewById<TextView>(R.id.awayName).text =
                            data.data.away_name_zh ?: data.data.away_team_zh
                        // Any nonzero state shows the status views, and -1 also shows the end
                        // text. For example, state 2 shows the status views but leaves the end
                        // text hidden, while state 0 leaves all of them hidden.
                        if (data.data.state != 0) {
                            headView.findViewById<TextView>(R.id.headStatusText).visibility =
                                View.VISIBLE
                            headView.findViewById<ImageView>(R.id.headStatusIcon).visibility =
                                View.VISIBLE
                            footView.findViewById<TextView>(R.id.footStatusText).visibility =
                                View.VISIBLE
                        }
                        if (data.data.state == -1) {
                            headView.findViewById<TextView>(R.id.headEndText).visibility =
                                View.VISIBLE
                        }
                        view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showContent()
                    } catch (_: Exception) {
                    }
                }
            })
    }

    /**
     * Each key present in the message overwrites one field of footData and rebinds the header, so
     * a message carrying several keys rebinds several times. A value that getInt cannot read
     * throws into the catch, and every key checked after it in this method is skipped.
     */
    override fun onScoreJsonReceived(jsonObject: JSONObject) {
        try {
            if (jsonObject.has("home_corner")) {
                // With footData still null the assignment is skipped, and bindStats then binds
                // nothing.
                footData?.home_corner = jsonObject.getInt("home_corner")
                bindStats()
            }
            if (jsonObject.has("away_corner")) {
                footData?.away_corner = jsonObject.getInt("away_corner")
                bindStats()
            }
            if (jsonObject.has("home_attack")) {
                footData?.home_attack = jsonObject.getInt("home_attack")
                bindStats()
            }
            if (jsonObject.has("away_attack")) {
                footData?.away_attack = jsonObject.getInt("away_attack")
                bindStats()
            }
            if (jsonObject.has("home_danger")) {
                footData?.home_danger = jsonObject.getInt("home_danger")
                bindStats()
            }
            if (jsonObject.has("away_danger")) {
                footData?.away_danger = jsonObject.getInt("away_danger")
                bindStats()
            }
            if (jsonObject.has("home_shoot_positive")) {
                footData?.home_shoot_positive = jsonObject.getInt("home_shoot_positive")
                bindStats()
            }
            if (jsonObject.has("away_shoot_positive")) {
                footData?.away_shoot_positive = jsonObject.getInt("away_shoot_positive")
                bindStats()
            }
            if (jsonObject.has("home_ball_control")) {
                footData?.home_ball_control = jsonObject.getInt("home_ball_control")
                bindStats()
            }
            if (jsonObject.has("away_ball_control")) {
                footData?.away_ball_control = jsonObject.getInt("away_ball_control")
                bindStats()
            }
            if (jsonObject.has("home_red")) {
                footData?.home_red = jsonObject.getInt("home_red")
                bindStats()
            }
            if (jsonObject.has("away_red")) {
                footData?.away_red = jsonObject.getInt("away_red")
                bindStats()
            }
            if (jsonObject.has("home_yellow")) {
                footData?.home_yellow = jsonObject.getInt("home_yellow")
                bindStats()
            }
            if (jsonObject.has("away_yellow")) {
                footData?.away_yellow = jsonObject.getInt("away_yellow")
                bindStats()
            }
            // Off-target shots are total shots minus shots on target
            if (jsonObject.has("away_shoot")) {
                footData?.away_deflection =
                    jsonObject.getInt("away_shoot") - (footData?.away_shoot_positive ?: 0)
                bindStats()
            }
            // The home_shoot_positive key is handled earlier in this method, so a message carrying
            // both keys subtracts the new value. For example, home_shoot 9 with
            // home_shoot_positive 4 gives 5, and with footData null the subtraction uses 0 but
            // nothing is stored.
            if (jsonObject.has("home_shoot")) {
                footData?.home_deflection =
                    jsonObject.getInt("home_shoot") - (footData?.home_shoot_positive ?: 0)
                bindStats()
            }
            if (jsonObject.has("state")) {
                val state = jsonObject.getInt("state")
                // State 1 switches the layout to content and shows the status views, but only
                // while the fragment has a view. State -1 only reveals the end text, and only once
                // the header has been inflated.
                if (state == 1) view?.findViewById<MultipleLayout>(R.id.multipleLayout)
                    ?.run {
                        showContent()
                        headView.findViewById<ImageView>(R.id.headStatusIcon).visibility =
                            View.VISIBLE
                        headView.findViewById<TextView>(R.id.headStatusText).visibility =
                            View.VISIBLE
                        footView.findViewById<TextView>(R.id.footStatusText).visibility =
                            View.VISIBLE
                    }
                else if (jsonObject.getInt("state") == -1 && ::headView.isInitialized) {
                    headView.findViewById<TextView>(R.id.headEndText).visibility = View.VISIBLE
                }
            }
        } catch (_: Exception) {
        }
    }

    private fun bindStats() {
        // headView is lateinit and only inflated in initHeaderViews, so socket updates that arrive
        // earlier must return here. Reading it unset would throw inside onScoreJsonReceived's try,
        // and every key after that in the same message would be skipped.
        if (!::headView.isInitialized) return
        // Rewrites every stat view from footData on each call, so one changed field still
        // refreshes the whole header.
        footData?.let {
            headView.findViewById<FootBallTypeView>(R.id.attackView).updateScore(
                it.home_attack,
                it.away_attack
            )
            headView.findViewById<FootBallTypeView>(R.id.dangerView).updateScore(
                it.home_danger,
                it.away_danger
            )
            headView.findViewById<FootBallTypeView>(R.id.ballControlView).updateScore(
                it.home_ball_control,
                it.away_ball_control
            )
            headView.findViewById<TextView>(R.id.homeShootText).text =
                it.home_shoot_positive.toString()
            headView.findViewById<TextView>(R.id.awayShootText).text =
                it.away_shoot_positive.toString()
            headView.findViewById<FootBallRateView>(R.id.shootRate).updateRate(
                it.home_shoot_positive,
                it.away_shoot_positive
            )
            headView.findViewById<TextView>(R.id.homeDeflectionText).text =
                it.home_deflection.toString()
            headView.findViewById<TextView>(R.id.awayDeflectionText).text =
                it.away_deflection.toString()
            headView.findViewById<FootBallRateView>(R.id.deflectionRate).updateRate(
                it.home_deflection,
                it.away_deflection
            )
            headView.findViewById<TextView>(R.id.homeCornerText).text = it.home_corner.toString()
            headView.findViewById<TextView>(R.id.homeRedText).text = it.home_red.toString()
            headView.findViewById<TextView>(R.id.homeYellowText).text = it.home_yellow.toString()

            headView.findViewById<TextView>(R.id.awayCornerText).text = it.away_corner.toString()
            headView.findViewById<TextView>(R.id.awayRedText).text = it.away_red.toString()
            headView.findViewById<TextView>(R.id.awayYellowText).text = it.away_yellow.toString()
        }
    }

    override fun onLiveDataReceived(data: TLiveData) {
        try {
            // Returns quietly when the fragment has no view, for example before onCreateView or
            // after the view is destroyed.
            view?.findViewById<RecyclerView>(R.id.recyclerView) ?: return
            // Events that arrive before initAdapter are dropped, not queued. Events with delete
            // equal to 1 are ignored and never remove an existing row.
            if (::adapter.isInitialized) {
                if (data.delete == 1) return
                // Inserting at 0 keeps the newest event on top; the whole list is then rebound.
                dataList.add(0, data)
                adapter.notifyDataSetChanged()
            }
        } catch (_: Exception) {
        }
    }

    override fun setTournamentId(tournamentId: String?) {
        this.tournamentId = tournamentId
    }

    override fun getLayoutId() = R.layout.match_foot_status

    override fun initAdapter() {
        // The header and footer views are passed straight to the adapter, so initView must have
        // run before this method, or the lateinit read throws.
        adapter =
            object :
                DefaultRecyclerAdapter<TLiveData>(
                    context,
                    R.layout.item_match_foot,
                    this@MatchFootStatusFrag.dataList,
                    headView,
                    footView
                ) {
                override fun bindItem(holder: CachedViewHolder, item: TLiveData) {
                    // A null time becomes an empty string. For kinds other than 1, 2, 3 and 16, a
                    // null text also becomes an empty string.
                    holder.findTextView(R.id.contentText).text = Html.fromHtml(
                        String.format(
                            resources.getString(R.string.liveModelFormat),
                            item.time ?: "", (if ((item.kind == 1 || item.kind == 2||item.kind == 3 || item.kind == 16)) {
                                // For kinds 1, 2, 3 and 16 the team is chosen by is_home, using
                                // the same name fallback as the header. Kind 1 also adds the score
                                // in full-width parentheses; for example, text "X", is_home 1,
                                // home name "A" and scores 1 and 0 give "X-A（1-0）".
                                item.text + "-${if (item.is_home == 1) (footData?.home_name_zh ?: footData?.home_team_zh) else (footData?.away_name_zh ?: footData?.away_team_zh)}${if (item.kind == 1) "（${item.home_score}-${item.away_score}）" else ""}"
                            } else item.text) ?: ""
                        )
                    )
                    // Kinds 14, 15 and any kind not listed use the default icon, and kind 17
                    // reuses the icon of kind 1.
                    holder.findImageView(R.id.iconView)
                        .setImageResource(
                            when (item.kind) {
                                1 -> R.mipmap.icon_kind1
                                2 -> R.mipmap.icon_kind2
                                3 -> R.mipmap.icon_kind3
                                7 -> R.mipmap.icon_kind7
                                8 -> R.mipmap.icon_kind8
                                9 -> R.mipmap.icon_kind9
                                11 -> R.mipmap.icon_kind11
                                13 -> R.mipmap.icon_kind13
                                14 -> R.mipmap.icon_default
                                15 -> R.mipmap.icon_default
                                16 -> R.mipmap.icon_kind16
                                17 -> R.mipmap.icon_kind1
                                else -> R.mipmap.icon_default
                            }
                        )
                }
            }
        // The adapter is attached before the request starts, so rows from the request result and
        // live inserts can be shown as soon as they arrive.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        loadFootData(0)
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)
        // The list is passed as the parent only so that the inflated views get its layout params.
        // Since attachToRoot is false, they are not added to the RecyclerView here; the adapter
        // receives them instead.
        headView = LayoutInflater.from(context)
            .inflate(R.layout.header_match_foot, requireView().findViewById(R.id.recyclerView), false)
        footView = LayoutInflater.from(context)
            .inflate(R.layout.footer_match_foot, requireView().findViewById(R.id.recyclerView), false)
    }

    private var pageIndex = 0
    override fun onStateChanged(pageIndex: Int) {
        this.pageIndex = pageIndex
    }
}
