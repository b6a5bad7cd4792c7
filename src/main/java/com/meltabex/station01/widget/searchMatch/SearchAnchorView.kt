/*
 * Shows the anchor search result as a RecyclerView list with a header view and an empty-state
 * layout. setData replaces the contents of the data list that the adapter was built with, notifies
 * the adapter, and switches the empty view between its empty and content states. Each row's follow
 * button checks login and then calls followAnchor. AnchorFollowCallback then changes that TVUser
 * in place and refreshes the whole adapter. Tapping a row opens the anchor detail screen, using
 * the tapped position as an index into data.
 */
package com.meltabex.station01.widget.searchMatch

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import app.login.LoginUtils
import com.colorful.library.widget.BaseLayout
import com.colorful.library.widget.TransLayout
import com.mob.pushsdk.MobPush
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.live.TVUser
import com.meltabex.station01.module.chat.showToast
import com.meltabex.station01.module.recommend.AnchorInfoActivity
import com.meltabex.station01.net.OkClientHelper
import com.bumptech.glide.Glide
import okhttp3.FormBody
import org.jetbrains.anko.internals.AnkoInternals

class SearchAnchorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
        BaseLayout(context, attrs, defStyleAttr) {
    /**
     * Passed to AnchorListAdapter in init. setData edits this list in place and notifies the
     * adapter, rather than handing it a new list.
     */
    private val data: ArrayList<TVUser> by lazy { ArrayList() }
    /**
     * Assigned in init, before setData or a follow callback can reach it.
     */
    private lateinit var adapter: DefaultRecyclerAdapter<TVUser>

    override fun getLayoutId(): Int {
        return R.layout.search_anchor_layout
    }

    init {
        findViewById<TransLayout>(R.id.searchEmptyView).findViewById<ImageView>(R.id.imgViewTips).setImageResource(R.mipmap.ic_empty)
        findViewById<TransLayout>(R.id.searchEmptyView).findViewById<TextView>(R.id.tvTips).text = "暂无数据"
        findViewById<RecyclerView>(R.id.anchorListView).layoutManager = LinearLayoutManager(context)
        // Inflated against the RecyclerView with attachToRoot false so it gets list layout params,
        // then handed to the adapter as its header.
        val header: View =
            LayoutInflater.from(context).inflate(R.layout.recommend_header_layout, findViewById<RecyclerView>(R.id.anchorListView), false)
        adapter = AnchorListAdapter(context, header, this, R.layout.item_recommend_follow_layout, data)
        findViewById<RecyclerView>(R.id.anchorListView).adapter = adapter
        // The position given here is used directly as an index into data.
        adapter.setOnItemClickListener { view, position ->
            openAnchorInfo(context, view, position)
        }
    }

    private fun openAnchorInfo(context: Context, view: View, position: Int) {
        AnkoInternals.internalStartActivity(context, AnchorInfoActivity::class.java, arrayOf("id" to data[position].member_id))
    }

    /**
     * Has no login check of its own; onItemFollowClick checks login before calling it. is_follow 0
     * requests "1", and other values request "0".
     */
    fun followAnchor(user: TVUser) {
        OkClientHelper.post(context as Activity, "follow_anchor", FormBody.Builder()
            .add("uid", user.uid)
            .add("is_follow", if (user.is_follow == 0) "1" else "0")
            .build(), BaseResData::class.java, AnchorFollowCallback(user, this))
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<TVUser>?) {
        data.clear()
        list?.let {
            data.addAll(it)
        }
        // A full refresh, because the entire list is replaced; a null list leaves data empty,
        // which shows the empty state.
        adapter.notifyDataSetChanged()
        if (data.isEmpty()) {
            findViewById<TransLayout>(R.id.searchEmptyView).showEmpty()
        } else {
            findViewById<TransLayout>(R.id.searchEmptyView).showContent()
        }
    }

    /**
     * Changes the TVUser that was passed to followAnchor, so the new is_follow and num values
     * appear when the adapter rebinds.
     */
    class AnchorFollowCallback(private val user: TVUser, private val parent: SearchAnchorView): ResultCallback {
        override fun onSuccess(o: Any?) {
            parent.context.showToast(ResponseMessageUtils.getMessage(o))
        }

        @SuppressLint("NotifyDataSetChanged")
        override fun onError(o: Any?) {
            val data = o as BaseResData
            // Code 200 flips is_follow (1 becomes 0, otherwise 1), moves num by one and adds or
            // removes the push tag built from member_id. The row views are then rebound from the
            // changed user through notifyDataSetChanged instead of being edited directly.
            if (data.code == 200) {
                user.is_follow = if (user.is_follow == 1) 0 else 1
                if (user.is_follow == 1) {
                    user.num += 1
                    parent.context.showToast("已关注")
                    MobPush.addTags(arrayOf("prod_a_${user.member_id}"))
                } else {
                    MobPush.deleteTags(arrayOf("prod_a_${user.member_id}"))
                    user.num -= 1
                    parent.context.showToast("已取消关注")
                }
                parent.adapter.notifyDataSetChanged()
            } else {
                // Other codes leave the user unchanged and show the server's msg.
                parent.context.showToast(data.msg)
            }
        }
    }

    /**
     * Forwards the layout, the data list, null and the header to DefaultRecyclerAdapter; bindItem
     * fills each row from a TVUser.
     */
    class AnchorListAdapter(private val anchorContext: Context, private val header: View, private val parent: SearchAnchorView, layoutId: Int, data: ArrayList<TVUser>):
        DefaultRecyclerAdapter<TVUser>(anchorContext, layoutId, data, null, header) {

        override fun bindItem(helper: CachedViewHolder, item: TVUser) {
            Glide.with(anchorContext).asBitmap().load(item.avatar)
                .error(R.mipmap.anchor_avatar_placeholder)
                .placeholder(R.mipmap.anchor_avatar_placeholder)
                .into(helper.findImageView(R.id.ivItemRecommendFollowPortraitView))
            helper.findTextView(R.id.tvItemRecommendFollowNameView).text = item.nickname
            helper.findTextView(R.id.tvItemRecommendFollowNumView).text = item.num.toString()
            helper.findView(R.id.itemRecommendFollowActionView).isSelected = item.is_follow == 1
            // The listener is set again on every bind, so a recycled row always acts on the item
            // it currently shows.
            helper.findView(R.id.itemRecommendFollowActionView).setOnClickListener { v ->
                onItemFollowClick(anchorContext, parent, item, v)
            }
        }

        /**
         * followAnchor is called only when the login check passes.
         */
        private fun onItemFollowClick(context: Context, parent: SearchAnchorView, item: TVUser, view: View) {
            if (LoginUtils.isLoggedIn(context, true)) {
                parent.followAnchor(item)
            }
        }
    }
}
