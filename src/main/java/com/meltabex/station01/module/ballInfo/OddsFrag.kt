/*
 * Shows a tournament's odds table for football or basketball, one row per company, switchable
 * between Asian handicap, European and over/under lists. setParams must supply the tournament id
 * and match type before the view is built. initView inflates the header, initAdapter binds rows to
 * _data and starts loadOdds, and initListener wires the tab, row clicks and pull-to-refresh.
 * loadOdds stores the whole response in oddsData and copies the current tab's list into _data, and
 * tab switches refill _data from oddsData without a new request. onSocketEvent merges live updates
 * into the objects held in oddsData, which are the same objects _data shows, and recomputes the
 * European max, min and average header.
 */
package com.meltabex.station01.module.ballInfo

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.common.base.ui.BaseFragment
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResultCallback
import com.colorful.library.widget.TransLayout
import com.meltabex.station01.entity.BallOddSData
import com.meltabex.station01.entity.OddsData
import com.meltabex.station01.entity.SocketOddsData
import com.meltabex.station01.module.chat.findFirst
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.ItemOddHeadView
import com.meltabex.station01.widget.LinearTabItemView
import java.math.BigDecimal
import org.jetbrains.anko.startActivity

class OddsFrag : BaseFragment() {
    /**
     * Appended to the request path as the tournament_id query value; set only through setParams.
     */
    private var tournamentId: String? = null
    /**
     * Compared as a string, so any value other than "1" or "2" makes initAdapter show the empty
     * state without loading.
     */
    private var matchType: String? = null  // 1足球 2篮球
    /**
     * Header row handed to the adapter; it must be inflated in initView before initAdapter builds
     * the adapter, or the lateinit read throws.
     */
    lateinit var headView: View
    lateinit var _adapter: DefaultRecyclerAdapter<BallOddSData>
    /**
     * Last loaded response; tab switches read their lists from it, and onSocketEvent does nothing
     * until it is set.
     */
    private var oddsData: OddsData? = null

    /**
     * Backing list of the adapter. addAll copies references, so rows here are the same objects as
     * in oddsData, and socket merges into those objects appear after a notify.
     */
    private val _data by lazy { arrayListOf<BallOddSData>() }

    //    1亚盘 2欧赔 3大小
    var oddsType = 1

    // 最大、最小、平均赔率
    var maxOdds = BallOddSData()
    /**
     * Each field a to f holds the statistic for the same column of the European rows, so the
     * header views can bind them like a row; parseOdds overwrites them.
     */
    var minOdds = BallOddSData()
    var avgOdds = BallOddSData()

    override fun getLayoutId(): Int {
        return app.LayoutIds.frag_odds
    }

