/*
 * Shows a ranked list of hot anchors, where the header view gets the whole fetched list and the
 * RecyclerView lists anchors from the fourth one onward. initParams inflates the header, initView
 * builds the adapter around it and starts the first load, and initData wires clicks, scrolling and
 * pull-to-refresh. A follow toggle from either a row or the header posts the new state, updates
 * the local TVUser, adds or removes a push tag and then reloads the list. Scrolling fades the app
 * bar from transparent to opaque over the toolbar's height.
 */
package com.meltabex.station01.module.recommend

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.colorful.library.widget.TransLayout
import com.google.android.material.appbar.AppBarLayout
import com.mob.pushsdk.MobPush
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseEmptyActivity
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.HotAnchorData
import com.meltabex.station01.entity.live.TVUser
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.HotAnchorHeadView
import common.util.DisplayUtils
import app.ColorIds
import app.DrawableRes
import app.LayoutIds
import app.ViewIds
import app.chat.recent.formatCount
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import okhttp3.FormBody
import org.jetbrains.anko.startActivity

/*
 * 热门推荐主播
 */
class HotAnchorActivity : BaseEmptyActivity() {

    /**
     * Inflated in initParams and passed to the adapter as its header, so it must exist before
     * initView runs; it holds the HotAnchorHeadView that receives every fetched anchor.
     */
    private lateinit var headView: View
    /**
     * Sum of every dy seen since the screen opened; a refresh never resets it.
     */
    private var scrollOffset: Float = 0f
    /**
     * Shared with the adapter by reference, so loads clear and refill it in place rather than
     * replacing it.
     */
    private val mData by lazy {
        ArrayList<TVUser>()
    }
    private lateinit var adapter: DefaultRecyclerAdapter<TVUser>

    override fun getLayoutResId(): Int {
        return LayoutIds.activity_hot_anchor
    }

    override fun initView() {
        adapter = object : DefaultRecyclerAdapter<TVUser>(
            this,
            LayoutIds.item_hot_anchor, mData,
            headView
        ) {
            @SuppressLint("SetTextI18n")
            override fun bindItem(helper: CachedViewHolder, item: TVUser) {
                // The tag is read as the row's index in mData, so a tag of 0 shows rank 4,
                // counting the three anchors left out of mData.
                val position = helper.itemView.tag as Int
                helper.findTextView(ViewIds.tvRank).text = (position + 4).toString()
                Glide.with(this@HotAnchorActivity).load(item.face)
                    .apply(
                        RequestOptions().placeholder(DrawableRes.default_avatar)
                            .error(DrawableRes.default_avatar)
                    )
                    .into(helper.findImageView(ViewIds.ivAvatar))
                helper.findTextView(ViewIds.tvNickname).text = item.nickname
                helper.findTextView(ViewIds.tvNum).text = formatCount(item.num)
                val imageView = helper.findView(ViewIds.ivFollow)
                imageView.isSelected = item.is_follow == 1
                // The follow button is hidden on the signed-in user's own row, so nobody can
                // follow themselves.
                imageView.visibility = if (item.uid == App.userId) View.GONE else View.VISIBLE
                imageView.setOnClickListener {
                    updateAttention(item)
                }
            }

        }
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        //加载数据
        loadAnchors(0)
    }

