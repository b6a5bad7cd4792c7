/*
 * Shows one tab of a match schedule as an expandable list grouped by date, loaded from
 * "match_lists/<key>" and reloaded by swipe, by the reload button or by reload(). Fetched data is
 * stored in matchList. refreshLists derives hotList (a filtered copy of each date), twoDays
 * (matches of the first one or two dates) and, on tab 3, a match total for otherCountCallback.
 * refreshAdapter then copies either matchList or hotList into mData, the list the adapter was
 * built on, so mData is refilled in place and never replaced.
 */
package com.meltabex.station01.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.match.adapter.LiveScheduleAdapter
import app.net.ResultCallback
import com.colorful.library.widget.BaseLayout
import com.meltabex.station01.entity.live.LiveListData
import com.meltabex.station01.entity.socket.SocketScoreBean
import com.meltabex.station01.module.live.procotol.SingletonLiveData
import com.meltabex.station01.net.OkClientHelper
import common.util.DisplayUtils
import app.AppDrawables
import app.LayoutIds
import app.ViewIds

@SuppressLint("ViewConstructor")
class BallListView(context: Context, private val tabType: Int) : BaseLayout(context) {

    /**
     * Any tabType other than 0, 1 or 2 falls into the else branch and uses "3"; for example,
     * tabType 0 requests "match_lists/99".
     */
    private val tabKey: String = when (tabType) {
        0 -> "99"
        1 -> "1"
        2 -> "2"
        else -> "3"
    }

    override fun getLayoutId() = LayoutIds.view_ball_list

    /**
     * This is the adapter's backing list; refreshAdapter clears and refills it so the adapter
     * keeps the same instance.
     */
    private val mData by lazy { arrayListOf<LiveListData.LiveMatchEntity>() }
    /**
     * Only assigned for tabs 0 to 2, so readers check isInitialized first.
     */
    lateinit var hotList: MutableList<LiveListData.LiveMatchEntity>
    private val twoDays by lazy { mutableListOf<LiveListData.LiveBean>() }

    private lateinit var adapter: LiveScheduleAdapter
    /**
     * Set while a request is in flight so further swipes or reload taps start no second request.
     */
    private var loading = false
    /**
     * True shows every match and false shows hotList; the floating button flips it and mirrors it
     * in its selected state.
     */
    private var autoSelect = true
    private var matchList: List<LiveListData.LiveMatchEntity>? = null

    init {
        // 底部悬浮按钮：切换全部 / 热门赛事
        if (tabType <= 2) {
            // The toggle exists only for tabType 2 or lower, the same tabs for which refreshLists
            // builds hotList.
            val fab = ImageView(context).apply {
                setImageResource(
                    if (tabType == 2) AppDrawables.ic_hot_toggle_tab2 else AppDrawables.ic_hot_toggle
                )
                isSelected = true
                contentDescription = "热门赛事"
            }
            val dp = DisplayUtils.converter
            val size = dp.dpToPx(context, 56f).toInt()
            val params = FrameLayout.LayoutParams(size, size).apply {
                gravity = Gravity.BOTTOM or Gravity.END
                marginEnd = dp.dpToPx(context, 14f).toInt()
                bottomMargin = dp.dpToPx(context, 25f).toInt()
            }
            addView(fab, params)
            fab.setOnClickListener {
                autoSelect = !autoSelect
                fab.isSelected = autoSelect
                refreshAdapter()
            }
        }

        // 全部 Tab 先使用共享的赛事数据
        if (tabType == 0) {
            // The all tab starts from the shared cached list, so it can show matches before its
            // own request returns; refreshLists runs before the adapter exists and does not use
            // it.
            matchList = SingletonLiveData.getInstance().getList()
            refreshLists()
        }

        adapter = LiveScheduleAdapter(context, mData)
        val exp = findViewById<ExpandableListView>(
            ViewIds.expandable_list
        )
        exp.setAdapter(adapter)
        // Doubling the platform scroll friction makes flings stop sooner.
        exp.setFriction(
            ViewConfiguration.getScrollFriction() * 2f
        )
        exp.isNestedScrollingEnabled = false
        exp.setGroupIndicator(null)
        refreshAdapter()

        findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh).setOnRefreshListener {
            loadMatches(tabKey)
        }
        loadMatches(tabKey)

