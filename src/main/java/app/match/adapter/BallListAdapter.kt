/*
 * Binds a mixed list of football and basketball match rows (BallEntity) into a RecyclerView, with
 * a different layout and bind routine for each kind. Row kind comes from the entity's type: 1 gets
 * the soccer layout and bindFootballItem, and every other type gets the basketball layout. Only
 * type 2 runs bindBasketItem. Every bind reads the shared flags selectedIndex, showAll, showLive
 * and showOdds, so visible rows change only after the adapter rebinds them. A subclass adds its
 * own per-row work in bindExtra, which runs after the built-in bind. Clicks reach
 * OnItemClickListener through the position stored in each item view's tag.
 */
package app.match.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.util.MatchStatusText
import app.util.TimeFormatter
import com.meltabex.station01.entity.score.BallEntity
import com.meltabex.station01.module.match.selectedIndex
import com.meltabex.station01.module.match.showAll
import com.meltabex.station01.module.match.showLive
import com.meltabex.station01.module.match.showOdds
import com.meltabex.station01.widget.ExpendTextView
import org.jetbrains.anko.textColor

/**
 * Abstract because bindExtra must be supplied by a subclass; the adapter registers itself as the
 * click listener for every inflated row.
 */
abstract class BallListAdapter(val context: Context, entities: MutableList<BallEntity>?) :
    RecyclerView.Adapter<CachedViewHolder>(), View.OnClickListener {


    /**
     * Optional receiver for row clicks; when it is null, onClick does nothing.
     */
    var listener: OnItemClickListener? = null


    interface OnItemClickListener {
        fun onItemClick(v: View?, position: Int)
    }

    /**
     * Lint is suppressed because texts are built by concatenation, such as rank brackets and score
     * strings, rather than from resources.
     */
    @SuppressLint("SetTextI18n")
    fun bindBasketItem(holder: CachedViewHolder, data: BallEntity?) {
        // Selected state is switched on for every row, whatever the data.
        holder.getCachedView<View>(R.id.item_content).apply {
            isSelected = true
        }
        holder.findTextView(R.id.tv_league_name)?.text = data?.getLeagueName(selectedIndex)//联赛
        holder.findTextView(R.id.tv_league_name)?.let {
            // If parsing the entity's color string throws, for example for a malformed or missing
            // value, the league name falls back to the default league color.
            it.textColor = try {
                Color.parseColor(data?.color)
            } catch (e: Exception) {
                ContextCompat.getColor(context, R.color.league_default)
            }
        }

        holder.findTextView(R.id.tv_match_time)?.text = TimeFormatter.formatTime(data?.match_time_int ?: 0)// 时间

        // The quarter label always appears; the minutes are added only for states 1 to 49, so
        // state 2 with surplus_time 05 gives the label followed by "05'".
        holder.findTextView(R.id.tv_match_state)?.text = buildString {
            append(MatchStatusText.quarterLabel(data?.state ?: 0))
            if ((data?.state ?: 0) > 0 && (data?.state ?: 0) < 50) append("${data?.surplus_time}'")
        }
        holder.findTextView(R.id.tv_match_state)?.apply {
            // State 50 and states 0 and -1 each get a fixed color; any other state, including null
            // data, uses the default basketball state color.
            textColor = when (data?.state) {
                50 -> {
                    Color.parseColor("#4A87CA")
                }
                0, -1 -> {
                    Color.parseColor("#B5B5B5")
                }
                else -> {
                    ContextCompat.getColor(this@BallListAdapter.context, R.color.basket_state_default)
                }
            }
        }

        // The quarter-by-quarter score rows are shown only when showAll is set.
        holder.getCachedView<View>(R.id.layout_score_detail_top).setVisibility(if (showAll) View.VISIBLE else View.GONE)
        holder.getCachedView<View>(R.id.layout_score_detail_bottom).setVisibility(if (showAll) View.VISIBLE else View.GONE)

        holder.findTextView(R.id.tv_home_name)?.text = data?.getBasketHomeName(selectedIndex)//主客名称
        holder.findTextView(R.id.tv_away_name)?.text = data?.getBasketAwayName(selectedIndex)//主客名称

        // A rank is shown only when showOdds is on and the rank is non-empty, but its bracketed
        // text is still set, so a rank of 3 becomes "[3]".
        holder.findTextView(R.id.tv_home_rank)?.apply {
            visibility =
                if (showOdds && !data?.home_rank.isNullOrEmpty()) View.VISIBLE else View.GONE//主队排名
        }
        holder.findTextView(R.id.tv_home_rank)?.apply {
            text = buildString { append("[${data?.home_rank}]") }
        }
        holder.findTextView(R.id.tv_away_rank)?.apply {
            visibility =
                if (showOdds && !data?.away_rank.isNullOrEmpty()) View.VISIBLE else View.GONE//客队排名
        }
        holder.findTextView(R.id.tv_away_rank)?.apply {
            text = buildString { append("[${data?.away_rank}]") }
        }

        holder.getCachedView<View>(R.id.iv_live)?.setVisibility(if (data?.is_zb == 1) View.VISIBLE else View.GONE)//直播
        // Odds are compared as strings, not numbers: "3.5" sorts after "0" and goes to the home
        // side, "-3.5" sorts before "0" and goes to the away side with the minus removed, and
        // exactly "0" shows on neither side.
        holder.findTextView(R.id.tv_home_odds)?.text = if ((data?.odds ?: "0") > "0") data?.odds else ""
        holder.findTextView(R.id.tv_away_odds)?.text =
            if ((data?.odds ?: "0") < "0") data?.odds?.replace("-", "") else ""
        // Shown for every state except 0: home 88 and away 80 give 分差:8 总分:168. Null data also
        // passes this test, and then both scores count as 0.
        holder.findTextView(R.id.tv_score_summary)?.text = if (data?.state != 0) {
            "分差:${(data?.home_score ?: 0) - (data?.away_score ?: 0)}  总分:${(data?.home_score ?: 0) + (data?.away_score ?: 0)}"
        } else {
            ""
        }

        holder.findTextView(R.id.tv_home_score)?.text = if (data?.state != 0) {
            "${data?.home_score}"
        } else ""
        holder.findTextView(R.id.tv_away_score)?.text = if (data?.state != 0) {
            "${data?.away_score}"
        } else ""
        // A quarter score is blank only when the match state is 0 and that quarter's score is 0;
        // in every other case the number is printed, including 0.
        holder.findTextView(R.id.tv_home_quarter_one)?.text =
            if (data?.state == 0 && data.home_one_score == 0) "" else "${data?.home_one_score}"
        holder.findTextView(R.id.tv_home_quarter_two)?.text =
            if (data?.state == 0 && data.home_two_score == 0) "" else "${data?.home_two_score}"
        holder.findTextView(R.id.tv_home_quarter_three)?.text =
            if (data?.state == 0 && data.home_three_score == 0) "" else "${data?.home_three_score}"
        holder.findTextView(R.id.tv_home_quarter_four)?.text =
            if (data?.state == 0 && data.home_four_score == 0) "" else "${data?.home_four_score}"


        // Overtime is shown as one total of the three overtime periods, so 5, 3 and 0 display as
        // 8.
        holder.findTextView(R.id.tv_home_overtime)?.text =
            if (data?.state == 0 && data.home_overtime_one_score + data.home_overtime_two_score + data.home_overtime_three_score == 0) ""
            else "${(data?.home_overtime_one_score ?: 0) + (data?.home_overtime_two_score ?: 0) + (data?.home_overtime_three_score ?: 0)}"

        holder.findTextView(R.id.tv_away_quarter_one)?.text =
            if (data?.state == 0 && data.away_one_score == 0) "" else "${data?.away_one_score}"
        holder.findTextView(R.id.tv_away_quarter_two)?.text =
            if (data?.state == 0 && data.away_two_score == 0) "" else "${data?.away_two_score}"
        holder.findTextView(R.id.tv_away_quarter_three)?.text =
            if (data?.state == 0 && data.away_three_score == 0) "" else "${data?.away_three_score}"
        holder.findTextView(R.id.tv_away_quarter_four)?.text =
            if (data?.state == 0 && data.away_four_score == 0) "" else "${data?.away_four_score}"

        holder.findTextView(R.id.tv_away_overtime)?.text =
            if (data?.state == 0 && data.away_overtime_one_score + data.away_overtime_two_score + data.away_overtime_three_score == 0) ""
            else "${(data?.away_overtime_one_score ?: 0) + (data?.away_overtime_two_score ?: 0) + (data?.away_overtime_three_score ?: 0)}"

        // Visibility and text are set in two separate lookups of the same view: one as a plain
        // View and one as ExpendTextView.
        holder.getCachedView<View>(R.id.tv_remark)?.let {
            val hasTips = !data?.remark.isNullOrEmpty()
            it.visibility = if (hasTips) View.VISIBLE else View.GONE
        }
        holder.getCachedView<ExpendTextView>(R.id.tv_remark)?.let {
            it.setTvShowText(data?.remark)
        }
    }

    /**
     * Same structure as bindBasketItem, but football rows also show live minute, cards, corners,
     * half-time score and a goal highlight.
     */
    @SuppressLint("SetTextI18n")
    fun bindFootballItem(holder: CachedViewHolder, data: BallEntity?) {
        holder.getCachedView<View>(R.id.item_content).apply {
            isSelected = true
        }
        holder.findTextView(R.id.tv_league_name)?.text = data?.getLeagueName(selectedIndex)//联赛
        holder.findTextView(R.id.tv_league_name)?.let {
            it.textColor = try {
                Color.parseColor(data?.color)
            } catch (e: Exception) {
                ContextCompat.getColor(context, R.color.league_default)
            }
        }

        //进球后10秒内高亮
        holder.getCachedView<View>(R.id.layout_ball_enter)?.isSelected =
            (data?.ballEnterTime ?: 0L) + 10 * 1000 > System.currentTimeMillis()
        // Football rows take their team names from getHomeName/getAwayName, not from the
        // basketball getters.
        holder.findTextView(R.id.tv_home_name)?.text = data?.getHomeName(selectedIndex)//主客名称
        holder.findTextView(R.id.tv_away_name)?.text = data?.getAwayName(selectedIndex)//主客名称
        holder.findTextView(R.id.tv_match_time)?.text = TimeFormatter.formatTime(data?.match_time_int ?: 0)// 时间
        // States 1 and 3 show the live minute from on_time; the value 中场 is shown as 46'. Every
        // other state uses the status label.
        holder.findTextView(R.id.tv_match_state)?.text = if (data?.state == 1 || data?.state == 3) {
            if (data.on_time == "中场") "46'" else "${data.on_time}'"
        } else {
            MatchStatusText.matchStatusLabel(data?.state ?: 0)
        }
        holder.findTextView(R.id.tv_match_state)?.let {
            it.setTextColor(
                when (data?.state) {
                    // Text color depends on the state: 2, -12, -13 and -14 are highlighted; 0 and
                    // -11 are shown as inactive; all other states use the main text color.
                    2, -12, -13, -14 -> {
                        ContextCompat.getColor(context, R.color.state_highlight)
                    }
                    0, -11 -> {
                        ContextCompat.getColor(context, R.color.state_inactive)
                    }
                    else -> {
                        ContextCompat.getColor(context, R.color.text_main)
                    }
                }
            )
        }
        holder.findTextView(R.id.tv_score)?.let {
            // The score colors use a separate grouping: -10 is also treated as inactive, -1 uses
            // the main color, and any other state, such as 1, uses the live score color.
            it.textColor = when (data?.state) {
                2 -> ContextCompat.getColor(context, R.color.state_highlight)
                0, -10, -11, -12, -13, -14 -> ContextCompat.getColor(context, R.color.state_inactive)
                -1 -> ContextCompat.getColor(context, R.color.text_main)
                else -> ContextCompat.getColor(context, R.color.score_live)
            }
        }
        // "VS" replaces the score for state 0 and for states below -1, such as -10; state -1 and
        // all positive states show home:away.
        holder.findTextView(R.id.tv_score)?.text = if (data?.state == 0 || (data?.state ?: 0) < -1) {
            "VS"
        } else {
            "${data?.home_score}:${data?.away_score}"
        }
        holder.findTextView(R.id.tv_match_state)?.let {
            // Bold state text marks every state except 0.
            it.setTypeface(if (data?.state == 0) Typeface.DEFAULT else Typeface.DEFAULT_BOLD)
        }
        holder.findTextView(R.id.tv_odds)?.text = data?.odds ?: ""


        holder.findTextView(R.id.tv_half_score)?.text = "(${data?.home_score_up}:${data?.away_score_up})"
        holder.findTextView(R.id.tv_corner)?.text = "${data?.home_corner}-${data?.away_corner}"//角球信息
        holder.getCachedView<View>(R.id.iv_live)?.setVisibility(if (data?.is_zb == 1) View.VISIBLE else View.GONE)//直播

        // Both position views follow showOdds alone, with no check on the data.
        holder.getCachedView<View>(R.id.tv_away_position)?.setVisibility(if (showOdds) View.VISIBLE else View.GONE)
        holder.getCachedView<View>(R.id.tv_home_position)?.setVisibility(if (showOdds) View.VISIBLE else View.GONE)

        // A card badge appears only when showLive is on and that count is above 0; the count text
        // is then set on all four badges, visible or not.
        holder.getCachedView<View>(R.id.tv_home_red)?.setVisibility(
            if (showLive && ((data?.home_red ?: 0) > 0)) View.VISIBLE else View.GONE
        ) // 红左
        holder.getCachedView<View>(R.id.tv_home_yellow)?.visibility =
            if (showLive && ((data?.home_yellow ?: 0) > 0)) View.VISIBLE else View.GONE //黄左
        holder.getCachedView<View>(R.id.tv_away_yellow)?.visibility =
            if (showLive && ((data?.away_yellow ?: 0) > 0)) View.VISIBLE else View.GONE//黄右
        holder.getCachedView<View>(R.id.tv_away_red)?.visibility =
            if (showLive && ((data?.away_red ?: 0) > 0)) View.VISIBLE else View.GONE//红右
        holder.findTextView(R.id.tv_home_red)?.text = data?.home_red?.toString()
        holder.findTextView(R.id.tv_home_yellow)?.text = data?.home_yellow?.toString()
        holder.findTextView(R.id.tv_away_yellow)?.text = data?.away_yellow?.toString()
        holder.findTextView(R.id.tv_away_red)?.text = data?.away_red?.toString()

        // As with the basketball remark, the explain view is hidden when the text is null or
        // empty.
        holder.getCachedView<View>(R.id.tv_explain)?.let {
            val hasTips = !data?.explain.isNullOrEmpty()
            it.visibility = if (hasTips) View.VISIBLE else View.GONE
        }
        holder.getCachedView<ExpendTextView>(R.id.tv_explain)?.let {
            it.setTvShowText(data?.explain)
        }
    }

    /**
     * Called after the built-in bind for every row. It is also called for unknown types and for
     * null data, so implementations must accept a null data argument.
     */
    abstract fun bindExtra(holder: CachedViewHolder, data: BallEntity?)


    /**
     * This is declared before the init block, so its null initializer runs first and the init
     * block can then replace it. Moving the init above this line would let this line wipe out the
     * list passed to the constructor.
     */
    var entities: MutableList<BallEntity>? = null

    /**
     * An out-of-range position, or a null list, gives null instead of an exception; the binders
     * and getItemViewType depend on this.
     */
    fun getEntity(position: Int): BallEntity? {
        return try {
            entities?.get(position)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A null constructor list leaves entities null, and getItemCount then returns 0.
     */
    init {
        if (entities != null) {
            this.entities = entities
        }
    }

    /**
     * The position is stored on the item view so that onClick can read it back. Types other than 1
     * and 2 get no built-in bind.
     */
    override fun onBindViewHolder(holder: CachedViewHolder, position: Int) {
        val data = getEntity(position)
        holder.itemView.tag = position
        when (data?.type) {
            1 -> {
                bindFootballItem(holder, getEntity(position))
            }
            2 -> {
                bindBasketItem(holder, getEntity(position))
            }
        }
        bindExtra(holder, data)
    }

    /**
     * These values match BallEntity.type, so getItemViewType can pass the type straight through.
     */
    val viewTypeFirst = 1
    val viewTypeSecond = 2
    /**
     * Any view type other than viewTypeFirst inflates the basketball layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CachedViewHolder {
        val v = if (viewType == viewTypeFirst) {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_live_soccer_scroll_one, parent, false)
        } else {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_live_basketball_single, parent, false)
        }
        v.setOnClickListener(this)
        return CachedViewHolder(v)
    }

    override fun getItemCount(): Int {
        return entities?.size ?: 0
    }

    /**
     * A missing entity, or any type other than 1, maps to viewTypeSecond.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getEntity(position)?.type) {
            viewTypeFirst -> {
                viewTypeFirst
            }
            else -> {
                viewTypeSecond
            }
        }
    }

    /**
     * The position comes from the tag set in onBindViewHolder; if the tag is missing or is not an
     * Int, the cast fails quietly and position 0 is reported.
     */
    override fun onClick(v: View?) {
        listener?.let {
            var position = 0
            try {
                position = v?.tag as Int
            } catch (e: Exception) {
            }
            it.onItemClick(v, position)
        }
    }

}
