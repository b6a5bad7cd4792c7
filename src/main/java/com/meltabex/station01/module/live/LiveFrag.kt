/*
 * Shows live match lists as four pages: a ViewPager over four prebuilt BallListView instances,
 * kept in step with four header tabs through selectTab. Each load of "match_lists/3" fills a row
 * of date tabs from dateList and sets the count badge for the fourth tab. Picking a date tab
 * forwards the date index to the list on the current page. Two socket feeds are started in
 * initView; their score pushes arrive over EventBus as PushMatchEvent and go to all four lists.
 * View lookups go through getCachedView, which needs the fragment's view to exist and is reset in
 * onDestroyView.
 */
package com.meltabex.station01.module.live

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.google.android.material.tabs.TabLayout
import com.meltabex.station01.entity.live.LiveListData
import com.meltabex.station01.entity.live.LiveTimeData
import com.meltabex.station01.entity.socket.SocketScoreBean
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.BallListView
import app.net.ResultCallback
import app.common.base.ui.BaseFragment
import app.common.base.listener.PageListener
import common.util.DisplayUtils
import app.AppDrawables
import app.LayoutIds
import app.ViewIds
import app.event.AppForegroundEvent
import app.event.PushMatchEvent
import app.livescore.feed.BasketballSocketClient
import app.livescore.feed.FeedListener
import app.livescore.feed.FootballLiveSocketClient
import app.livescore.socket.BaseSocketClient
import org.jetbrains.anko.margin
import org.jetbrains.anko.startActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList

/**
 * Also acts as a PageListener, so its host can report its own page changes; host page 3 triggers a
 * reload.
 */
class LiveFrag : BaseFragment(), PageListener {
    /**
     * Index 0–3 of the header tab last passed to selectTab; it decides which tab is drawn bold.
     */
    private var selectedTab = 0
    /**
     * Null until a response carries data; refreshTabs rebuilds the date tabs from it.
     */
    private var dateList: ArrayList<LiveTimeData>? = null
    /**
     * Whether the host's last reported page was 3, so a reload happens only on moving onto that
     * page.
     */
    private var isLiveTabSelected = false
    /**
     * The lists are built on first access, which calls requireContext, so that access must happen
     * while the fragment is attached.
     */
    private val ballViewsLazy = lazy { buildBallViews() }
    /**
     * Maps a view id to its found View; cleared in onDestroyView so views from a destroyed layout
     * are never handed out.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /** The live feeds, whose score pushes come back as PushMatchEvent (onScoreEvent); the lists take nothing else of them. */
    private val feeds = mutableListOf<BaseSocketClient>()

    private fun buildBallViews(): Array<BallListView> {
        // The count of 4 must match BallPagerAdapter.getCount and the four header tabs; each list
        // gets its page index as the second argument.
        return Array<BallListView>(4) {
            BallListView(requireContext(), it)
        }
    }

    /**
     * 加载数据列表
     * key 0：获取赛程
     */
    private fun loadMatches(type: Int) {
        // Only type 0 sends a request; any other value does nothing.
        if (type == 0) {
            OkClientHelper.request(activity, "match_lists/3", LiveListData::class.java, object : ResultCallback {
                override fun onError(result: Any?) {
                    val data = result as LiveListData
                    val mGameDetailListData = data.data
                    if (mGameDetailListData != null) {
                        // Assigned even when date_list is null, in which case refreshTabs leaves
                        // the existing tabs in place.
                        dateList = mGameDetailListData.date_list
                        refreshTabs()
                    }
                    var mAllList: ArrayList<LiveListData.LiveMatchEntity>? = null
                    if (mGameDetailListData != null && mGameDetailListData.match_list != null) {
                        mAllList = ArrayList()
                        for (mList in mGameDetailListData.match_list) {
                            // Groups with a null list are dropped here so addAll below never gets
                            // null.
                            if (mList.list != null) {
                                mAllList.add(mList)
                            }
                        }
                    }
                    var mMatchItemEntities: MutableList<Any?>? = null
                    if (mAllList != null) {
                        mMatchItemEntities = ArrayList()
                        for (mEntity in mAllList) {
                            // Flattens all groups into one list just to count them: groups of 3
                            // and 2 matches give a badge of "5".
                            mMatchItemEntities.addAll(mEntity.list)
                        }
                    }
                    // No data or no match_list gives 0, which hides the badge.
                    val size = mMatchItemEntities?.size ?: 0
                    (getCachedView(ViewIds.tv_other_count) as TextView).text = size.toString()
                    (getCachedView(ViewIds.tv_other_count) as TextView).visibility = if (size <= 0) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }

                override fun onSuccess(result: Any?) {}
            })
        }
    }

