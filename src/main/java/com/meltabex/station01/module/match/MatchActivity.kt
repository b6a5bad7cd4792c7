/*
 * Shows the detail page of one match: a header with teams, logos, status and scores, a tab strip,
 * and a set of fragments that are shown and hidden in one container. initView picks the status
 * fragment by sport, builds the fragment list, opens a MatchSocketClient for the match and starts
 * an HTTP load of the anchor and match details. That response fills the header, resolves the
 * anchor's uid and friend state, and feeds the lineup, analysis, chat and anchor fragments. Socket
 * frames are parsed in onMessage and routed to the status and odds fragments and to
 * applyLiveUpdate, which rewrites liveDetails and redraws the score through updateScoreView.
 * EventBus subscribers keep the friend state and the chat tab's unread badge in step with the
 * local chat database, and they only receive events between the register call in initView and the
 * unregister in onDestroy.
 */
package com.meltabex.station01.module.match

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mob.pushsdk.MobPush
import com.meltabex.station01.R
import app.net.ResultCallback
import app.init.AppSdkInit
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import app.dialog.TextInputDialog
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.FootBallLiveData
import com.meltabex.station01.entity.LiveDetailsBean
import com.meltabex.station01.entity.SocketOddsData
import com.meltabex.station01.entity.live.LiveDetailsData
import com.meltabex.station01.event.ClearMsgEvent
import app.event.FollowChangedEvent
import com.meltabex.station01.event.IncomingMsgEvent
import com.meltabex.station01.event.LoginEvent
import app.sports.core.event.NetEvent
import com.meltabex.station01.event.OfflineLoadEvent
import app.event.UnreadCountEvent
import app.event.UpdateListEvent
import app.sports.core.view.BallDetailCallback
import app.sports.core.view.MatchStatusView
import app.chat.keyboard.KeyboardWatcher
import com.meltabex.station01.module.ballInfo.AnchorInfoFrag
import com.meltabex.station01.module.ballInfo.ChatFrag
import com.meltabex.station01.module.ballInfo.ChatRoomFrag
import com.meltabex.station01.module.ballInfo.MatchBasketStatusFrag
import com.meltabex.station01.module.ballInfo.MatchFootStatusFrag
import com.meltabex.station01.module.ballInfo.OddsFrag
import com.meltabex.station01.net.OkClientHelper
import app.login.LoginUtils.isLoggedIn
import app.chat.recent.web.WebPageFragment
import app.livescore.socket.MatchSocketClient
import app.livescore.socket.SocketCallback
import com.meltabex.station01.ui.tab.MatchTabs
import app.util.MatchStatusText
import app.util.TimeFormatter
import com.meltabex.station01.widget.MultipleLayout
import com.meltabex.station01.widget.TabLiveStripExtends
import com.meltabex.station01.widget.match.LayoutMatchAnchorListView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import okhttp3.FormBody

/**
 * The activity passes itself as the callback to MatchSocketClient in initView, so the socket's
 * text frames arrive in onMessage and connection changes arrive in onConnecting.
 */
class MatchActivity : BaseAct(), SocketCallback, BallDetailCallback {
    /**
     * Created in initView. finish() calls reConnect(false, false) on it, and onNetEvent calls
     * reConnect(true, true) when the network returns.
     */
    private var presenter: MatchSocketClient? = null
    private var matchId: String? = null
    /**
     * The lazy fragments are created on first reference. lineupFrag and analystFrag are separate
     * WebPageFragment instances that load different URLs from the details response.
     */
    private val lineupFrag: WebPageFragment by lazy { WebPageFragment() } // 阵容
    /**
     * lateinit because the concrete class depends on the sport type from the intent. onMessage
     * checks isInitialized before it casts this to MatchStatusView.
     */
    private lateinit var matchFrag: Fragment // 赛况
    private val groupRoomFrag: ChatRoomFrag by lazy { ChatRoomFrag() }
    private val anchorFrag: AnchorInfoFrag by lazy { AnchorInfoFrag() } // 主播
    private val oddsFrag: OddsFrag by lazy { OddsFrag() }

    /**
     * These are the keys for showBallFragment. setTabByIndex maps tab positions to them, and the
     * mapping depends on which tabs the current mode shows.
     */
    enum class BallType { Lineup, Match, Odds, Analyst, Anchor, Chat }

    //解说内容
    private val analystFrag: WebPageFragment by lazy { WebPageFragment() }
    private val chatFrag: ChatFrag by lazy { ChatFrag() }