        findViewById<MultipleLayout>(ViewIds.multiple_layout)
            .findViewOrNull(ViewIds.btn_reload)?.setOnClickListener {
                loadMatches(tabKey)
            }
    }

    /**
     * Does nothing until init has created the adapter.
     */
    fun reload() {
        if (::adapter.isInitialized) loadMatches(tabKey)
    }

    /**
     * With autoSelect false and no hotList yet, this falls back to matchList; a null source leaves
     * the list empty. Every group is expanded so each date shows its matches, and exceptions are
     * swallowed.
     */
    fun refreshAdapter() {
        try {
            val data: List<LiveListData.LiveMatchEntity>? =
                when {
                    autoSelect -> matchList
                    ::hotList.isInitialized -> hotList
                    else -> matchList
                }
            mData.clear()
            if (data != null) {
                mData.addAll(data)
                for (i in 0 until adapter.groupCount) {
                    findViewById<ExpandableListView>(ViewIds.expandable_list).expandGroup(i, false)
                }
            }
            adapter.notifyDataSetChanged()
        } catch (_: Exception) {
        }
    }

    private fun refreshLists() {
        // While nothing has loaded, the earlier hotList and twoDays are kept as they were.
        val list = matchList ?: return
        try {
            if (tabType in 0..2) {
                if (!::hotList.isInitialized) hotList = mutableListOf()
                hotList.clear()
                when (tabKey) {
                    "99" -> {
                        // One entry is kept per date even when the filter empties it, and a null
                        // date list stays null. Tab 0 keeps matches with tournament_type "1" and
                        // is_hot 1, plus matches with tournament_type "2" and league_id "1"; tabs
                        // 2 and 1 below each keep one of these conditions.
                        for (entity in list) {
                            hotList.add(
                                LiveListData.LiveMatchEntity(
                                    entity.date,
                                    entity.list?.filterTo(
                                        mutableListOf()
                                    ) { m ->
                                        m.tournament_type == "1" && m.is_hot == 1 ||
                                                (m.tournament_type == "2" && m.league_id == "1")
                                    }
                                )
                            )
                        }
                    }

                    "2" -> {
                        for (entity in list) {
                            hotList.add(
                                LiveListData.LiveMatchEntity(
                                    entity.date,
                                    entity.list?.filterTo(
                                        mutableListOf()
                                    ) { m ->
                                        m.tournament_type == "2" && m.league_id == "1"
                                    }
                                )
                            )
                        }
                    }

                    "1" -> {
                        for (entity in list) {
                            hotList.add(
                                LiveListData.LiveMatchEntity(
                                    entity.date,
                                    entity.list?.filterTo(
                                        mutableListOf()
                                    ) { m ->
                                        m.tournament_type == "1" && m.is_hot == 1
                                    }
                                )
                            )
                        }
                    }
                }
            }
            if (tabType in 0..2) {
                twoDays.clear()
                var oneDay = false
                try {
                    // subList(0, 2) throws when fewer than two dates exist, and the catch switches
                    // to the first date only. Three dates give the matches of dates one and two,
                    // and one date gives its own. An empty list throws again at subList(0, 1),
                    // which the outer handler catches, leaving twoDays empty. Dates with null or
                    // empty lists are skipped.
                    matchList?.subList(0, 2)?.let { source ->
                        val merged = source
                            .filter { !it.list.isNullOrEmpty() }
                            .flatMap { it.list!! }
                        twoDays.addAll(merged)
                    }
                } catch (_: Throwable) {
                    oneDay = true
                }
                // 不足两天时只取第一天的赛事
                if (oneDay) {
                    matchList?.subList(0, 1)?.let { source ->
                        val merged = source
                            .filter { !it.list.isNullOrEmpty() }
                            .flatMap { it.list!! }
                        twoDays.addAll(merged)
                    }
                }
            }
            if (tabType == 3) {
                var otherCount = 0
                // The callback must be registered before data arrives, or this count is not
                // delivered.
                matchList
                    ?.filter { it.list != null }
                    ?.forEach { otherCount += it.list?.size ?: 0 }
                otherCountCallback?.invoke(otherCount)
            }
        } catch (_: Throwable) {
        }
    }

    fun setCurrent(pos: Int) {
        try {
            if (pos < adapter.groupCount) {
                findViewById<ExpandableListView>(ViewIds.expandable_list).expandGroup(pos, false)
                scrollToGroup(pos)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * This turns a group position into a flat list position: each earlier group counts one header
     * row, plus its children when expanded. With group 0 expanded holding 3 matches, group 1 maps
     * to 1 + 3 = 4.
     */
    fun scrollToGroup(groupPos: Int) {
        var index = 0
        try {
            var i = 0
            while (i < groupPos) {
                index++
                if (
                    findViewById<ExpandableListView>(ViewIds.expandable_list).isGroupExpanded(i)
                ) {
                    index += adapter.getChildrenCount(i)
                }
                i++
            }
            findViewById<ExpandableListView>(ViewIds.expandable_list).setSelection(index)
        } catch (_: Exception) {
        }
    }

    private var otherCountCallback: ((Int) -> Unit)? = null
    fun setOtherCountCallBack(callback: (Int) -> Unit) {
        otherCountCallback = callback
    }

    fun hideRefresh() {
        findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh).isRefreshing = false
        refreshing = false
    }

    /**
     * Only matches in the first two dates can change, and only on tabs 0 to 2 once data has
     * loaded. An update finds its match by comparing tournament_id with match_id. A zero score, a
     * zero state or an empty on_time leaves the stored value unchanged. twoDays holds the same
     * match objects as matchList and hotList, so after notifyDataSetChanged the list shows the
     * change.
     */
    fun applyScoreUpdates(updateArray: List<SocketScoreBean>) {
        if (tabType !in 0..2) return
        if (matchList == null) return
        if (updateArray.isEmpty()) return
        if (twoDays.isEmpty()) return
        try {
            // 通过 SocketScoreBean 的 id 字段更新分数
            for (item in updateArray) {
                val bean = twoDays.firstOrNull { m ->
                    m.tournament_id == item.match_id
                }

                if (bean != null) {
                    if (item.away_score != 0) {
                        bean.away_score = item.away_score
                    }
                    if (item.home_score != 0) {
                        bean.home_score = item.home_score
                    }
                    if (!TextUtils.isEmpty(item.on_time)) {
                        bean.on_time = item.on_time
                    }
                    if (item.state != 0) {
                        bean.state = item.state
                    }
                }
                if (::adapter.isInitialized) {
                    adapter.notifyDataSetChanged()
                }
            }
        } catch (_: Throwable) {
        }
    }

    /** 网络请求：加载赛事数据 */
    fun loadMatches(param: String) {
        // The flag is cleared only inside the callbacks below, so the next load can start only
        // after one of them has run.
        if (loading) return
        loading = true
        // The view's context has to be an Activity, or this cast throws.
        val act = context as Activity
        OkClientHelper.request(
            act,
            "match_lists/$param",
            LiveListData::class.java,
            object : ResultCallback {
                // This branch does not read result: it resets refresh state and, when mData is
                // still empty, switches the layout to its offline view.
                override fun onSuccess(result: Any) {
                    try {
                        setRefreshing2(false)
                    } catch (_: Exception) {
                    }
                    loading = false
                    hideRefresh()
                    if (mData.isEmpty()) {
                        val layout =
                            findViewById<MultipleLayout>(ViewIds.multiple_layout)
                        layout?.showOffline()
                    }
                }

                // Here the result is cast to LiveListData, its match_list becomes matchList, the
                // derived lists and the adapter are rebuilt, and the layout shows its content.
                override fun onError(result: Any) {
                    val data = result as LiveListData
                    matchList = data.data?.match_list
                    refreshLists()
                    refreshAdapter()
                    loading = false
                    hideRefresh()
                    try {
                        val layout =
                            findViewById<MultipleLayout>(ViewIds.multiple_layout)
                        layout?.showContent()
                    } catch (_: Throwable) {
                    }
                }
            }
        )
    }

    /**
     * One flag is shared by every instance, and both hideRefresh and setRefreshing2 write it.
     */
    companion object {
        @JvmField
        var refreshing = false

        fun setRefreshing2(v: Boolean) {
            refreshing = v
        }
    }
}