    /**
     * Needs headView, so initView must run first.
     */
    override fun initAdapter() {
        _adapter = object :
            DefaultRecyclerAdapter<BallOddSData>(context, app.LayoutIds.item_odds, _data, headView) {
            override fun bindItem(
                helper: CachedViewHolder,
                item: BallOddSData
            ) {
                helper.findTextView(app.ViewIds.tv_company_name).text = item.company_name

                if (matchType == "2") {
                    helper.findTextView(app.ViewIds.tv_first_home).text = item.a
                    helper.findTextView(app.ViewIds.tv_first_away).text = item.c
                    // Live values may carry the text "seal", which is shown as 封; the opening
                    // values a, b and c are shown unchanged.
                    helper.findTextView(app.ViewIds.tv_now_away).text = item.f?.replace("seal", "封")
                    helper.findTextView(app.ViewIds.tv_now_home).text = item.d?.replace("seal", "封")
                } else {
                    helper.findTextView(app.ViewIds.tv_first_home).text = item.a
                    helper.findTextView(app.ViewIds.tv_first_away).text = item.c
                    helper.findTextView(app.ViewIds.tv_now_home).text = item.d?.replace("seal", "封")
                    helper.findTextView(app.ViewIds.tv_now_away).text = item.f?.replace("seal", "封")
                }
                helper.findTextView(app.ViewIds.tv_first_middle).text = item.b
                helper.findTextView(app.ViewIds.tv_now_middle).text = item.e?.replace("seal", "封")
                //加减分色
                helper.findTextView(app.ViewIds.tv_now_middle).setTextColor(
                    when {
                        // The change status is set by changeOdds: positive when the live value
                        // rose above the opening one, negative when it fell, and zero or unset
                        // keeps the third color. Example: opening 1.90 and live 1.95 give 1 and
                        // the first color.
                        item.changeStatusE > 0 -> {
                            Color.parseColor("#E34D59")
                        }

                        item.changeStatusE < 0 -> {
                            Color.parseColor("#00A870")
                        }

                        else -> {
                            Color.parseColor("#666666")
                        }
                    }
                )
                helper.findTextView(app.ViewIds.tv_now_away).setTextColor(
                    when {
                        item.changeStatusF > 0 -> {
                            Color.parseColor("#E34D59")
                        }

                        item.changeStatusF < 0 -> {
                            Color.parseColor("#00A870")
                        }

                        else -> {
                            Color.parseColor("#666666")
                        }
                    }
                )
                helper.findTextView(app.ViewIds.tv_now_home).setTextColor(
                    when {
                        item.changeStatusD > 0 -> {
                            Color.parseColor("#E34D59")
                        }

                        item.changeStatusD < 0 -> {
                            Color.parseColor("#00A870")
                        }

                        else -> {
                            Color.parseColor("#666666")
                        }
                    }
                )
                // 欧赔第一项去掉
                if (oddsType == 2 && matchType == "2") {
                    // For basketball European odds, both the opening and the live cell of the
                    // first column are blanked, and initAdapter hides that header label. Every
                    // other case writes the values back, because recycled views may still hold
                    // blanked text.
                    helper.findTextView(app.ViewIds.tv_first_home).text = ""
                    helper.findTextView(app.ViewIds.tv_now_home).text = ""
                } else {
                    helper.findTextView(app.ViewIds.tv_first_home).text = item.a
                    helper.findTextView(app.ViewIds.tv_now_home).text = item.d.replace("seal", "封")
                }
                // The row position comes from the item view's tag, which must hold an Int or the
                // cast throws; even positions get white, odd ones the other tint.
                val position = helper.itemView.tag as Int
                helper.itemView.setBackgroundColor(if (position % 2 == 0) Color.WHITE else Color.parseColor("#F9F9F9"))

            }
        }
        requireView().findViewById<RecyclerView>(app.ViewIds.recyclerView).adapter = _adapter
        // Only football ("1") and basketball ("2") load data; any other type hides the content
        // area and shows the empty state.
        if (matchType == "1" || matchType == "2") {
            if (matchType == "2") {
                headView.findViewById<TextView>(app.ViewIds.tv_first_home).visibility = View.INVISIBLE
            }
            loadOdds(0)
        } else {
            requireView().findViewById<RelativeLayout>(app.ViewIds.rl_content).visibility = View.GONE
            requireView().findViewById<TransLayout>(app.ViewIds.trans).showEmpty()
        }
    }

    /**
     * Finds the row with the same company_id in oldOdds and writes the live d, e and f values into
     * it, keeping the opening a, b and c. Each change status compares the new live value with the
     * opening value of the matching column: d with a, e with b, f with c. Empty e or f values are
     * ignored, while d is always copied. No match, or a null list, leaves everything unchanged.
     */
    private fun changeOdds(newOdds: BallOddSData, oldOdds: List<BallOddSData>?) {
        oldOdds?.run {
            this.findFirst { it.company_id == newOdds.company_id }?.let {
                // 记录赔率升降，用于显示颜色
                if (newOdds.d != it.a) it.changeStatusD = compareOdds(newOdds.d, it.a)
                it.d = newOdds.d

                // For e and f the status is only recomputed when the value differs from the stored
                // live value, so a repeated update keeps the last direction.
                if (newOdds.e.isNullOrEmpty().not() && newOdds.e != it.e) {
                    it.changeStatusE = compareOdds(newOdds.e, it.b)
                }
                if (newOdds.e.isNullOrEmpty().not()) it.e = newOdds.e

                if (newOdds.f.isNullOrEmpty().not() && newOdds.f != it.f) it.changeStatusF =
                    compareOdds(
                        newOdds.f,
                        it.c
                    )
                if (newOdds.f.isNullOrEmpty().not()) it.f = newOdds.f
            }
        }
    }