    /**
     * Assigned in initParams, and initData sets its listener. If initParams has not run first,
     * that access throws UninitializedPropertyAccessException.
     */
    lateinit var decorManager: KeyboardWatcher
    /**
     * Drives the chat-tab interceptor in initData and the branch in onFriendAction. It is set from
     * the details response and changed by addFriend and removeFriend events.
     */
    private var friendState = 0//是否加好友 0否  1 是
    private var sportType: String? = "1" // 1:足球  2:篮球
    private var liveDetails: LiveDetailsBean? = null
    /**
     * Gets lineup, match and anchor, plus odds and analysis outside lite mode. showBallFragment
     * adds fragments to the container on demand, not from this list.
     */
    val fragments = arrayListOf<Fragment>()
    /**
     * Titles for the tab strip. The last title is dropped when the signed-in user is the anchor.
     */
    private var tabTitles: List<String>? = null
    /**
     * The fragment now visible in R.id.ball_Fragment. It is null until the first showBallFragment
     * call in initView.
     */
    private var currentFrag: Fragment? = null
    private var friendUid: String? = null// 获取到的接口的uid,聊天使用到
    private var roomId: String? = null// 直播间房间id
    /**
     * Holds the last known connectivity, so onNetEvent reconnects only when the state goes from
     * offline to online.
     */
    private var networkConnected = true


    override fun initView() {
        // The @Subscribe methods below get events only after this call. onDestroy undoes it.
        EventBus.getDefault().register(this)
        sportType = intent.getStringExtra("type")
        matchId = intent.getStringExtra("id")
        //比赛页面fragment个数和tab个数可能不同，分开加载
        matchFrag = if (sportType != "2") {
            // Any type other than "2", including a missing extra (null), gets the football status
            // fragment.
            MatchFootStatusFrag()
        } else {
            MatchBasketStatusFrag()
        }
        // The list order is lineup, match, anchor, then odds and analysis, and the last two are
        // added only when AppSdkInit.enabled is false.
        fragments.add(lineupFrag)
        fragments.add(matchFrag)
        fragments.add(anchorFrag)
        if (AppSdkInit.enabled.not()) {
            fragments.add(oddsFrag)
            fragments.add(analystFrag)
        }

        (matchFrag as MatchStatusView).setTournamentId(matchId)
        // sportType and matchId come straight from the intent and may be null here.
        presenter = MatchSocketClient(this, sportType, matchId, this)
        oddsFrag.setParams(matchId, sportType)
        tabTitles = MatchTabs.getTitles(this)
        refreshTabPager()
        // Lineup is shown first, which matches tab index 0 in every mapping of setTabByIndex.
        showBallFragment(BallType.Lineup)


        // Type 0 is the full load that fills the header and the fragments. Type 1 later refreshes
        // only follow and friend state.
        loadLiveData(0)
    }


