/*
 * Binds one football match row of the score list: each bindItem call fills the row from a
 * BallEntity and wires the follow icon. Texts, colors and visibility come from the entity's state
 * code and the module-level values selectedIndex, showOdds and showLive, so a change to those
 * values only appears after rows are rebound. Follow taps go back to the owning MatchFootView,
 * which sends the request and later rebinds the row through its notify methods.
 */
package com.meltabex.station01.widget.match

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import androidx.core.content.ContextCompat
import app.ColorIds
import app.ViewIds
import app.login.LoginUtils
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.util.MatchStatusText
import app.util.TimeFormatter
import com.meltabex.station01.entity.score.BallEntity
import com.meltabex.station01.module.match.selectedIndex
import com.meltabex.station01.module.match.showLive
import com.meltabex.station01.module.match.showOdds
import com.meltabex.station01.widget.ExpendTextView

/**
 * MatchFootView passes its own _list here and clears and refills it before each notify call;
 * footView receives follow toggles.
 */
class BallAdapter(private val ctx : Context,
                  private val footView : MatchFootView,
                  layoutId : Int,
                  list: MutableList<BallEntity>)
    : DefaultRecyclerAdapter<BallEntity>(ctx, layoutId, list) {
    /**
     * The click listener is set again on every bind so that a recycled holder's lambda captures
     * the ball it now shows, not the one it showed before.
     */
    override fun bindItem(holder: CachedViewHolder?, ball: BallEntity?) {
        //填充
        fillItemViews(holder, ball)
        //关注
        holder?.findView(ViewIds.ivFollow)
            ?.setOnClickListener { onFollowClick(ctx, ball)}
    }

    /**
     * Nothing happens unless LoginUtils reports a logged-in user; the current is_follow and state
     * are passed on so MatchFootView can send the opposite flag and decide whether to add a push
     * tag.
     */
    private fun onFollowClick(context: Context, ball: BallEntity?) {
        //需登录
        if (LoginUtils.isLoggedIn(context, true)) {
            ball?.let { footView.toggleFollow(it.tournament_id, it.is_follow, it.state) }
        }
    }

    @SuppressLint("SetTextI18n")
    fun fillItemViews(holder: CachedViewHolder?, ball: BallEntity?) {
        //联赛名称
        holder?.findTextView(ViewIds.tvLeague)
            ?.text = ball?.getLeagueName(selectedIndex)
        //联赛颜色
        holder?.findTextView(ViewIds.tvLeague)?.let{
            it.setTextColor(
                try {
                    // Any value parseColor rejects, such as an empty or malformed string, falls
                    // back to the leagueDefault color instead of failing the bind.
                    Color.parseColor(ball?.color)
                } catch (e: Exception) {
                    ContextCompat.getColor(ctx, ColorIds.leagueDefault)
                }
            )
        }
        // The goal highlight stays selected for 10,000 ms after ballEnterTime: a goal stamped 4 s
        // ago is selected, one stamped 12 s ago is not. MatchFootView posts a rebind after the
        // same 10 s so the highlight turns off.
        holder?.findView(ViewIds.goalFlash)
            ?.isSelected = (ball?.ballEnterTime ?: 0L) + 10000 > System.currentTimeMillis()

        //主队/客队
        holder?.findTextView(ViewIds.tvHomeName)
            ?.text = ball?.getHomeName(selectedIndex)
        holder?.findTextView(ViewIds.tvAwayName)
            ?.text = ball?.getAwayName(selectedIndex)

        //关注下标
        holder?.findView(ViewIds.ivFollow)
            ?.isSelected = ball?.is_follow == 1

        //比赛时间
        holder?.findTextView(ViewIds.tvMatchTime)?.text =
            TimeFormatter.formatTime(ball?.match_time_int ?: 0)

        //比赛状态
        holder?.findTextView(ViewIds.tvState)?.text =
            if (ball?.state != 1 && ball?.state != 3) {
                // For states other than 1 and 3 the label comes from MatchStatusText; a null ball
                // is treated as state 0.
                MatchStatusText.matchStatusLabel(ball?.state ?: 0)
            }
            else {
                ball?.let {
                    // States 1 and 3 show the running minute: on_time "67" gives "67'", and the
                    // literal "中场" is shown as "46'".
                    if (it.on_time == "中场")
                        "46'"
                    else it.on_time + "'" }
            }

        //比赛状态颜色
        holder?.findTextView(ViewIds.tvState)
            ?.setTextColor(
                when(ball?.state) {
                    // State text color: 0 and -11 are idle, 2 and -12 to -14 are alert, and every
                    // other state, null included, uses textPrimary.
                    0, -11 -> ContextCompat.getColor(ctx, ColorIds.stateIdle)
                    2, -12, -13, -14 -> ContextCompat.getColor(ctx, ColorIds.stateAlert)
                    else -> ContextCompat.getColor(ctx, ColorIds.textPrimary)
                }
            )
        //比分颜色
        holder?.findTextView(ViewIds.tvScore)?.let {
            it.setTextColor(when(ball?.state) {
                // Score color uses its own table: 2 is alert, -1 is textPrimary, 0 and -10 to -14
                // are idle, and anything else, such as 1 or 3, is scoreLive. The score text set
                // next shows home:away only when state is not 0 and at least -1, so state 2 gives
                // e.g. "1:0" while -10 gives "VS".
                0, -10, -11, -12, -13, -14
                -> ContextCompat.getColor(ctx, ColorIds.stateIdle)
                2 -> ContextCompat.getColor(ctx, ColorIds.stateAlert)
                -1 -> ContextCompat.getColor(ctx, ColorIds.textPrimary)
                else -> ContextCompat.getColor(ctx, ColorIds.scoreLive)
            })
        }
        //比分
        holder?.findTextView(ViewIds.tvScore)
            ?.text = if (ball?.state != 0 && (ball?.state ?: 0) >= -1)
            "${ball?.home_score}:${ball?.away_score}"
        else "VS"

        //状态粗细
        holder?.findTextView(ViewIds.tvState)
            ?.typeface = if (ball?.state == 0)
            // Only state 0 draws the state label in the regular weight; every other state is bold.
            Typeface.DEFAULT else Typeface.DEFAULT_BOLD

        //赔率
        holder?.findTextView(ViewIds.tvOdds)
            ?.text = ball?.odds ?: ""

        //半场比分
        holder?.findTextView(ViewIds.tvHalfScore)
            ?.text = "(${ball?.home_score_up}:${ball?.away_score_up})"

        //角球
        holder?.findTextView(ViewIds.tvCorner)
            ?.text = "${ball?.home_corner}-${ball?.away_corner}"

        //is_zb 为 1 时显示
        holder?.findView(ViewIds.ivLive)?.visibility =
            if (ball?.is_zb == 1) View.VISIBLE else View.GONE

        //显示盘口
        holder?.findView(ViewIds.oddsPanelFirst)?.visibility =
            if (showOdds) View.VISIBLE else View.GONE

        // Both odds panels follow the same showOdds value, so they appear and disappear together.
        holder?.findView(ViewIds.oddsPanelSecond)?.visibility =
            if (showOdds) View.VISIBLE else View.GONE

        //红黄牌
        holder?.findView(ViewIds.tvHomeRed)?.visibility =
            if (showLive && (ball?.home_red ?: 0) > 0) View.VISIBLE else View.GONE

        holder?.findView(ViewIds.tvHomeYellow)?.visibility =
            if (showLive && (ball?.home_yellow ?: 0) > 0) View.VISIBLE else View.GONE

        holder?.findView(ViewIds.tvAwayYellow)?.visibility =
            if (showLive && (ball?.away_yellow ?: 0) > 0) View.VISIBLE else View.GONE

        holder?.findView(ViewIds.tvAwayRed)?.visibility =
            if (showLive && (ball?.away_red ?: 0) > 0) View.VISIBLE else View.GONE


        // Counts are set even when hidden; visibility above needs showLive and a count above
        // zero.
        holder?.findTextView(ViewIds.tvHomeRed)?.text = ball?.home_red?.toString()
        holder?.findTextView(ViewIds.tvHomeYellow)?.text = ball?.home_yellow?.toString()
        holder?.findTextView(ViewIds.tvAwayYellow)?.text = ball?.away_yellow?.toString()
        holder?.findTextView(ViewIds.tvAwayRed)?.text = ball?.away_red?.toString()

        //提示文本
        holder?.findView(ViewIds.tvExplain)?.visibility =
            if (ball?.explain.isNullOrEmpty()) View.GONE
            else View.VISIBLE

        //折叠文本
        (holder?.getCachedView<ExpendTextView>(ViewIds.tvExplain))?.setTvShowText(ball?.explain)
    }
}