    /**
     * Returns the sign of new against old, numerically when both parse as doubles; for example
     * "1.95" against "1.90" gives 1. If parsing fails, the closed marker 封 counts as no change,
     * and anything else falls back to string ordering, whose result matters only by its sign.
     */
    private fun compareOdds(newData: String, oldData: String): Int {
        return try {
            newData.toDouble().compareTo(oldData.toDouble())
        } catch (e: Exception) {
            if (newData == "封") 0 else newData.compareTo(oldData)
        }
    }

    /**
     * Derives one column's maximum, minimum and mean from items via selector and hands each to its
     * callback. Values that fail to parse count as 0.0. Example: "2.10", "" and "x" give max
     * "2.10", min "x" (the empty one is dropped and x counts as 0), and mean (2.10+0+0)/3 = 0.70.
     */
    private fun computeExtremes(
        items: List<BallOddSData>,
        selector: (BallOddSData) -> String?,
        onMax: (String) -> Unit,
        onMin: (String) -> Unit,
        onAvg: (Double) -> Unit
    ) {
        val values = items.map(selector)

        // max 按数值比较，无法解析的按 0 计
        values.maxByOrNull { value ->
            value?.let {
                try {
                    it.toDouble()
                } catch (e: Exception) {
                    0.0
                }
            } ?: 0.0
        }?.let { onMax(it) }

        // min 忽略空字符串
        values.filterNot { TextUtils.isEmpty(it) }
            .minByOrNull { value ->
                value?.let {
                    try {
                        it.toDouble()
                    } catch (e: Exception) {
                        0.0
                    }
                } ?: 0.0
            }?.let { onMin(it) }

        // avg
        val nums = values.map {
            try {
                it?.toDouble() ?: 0.0
            } catch (e: Exception) {
                0.0
            }
        }
        // Empty and unparseable values count toward the divisor as 0.0. An empty list averages to
        // NaN, which the caller's BigDecimal rejects by throwing, so parseOdds stops at that
        // column.
        onAvg(nums.average())
    }

    /**
     * Fills maxOdds, minOdds and avgOdds from the European list only, with one computeExtremes
     * call per column a to f. Averages are rounded half up to two places, so 1.8333 becomes
     * "1.83". Any exception ends the remaining calls, and later columns keep their previous
     * values.
     */
    private fun parseOdds(data: OddsData) {
        try {
            computeExtremes(
                items = data.data.eu,
                selector = { it.a },
                onMax = { maxOdds.a = it },
                onMin = { minOdds.a = it },
                onAvg = { avgOdds.a = BigDecimal(it).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble().toString() }
            )
            computeExtremes(
                items = data.data.eu,
                selector = { it.b },
                onMax = { maxOdds.b = it },
                onMin = { minOdds.b = it },
                onAvg = { avgOdds.b = BigDecimal(it).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble().toString() }
            )
            computeExtremes(
                items = data.data.eu,
                selector = { it.c },
                onMax = { maxOdds.c = it },
                onMin = { minOdds.c = it },
                onAvg = { avgOdds.c = BigDecimal(it).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble().toString() }
            )
            computeExtremes(
                items = data.data.eu,
                selector = { it.d },
                onMax = { maxOdds.d = it },
                onMin = { minOdds.d = it },
                onAvg = { avgOdds.d = BigDecimal(it).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble().toString() }
            )
            computeExtremes(
                items = data.data.eu,
                selector = { it.e },
                onMax = { maxOdds.e = it },
                onMin = { minOdds.e = it },
                onAvg = { avgOdds.e = BigDecimal(it).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble().toString() }
            )
            computeExtremes(
                items = data.data.eu,
                selector = { it.f },
                onMax = { maxOdds.f = it },
                onMin = { minOdds.f = it },
                onAvg = { avgOdds.f = BigDecimal(it).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble().toString() }
            )
        } catch (ignored: Exception) {
        }
    }