    //获取直播详情
    fun loadLiveData(type: Int) {
        //type 0 同时加载所有
        //type 1 加载主播信息的
        if (type == 0) {
            // Shows the progress state. Each response path later replaces it with showContent.
            findViewById<MultipleLayout>(R.id.multiple).showProgress()
            // sportType and matchId are placed in the query string by string templates, so a null
            // value is sent as the text "null".
            OkClientHelper.get(
                this,
                "get_public_anchor?type=$sportType&tournament_id=$matchId",
                LiveDetailsData::class.java,
                object : ResultCallback {
                    override fun onSuccess(result: Any?) {
                        findViewById<MultipleLayout>(R.id.multiple).showContent()
                    }

                    // The typed LiveDetailsData is read in this callback. A code other than 200
                    // shows the server message instead of filling the header.
                    override fun onError(result: Any?) {
                        val bean = result as LiveDetailsData
                        if (bean.code == 200) {
                            if (bean.data != null) {
                                // A non-empty nickname overwrites username on the bean, so later
                                // readers of liveDetails see the nickname in both fields.
                                if (bean.data.data.nickname.isNullOrEmpty().not()) {
                                    bean.data.data.username = bean.data.data.nickname
                                }
                                // Stored for applyLiveUpdate and updateScoreView. Until this
                                // assignment, both leave the header as it is.
                                this@MatchActivity.liveDetails = bean.data.data
                                findViewById<ImageView>(R.id.iv_follow).isSelected =
                                    bean.data.data.is_follow == 1
                                findViewById<TextView>(R.id.tv_title).text =
                                    bean.data.data.league_name

                                findViewById<TextView>(R.id.tv_time).text =
                                    TimeFormatter.formatTime(bean.data.data.match_time_int)
                                // When home_team_zh is null, the name falls back to home_name_zh.
                                // The away side below follows the same rule.
                                findViewById<TextView>(R.id.tv_name_1).text =
                                    bean.data.data.home_team_zh ?: bean.data.data.home_name_zh
                                findViewById<TextView>(R.id.tv_name_2).text =
                                    bean.data.data.away_team_zh ?: bean.data.data.away_name_zh

                                // Both logos use placeholderHome for football ("1") and
                                // placeholderAway for any other type, so the two sides share one
                                // placeholder per sport.
                                Glide.with(this@MatchActivity).load(bean.data.data.home_logo)
                                    .apply(
                                        RequestOptions().placeholder(
                                            if (sportType == "1") {
                                                R.drawable.placeholderHome
                                            } else {
                                                R.drawable.placeholderAway
                                            }
                                        )
                                    )
                                    .into(findViewById<ImageView>(R.id.iv_logo_1))
                                Glide.with(this@MatchActivity).load(bean.data.data.away_logo)
                                    .apply(
                                        RequestOptions().placeholder(
                                            if (sportType == "1") {
                                                R.drawable.placeholderHome
                                            } else {
                                                R.drawable.placeholderAway
                                            }
                                        )
                                    )
                                    .into(findViewById<ImageView>(R.id.iv_logo_2))

                                //状态为 -1 时隐藏主播入口
                                if (bean.data.data.state == -1) {
                                    findViewById<LinearLayout>(R.id.ll_anchor).visibility =
                                        View.GONE
                                }



                                // For basketball, a numeric on_time in seconds is rewritten as
                                // minutes:seconds. For example, 754 gives 12:34, and 605 gives
                                // 10:5 because seconds are not zero-padded. Non-numeric values
                                // stay unchanged.
                                try {
                                    if (sportType == "2") {
                                        if (bean.data.data.on_time.toIntOrNull() != null) {
                                            bean.data.data.on_time =
                                                ((bean.data.data.on_time.toInt()) / 60).toString() + ":" + ((bean.data.data.on_time.toInt()) % 60).toString()
                                        }
                                    }
                                } catch (e: Exception) {
                                }

                                // Both values depend on is_authorized. An authorized anchor uses
                                // the *_authorized fields.
                                friendState = resolveFriendState(bean.data.data)
                                friendUid = resolveUid(bean.data.data)

                                //初始化直播tab
                                if (App.userId == friendUid) {
                                    // When App.userId equals the resolved anchor uid, the last
                                    // title is removed and the strip is rebuilt with the shorter
                                    // list.
                                    tabTitles = tabTitles?.dropLast(1)
                                    refreshTabPager()
                                }
                                // Sets the chat badge from the stored unread count for this uid
                                // before any chat is opened.
                                loadUnreadCount(friendUid)
                                // Draws the header score from the liveDetails just stored. Later
                                // socket updates redraw it through applyLiveUpdate.
                                updateScoreView()

                                // 更新更多主播数据
                                findViewById<LayoutMatchAnchorListView>(R.id.layout_more).setData(
                                    bean.data.more,
                                    bean.data.data,
                                    sportType
                                )

                                // The anchor list gets the live state here and again from each
                                // socket state change in applyLiveUpdate.
                                findViewById<LayoutMatchAnchorListView>(R.id.layout_more).setLiveState(
                                    bean.data.data.state
                                )
                                //进入直播间
                                roomId = bean.data.data.room_id
                                // Posts the room key with flag 0 when the details arrive.
                                // onDestroy posts the same key with flag 1, and loginEvent posts
                                // flag 0 again.
                                EventBus.getDefault()
                                    .post(
                                        UpdateListEvent(
                                            arrayOf("room-${bean.data.data.room_id}"),
                                            0
                                        )
                                    )
                                // The uid chosen by resolveUid addresses the chat. bind also
                                // receives member_id alongside that uid.
                                chatFrag.setChatFriend(friendUid)
                                anchorFrag.setMode(friendState)
                                anchorFrag.bind(bean.data.data.member_id, friendUid)

                                // The lineup and analysis tabs are plain web pages whose URLs come
                                // from the details response.
                                lineupFrag.loadUrl(bean.data.data.lineup_url)
                                //更新解说
                                analystFrag.loadUrl(bean.data.data.analysis_url)
                            }
                        } else {
                            showToast(bean.msg)
                        }
                        // Runs after both the 200 and the non-200 branches, so the progress state
                        // ends either way.
                        findViewById<MultipleLayout>(R.id.multiple).showContent()
                    }

                })

        } else if (type == 1) {
            OkClientHelper.get(
                this,
                "get_public_anchor?type=$sportType&tournament_id=$matchId",
                LiveDetailsData::class.java,
                object : ResultCallback {
                    override fun onSuccess(result: Any?) {

                    }

                    // This is the refresh after login. Only the follow icon, friend state and
                    // badge change, and exceptions from missing fields are swallowed.
                    override fun onError(result: Any?) {
                        val bean = result as LiveDetailsData
                        if (bean.code == 200) {
                            try {
                                findViewById<ImageView>(R.id.iv_follow).isSelected =
                                    bean.data.data.is_follow == 1
                                friendState = resolveFriendState(bean.data.data)
                                anchorFrag.setMode(friendState)
                                // Uses the friendUid from the earlier full load. It is not
                                // resolved again here.
                                loadUnreadCount(friendUid)
                            } catch (e: Exception) {
                            }

                        }
                    }

                })
        }
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_match
    }

