/*
 * Renders the combined search result as two sections: up to two anchor rows and up to two match
 * cards, each section hidden when its list is null or empty. setData clears the list containers
 * before rebuilding them, so it can be called again with new results. Anchor rows open the anchor
 * detail screen when tapped and send a follow request from their action button. Match cards open
 * the ball info screen with fields read from the same entity by index. Tapping either of the first
 * two section titles posts a tab-change event carrying 1 or 2 on the default EventBus.
 */
package com.meltabex.station01.widget.searchMatch

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.R
import app.event.ChangeItemEvent as SearchTabEvent
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import app.login.LoginUtils
import com.colorful.library.widget.BaseLayout
import com.mob.pushsdk.MobPush
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.SearchAllBallData
import com.meltabex.station01.entity.live.TVUser
import com.meltabex.station01.module.ballInfo.BallInfoActivity
import com.meltabex.station01.module.chat.showToast
import com.meltabex.station01.module.recommend.AnchorInfoActivity
import com.meltabex.station01.net.OkClientHelper
import com.bumptech.glide.Glide
import common.util.DisplayUtils
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals

class SearchAllMatchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
        BaseLayout(context, attrs, defStyleAttr) {

    override fun getLayoutId(): Int {
        return R.layout.search_all_match_layout
    }

    /**
     * Both title listeners ignore the clicked view and only post the section's tab index.
     */
    init {
        findViewById<View>(R.id.matchTitleOne).setOnClickListener(this::onEventOneClick)
        findViewById<View>(R.id.matchTitleTwo).setOnClickListener(this::onEventTwoClick)
    }

    private fun onEventOneClick(view: View?) {
        EventBus.getDefault().post(SearchTabEvent(1))
    }

    private fun onEventTwoClick(view: View?) {
        EventBus.getDefault().post(SearchTabEvent(2))
    }

    private fun openAnchorInfo(user: TVUser, view: View?) {
        AnkoInternals.internalStartActivity(context, AnchorInfoActivity::class.java, arrayOf("id" to user.member_id))
    }

    /**
     * Passes the whole row view rather than the clicked button, so toggleFollow can find both the
     * action button and the count text inside it.
     */
    private fun onFollowClick(user: TVUser, view: View, v: View?) {
        toggleFollow(user, view)
    }

    /**
     * Reads element i of entity.ball for every extra, so i must be a valid index; setData only
     * passes indices produced by iterating that list.
     */
    private fun openBallInfo(searchAllBallEntity: SearchAllBallData.SearchAllBallEntity, i: Int, v: View?) {
        AnkoInternals.internalStartActivity(context, BallInfoActivity::class.java, arrayOf(
            "id" to searchAllBallEntity.ball[i].tournament_id,
            "memberId" to searchAllBallEntity.ball[i].member_id,
            "state" to searchAllBallEntity.ball[i].state,
            "type" to searchAllBallEntity.ball[i].type,
            "url" to searchAllBallEntity.ball[i].url
        ))
    }

    /**
     * Does nothing unless LoginUtils.isLoggedIn passes. The request asks for the opposite of the
     * current state: is_follow 0 sends "1", and any other value sends "0".
     */
    fun toggleFollow(user: TVUser, view: View) {
        if (LoginUtils.isLoggedIn(context, true)) {
            OkClientHelper.post(context as Activity, "follow_anchor", FormBody.Builder()
                .add("uid", user.uid)
                .add("is_follow", if (user.is_follow == 0) "1" else "0")
                .build(), BaseResData::class.java, object: ResultCallback {
                // onSuccess only shows the server message; the local follow state, the count and
                // the push tags are changed in onError below.
                override fun onSuccess(o: Any?) {
                    context.showToast(ResponseMessageUtils.getMessage(o))
                }

                override fun onError(o: Any?) {
                    val data = o as BaseResData
                    // Code 200 flips is_follow (1 becomes 0, anything else becomes 1), sets the
                    // button's selected state, moves num by one and adds or removes a push tag
                    // built from member_id. For example, num 10 with is_follow 0 ends as num 11
                    // with the button selected.
                    if (data.code == 200) {
                        user.is_follow = if (user.is_follow == 1) 0 else 1
                        if (user.is_follow == 1) {
                            view.findViewById<View>(R.id.itemRecommendFollowActionView).isSelected = true
                            user.num += 1
                            context.showToast("已关注")
                            MobPush.addTags(arrayOf("prod_a_${user.member_id}"))
                        } else {
                            MobPush.deleteTags(arrayOf("prod_a_${user.member_id}"))
                            view.findViewById<View>(R.id.itemRecommendFollowActionView).isSelected = false
                            user.num -= 1
                            context.showToast("已取消关注")
                        }
                        view.findViewById<TextView>(R.id.tvItemRecommendFollowNumView).text = user.num.toString()
                    } else {
                        // Any other code leaves the user unchanged and shows the server's msg.
                        context.showToast(data.msg)
                    }
                }
            })
        }
    }

    /**
     * Rebuilds the view from entity. A null entity leaves the containers empty and hides all three
     * section titles, while a non-null one sets each section's visibility from its own list.
     */
    @SuppressLint("SetTextI18n")
    fun setData(entity: SearchAllBallData.SearchAllBallEntity?) {
        findViewById<LinearLayout>(R.id.anchorListContainer).removeAllViews()
        findViewById<LinearLayout>(R.id.matchListContainer).removeAllViews()
        findViewById<LinearLayout>(R.id.newsListContainer).removeAllViews()
        if (null == entity) {
            findViewById<View>(R.id.matchTitleOne).visibility = GONE
            findViewById<View>(R.id.matchTitleTwo).visibility = GONE
            findViewById<View>(R.id.matchTitleThree).visibility = GONE
            return
        }
        val anchorList: List<TVUser>? = entity.anchor_list
        if (anchorList == null || anchorList.isEmpty()) {
            findViewById<View>(R.id.matchTitleOne).visibility = GONE
        } else {
            findViewById<View>(R.id.matchTitleOne).visibility = VISIBLE
            anchorList.forEach {
                // At most two anchors are shown
                if (findViewById<LinearLayout>(R.id.anchorListContainer).childCount >= 2) {
                    // return@forEach skips only this anchor, so the loop still visits the whole
                    // list but adds nothing once the container holds two rows.
                    return@forEach
                }
                // Inflated with no parent, so the layout params are supplied at addView below.
                val itemRecommendFollowLayout = View.inflate(context, R.layout.item_recommend_follow_layout, null)
                Glide.with(context).asBitmap().load(it.avatar)
                    .error(R.mipmap.anchor_avatar_placeholder)
                    .placeholder(R.mipmap.anchor_avatar_placeholder)
                    .into(itemRecommendFollowLayout.findViewById<ImageView>(R.id.ivItemRecommendFollowPortraitView))
                itemRecommendFollowLayout.findViewById<TextView>(R.id.tvItemRecommendFollowNameView).text = it.nickname
                itemRecommendFollowLayout.findViewById<TextView>(R.id.tvItemRecommendFollowNumView).text = it.num.toString()
                itemRecommendFollowLayout.findViewById<View>(R.id.itemRecommendFollowActionView).isSelected = it.is_follow == 1
                // The lambda captures this anchor (it), so each row opens and follows its own
                // user.
                itemRecommendFollowLayout.setOnClickListener { v ->
                    openAnchorInfo(it, v)
                }
                itemRecommendFollowLayout.findViewById<View>(R.id.itemRecommendFollowActionView).setOnClickListener { v ->
                    onFollowClick(it, itemRecommendFollowLayout, v)
                }
                // Rows take the full width and a fixed height of 66dp converted to pixels, for
                // example 132 px at density 2.0.
                findViewById<LinearLayout>(R.id.anchorListContainer).addView(itemRecommendFollowLayout, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (66 * context.resources.displayMetrics.density).toInt()))
            }
        }

        val ball = entity.ball
        // The "more" view shares the match title's visibility.
        if (ball == null || ball.isEmpty()) {
            findViewById<View>(R.id.matchTitleTwo).visibility = GONE
            findViewById<View>(R.id.matchMoreView).visibility = GONE
        } else {
            findViewById<View>(R.id.matchMoreView).visibility = VISIBLE
            findViewById<View>(R.id.matchTitleTwo).visibility = VISIBLE
            // Two items side by side: screen width minus 40dp of margins, halved
            val size = ((context.resources.displayMetrics.widthPixels -
                    40 * context.resources.displayMetrics.density) / 2.0f).toInt()
            entity.ball.forEachIndexed { index, liveDetailsBean ->
                // At most two matches are shown
                if (index > 1) {
                    // Like the anchor loop, this skips every index above 1 rather than stopping
                    // the iteration.
                    return@forEachIndexed
                }
                val itemRecommendMatchLayout = View.inflate(context, R.layout.item_recommend_match_layout, null)
                itemRecommendMatchLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                // At screen width 1080 px and density 3, size is (1080 - 120) / 2 = 480 px per
                // card.
                val layoutParams = LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.WRAP_CONTENT)
                // Margins are 12dp before the first card, 16dp between the cards and 12dp after
                // the second, which adds up to the 40dp subtracted in size. At density 3 the row
                // uses 36 + 480 + 48 + 480 + 36 = 1080 px.
                if (index == 0) {
                    layoutParams.marginStart = (12 * context.resources.displayMetrics.density).toInt()
                } else {
                    layoutParams.marginStart = (16 * context.resources.displayMetrics.density).toInt()
                    layoutParams.marginEnd = (12 * context.resources.displayMetrics.density).toInt()
                }
                Glide.with(context).asBitmap().load(liveDetailsBean.cover)
                    .into(itemRecommendMatchLayout.findViewById<ImageView>(R.id.ivItemRecommendMatchCoverView))
                itemRecommendMatchLayout.findViewById<View>(R.id.itemHistoryCoverBgView).visibility = VISIBLE
                itemRecommendMatchLayout.findViewById<TextView>(R.id.tvItemRecommendMatchNameView).text = liveDetailsBean.username
                itemRecommendMatchLayout.findViewById<TextView>(R.id.tvItemRecommendMatchNumView).text = DisplayUtils.formatCount(liveDetailsBean.viewer)
                // The title joins the league, the home team, "VS" and the away team with spaces;
                // any null field would appear as "null" through string concatenation.
                itemRecommendMatchLayout.findViewById<TextView>(R.id.tvItemRecommendMatchTitleView).text = liveDetailsBean.league_name_zh + " " +
                        liveDetailsBean.home_team_zh + " VS " +
                        liveDetailsBean.away_team_zh
                // index is captured for each card, so openBallInfo reads the matching element of
                // entity.ball.
                itemRecommendMatchLayout.setOnClickListener { v ->
                    openBallInfo(entity, index, v)
                }
                findViewById<LinearLayout>(R.id.matchListContainer).addView(itemRecommendMatchLayout, layoutParams)
            }
        }
    }
}