    /**
     * Requests the football or basketball odds for tournamentId, depending on matchType.
     */
    private fun loadOdds(type: Int) {
        // 欧盘，  亚盘，大小
        OkClientHelper.get(
            activity,
            (if (matchType == "1") "football_odds" else "basketball_odds") + "?tournament_id=" + tournamentId,
            OddsData::class.java,
            object : ResultCallback {

                // Only ends the refresh spinner; the table is filled in onError below.
                override fun onSuccess(data: Any?) {
                    this@OddsFrag.view?.findViewById<SwipeRefreshLayout>(app.ViewIds.swipe_refresh)?.isRefreshing = false
                }

                @SuppressLint("NotifyDataSetChanged")
                override fun onError(data: Any?) {
                    try {
                        requireView().findViewById<SwipeRefreshLayout>(app.ViewIds.swipe_refresh).isRefreshing = false
                        // The cast throws for any other payload, and the catch then leaves the
                        // table as it was. The same catch absorbs requireView failing when the
                        // view is gone before the response arrives.
                        val oddsData = data as OddsData
                        this@OddsFrag.oddsData = oddsData
                        // The content area is visible when any of the three lists has entries, and
                        // hidden only when all are empty or null.
                        when {
                            oddsData.data.asia.isNullOrEmpty()
                                .not() -> requireView().findViewById<RelativeLayout>(app.ViewIds.rl_content).visibility = View.VISIBLE

                            oddsData.data.eu.isNullOrEmpty()
                                .not() -> requireView().findViewById<RelativeLayout>(app.ViewIds.rl_content).visibility = View.VISIBLE

                            else -> requireView().findViewById<RelativeLayout>(app.ViewIds.rl_content).let {
                                it.visibility = if (oddsData.data.bs.isNullOrEmpty()) View.GONE else View.VISIBLE
                            }
                        }
                        // Statistics are recomputed on every load even when the European tab is
                        // not shown, so switching to it later shows fresh values.
                        _data.clear()
                        // 解析平均，最大，最小赔率
                        parseOdds(oddsData)
                        _data.addAll(
                            when (oddsType) {
                                2 -> oddsData.data.eu
                                3 -> oddsData.data.bs
                                else -> oddsData.data.asia
                            }
                        )
                        _adapter.notifyDataSetChanged()
                        // The empty state depends only on the current tab's list, not on the whole
                        // response.
                        if (_data.isEmpty()) {
                            requireView().findViewById<TransLayout>(app.ViewIds.trans).showEmpty()
                        } else {
                            requireView().findViewById<TransLayout>(app.ViewIds.trans).showContent()
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
        )
    }

    /**
     * Must be called before the view is built, because initAdapter reads matchType to decide
     * whether to load at all.
     */
    fun setParams(tournamentId: String?, matchType: String?) {
        this.tournamentId = tournamentId
        this.matchType = matchType
    }

    @SuppressLint("NotifyDataSetChanged")
    fun onSocketEvent(data: SocketOddsData) {
        try {
            // Updates that arrive before the first load are dropped, since there is nothing to
            // merge into.
            val oldOdds = this.oddsData?.data ?: return
            data.eu?.let {
                changeOdds(it, oldOdds.eu)
            }
            data.bs?.let {
                changeOdds(it, oldOdds.bs)
            }
            data.asia?.let {
                changeOdds(it, oldOdds.asia)
            }
            // The merge above works on oddsData alone, so it runs even before the adapter exists;
            // only the redraw waits for the adapter.
            if (this::_adapter.isInitialized) {
                _adapter.notifyDataSetChanged()
                // The header statistics are shown only on the European tab, so they are recomputed
                // and rebound only there.
                if (oddsType == 2) {
                    // 重新算最值
                    this@OddsFrag.oddsData?.let { parseOdds(it) }
                    headView.findViewById<ItemOddHeadView>(app.ViewIds.head_max).bindData(maxOdds, matchType)
                    headView.findViewById<ItemOddHeadView>(app.ViewIds.head_min).bindData(minOdds, matchType)
                    headView.findViewById<ItemOddHeadView>(app.ViewIds.head_avg).bindData(avgOdds, matchType)
                }
            }

        } catch (ignore: Exception) {
        }

    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(app.ViewIds.recyclerView).layoutManager = LinearLayoutManager(context)
        // Inflated against the RecyclerView for its layout params but not attached; initAdapter
        // hands it to the adapter instead.
        headView = LayoutInflater.from(context)
            .inflate(app.LayoutIds.item_odd_list_head, requireView().findViewById<RecyclerView>(app.ViewIds.recyclerView), false)
    }

    /**
     * Uses _adapter, so initAdapter must have run before this.
     */
    override fun initListener() {
        requireView().findViewById<LinearTabItemView>(app.ViewIds.tab_odds_type).setOnChildClickListener(object : LinearTabItemView.OnChildClickListener {
            @SuppressLint("NotifyDataSetChanged")
            override fun onChildClick(position: Int, v: View) {
                // Tab positions 0, 1 and 2 become oddsType 1, 2 and 3, the same numbering loadOdds
                // and bindItem read.
                oddsType = position + 1
                // 切换表头，仅欧赔显示统计
                if (position == 1) {
                    if (headView.findViewById<LinearLayout>(app.ViewIds.ll_eu_head).visibility != View.VISIBLE)
                        headView.findViewById<LinearLayout>(app.ViewIds.ll_eu_head).visibility = View.VISIBLE
                    headView.findViewById<ItemOddHeadView>(app.ViewIds.head_max).bindData(maxOdds, matchType)
                    headView.findViewById<ItemOddHeadView>(app.ViewIds.head_min).bindData(minOdds, matchType)
                    headView.findViewById<ItemOddHeadView>(app.ViewIds.head_avg).bindData(avgOdds, matchType)
                } else {
                    if (headView.findViewById<LinearLayout>(app.ViewIds.ll_eu_head).visibility != View.GONE)
                        headView.findViewById<LinearLayout>(app.ViewIds.ll_eu_head).visibility = View.GONE
                }
                when (position) {
                    0 -> {
                        headView.findViewById<TextView>(app.ViewIds.tv_head_home).text = "主胜"
                        headView.findViewById<TextView>(app.ViewIds.tv_head_away).text = "客胜"
                        // A tab refills _data only when that list exists in the loaded response;
                        // no request is made.
                        this@OddsFrag.oddsData?.data?.asia?.let {
                            _data.clear()
                            _data.addAll(it)
                            _adapter.notifyDataSetChanged()
                        }
                    }

                    1 -> {
                        headView.findViewById<TextView>(app.ViewIds.tv_head_home).text = "主胜"
                        headView.findViewById<TextView>(app.ViewIds.tv_head_away).text = "客胜"
                        this@OddsFrag.oddsData?.data?.eu?.let {
                            _data.clear()
                            _data.addAll(it)
                            _adapter.notifyDataSetChanged()
                        }
                    }

                    else -> {
                        // Over/under labels depend on the sport, while the other two tabs share
                        // the home and away win labels.
                        headView.findViewById<TextView>(app.ViewIds.tv_head_home).text =
                            if (matchType == "1") "大球" else "大分"
                        headView.findViewById<TextView>(app.ViewIds.tv_head_away).text =
                            if (matchType == "1") "小球" else "小分"
                        this@OddsFrag.oddsData?.data?.bs?.let {
                            _data.clear()
                            _data.addAll(it)
                            _adapter.notifyDataSetChanged()
                        }
                    }
                }
                // Empty or content is decided after the refill, from whatever _data now holds.
                if (_data.isEmpty()) {
                    requireView().findViewById<TransLayout>(app.ViewIds.trans).showEmpty()
                } else {
                    requireView().findViewById<TransLayout>(app.ViewIds.trans).showContent()
                }
            }

        })
        // Opens the details screen for the clicked row's company with the current tournament,
        // sport and odds type; position indexes _data.
        _adapter.setOnItemClickListener { _, position ->
            requireActivity().startActivity<OddsDetailsActivity>(
                "tournamentId" to tournamentId,
                "matchType" to matchType,
                "id" to _data[position].company_id,
                "oddsType" to oddsType
            )
        }
        // Pull-to-refresh reloads the whole response, and both loadOdds callbacks clear the
        // spinner.
        requireView().findViewById<SwipeRefreshLayout>(app.ViewIds.swipe_refresh).setOnRefreshListener {
            loadOdds(0)
        }
    }
}
