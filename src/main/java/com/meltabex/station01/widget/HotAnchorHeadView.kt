/*
 * A podium header for up to three hot anchors, filled from the first three entries given to
 * setData. The background image's measured height sets the bottom margins of the three slots. Each
 * slot opens the anchor's detail activity when tapped. Each slot's follow button reports its
 * position and user to an OnItemAttentionListener. Both kinds of click read the shared dataList,
 * so they do nothing until setData has supplied entries.
 */
package com.meltabex.station01.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.colorful.library.widget.BaseLayout
import com.meltabex.station01.core.App
import com.meltabex.station01.entity.live.TVUser
import com.meltabex.station01.module.recommend.AnchorInfoActivity

import base.app.main.R
import app.chat.recent.formatCount

import kotlinx.android.synthetic.main.layout_hot_anchor_head.view.*

import org.jetbrains.anko.startActivity

class HotAnchorHeadView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BaseLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the entries from the last setData call; indexes 0, 1 and 2 back the first, second and
     * third slots, and the size checks in the click handlers keep indexes in range.
     */
    private val dataList by lazy { ArrayList<TVUser>() }
    private var itemListener : OnItemAttentionListener? = null

    init {

        // 按背景图高度的比例设置三个主播位置的底部边距
        iv_bg.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Runs once after the first layout, when iv_bg has a real height; removing itself
            // first stops later layout passes from recomputing the margins.
            override fun onGlobalLayout() {
                iv_bg.viewTreeObserver.removeOnGlobalLayoutListener(this)

                (ll_third.layoutParams as ConstraintLayout.LayoutParams).bottomMargin = (iv_bg.height * 0.2872f).toInt()
                // Reassigning the mutated params goes through setLayoutParams, which asks for a
                // new layout so the changed margin takes effect.
                ll_third.layoutParams = ll_third.layoutParams as ConstraintLayout.LayoutParams

                (ll_second.layoutParams as ConstraintLayout.LayoutParams).bottomMargin = (iv_bg.height * 0.3008f).toInt()
                ll_second.layoutParams = ll_second.layoutParams as ConstraintLayout.LayoutParams

                (ll_first.layoutParams as ConstraintLayout.LayoutParams).bottomMargin = (iv_bg.height * 0.3875f).toInt()
                ll_first.layoutParams = ll_first.layoutParams as ConstraintLayout.LayoutParams
            }
        })

        // Follow buttons report a follow action through the listener, while tapping the whole slot
        // container opens that anchor's page instead.
        iv_follow_first.setOnClickListener { onFirstItemClick(it) }
        iv_follow_second.setOnClickListener { onSecondItemClick(it) }
        iv_follow_third.setOnClickListener { onThirdItemClick(it) }
        ll_first.setOnClickListener { openFirstAnchor(context, it) }
        ll_second.setOnClickListener { openSecondAnchor(context, it) }
        ll_third.setOnClickListener { openThirdAnchor(context, it) }
    }

    /**
     * 第一个点击回调出去
     */
    private fun onFirstItemClick(v: View) {
        // setData makes the follow button INVISIBLE when the slot shows the current user, and this
        // check ignores clicks in that state.
        if (v.visibility != View.VISIBLE) {
            return
        }

        if (!dataList.isEmpty()) {
            itemListener?.onItemAttention(0, dataList[0])
        }
    }

    private fun onSecondItemClick(v: View) {
        if (v.visibility != View.VISIBLE) {
            return
        }

        // The size check alone keeps index 1 in range; a one-entry list makes this click a no-op.
        if (!dataList.isEmpty() && dataList.size > 1) {
            itemListener?.onItemAttention(1, dataList[1])
        }
    }

    private fun onThirdItemClick(v: View) {
        if (v.visibility != View.VISIBLE) {
            return
        }

        if (!dataList.isEmpty() && dataList.size > 2) {
            itemListener?.onItemAttention(2, dataList[2])
        }
    }

    private fun openFirstAnchor(c: Context, v: View) {
        if (!dataList.isEmpty()) {
            // The anchor's member_id is passed to AnchorInfoActivity as the "id" extra.
            c.startActivity<AnchorInfoActivity>("id" to dataList[0].member_id)
        }
    }

    private fun openSecondAnchor(c: Context, v: View) {
        if (!dataList.isEmpty() && dataList.size > 1) {
            c.startActivity<AnchorInfoActivity>("id" to dataList[1].member_id)
        }
    }

    private fun openThirdAnchor(c: Context, v: View) {
        if (!dataList.isEmpty() && dataList.size > 2) {
            c.startActivity<AnchorInfoActivity>("id" to dataList[2].member_id)
        }
    }

    override fun getLayoutId() = R.layout.layout_hot_anchor_head

    /**
     * Always clears the old entries first, so a null or empty list hides the view and leaves every
     * click handler doing nothing.
     */
    fun setData(l: List<TVUser>?) {
        dataList.clear()

        if (l == null || l.isEmpty()) {
            visibility = View.GONE
            return
        }

        dataList.addAll(l)

        visibility = View.VISIBLE
        iv_bg.visibility = View.VISIBLE
        ll_first.visibility = View.VISIBLE
        // Unfilled slots become INVISIBLE rather than GONE, so they still take up their space and
        // the podium positions stay put, e.g. with two users only the third slot disappears.
        ll_third.visibility = if (l.size > 2) View.VISIBLE else View.INVISIBLE
        ll_second.visibility = if (l.size > 1) View.VISIBLE else View.INVISIBLE

        // A failed avatar load falls back to the default avatar image.
        Glide.with(this).load(l[0].face)
                .apply(RequestOptions().error(R.mipmap.ic_avatar_default))
                .into(iv_avatar_first)
        tv_name_first.setText(l[0].nickname)
        tv_num_first.setText(formatCount(l[0].num))
        // The follow button is hidden for the logged-in user's own entry; its selected state shows
        // whether is_follow equals 1.
        iv_follow_first.visibility = if (l[0].uid == App.userId) View.INVISIBLE else View.VISIBLE
        iv_follow_first.isSelected = l[0].is_follow == 1

        // Slots beyond the list size are not rebound, so they keep old content but stay invisible
        // through the visibility rules above.
        if (l.size > 1) {
            Glide.with(this).load(l[1].face)
                    .apply(RequestOptions().error(R.mipmap.ic_avatar_default))
                    .into(iv_avatar_second)
            tv_name_second.setText(l[1].nickname)
            tv_num_second.setText(formatCount(l[1].num))
            iv_follow_second.isSelected = l[1].is_follow == 1
            iv_follow_second.visibility = if (l[1].uid == App.userId) View.INVISIBLE else View.VISIBLE
        }

        if (l.size > 2) {
            Glide.with(this).load(l[2].face)
                    .apply(RequestOptions().error(R.mipmap.ic_avatar_default))
                    .into(iv_avatar_third)
            tv_name_third.setText(l[2].nickname)
            tv_num_third.setText(formatCount(l[2].num))
            iv_follow_third.isSelected = l[2].is_follow == 1
            iv_follow_third.visibility = if (l[2].uid == App.userId) View.INVISIBLE else View.VISIBLE
        }
    }

    fun setOnItemAttentionListener(l: OnItemAttentionListener) {
        this.itemListener = l
    }

    /**
     * Carries the slot position (0 to 2) together with the matching user.
     */
    interface OnItemAttentionListener {

        fun onItemAttention(pos: Int, user: TVUser)
    }
}