    override fun initData() {
        // Returning true blocks the tab switch. The guarded index is the chat position: 3 when
        // odds and analysis are hidden, 5 otherwise, matching setTabByIndex.
        findViewById<TabLiveStripExtends>(R.id.tabstripExtends).setTabInterceptor {
            val isLite: Boolean =
                AppSdkInit.enabled
            val isPlay =
                sportType == "1" || sportType == "2"
            // The check applies only outside lite mode and for sport types "1" and "2". For
            // example, with hideOddAndAnalyse false, tapping index 5 while logged out is blocked.
            if (!isLite && isPlay &&
                ((AppSdkInit.hideOddAndAnalyse && it == 3) || ((!AppSdkInit.hideOddAndAnalyse) && it == 5))
            ) {
                if (!isLoggedIn(this, true)) {
                    return@setTabInterceptor true
                }
                // A logged-in user who is not a friend is sent to onFriendAction, and the strip
                // stays on its current tab.
                if (friendState != 1) {
                    onFriendAction()
                    return@setTabInterceptor true
                }
                // For a friend, the badge is cleared, and returning false lets setTabByIndex show
                // the chat fragment.
                updateUnreadBadge(0)
            }
            return@setTabInterceptor false
        }

        // Tapping the anchor entry only reveals the list. Closing it happens through the title bar
        // or the Back key.
        findViewById<LinearLayout>(R.id.ll_anchor).setOnClickListener {
            findViewById<LayoutMatchAnchorListView>(R.id.layout_more).visibility =
                View.VISIBLE
        }
        // The title area first closes an open anchor list and finishes the activity only when the
        // list is hidden. onKeyDown applies the same rule to Back.
        findViewById<RelativeLayout>(R.id.rl_title).setOnClickListener {

            if (findViewById<LayoutMatchAnchorListView>(R.id.layout_more).visibility == View.VISIBLE) {
                findViewById<LayoutMatchAnchorListView>(R.id.layout_more).visibility = View.GONE
            } else {
                finish()
            }
        }

        //关注按钮
        findViewById<ImageView>(R.id.iv_follow).setOnClickListener {
            // A logged-out tap only triggers the login check and sends no request.
            if (isLoggedIn(this, true)) {
                followMatch()
            }
        }
        // Keyboard changes go to groupRoomFrag, always with 0 as the second argument.
        // groupRoomFrag is not one of the fragments showBallFragment can display.
        decorManager.setListener(object : KeyboardWatcher.KeyboardListener {
            override fun onKeyboardShown(insetHeight: Int, isVisibility: Boolean) {
                groupRoomFrag.onKeyboardVisibilityChanged(true, 0)
            }

            override fun onKeyboardHidden() {
                groupRoomFrag.onKeyboardVisibilityChanged(false, 0)
            }
        })
        // Tab taps that pass the interceptor arrive here with the strip index.
        findViewById<TabLiveStripExtends>(R.id.tabstripExtends).setTabSelectedListener { index ->
            setTabByIndex(index)
        }
    }

    // 按 tab 下标切换 fragment
    private fun setTabByIndex(index: Int) {
        // There are three layouts. Lite mode has three tabs; with odds and analysis hidden there
        // are four, with chat at 3; the full layout has six, with chat at 5. Unknown indexes fall
        // back to Lineup.
        if (AppSdkInit.enabled) {
            val type = when (index) {
                0 -> BallType.Lineup
                1 -> BallType.Match
                2 -> BallType.Anchor
                else -> BallType.Lineup
            }
            showBallFragment(type)
        } else if (AppSdkInit.hideOddAndAnalyse) {
            val type = when (index) {
                0 -> BallType.Lineup
                1 -> BallType.Match
                2 -> BallType.Anchor
                3 -> BallType.Chat
                else -> BallType.Lineup
            }
            showBallFragment(type)
        } else {
            val type = when (index) {
                0 -> BallType.Lineup
                1 -> BallType.Match
                2 -> BallType.Odds
                3 -> BallType.Analyst
                4 -> BallType.Anchor
                5 -> BallType.Chat
                else -> BallType.Lineup
            }
            showBallFragment(type)
        }
    }

    override fun initParams() {
        // Must run before initData, which sets the listener on this lateinit property.
        decorManager = KeyboardWatcher(window.decorView, false)
    }