    override fun onPageSelected(page: Int) {
        // Host pages 1→3 load; 3→3 does not; a move to 3 while not resumed does not load, yet
        // still sets the flag, so the next report of 3 will not load either.
        if (page == 3 && !isLiveTabSelected && isResumed) {
            loadMatches(0)
        }
        isLiveTabSelected = page == 3
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun backToForeground(event: AppForegroundEvent) {
        // EventBus 广播前台与后台切换
        loadMatches(0)
        // Each foreground event reloads the counts and date tabs and asks every list to reload.
        getBallViews().forEach { it.reload() }
    }

    override fun getLayoutId(): Int {
        return LayoutIds.frag_live
    }

    override fun initData() {
        // Registered here and unregistered in onDestroy; onScoreEvent and backToForeground receive
        // events only in between.
        EventBus.getDefault().register(this)
        loadMatches(0)
        selectTab(0)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initListener() {
        (getCachedView(ViewIds.tv_tab_first) as TextView).setOnClickListener {
            // A click on a tab that is already selected is ignored, so selectTab is not repeated.
            if (!(getCachedView(ViewIds.tv_tab_first) as TextView).isSelected) {
                selectTab(0)
            }
        }
        (getCachedView(ViewIds.tv_tab_second) as TextView).setOnClickListener {
            if (!(getCachedView(ViewIds.tv_tab_second) as TextView).isSelected) {
                selectTab(1)
            }
        }
        (getCachedView(ViewIds.tv_tab_third) as TextView).setOnClickListener {
            if (!(getCachedView(ViewIds.tv_tab_third) as TextView).isSelected) {
                selectTab(2)
            }
        }
        (getCachedView(ViewIds.rl_tab_other) as RelativeLayout).setOnClickListener {
            if (!(getCachedView(ViewIds.rl_tab_other) as RelativeLayout).isSelected) {
                selectTab(3)
            }
        }
        getCachedView(ViewIds.searchText)!!.setOnClickListener { requireActivity().startActivity<SearchMatchActivity>() }
        (getCachedView(ViewIds.view_pager) as androidx.viewpager.widget.ViewPager).addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectTab(position)
            }
        })
        (getCachedView(ViewIds.tab_layout) as TabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val position = tab?.position ?: 0
                // A null tab counts as date 0; only the list on the current page gets the new date
                // index.
                getBallViews()[(getCachedView(ViewIds.view_pager) as androidx.viewpager.widget.ViewPager).currentItem].setCurrent(position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })
        try {
            // The last list (index 3) reports its own count, and the badge is updated by the same
            // rule as in loadMatches; any exception while setting this up is dropped.
            getBallViews()[getBallViews().size - 1].setOtherCountCallBack {
                (getCachedView(ViewIds.tv_other_count) as TextView).text = it.toString()
                (getCachedView(ViewIds.tv_other_count) as TextView).visibility = if (it > 0) View.VISIBLE else View.GONE
            }
        } catch (ignored: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Runs after super.onDestroy and the EventBus unregister, once per feed added in initView.
        feeds.forEach { it.reConnect(false, false) }
    }

    /**
     * socket消息监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScoreEvent(event: PushMatchEvent) {
        try {
            // Parsed with fastjson into SocketScoreBean items; one parsed list is shared by all
            // four views.
            val mList = com.alibaba.fastjson.JSON.parseArray(event.data, SocketScoreBean::class.java)
            for (mBallListView in getBallViews()) {
                // An exception thrown partway leaves earlier lists updated and later ones not,
                // since the catch ends the loop.
                mBallListView.applyScoreUpdates(mList)
            }
        } catch (ignored: Exception) {
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        (getCachedView(ViewIds.view_pager) as androidx.viewpager.widget.ViewPager).setAdapter(BallPagerAdapter())
        // Every callback is empty, so the feeds' own data is not used here.
        val scores = object : FeedListener {
            override fun onLiveList(array: org.json.JSONArray) {}
            override fun onOddsList(array: org.json.JSONArray) {}
            override fun onTvUpdate(matchobj: org.json.JSONObject, feedType: String) {}
            override fun onBasketLive(array: org.json.JSONArray) {}
            override fun onOnTime(array: org.json.JSONArray) {}
        }
        feeds += FootballLiveSocketClient(requireActivity(), scores)
        feeds += BasketballSocketClient(requireActivity(), scores)
    }

    /**
     * 初始化Tabs
     */
    private fun refreshTabs() {
        // A null dateList leaves whatever tabs already exist.
        if (dateList != null) {
            // Exactly five dates share the width in fixed mode; any other count scrolls.
            if (dateList!!.size == 5) {
                // 如果是5个Tab，让Tab宽度平分
                (getCachedView(ViewIds.tab_layout) as TabLayout).tabMode = TabLayout.MODE_FIXED
            } else {
                (getCachedView(ViewIds.tab_layout) as TabLayout).tabMode = TabLayout.MODE_SCROLLABLE
            }
            (getCachedView(ViewIds.tab_layout) as TabLayout).removeAllTabs()
            for (i in dateList!!.indices) {
                val mTabItem = (getCachedView(ViewIds.tab_layout) as TabLayout).newTab()
                // For example, date "3月15日" and week "星期五" become "3-15" and "周五" on two lines.
                mTabItem.text = dateList!![i].date.replace("月", "-").replace("日", "") + "\n" + dateList!![i].week.replace("星期", "周")
                // -1 is MATCH_PARENT for width and height; 5dp is converted to pixels for the
                // margin and side padding below.
                val mLayoutParams = LinearLayout.LayoutParams(-1, -1)
                mLayoutParams.margin = DisplayUtils.dpToPx(requireContext(), 5f).toInt()
                // Child index 1 of the tab's view gets the margin, padding and date background.
                mTabItem.view.getChildAt(1).layoutParams = mLayoutParams
                mTabItem.view.getChildAt(1).setPadding(DisplayUtils.dpToPx(requireContext(), 5f).toInt(), 0, DisplayUtils.dpToPx(requireContext(), 5f).toInt(), 0)
                mTabItem.view.getChildAt(1).setBackgroundResource(AppDrawables.bg_date_tab)
                (getCachedView(ViewIds.tab_layout) as TabLayout).addTab(mTabItem)
            }
        }
    }

