/*
 * Hosts three score lists (football, basketball and followed matches) stacked in one container,
 * with only the selected one visible, and routes live socket pushes to them. Three socket clients
 * take this fragment as their FeedListener. Each push is moved to the UI thread and handed to
 * every list through MatchEventListener, except TV updates, which go by sport. Follow,
 * follow-count and login events from EventBus are spread out the same way. The index of the
 * visible list travels as "type" to the league filter and settings screens, and their results
 * decide which lists reapply filters or ranges.
 */
package com.meltabex.station01.module.match

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.common.base.ui.BaseFragment
import app.event.FollowChangedEvent
import app.livescore.feed.BasketballSocketClient
import app.livescore.feed.FeedListener
import app.livescore.feed.FootballListSocketClient
import app.livescore.feed.FootballLiveSocketClient
import app.livescore.socket.BaseSocketClient
import app.util.SpUtils
import app.ui.listener.MatchEventListener
import com.meltabex.station01.R
import com.meltabex.station01.event.LoginEvent
import app.event.TabCountEvent
import com.meltabex.station01.widget.match.MatchBasketView
import com.meltabex.station01.widget.match.MatchCollectionView
import com.meltabex.station01.widget.match.MatchFootView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * The Match tab: the football and basketball score lists by day and the followed matches, one shown
 * at a time, fed by the match socket's live lists; 筛选 opens the league filter and 设置 the list settings of the list shown.
 */
class MatchFrag : BaseFragment(), FeedListener {
    private lateinit var foot: MatchFootView
    private lateinit var basket: MatchBasketView
    private lateinit var followed: MatchCollectionView
    private lateinit var lists: List<View>
    /**
     * This is the index of the visible list: 0 is football, 1 is basketball and 2 is followed, the
     * same order as lists and the tabs.
     */
    private var shown = 0
    /**
     * The clients are kept so that onDestroy can reach each one.
     */
    private val sockets = mutableListOf<BaseSocketClient>()

    override fun getLayoutId(): Int = R.layout.fragment_match

    override fun initView() {
        initDateList()
        // The list settings that BallSettingAct saved.
        val context = requireActivity()
        selectedIndex = SpUtils.getInt(context, "match_language", 0)
        // Each flag keeps its current value when nothing was saved, and the language index falls
        // back to 0.
        showOdds = SpUtils.getBoolean(context, "match_rank_enable", showOdds)
        cornerEnable = SpUtils.getBoolean(context, "match_corner_enable", cornerEnable)
        showLive = SpUtils.getBoolean(context, "match_card_enable", showLive)
        showAll = SpUtils.getBoolean(context, "match_basket_home_away", showAll)
        alertAttention = SpUtils.getBoolean(context, "match_alert_attention", alertAttention)
        foot = MatchFootView(requireActivity())
        basket = MatchBasketView(requireActivity())
        followed = MatchCollectionView(requireActivity())
        lists = listOf(foot, basket, followed)
        val container = requireView().findViewById<FrameLayout>(R.id.matchContainer)
        // -1 is MATCH_PARENT both ways, and all three lists are added, so visibility alone decides
        // which one is seen.
        lists.forEach { container.addView(it, FrameLayout.LayoutParams(-1, -1)) }
        val tabs = listOf<TextView>(requireView().findViewById(R.id.tvFootTab), requireView().findViewById(R.id.tvBasketTab), requireView().findViewById(R.id.tvFollowTab))
        // A tab's index is also its list's index, because tabs and lists are built in the same
        // order.
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { show(index, tabs) } }
        show(0, tabs)
        requireView().findViewById<View>(R.id.tvLeagueFilter).setOnClickListener {
            // Request code 1 is the league filter and 2 is the settings screen, and
            // onActivityResult branches on these.
            startActivityForResult(Intent(requireActivity(), LeagueFilterAct::class.java).putExtra("type", shown), 1)
        }
        requireView().findViewById<View>(R.id.tvBallSetting).setOnClickListener {
            startActivityForResult(Intent(requireActivity(), BallSettingAct::class.java).putExtra("type", shown), 2)
        }
        EventBus.getDefault().register(this)
        // The sockets are created only after lists exists, because every push goes through
        // listeners(), which reads it.
        sockets += FootballLiveSocketClient(requireActivity(), this)
        sockets += BasketballSocketClient(requireActivity(), this)
        sockets += FootballListSocketClient(requireActivity(), this)
    }

    private fun show(index: Int, tabs: List<TextView>) {
        shown = index
        lists.forEachIndexed { i, list -> list.visibility = if (i == index) View.VISIBLE else View.GONE }
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
        // Every list is told whether it is visible, not just the newly shown one.
        listeners().forEachIndexed { i, listener -> listener.onVisibleChanged(i == index) }
    }

    /**
     * The cast relies on each of the three list views implementing MatchEventListener.
     */
    private fun listeners(): List<MatchEventListener> = lists.map { it as MatchEventListener }

    /** Socket pushes arrive off the main thread; the lists take them on it. */
    private fun onMain(block: (MatchEventListener) -> Unit) {
        // With no activity attached, the push is dropped.
        activity?.runOnUiThread { listeners().forEach(block) }
    }

    override fun onLiveList(array: JSONArray) = onMain { it.onLiveUpdate(array) }

    override fun onOddsList(array: JSONArray) = onMain { it.onOddsUpdate(array) }

    override fun onTvUpdate(matchobj: JSONObject, feedType: String) = onMain {
        // The followed list gets every TV update. Football gets it only when feedType is "1", and
        // basketball gets it for any other feedType. With feedType "2", for example, foot fails
        // both tests and basket passes.
        if (it !== foot && it !== basket || (it === foot) == (feedType == "1")) it.onTvUpdate(matchobj, feedType)
    }

    override fun onBasketLive(array: JSONArray) = onMain { it.onScoreUpdate(array) }

    override fun onOnTime(array: JSONArray) = onMain { it.onTimeUpdate(array) }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowChanged(event: FollowChangedEvent) {
        // A genre of 0 or less is ignored, and isFollow reaches the lists as 1 or 0.
        if (event.genre > 0) listeners().forEach { it.onFollowChanged(event.uid!!.toLong(), event.genre, if (event.isFollow) 1 else 0) }
    }

    /** The followed tab names how many matches are followed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowCount(event: TabCountEvent) {
        // A count of 3 reads "关注 3", and a count of 0 or less shows the bare label.
        requireView().findViewById<TextView>(R.id.tvFollowTab).text = if (event.count > 0) "关注 ${event.count}" else "关注"
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(event: LoginEvent) {
        listeners().forEach { it.onActiveChanged(event.login_status) }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        // The filter screen sends back which list it filtered, and a missing extra picks football
        // at index 0.
        if (requestCode == 1) listeners()[data?.getIntExtra("type", 0) ?: 0].reapplyFilter()
        // A settings change can affect every list, so all of them recompute.
        if (requestCode == 2) listeners().forEach { it.onRangeChanged() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this)
        sockets.forEach { it.reConnect(false, false) }
    }
}