    fun showBallFragment(ball: BallType) {
        val fragmentTransaction: FragmentTransaction =
            supportFragmentManager.beginTransaction()
        // The previous fragment is hidden rather than removed, so each fragment keeps its state
        // and loaded web content across tab switches.
        if (currentFrag != null) {
            fragmentTransaction.hide(currentFrag!!)
        }
        currentFrag = when (ball) {
            BallType.Lineup -> lineupFrag
            BallType.Match -> matchFrag
            BallType.Odds -> oddsFrag
            BallType.Analyst -> analystFrag
            BallType.Anchor -> anchorFrag
            BallType.Chat -> chatFrag
        }
        // A fragment is added to the container only the first time it is shown. After that, show
        // and hide toggle it.
        if (currentFrag!!.isAdded == false) {
            fragmentTransaction.add(R.id.ball_Fragment, currentFrag!!)
        }
        // Tells chatFrag whether it is now the visible fragment: -1 when chat is being shown, 0
        // for every other fragment.
        chatFrag.onMatchResult(if (currentFrag == chatFrag) -1 else 0)
        fragmentTransaction.show(currentFrag!!)
        fragmentTransaction.commit()
        // Runs the commit at once, so isAdded and the visible fragment already match this call
        // when the next switch happens.
        supportFragmentManager.executePendingTransactions()
    }

    // 用推送的比分数据更新直播详情
    private fun applyLiveUpdate(json: org.json.JSONObject) {
        // Each key present in the JSON marks the header for a redraw. Absent keys keep the stored
        // values, and nothing is stored before the details load sets liveDetails.
        var needRefresh = false
        if (json.has("state")) {
            liveDetails?.state = json.getInt("state")
            findViewById<LayoutMatchAnchorListView>(R.id.layout_more)
                .setLiveState(liveDetails?.state ?: 0)
            // On state 2, the stored full score is copied into the half-time fields, with "0" for
            // a missing value. This uses the score held before this message, because home_score
            // from the same JSON is applied afterwards.
            if (liveDetails?.state == 2) {
                liveDetails?.apply {
                    home_score_up = home_score ?: "0"
                    away_score_up = away_score ?: "0"
                }
            }
            needRefresh = true
        }
        if (json.has("home_score")) { liveDetails?.home_score = json.getString("home_score"); needRefresh = true }
        if (json.has("away_score")) { liveDetails?.away_score = json.getString("away_score"); needRefresh = true }
        if (json.has("on_time"))       { liveDetails?.on_time = json.getString("on_time");        needRefresh = true }
        // A basketball on_time in seconds becomes "minutes:seconds", as at load.
        if (sportType == "2") json.optString("on_time").toIntOrNull()?.let { liveDetails?.on_time = "${it / 60}:${it % 60}" }
        // surplus_time also writes on_time. It is applied after on_time, so it wins when both keys
        // arrive together.
        if (json.has("surplus_time")) { liveDetails?.on_time = json.getString("surplus_time");   needRefresh = true }
        if (json.has("home_score_up")){ liveDetails?.home_score_up = json.getString("home_score_up"); needRefresh = true }
        if (json.has("away_score_up")){ liveDetails?.away_score_up = json.getString("away_score_up"); needRefresh = true }
        // Redraws once, however many fields changed.
        if (needRefresh) updateScoreView()
    }

    private fun updateScoreView() {
        // Returns without drawing until the details load has set liveDetails.
        val d = liveDetails ?: return
        //根据类型显示时间和比分
        //足球显示时间，篮球显示第几节
        val ee = if (d.state == 0) {
            ""
        } else {
            if (sportType == "1") {
                // For football, states 1 and 3 show the running minute with an apostrophe, so
                // on_time 37 gives 37'. Other non-zero states show the status label.
                if (d.state == 1 || d.state == 3) {
                    "${d.on_time}'"
                } else {
                    MatchStatusText.matchStatusLabel(d.state)
                }
            } else {
                // For basketball, the quarter label comes first. For states 1 to 7 the time is
                // appended, for example the label followed by 10:5'.
                val bStatus = MatchStatusText.quarterLabel(d.state)
                val et = if (d.state in 1..7) {
                    "${d.on_time}'"
                } else {
                    ""
                }
                "$bStatus$et"
            }
        }
        findViewById<TextView>(R.id.tv_status).text = ee
        // State 0 shows the not-started text. Any other state shows home:away, for example 2:1, in
        // the started color.
        findViewById<TextView>(R.id.tvLivingStatue)
            .text = if (d.state == 0) "未" else "${d.home_score}:${d.away_score}"
        findViewById<TextView>(R.id.tvLivingStatue).setTextColor(
            ContextCompat.getColor(this, if (d.state == 0) R.color.text_not_started else R.color.text_started)
        )
        //半场比分，足球开赛后显示
        findViewById<TextView>(R.id.tvHalfCourt).visibility =
            if (sportType == "2" && d.state == -1) View.GONE else View.VISIBLE
        // Only football after kick-off shows the half-time score; every other case shows VS. The
        // view is hidden only for basketball with state -1.
        findViewById<TextView>(R.id.tvHalfCourt).text =
            if (sportType == "1" && d.state != 0) {
                "${d.home_score_up}:${d.away_score_up}"
            } else {
                "VS"
            }
        findViewById<TextView>(R.id.tvHalfCourt).setTextColor(
            ContextCompat.getColor(this, if (d.state == 0) R.color.text_not_started else R.color.text_started)
        )
    }

