package com.meltabex.station01.module.match

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.match.adapter.CachedViewHolder
import app.match.adapter.DirectionAdapter
import app.net.ResultCallback
import app.util.TopSmoothScroller
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.entity.score.LeagueData
import com.meltabex.station01.entity.score.SelectionBase
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.MultipleLayout
import com.meltabex.station01.widget.SideHotBar
import app.LayoutIds
import app.ViewIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LeagueFilterAct : BaseAct() {

    /**
     * Flat backing list shared by the adapter, span lookup and side bar: header rows
     * (isHorizontal) mixed with league rows, in display order, with the "hot" header first once
     * loaded.
     */
    private val _list by lazy { mutableListOf<SelectionBase>() }

    /**
     * Current filter mode; any manual tap or invert turns it into Diy, and confirmSelection writes
     * it back to sortType or leagueType.
     */
    lateinit var selectType: FilterType
    lateinit var adapter: DirectionAdapter<SelectionBase>

    var sportType = 0 // 0. 足球 1. 篮球
    /**
     * Sum of num over data.leagueList only, so leagues that also appear in data.hot are not
     * counted twice in the "全部" figure.
     */
    var totalCount = 0

    override fun getLayoutResId() = LayoutIds.act_league_filter

    override fun initView() {
        // The caller passes the sport in the "type" extra, and confirmSelection returns it under
        // the same key.
        sportType = intent.getIntExtra("type", 0)
        // The starting mode comes from sortType for football and leagueType for basketball, so
        // reopening the screen keeps the last confirmed mode.
        selectType = if (sportType == 0) sortType else leagueType
        when (selectType) {
            FilterType.All -> findViewById<TextView>(ViewIds.tv_all).isSelected = true
            FilterType.Hot -> findViewById<TextView>(ViewIds.tv_hot).isSelected = true
            else -> {

            }
        }

        // One adapter draws both row kinds: header rows get the header layout and league rows the
        // item layout, told apart by isHorizontal.
        adapter = object : DirectionAdapter<SelectionBase>(this, LayoutIds.item_league_header, LayoutIds.item_league, _list) {
            override fun bindItem(helper: CachedViewHolder, base: SelectionBase?) {
                if (base?.isHorizontal == true) {
                    helper.findTextView(ViewIds.tv_title).text =
                        if (base.hTitle == "hot") "热门赛事" else base.hTitle
                    helper.findView(ViewIds.iv_hot).visibility = if (base.hTitle == "hot") View.VISIBLE else View.GONE
                } else {
                    helper.findTextView(ViewIds.tv_name).text = base?.gb_short
                    helper.findTextView(ViewIds.tv_num).text = (base?.num ?: 0).toString()
                    // Selection is read back from the model on every bind, because recycled views
                    // would otherwise keep the previous row's state.
                    helper.itemView.isSelected = base?.isCheckBox ?: false
                    helper.itemView.setOnClickListener {
                        // A manual tap always leaves All or Hot mode, so confirming stores the
                        // exact checked ids.
                        selectType = FilterType.Diy
                        helper.itemView.isSelected = !it.isSelected
                        base?.isCheckBox = !base?.isCheckBox!!
                        // A hot or level 1 league can appear both under the hot header and in the
                        // main list, so its other copy is kept in step.
                        if (base?.is_hot == 1 || base?.level == 1) {
                            setLeagueChecked(base.isCheckBox, base.league_id)
                        }
                        // The count changes on every tap, since hidden leagues add their num to
                        // the "隐藏" figure.
                        updateCountText()
                    }
                }
            }
        }
        (findViewById<RecyclerView>(ViewIds.recycler_view).layoutManager as GridLayoutManager).apply {
            this.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // A header row takes 3 spans and a league row takes 1, so each header starts
                    // its own row, e.g. positions header, A, B, C.
                    return if (_list[position].isHorizontal) 3 else 1
                }
            }
        }
        findViewById<RecyclerView>(ViewIds.recycler_view).adapter = adapter
        // The list is filled only by this single call, which is what lets the later insert notify
        // cover the whole list from 0.
        request(0)
    }

    override fun initData() {
        findViewById<RelativeLayout>(ViewIds.rl_back).setOnClickListener(::closeAct)
        findViewById<TextView>(ViewIds.tv_check_all).setOnClickListener(::selectAllLeagues)
        findViewById<TextView>(ViewIds.tv_invert).setOnClickListener(::invertSelection)
        findViewById<TextView>(ViewIds.tv_hot).setOnClickListener(::selectHot)
        findViewById<TextView>(ViewIds.tv_all).setOnClickListener(::selectAll)
        findViewById<TextView>(ViewIds.tv_confirm).setOnClickListener(::confirmSelection)

        findViewById<SideHotBar>(ViewIds.side_bar).setOnTouchingLetterChangedListener(object : SideHotBar.OnLetterTouchListener {
                override fun onLetterTouched(s: String?) {
                    if (_list.isEmpty()) return  // 检查列表是否为空
                    // "#" jumps to the "hot" header; any other letter jumps to the header row
                    // whose title matches it, and nothing happens if there is none.
                    val targetLetter = _list.firstOrNull { if (s == "#") it.isHorizontal && it.hTitle == "hot" else it.isHorizontal && it.hTitle == s } ?: return
                    val index = _list.indexOf(targetLetter)
                    // While dragging the jump is instant; the release handler below animates to
                    // the same header.
                    findViewById<RecyclerView>(ViewIds.recycler_view).scrollToPosition(index)
                }

                override fun onLetterReleased(s: String?) {
                    if (_list.isEmpty()) return  // 检查列表是否为空
                    val targetLetter = _list.firstOrNull { if (s == "#") it.isHorizontal && it.hTitle == "hot" else it.isHorizontal && it.hTitle == s } ?: return
                    val index = _list.indexOf(targetLetter)
                    val smoothScroller = TopSmoothScroller(this@LeagueFilterAct)
                    smoothScroller.targetPosition = index
                    val layoutManager = findViewById<RecyclerView>(ViewIds.recycler_view).layoutManager
                    layoutManager?.startSmoothScroll(smoothScroller)
                }
            })
    }

    override fun initParams() {
    }

    private fun closeAct(view: View) {
        finish()
    }

    /**
     * Tapping tv_all checks every league row, switches to All mode and clears the hot tab; it does
     * nothing if All is already the mode.
     */
    private fun selectAll(view: View) {
        if (selectType == FilterType.All) return
        _list.filter { !it.isHorizontal }.forEach { it.isCheckBox = true }
        updateCountText()
        selectType = FilterType.All
        adapter.notifyItemRangeChanged(0, _list.size)
        view.isSelected = true
        findViewById<TextView>(ViewIds.tv_hot).isSelected = false
    }

    /**
     * Same result as selectAll, but started from tv_check_all, so tv_all is marked directly
     * instead of the clicked view.
     */
    private fun selectAllLeagues(view: View) {
        if (selectType == FilterType.All) return
        _list.filter { !it.isHorizontal }.forEach { it.isCheckBox = true }
        updateCountText()
        selectType = FilterType.All
        adapter.notifyItemRangeChanged(0, _list.size)
        findViewById<TextView>(ViewIds.tv_all).isSelected = true
        findViewById<TextView>(ViewIds.tv_hot).isSelected = false
    }

    /**
     * Flips each league row, e.g. 3 of 10 checked becomes 7 of 10; header rows keep their state,
     * and the mode becomes Diy.
     */
    private fun invertSelection(view: View) {
        _list.filter { !it.isHorizontal }.forEach {
            it.isCheckBox = !it.isCheckBox
        }
        updateCountText()
        selectType = FilterType.Diy
        adapter.notifyItemRangeChanged(0, _list.size)
    }

    private fun selectHot(view: View) {
        if (selectType == FilterType.Hot) return
        _list.forEach {
            // Football treats level 1 as hot, while basketball uses the is_hot flag.
            it.isCheckBox = if (sportType == 0) it.level == 1 else it.is_hot == 1
        }
        updateCountText()
        selectType = FilterType.Hot
        adapter.notifyItemRangeChanged(0, _list.size)
        view.isSelected = true
        findViewById<TextView>(ViewIds.tv_all).isSelected = false
    }

    private fun confirmSelection(view: View) {
        // At least one league must be checked; otherwise a toast is shown and the screen stays
        // open.
        if (getCheckedLeagueIds().isEmpty()) {
            showToast("请选择赛事类型")
            return
        }
        when (selectType) {
            FilterType.All -> {
                if (sportType == 0) sortType = FilterType.All else leagueType = FilterType.All
            }
            FilterType.Hot -> {
                if (sportType == 0) sortType = FilterType.Hot else leagueType = FilterType.Hot
            }
            // Only Diy keeps an explicit id list, with a separate list for each sport; All and Hot
            // keep just the mode.
            FilterType.Diy -> {
                if (sportType == 0) {
                    diyFootList.clear()
                    diyFootList.addAll(getCheckedLeagueIds())
                    sortType = FilterType.Diy
                } else {
                    diyBasketList.clear()
                    diyBasketList.addAll(getCheckedLeagueIds())
                    leagueType = FilterType.Diy
                }
            }
            // NBA mode writes leagueType whichever sport is open.
            FilterType.NBA -> {
                leagueType = FilterType.NBA
            }
            else -> {

            }
        }
        // The caller gets the sport back so it knows which list to reload.
        setResult(Activity.RESULT_OK, Intent().putExtra("type", sportType))
        finish()
    }

    private fun getCheckedLeagueIds(): List<Long> {
        // Header rows are left out, and a league present in both sections gives its id twice.
        return _list.filter { it.isCheckBox && !it.isHorizontal }.map { it.league_id }
    }

    @SuppressLint("SetTextI18n")
    private fun updateCountText() {
        // Counts leagues by id once, so a league unchecked in both sections adds its num only
        // once, e.g. ids 5(3), 5(3), 7(2) give 5.
        val unchecked = _list.filter { !it.isCheckBox }.distinctBy { it.league_id }
        val uncheckedCount = unchecked.sumOf { it.num }
        findViewById<TextView>(ViewIds.tv_count).text = "全部$totalCount" + "  隐藏$uncheckedCount"
    }

    fun request(day: Int) {
        findViewById<MultipleLayout>(ViewIds.multiple_layout).showProgress()
        // The day parameter is not used here; the query value comes from keyword or searchText,
        // depending on the sport.
        val filter = if (sportType == 0) {
            "football_score_league?day=${keyword}"
        } else {
            "basketball_score_league?day=${searchText}"
        }
        OkClientHelper.request(this, filter, LeagueData::class.java, object : ResultCallback {
            override fun onSuccess(res: Any?) {
                lifecycleScope.launch(Dispatchers.Main) {
                    findViewById<MultipleLayout>(ViewIds.multiple_layout).showContent()
                }
            }

            override fun onError(res: Any?) {
                lifecycleScope.launch {
                    // Before the rows are shown, their check state is set from the current mode,
                    // using the same rules as the buttons.
                    val data = (res as LeagueData).data
                    if (data != null) {
                        if (!data.hot.isNullOrEmpty()) {
                            data.hot.forEach {
                                when (selectType) {
                                    FilterType.All -> {
                                        it.isCheckBox = true
                                    }
                                    FilterType.Hot -> {
                                        if (if (sportType == 0) it.level == 1 else it.is_hot == 1) {
                                            it.isCheckBox = true
                                        }
                                    }
                                    FilterType.Diy -> {
                                        // In Diy mode a league starts checked only if its id was
                                        // saved by an earlier confirm for this sport.
                                        val unCheckList = if (sportType == 0) diyFootList else diyBasketList
                                        if (unCheckList.contains(it.league_id)) {
                                            it.isCheckBox = true
                                        }
                                    }
                                    FilterType.NBA -> {
                                        // NBA mode checks only the league whose id is 1.
                                        if (it.league_id == 1L) {
                                            it.isCheckBox = true
                                        }
                                    }
                                    else -> {

                                    }
                                }
                            }
                        }
                        if (!data.leagueList.isNullOrEmpty()) {
                            data.leagueList.forEach {
                                when (selectType) {
                                    FilterType.All -> {
                                        it.isCheckBox = true
                                    }
                                    FilterType.Hot -> {
                                        if (if (sportType == 0) it.level == 1 else it.is_hot == 1) {
                                            it.isCheckBox = true
                                        }
                                    }
                                    FilterType.Diy -> {
                                        val unCheckList = if (sportType == 0) diyFootList else diyBasketList
                                        if (unCheckList.contains(it.league_id)) {
                                            it.isCheckBox = true
                                        }
                                    }

                                    FilterType.NBA -> {
                                        if (it.league_id == 1L) it.isCheckBox = true
                                    }
                                    else -> {

                                    }
                                }
                            }
                        }

                        launch(Dispatchers.Main) {
                            _list.let {
                                // The "hot" header goes first, then the hot leagues, then the full
                                // list, which is the order the side bar's "#" jump expects.
                                it.add(0, SelectionBase(true, "hot"))
                                it.addAll(data.hot)
                                it.addAll(data.leagueList)
                            }
                            totalCount = data.leagueList.sumOf { it.num }
                            updateCountText()
                            // The count text is set only after totalCount is known, so the first
                            // figures match the new data.
                            adapter.notifyItemRangeInserted(0, _list.size)
                        }
                    }
                    findViewById<MultipleLayout>(ViewIds.multiple_layout).showContent()
                }
            }
        })
    }

    private fun setLeagueChecked(bool: Boolean, leagueId: Long) {
        // Finds the other copy of the league by id: the tapped row already holds the new value, so
        // the condition isCheckBox != bool skips it and matches only a copy that is out of step.
        _list.firstOrNull { it.league_id == leagueId && it.isCheckBox != bool }?.let {
            it.isCheckBox = bool
            // Only the changed copy is redrawn, by its own position in the list.
            adapter.notifyItemChanged(_list.indexOf(it))
        }
    }
}
