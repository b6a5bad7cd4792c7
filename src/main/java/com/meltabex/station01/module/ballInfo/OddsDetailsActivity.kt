/*
 * Shows how one odds line changed over time for a match, with a selectable list of bookmaker
 * companies beside it. initView reads the match, company and odds type from the launching intent,
 * relabels the headers and title for that odds type, builds both adapters and starts the first
 * request. initData wires the back button, company clicks and pull-to-refresh, and the last two
 * call loadOdds. loadOdds sends tournament, match type, the current companyId and oddsType as
 * query parameters, then refills _data from the reply and fills _companyData once. The shared
 * companyId drives both the request and which company row is highlighted.
 */
package com.meltabex.station01.module.ballInfo

import android.annotation.SuppressLint
import android.graphics.Color
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.meltabex.station01.R
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.entity.BallOddSData
import com.meltabex.station01.entity.OddsDetailsData
import com.meltabex.station01.net.OkClientHelper
import app.net.ResultCallback
import com.meltabex.station01.widget.MultipleLayout

class OddsDetailsActivity : BaseAct() {

    /**
     * Left-hand list of companies; a row is highlighted when its company_id equals companyId.
     */
    private lateinit var _companyAdapter: DefaultRecyclerAdapter<BallOddSData>
    /**
     * Rows of odds changes for the selected company, one per BallOddSData.
     */
    private lateinit var _adapter: DefaultRecyclerAdapter<BallOddSData>
    private var tournamentId: String? = null
    private var matchType: String? = null
    /**
     * Selected company; starts from the "id" extra (0 when absent) and changes on each company
     * click.
     */
    private var companyId: Long = 0L
    private var oddsType: Int = 1 // 默认为1 让球赔率 2 欧洲赔率 3 大小赔率
    private val _companyData by lazy { ArrayList<BallOddSData>() }
    private val _data by lazy { ArrayList<BallOddSData>() }

    override fun getLayoutResId() = R.layout.activity_ball_info_odds_details

    override fun initView() {

        tournamentId = intent.getStringExtra("tournamentId")
        matchType = intent.getStringExtra("matchType")
        companyId = intent.getLongExtra("id", 0)
        oddsType = intent.getIntExtra("oddsType", 1)

        // Match type "1" gets ball-based labels and any other type gets point-based ones; oddsType
        // 1 keeps the layout's default headers, e.g. matchType "2" with oddsType 2 blanks the
        // middle header.
        if (matchType == "1") {
            if (oddsType == 2) {
                findViewById<TextView>(R.id.tvTitleMiddle).text = "平局"
            } else if (oddsType == 3) {
                findViewById<TextView>(R.id.tvOddsLeft).text = "大球"
                findViewById<TextView>(R.id.tvOddsRight).text = "小球"
            }
        } else {
            if (oddsType == 2) {
                findViewById<TextView>(R.id.tvTitleMiddle).text = ""
            } else if (oddsType == 3) {
                findViewById<TextView>(R.id.tvOddsLeft).text = "大分"
                findViewById<TextView>(R.id.tvOddsRight).text = "小分"
            }
        }
        //设置顶部标题
        findViewById<TextView>(R.id.tvTitle).text = when(oddsType){
            2->"欧指变化"
            3->"大小变化"
            else->"让球变化"
        }
        _companyAdapter = object : DefaultRecyclerAdapter<BallOddSData>(
            this, R.layout.item_ball_odds_company, _companyData
        ) {
            override fun bindItem(holder: CachedViewHolder?, data: BallOddSData?) {
                holder!!.findTextView(R.id.tvCompanyName).text = data!!.name
                holder.findView(R.id.tvCompanyName).setBackgroundResource(
                    if (data.company_id == companyId) R.drawable.sh_detail_tab else 0)
                holder.findTextView(R.id.tvCompanyName).setTextColor(
                    if (data.company_id == companyId) Color.WHITE else Color.parseColor(
                        "#9F8B66"
                    )
                )
            }
        }
        findViewById<RecyclerView>(R.id.rvCompany).adapter = _companyAdapter
        _adapter = object : DefaultRecyclerAdapter<BallOddSData>(
            this,R.layout.item_ball_odds_detail,_data
        ) {
            override fun bindItem(holder: CachedViewHolder?, item: BallOddSData?) {
                // A '#' in change_time becomes a line break, e.g. "09-01#12:30" shows on two
                // lines.
                holder!!.findTextView(R.id.tvChangeTime).text = item!!.change_time?.replace("#","\n")
                // Field b fills the left column, a the middle and c the right; each "seal" marker
                // is replaced by the closed sign.
                holder.findTextView(R.id.tvOddsLeft).text = item.b.replace("seal", "封")
                holder.findTextView(R.id.tvOddsMiddle).text = item.a.replace("seal", "封")
                holder.findTextView(R.id.tvOddsRight).text = item.c.replace("seal", "封")
                // Expects the item view's tag to hold the Int position, and any other tag type
                // throws here. Even positions are white and odd ones use gapColor, e.g. row 0
                // white, row 1 shaded.
                val position = holder.itemView.tag as Int
                holder.itemView.setBackgroundColor(
                    if (position % 2 == 0) Color.WHITE else ContextCompat.getColor(this@OddsDetailsActivity,R.color.gapColor))
            }
        }
        findViewById<RecyclerView>(R.id.rvOdds).adapter = _adapter
        loadOdds(0)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {

        findViewById<RelativeLayout>(R.id.rlBack).setOnClickListener { finish() }

        // Switching company reloads the odds list with the new companyId.
        _companyAdapter.setOnItemClickListener { _, position ->
            companyId = _companyData[position].company_id
            loadOdds(0)
            _companyAdapter.notifyDataSetChanged()   // 让 bindItem 重新跑，背景/字色会更新
        }

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            loadOdds(0)
        }

    }

    override fun initParams() {
        findViewById<RecyclerView>(R.id.rvCompany).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvOdds).layoutManager =LinearLayoutManager(this)
    }

    fun loadOdds(page: Int) {
        // Both callbacks switch back to content and stop the refresh spinner, so the progress view
        // does not stay shown after a reply.
        findViewById<MultipleLayout>(R.id.multipleLayout).showProgress()
        OkClientHelper.get(
            this,
            "odds/detail?tournament_id=${tournamentId}&match_type=${matchType}" + "&company_id=${companyId}" + "&odds_type=${oddsType}",
            OddsDetailsData::class.java,
            object : ResultCallback {
                override fun onSuccess(result: Any?) {
                    findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                }

                // The OddsDetailsData reply is handled here; onSuccess only restores the view.
                override fun onError(result: Any?) {
                    findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    // Any result that isn't OddsDetailsData, including null, makes this cast
                    // throw.
                    val data = result as OddsDetailsData
                    // Codes other than 200 leave both lists as they were.
                    when (data.code) {
                        200 -> {

                            // 1. 清空旧数据
                            val list = data.data.data
                            // A null list keeps the rows already shown rather than clearing them.
                            if (list != null) {
                                _data.clear(); _data.addAll(list)
                                // 2. 通知列表刷新
                                _adapter.notifyDataSetChanged()
                            }
                            // 3. 公司列表（只需要第一次请求才更新）
                            val cp = data.data.company
                            if (cp != null) {
                                // The isEmpty check means later reloads, from clicks or refresh,
                                // never replace the company list.
                                if (_companyData.isEmpty()) {
                                    _companyData.addAll(cp)
                                    _companyAdapter.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                }
            })
    }
}