    /**
     * tabTitles must be set before this is called, or the !! throws.
     */
    private fun refreshTabPager() {
        findViewById<TabLiveStripExtends>(R.id.tabstripExtends).setPager(
            tabTitles!!.toTypedArray()
        )

    }

    //关注/取消关注比赛
    fun followMatch() {
        // A rapid repeat tap shows a toast and sends nothing.
        if (isFastClick()) {
            showToast("无效操作")
            return
        }
        findViewById<MultipleLayout>(R.id.multiple).showProgress()
        // is_follow asks for the opposite of the icon's selected state: 1 (follow) when it is
        // unselected, 0 (unfollow) when it is selected.
        OkClientHelper.postForm(this, "set_match_follow", FormBody.Builder()
            .add("tournament_id", this.matchId.toString())
            .add("genre", this.sportType.toString())
            .add(
                "is_follow",
                if (findViewById<ImageView>(R.id.iv_follow).isSelected) "0" else "1"
            ).build(), BaseResData::class.java, object : ResultCallback {
            override fun onSuccess(result: Any?) {

                lifecycleScope.launch(Dispatchers.Main) {
                    findViewById<MultipleLayout>(R.id.multiple).showContent()
                }
            }

            // The typed BaseResData is read here. The icon is toggled only for code 200, so the
            // icon and the posted FollowChangedEvent follow what the server accepted.
            override fun onError(result: Any?) {
                val bean = result as BaseResData
                // The UI work runs on the main thread through lifecycleScope, so it does not run
                // once the activity is destroyed.
                lifecycleScope.launch(Dispatchers.Main) {
                    findViewById<MultipleLayout>(R.id.multiple).showContent()
                    if (bean.code != 200) {
                        showToast(bean.msg)
                    } else {
                        //点亮关注按钮
                        findViewById<ImageView>(R.id.iv_follow).isSelected =
                            !findViewById<ImageView>(R.id.iv_follow).isSelected

                        // 广播关注状态变化
                        EventBus.getDefault().post(
                            FollowChangedEvent(
                                matchId?.toLong() ?: 0L,
                                sportType?.toInt() ?: 1,
                                if (findViewById<ImageView>(R.id.iv_follow).isSelected) 1 else 0
                            )
                        )
                        //足球才订阅推送
                        if (sportType == "1") {
                            // For football only, the push tag prod_a_ plus matchId is added when
                            // following and deleted when unfollowing.
                            if (findViewById<ImageView>(R.id.iv_follow).isSelected) {
                                MobPush.addTags(arrayOf("prod_a_${matchId}"))
                            } else {
                                MobPush.deleteTags(arrayOf("prod_a_${matchId}"))
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * An authorized anchor is addressed by uid_authorized. If reading the fields throws, the plain
     * uid is used; a match without an anchor has none.
     */
    private fun resolveUid(bean: LiveDetailsBean): String? {
        return try {
            if (bean.is_authorized == 1) bean.uid_authorized else bean.uid
        } catch (e: Exception) {
            bean.uid
        }
    }

    /**
     * When the anchor is authorized, this returns is_friend_authorized, otherwise is_friend. It
     * falls back to is_friend if reading throws, in the same way as resolveUid.
     */
    private fun resolveFriendState(bean: LiveDetailsBean): Int {
        return try {
            if (bean.is_authorized == 1) bean.is_friend_authorized else bean.is_friend
        } catch (e: Exception) {
            bean.is_friend
        }
    }

    /**
     * Posts the typed text to apply_friend/ plus friendUid. The result is only reported as a
     * toast, and friendState is not changed here.
     */
    private fun sendFriendRequest(msg: String) {
        OkClientHelper.post(
            this, "apply_friend/$friendUid",
            FormBody.Builder()
                .add("msg", msg)
                .build(),
            BaseResData::class.java, object : ResultCallback {
                override fun onSuccess(result: Any?) {

                }

                override fun onError(result: Any?) {
                    val bean = result as BaseResData
                    if (bean.code == 200) {
                        showToast("好友请求发送成功")
                    } else {
                        showToast(bean.msg)
                    }
                }
            })
    }

    // 非好友时发送好友申请，否则进入聊天
    override fun onFriendAction() {
        // With friendState 0 a friend request is sent with the typed text. Otherwise the chat tab
        // (index 3 when odds and analysis are hidden, otherwise 5) is selected.
        if (!isLoggedIn(this, true)) {
            return
        }
        if (friendState == 0) {
            TextInputDialog(this).setListener(object : TextInputDialog.InputListener {
                override fun onInput(input: String) {
                    sendFriendRequest(input)
                }
            }).show()
        } else {
            findViewById<TabLiveStripExtends>(R.id.tabstripExtends).setSelectChild(if (AppSdkInit.hideOddAndAnalyse) 3 else 5)
            showBallFragment(BallType.Chat)
        }
    }

    /**
     * 好友状态变化
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addFriendEvent(event: ClearMsgEvent) {
        // Only events whose uid matches the current anchor change anything. addFriend sets state
        // 1, updates the anchor fragment and reloads the badge.
        if (event.type == "addFriend") {
            if (event.data?.uid == friendUid) {
                friendState = 1
                anchorFrag.setMode(friendState)
                loadUnreadCount(friendUid)
            }
            //取消好友成功
        } else if (event.type == "removeFriend") {
            // removeFriend resets the state to 0 and clears the badge. It leaves the chat fragment
            // if it is showing and moves the strip back to tab 0.
            if (event.data?.uid == friendUid) {
                friendState = 0
                anchorFrag.setMode(friendState)
                updateUnreadBadge(0)
                if (currentFrag == chatFrag) {
                    showBallFragment(BallType.Lineup)
                }
                findViewById<TabLiveStripExtends>(R.id.tabstripExtends).setSelectChild(0)
            }
            /**
             * 撤回消息
             */
        } else if (event.type == "revoke") {
            // revoke waits 200 ms off the main thread, then reads the stored unread count on the
            // main thread. The badge changes only while chat is not the visible fragment.
            lifecycleScope.launch(Dispatchers.IO) {
                kotlinx.coroutines.delay(200)
                launch(Dispatchers.Main) {
                    if (event.data?.uid == friendUid) {
                        val unread = DbDao.getInstance(applicationContext)
                            ?.getRecentChat("friend$friendUid")?.bean?.unread_count
                        if (unread != null && currentFrag != chatFrag) {
                            updateUnreadBadge(unread)
                        }
                    }
                }
            }

        }
    }

    override fun onConnecting() {

    }

    /**
     * socket 消息
     */
    override fun onMessage(msg: String) {
        // Each frame is a JSON object whose "type" selects the handler and whose "result" holds
        // the payload. Parse failures and unknown types are dropped without notice.
        try {
            val jsonObject = JSONObject(msg)
            when (jsonObject.getString("type")) {
                "btlive", "text_live" -> {
                    // Parsed with fastjson on the calling thread. Only the fragment call is posted
                    // to the main thread.
                    val data = JSON.parseObject(
                        jsonObject.getString("result"),
                        FootBallLiveData.TLiveData::class.java
                    )
                    if (this::matchFrag.isInitialized) {
                        lifecycleScope.launch(Dispatchers.Main) {
                            (matchFrag as MatchStatusView).onLiveDataReceived(data)
                        }
                    }
                }

                "odds" -> {
                    val bean = JSON.parseObject(
                        jsonObject.getString("result"),
                        SocketOddsData::class.java
                    )
                    lifecycleScope.launch(Dispatchers.Main) {
                        oddsFrag.onSocketEvent(bean)
                    }
                }

                "matches" -> {
                    // 分发比分数据给 MatchActivity 顶部比分显示
                    val result = jsonObject.getJSONObject("result")
                    // Match score updates go to the status fragment and also to the header through
                    // applyLiveUpdate, in that order.
                    if (this::matchFrag.isInitialized) {
                        lifecycleScope.launch(Dispatchers.Main) {
                            (matchFrag as MatchStatusView).onScoreJsonReceived(result)
                            applyLiveUpdate(result)
                        }
                    }
                }

                "btechnicals", "ftechnicals" -> {
                    // Technical statistics reach only the status fragment. The header is not
                    // redrawn.
                    val result = jsonObject.getJSONObject("result")
                    if (this::matchFrag.isInitialized) {
                        lifecycleScope.launch(Dispatchers.Main) {
                            //分发给赛况fragment
                            (matchFrag as MatchStatusView).onScoreJsonReceived(result)
                        }
                    }

                }
            }
        } catch (e: Exception) {
        }
    }


    /**
     * 未读消息添加通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addFriendEvent(event: UnreadCountEvent) {
        // Reads the stored unread count of the chat with friendUid and shows it unless chat is
        // visible. A missing record leaves the badge as it is.
        try {
            val db =
                DbDao.getInstance(applicationContext)
                    ?.getRecentChat("friend$friendUid")?.bean?.unread_count
            if (currentFrag != chatFrag) {
                db?.let { updateUnreadBadge(it) }
            }
        } catch (e: Exception) {
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun loginEvent(event: LoginEvent) {
        // After a successful login, this posts the room key with flag 0 again and refreshes follow
        // and friend state with loadLiveData(1).
        if (event.login_status) {
            EventBus.getDefault()
                .post(UpdateListEvent(arrayOf("room-${roomId}"), 0))
            loadLiveData(1)
        }
    }


    private fun loadUnreadCount(friendUid: String?) {
        // Nothing happens without an anchor uid or a logged-in user. Otherwise the badge shows the
        // stored count, or 0 when there is no record or the count is not positive.
        if (friendUid == null) {
            return
        }
        if (isLoggedIn(this, false).not()) {
            return
        }
        try {
            val db =
                DbDao.getInstance(applicationContext)
                    ?.getRecentChat("friend$friendUid")
            if (db != null) {
                if (db.bean != null && db.bean.unread_count > 0) {
                    updateUnreadBadge(db.bean.unread_count)
                } else {
                    updateUnreadBadge(0)
                }
            }
            if (db == null) {
                updateUnreadBadge(0)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 显示聊天 tab 的未读消息数
     */

    override fun updateUnreadBadge(total: Int) {
        // Lite mode returns without touching the strip. Otherwise the count is written to tab
        // child 5, and negative totals are shown as 0.
        if (AppSdkInit.enabled) {
            return
        }
        findViewById<TabLiveStripExtends>(R.id.tabstripExtends).updateTabChild(
            5,
            if (total > 0) total else 0
        )
    }

    /**
     * 收到好友消息时更新未读数量，未读数量等于数据库未读数量
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun msgEvent(event: IncomingMsgEvent) {
        val msgBean = event.bean
        //聊天消息
        if (msgBean.type == "friend") {
            // Only friend messages sent by the current anchor are handled. A message that is also
            // addressed to that uid returns early.
            if (msgBean.from == friendUid) {
                // The avatar is copied on the event's own bean object, so the change is visible to
                // anything else holding that bean.
                msgBean.avatar = msgBean.from_avatar
                if (msgBean.to == friendUid) {
                    return
                } else {
                    // While chat is not visible, the badge takes the stored count. A missing
                    // record leaves the badge unchanged.
                    if (currentFrag != chatFrag) {
                        val db =
                            DbDao.getInstance(applicationContext)
                                ?.getRecentChat("friend$friendUid")
                        db?.let {
                            updateUnreadBadge(it.bean.unread_count)
                        }
                    } else {
                        //如果当前已经在聊天界面，就不增加未读消息数量，直接把数据库未读数清零
                        var db =
                            DbDao.getInstance(applicationContext)
                                ?.getRecentChat("friend$friendUid")
                        if (db != null) {
                            if (db?.bean != null && db!!.bean.unread_count > 0) {
                                db.bean.unread_count = 0
                                //更新数据库
                                DbDao.getInstance(applicationContext)?.updateRecentChat(db)
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * 离线消息加载后更新未读数
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun offLineLoadEvent(event: OfflineLoadEvent) {
        try {
            // Only friend loads for the current anchor count. A missing record or count shows 0
            // unless chat is visible.
            if (event.type == "friend") {
                if (event.uid == friendUid) {
                    val db =
                        DbDao.getInstance(applicationContext)
                            ?.getRecentChat("friend$friendUid")
                    if (currentFrag != chatFrag) {
                        updateUnreadBadge(db?.bean?.unread_count ?: 0)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }


    override fun finish() {
        // The socket is closed only after super.finish(), and only through this path. onDestroy
        // does not touch it.
        super.finish()
        presenter?.reConnect(false, false)//断开socket
    }

    override fun onDestroy() {
        super.onDestroy()
        // The leave event with flag 1 is posted only if a room id arrived from the details load.
        if (roomId != null) {
            EventBus.getDefault()
                .post(UpdateListEvent(arrayOf("room-${roomId}"), 1))
        }
        EventBus.getDefault().unregister(this)
    }

    override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent?): Boolean {
        // Back first closes an open anchor list and consumes the key. Otherwise the default
        // handling applies.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            if (findViewById<LayoutMatchAnchorListView>(R.id.layout_more).visibility == View.VISIBLE) {
                findViewById<LayoutMatchAnchorListView>(R.id.layout_more).visibility = View.GONE
                return true
            }
        }
        return super.onKeyDown(keyCode, event)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetEvent(event: NetEvent) {
        // The event carries nothing used here, so connectivity is queried again.
        val isAvailable = common.util.DisplayUtils.isNetworkAvailable(this)
        if (isAvailable) {
            // Reconnects only when the state goes from offline to online. For example, after
            // networkConnected became false, an available network triggers reConnect(true, true),
            // while repeated available events do nothing.
            if (!networkConnected) {
                presenter?.reConnect(true, true)
            }
            networkConnected = true
        } else {
            networkConnected = false
        }
    }

}