    private fun selectTab(position: Int) {
        (getCachedView(ViewIds.view_pager) as androidx.viewpager.widget.ViewPager).setCurrentItem(position)
        selectedTab = position
        (getCachedView(ViewIds.tv_tab_first) as TextView).typeface = Typeface.DEFAULT
        (getCachedView(ViewIds.tv_tab_second) as TextView).typeface = Typeface.DEFAULT
        (getCachedView(ViewIds.tv_tab_third) as TextView).typeface = Typeface.DEFAULT
        (getCachedView(ViewIds.tv_tab_other) as TextView).typeface = Typeface.DEFAULT
        (getCachedView(ViewIds.tv_tab_first) as TextView).textSize = 15f
        (getCachedView(ViewIds.tv_tab_second) as TextView).textSize = 15f
        (getCachedView(ViewIds.tv_tab_third) as TextView).textSize = 15f
        (getCachedView(ViewIds.tv_tab_other) as TextView).textSize = 15f
        (getCachedView(ViewIds.tv_tab_first) as TextView).isSelected = false
        (getCachedView(ViewIds.tv_tab_second) as TextView).isSelected = false
        (getCachedView(ViewIds.tv_tab_third) as TextView).isSelected = false
        (getCachedView(ViewIds.tv_tab_other) as TextView).isSelected = false
        (getCachedView(ViewIds.indicator_first))!!.visibility = View.GONE
        (getCachedView(ViewIds.indicator_second))!!.visibility = View.GONE
        (getCachedView(ViewIds.indicator_third))!!.visibility = View.GONE
        (getCachedView(ViewIds.indicator_other))!!.visibility = View.GONE
        // A position outside 0–3 leaves every tab unselected with no indicator shown.
        when (selectedTab) {
            0 -> {
                (getCachedView(ViewIds.tv_tab_first) as TextView).isSelected = true
                (getCachedView(ViewIds.tv_tab_first) as TextView).typeface = Typeface.DEFAULT_BOLD
                (getCachedView(ViewIds.tv_tab_first) as TextView).textSize = 17f
                (getCachedView(ViewIds.indicator_first))!!.visibility = View.VISIBLE
            }
            1 -> {
                (getCachedView(ViewIds.tv_tab_second) as TextView).isSelected = true
                (getCachedView(ViewIds.tv_tab_second) as TextView).typeface = Typeface.DEFAULT_BOLD
                (getCachedView(ViewIds.tv_tab_second) as TextView).textSize = 17f
                (getCachedView(ViewIds.indicator_second))!!.visibility = View.VISIBLE
            }
            2 -> {
                (getCachedView(ViewIds.tv_tab_third) as TextView).isSelected = true
                (getCachedView(ViewIds.tv_tab_third) as TextView).typeface = Typeface.DEFAULT_BOLD
                (getCachedView(ViewIds.tv_tab_third) as TextView).textSize = 17f
                (getCachedView(ViewIds.indicator_third))!!.visibility = View.VISIBLE
            }
            3 -> {
                (getCachedView(ViewIds.tv_tab_other) as TextView).isSelected = true
                (getCachedView(ViewIds.tv_tab_other) as TextView).typeface = Typeface.DEFAULT_BOLD
                (getCachedView(ViewIds.tv_tab_other) as TextView).textSize = 17f
                (getCachedView(ViewIds.indicator_other))!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The first call here builds all four lists.
     */
    private fun getBallViews(): Array<BallListView> = ballViewsLazy.value

    /**
     * Pages are the prebuilt lists themselves, so a list removed by destroyItem keeps its state
     * and is re-added later.
     */
    private inner class BallPagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return 4
        }

        override fun isViewFromObject(view: View, o: Any): Boolean {
            // instantiateItem returns the view itself, so a view matches its page object only by
            // equality with it.
            return view == o
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val mView = getBallViews()[position]
            (mView.parent as? ViewGroup)?.removeView(mView)
            container.addView(mView)
            return mView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    /**
     * 清除所有缓存View
     */
    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * 获取缓存View，避免重复查找
     */
    fun getCachedView(viewId: Int): View? {
        // If the fragment has no view, or the id is not found, this returns null without caching
        // it, so a later call searches again.
        return viewCache.getOrPut(viewId) {
            view?.findViewById(viewId) ?: return null
        }
    }
}