    override fun initData() {
        findViewById<ImageView>(ViewIds.back).setOnClickListener {
            finish()
        }
        // The click position is used directly as an index into mData, the same indexing the rank
        // above relies on.
        adapter.setOnItemClickListener { _, position ->
            startActivity<AnchorInfoActivity>(
                "id" to mData[position].member_id
            )
        }
        headView.findViewById<HotAnchorHeadView>(ViewIds.hotAnchorHead).setOnItemAttentionListener(
            object : HotAnchorHeadView.OnItemAttentionListener {
                override fun onItemAttention(position: Int, item: TVUser) {
                    updateAttention(item, position)
                }
            })
        val statusBarHeight = DisplayUtils.statusBarHeight(this)
        // The toolbar height is 44dp converted to pixels plus the status bar; at density 3 with a
        // 72px status bar that gives 204px.
        val toolbarHeight = (44 * resources.displayMetrics.density + statusBarHeight)
        findViewById<RecyclerView>(ViewIds.recyclerView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrollOffset += dy
                // The ratio is capped at 1 past the toolbar height; with toolbarHeight 204 and
                // scrollOffset 102, alpha is 0.5 and the colour alpha is 127.
                val alpha: Float = if (scrollOffset > toolbarHeight) 1f else scrollOffset / toolbarHeight
                findViewById<AppBarLayout>(ViewIds.appBar).setBackgroundColor(
                    Color.argb(
                        (255 * alpha).toInt(),
                        0xed,
                        0x4b,
                        0x65
                    )
                )
            }

        })
        findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout).setOnRefreshListener { loadAnchors(0) }
    }

    override fun initParams() {
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = LinearLayoutManager(this)
        headView = LayoutInflater.from(this).inflate(
            LayoutIds.hot_anchor_head, findViewById<RecyclerView>(ViewIds.recyclerView),
            false
        )
        findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout).setColorSchemeColors(
            ContextCompat.getColor(this, ColorIds.refresh_start),
            ContextCompat.getColor(this, ColorIds.refresh_middle),
            ContextCompat.getColor(this, ColorIds.refresh_end)
        )
    }


    /**
     * Sends the opposite of the current is_follow, so a 0 posts "1" and any other value posts "0";
     * position is accepted but not read.
     */
    private fun updateAttention(data: TVUser, position: Int? = null) {
        findViewById<TransLayout>(ViewIds.transLayout).showLoading()
        val requestBody =
            FormBody.Builder().add("uid", data.uid)
                .add("is_follow", if (data.is_follow == 0) "1" else "0")
                .build()
        OkClientHelper.post(this, "follow_anchor",
            requestBody, BaseResData::class.java, object : ResultCallback {
                override fun onError(result: Any?) {
                    findViewById<TransLayout>(ViewIds.transLayout).showContent()
                    val resData = result as BaseResData
                    // Only a 200 code flips the local flag and follower count, so the row changes
                    // only after the server accepts the request.
                    if (resData.code == 200) {
                        data.is_follow = if (data.is_follow == 1) 0 else 1
                        if (data.is_follow == 1) {
                            data.num = data.num + 1
                            showToast("已关注")
                            // The push tag is built from member_id even though the request
                            // identifies the anchor by uid.
                            MobPush.addTags(arrayOf("prod_a_${data.member_id}"))
                        } else {
                            data.num = data.num - 1
                            showToast("已取消关注")
                            MobPush.deleteTags(arrayOf("prod_a_${data.member_id}"))
                        }
                        // Reloads the whole list so rows and header redraw with the server's
                        // counts.
                        loadAnchors(0)
                    } else {
                        showToast(resData.msg)
                    }
                }

                override fun onSuccess(result: Any?) {
                    // This callback turns the response into a toast and only hides the loading
                    // state, leaving the TVUser unchanged.
                    showToast(ResponseMessageUtils.getMessage(result))
                    findViewById<TransLayout>(ViewIds.transLayout).showContent()
                }

            }
        )
    }

    fun loadAnchors(page: Int) {
        findViewById<TransLayout>(ViewIds.transLayout).showLoading()
        OkClientHelper.get(this, "anchor_lists",
            HotAnchorData::class.java, object : ResultCallback {
                override fun onError(result: Any?) {
                    findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout).isRefreshing = false
                    val anchorData = result as HotAnchorData
                    if (anchorData.code == 200) {
                        val data = anchorData.data
                        if (data != null) {
                            // The header gets the full list, including the first three anchors
                            // that the rows skip.
                            headView.findViewById<HotAnchorHeadView>(ViewIds.hotAnchorHead).setData(data)
                            // With three or fewer anchors, mData and the rows keep their previous
                            // contents while the header still updates.
                            if (data.size > 3) {
                                mData.clear()
                                mData.addAll(data.subList(3, data.size))
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                    // The content is shown again whatever the code was, so a non-200 reply just
                    // leaves the earlier data on screen.
                    findViewById<TransLayout>(ViewIds.transLayout).showContent()
                }

                override fun onSuccess(result: Any?) {
                    // This callback shows the error state and stops the refresh spinner without
                    // changing any data.
                    findViewById<TransLayout>(ViewIds.transLayout).showError()
                    findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout).isRefreshing = false

                }

            }
        )
    }
}
