/*
 * Shows the user's followed anchors as a paged list with pull-to-refresh, load-more, a per-row
 * go-live reminder switch and a long-press menu to pin or unfollow. All rows live in mData, which
 * the adapter reads directly; every action changes that list or its items in place and then
 * redraws the adapter. The page counter is shared by refresh and loadMore, and both funnel into
 * loadAttentionList. Each request callback treats onError as the path that carries the parsed
 * response; a code of 200 there commits the local change, and onSuccess only shows a message.
 * EventBus registration in initView is undone in onDestroy, and an AttentionChangeEvent removes
 * the matching row.
 */
package com.meltabex.station01.module.user

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.DrawableRes
import app.LayoutIds
import app.ViewIds
import app.dialog.ItemMenuDialog
import app.event.AttentionChangeEvent
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import org.jetbrains.anko.internals.AnkoInternals
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import app.util.SpUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.colorful.library.widget.TransLayout
import com.mob.pushsdk.MobPush
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.core.adapter.ELoadState
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.UserAttentionData
import com.meltabex.station01.entity.live.TVUser
import com.meltabex.station01.module.chat.findFirst
import com.meltabex.station01.module.recommend.AnchorInfoActivity
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.GuideAttentionView
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 关注页
 *
 */
class AttentionActivity : BaseAct() {
    /**
     * Backing list handed to the adapter. Loading, pinning, unfollowing and the event handler all
     * mutate it in place, and click positions index into it directly.
     */
    private val mData: ArrayList<TVUser> by lazy { ArrayList<TVUser>() }
    private lateinit var adapter: DefaultRecyclerAdapter<TVUser>
    /**
     * 1-based page number for the list request. loadMore increments it before requesting, refresh
     * resets it to 1, and a response for page 1 replaces the list.
     */
    private var page = 1
    override fun getLayoutResId(): Int = LayoutIds.activityAttention

    /**
     * Registers this activity on EventBus, builds the adapter over mData, attaches the load-more
     * footer and starts the first list request.
     */
    override fun initView() {
        EventBus.getDefault().register(this)
        adapter = object :
            DefaultRecyclerAdapter<TVUser>(this, LayoutIds.itemAttention, mData) {
            override fun bindItem(helper: CachedViewHolder, item: TVUser) {
                Glide.with(this@AttentionActivity)
                    .asBitmap()
                    .apply(RequestOptions().circleCrop())
                    .load(item.face)
                    .error(DrawableRes.defaultFace)
                    .into(helper.findImageView(ViewIds.ivFace))
                helper.findTextView(ViewIds.tvNickname).text = item.nickname
                helper.findTextView(ViewIds.tvNum).text = item.num.toString()
                // Only is_live == 1 shows the live tag; any other value hides it.
                helper.findView(ViewIds.liveTag).visibility =
                    if (item.is_live == 1) View.VISIBLE else View.GONE
                // Selected state marks pinned rows and enabled reminders, so the row and switch
                // styling follow is_top and is_push.
                helper.itemView.isSelected = item.is_top == 1
                helper.findView(ViewIds.llPush).isSelected = item.is_push == 1
                helper.findTextView(ViewIds.tvPush).text = if (item.is_push == 0) "开启开播提醒" else "关闭开播提醒"
                //开播提醒
                helper.findView(ViewIds.llPush).setOnClickListener {
                    // The endpoint is chosen from the current state: is_push 0 sends "push" to
                    // enable reminders, and any other value sends "not_push". The same item object
                    // is passed so the callback flips its field.
                    togglePush(
                        if (item.is_push == 0) "push" else "not_push", item
                    )
                }
            }
        }
        val recycler = findViewById<RecyclerView>(ViewIds.recyclerView)
        recycler.adapter = adapter
        // The layout manager is read from the recycler at this moment; initParams is where it gets
        // set.
        adapter.attachLoadMore(
            recycler, recycler.layoutManager,
            LayoutInflater.from(this).inflate(LayoutIds.loadMoreFooter, recycler, false)
        )
        // Load-more stays disabled until a response reports another page.
        adapter.loadState = ELoadState.EMPTY
        loadAttentionList(0)
        findViewById<TransLayout>(ViewIds.transLayout)
            .setEmpty(DrawableRes.emptyAttention, "暂无关注")
    }

    override fun initData() {
        findViewById<RelativeLayout>(ViewIds.rlBack).setOnClickListener { onBackClick(it) }
        // Click and long-click positions are used as indexes into mData.
        adapter.setOnItemClickListener { view, position ->
            openAnchorInfo(
                view,
                position
            )
        }
        adapter.setOnItemLongClickListener { view, position ->
            showItemMenu(
                view,
                position
            )
        }
        adapter.setOnLoadMoreListener { loadMore() }
        findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout).setOnRefreshListener { refresh() }
        findViewById<GuideAttentionView>(ViewIds.guideAttention).setOnClickListener { onGuideClick(it) }
    }

    override fun initParams() {
        // Shows the guide overlay only while the preference flag is unset; onGuideClick sets it,
        // so the guide appears until it is dismissed once.
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = LinearLayoutManager(this)
        //如果没用，才显示指引
        if (!SpUtils.getBoolean(this, "guideAttention1", false))
            findViewById<GuideAttentionView>(ViewIds.guideAttention).visibility = View.VISIBLE
    }

    //开关开播提醒
    private fun togglePush(url: String, item: TVUser) {
        // Covers the content while the request runs; both callbacks restore it with showContent.
        findViewById<TransLayout>(ViewIds.transLayout).showLoading()
        OkClientHelper.post(this, url,
            FormBody.Builder().add("uid", item.uid).build(),
            BaseResData::class.java, object : ResultCallback {
                // This path only shows the response message and leaves the item unchanged.
                override fun onSuccess(data: Any?) {
                    findViewById<TransLayout>(ViewIds.transLayout).showContent()
                    this@AttentionActivity.showToast(
                        ResponseMessageUtils.getMessage(data)
                    )
                }

                override fun onError(data: Any?) {
                    findViewById<TransLayout>(ViewIds.transLayout).showContent()
                    // The callback's data is cast to the class passed to post; a code of 200 is
                    // what applies the toggle.
                    data as BaseResData
                    if (data.code == 200) {
                        // Flips 0 to 1; any nonzero value becomes 0.
                        item.is_push = if (item.is_push == 0) 1 else 0
                        this@AttentionActivity.showToast(
                            if (item.is_push == 1)
                                "已开启开播提醒"
                            else
                                "已关闭开播提醒"
                        )
                        //需要订阅消息
                        if (item.is_push == 1) {
                            // The push tag is "prod_a_" plus the anchor's member_id, so member_id
                            // 42 gives "prod_a_42". Enabling adds it and disabling removes it.
                            MobPush.addTags(arrayOf("prod_a_"+item.member_id))
                        } else {
                            //取消消息推送
                            MobPush.deleteTags(arrayOf("prod_a_"+item.member_id))
                        }
                        // Redraws so the switch label and selected state reflect the new is_push.
                        adapter.notifyDataSetChanged()
                    } else {
                        this@AttentionActivity.showToast(data.msg)
                    }
                }
            })
    }

    // 置顶
    private fun toggleTop(url: String, item: TVUser) {
        // The reordering on success is handled by AttentionTopCallback rather than an inline
        // callback.
        OkClientHelper.post(
            this, url,
            FormBody.Builder().add("uid", item.uid).build(),
            BaseResData::class.java, AttentionTopCallback(item, this)
        )
    }

    /**
     * 加载 关注列表
     */
    fun loadAttentionList(is_keep: Int) {
        // page is read when the URL is built, so callers set it first.
        OkClientHelper.get(this,
            "follow_anchor_list?page=$page", UserAttentionData::class.java, object : ResultCallback {
                // Only stops the spinner, resets load-more and shows the empty view if nothing is
                // loaded yet; mData is not touched.
                override fun onSuccess(data: Any?) {
                    if (mData.isEmpty())
                        findViewById<TransLayout>(ViewIds.transLayout).showEmpty()
                    findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout).setRefreshing(false)
                    adapter.loadState = ELoadState.EMPTY
                }

                override fun onError(data: Any?) {
                    findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout).setRefreshing(false)
                    adapter.loadState = ELoadState.EMPTY
                    data as UserAttentionData
                    // Page 1 replaces the list and later pages append to it. For example, a
                    // refresh after three pages sets page to 1 and clears the list before the
                    // first page is added.
                    if (page == 1) {
                        mData.clear()
                    }
                    //有无数据，有则显示，无数据则显示提示
                    data.data.list?.let {
                        mData.addAll(it)
                        adapter.notifyDataSetChanged()
                    }
                    if (mData.isEmpty())
                        findViewById<TransLayout>(ViewIds.transLayout).showEmpty()
                    else
                        findViewById<TransLayout>(ViewIds.transLayout).showContent()
                    //是否还有更多资源

                    if (data.data.next == 1) {
                        adapter.loadState = ELoadState.READY
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters to pair with the registration in initView.
        EventBus.getDefault().unregister(this)
    }

    // 置顶回调处理
    private inner class AttentionTopCallback(
        private val user: TVUser,
        private val activity: AttentionActivity
    ) :
        ResultCallback {
        override fun onSuccess(data: Any?) {
            activity.showToast(ResponseMessageUtils.getMessage(data))
        }

        override fun onError(data: Any?) {
            data as BaseResData
            if (data.code == 200) {
                // A newly pinned user moves to index 0 and an unpinned one moves to the end. For
                // example, pinning C in [A,B,C] gives [C,A,B], and unpinning it again gives
                // [A,B,C].
                user.is_top = if (user.is_top == 1) 0 else 1
                if (user.is_top == 1) {
                    mData.remove(user)
                    mData.add(0, user)
                } else {
                    mData.remove(user)
                    mData.add(user)
                }
                adapter.notifyDataSetChanged()
                activity.showToast(if (user.is_top == 1) "置顶成功" else
                    "取消置顶成功")
            } else {
                activity.showToast(data.msg)
            }
        }
    }

    //取消关注
    private fun unfollowAnchor(item: TVUser) {
        // Unfollowing posts is_follow=0 with the anchor's uid.
        OkClientHelper.post(this, "follow_anchor", FormBody.Builder().add("uid", item.uid)
            .add("is_follow", "0")
            .build(),
            BaseResData::class.java, object : ResultCallback {
                override fun onSuccess(data: Any?) {
                    this@AttentionActivity.showToast(ResponseMessageUtils.getMessage(data))
                    findViewById<TransLayout>(ViewIds.transLayout).showContent()
                }

                override fun onError(data: Any?) {
                    findViewById<TransLayout>(ViewIds.transLayout).showContent()
                    data as BaseResData
                    // On 200 the row is removed and its push tag deleted whatever is_push was. The
                    // empty view appears if this was the last row.
                    if (data.code == 200) {
                        mData.remove(item)
                        adapter.notifyDataSetChanged()
                        this@AttentionActivity.showToast("已取消关注")
                        //取消消息推送
                        MobPush.deleteTags(arrayOf("prod_a_"+item.member_id))
                        if (mData.isEmpty())
                            findViewById<TransLayout>(ViewIds.transLayout).showEmpty()
                    } else {
                        this@AttentionActivity.showToast(data.msg)
                    }
                }
            })
    }

    /**
     * Runs on the main thread. It removes the first row whose uid equals the event's uid; a null
     * uid or no match leaves the list unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun attentionEvent(event: AttentionChangeEvent) {
        event.uid?.let {
            val m = mData.findFirst { user ->
                user.uid == it
            }
            m?.let {
                mData.remove(m)
                adapter.notifyDataSetChanged()
            }

        }
    }

    //item单击
    private fun openAnchorInfo(view: View, position: Int) {
        // Passes member_id, not uid, as the "id" extra.
        AnkoInternals.internalStartActivity(this, AnchorInfoActivity::class.java, arrayOf("id" to mData[position].member_id))
    }

    private fun showItemMenu(view: View, position: Int) {
        // The dialog gets the row's current is_top so it can offer pin or unpin, and its clicks
        // carry the same position back.
        ItemMenuDialog(this)
            .setTop(mData[position].is_top)
            .setOnMenuClickListener { onMenuItemClick(position, it) }
            .show()
    }

    private fun onMenuItemClick(position: Int, view: View) {
        when (view.id) {
            // is_top 0 requests "topping"; any other value requests "cancel".
            ViewIds.tvTop -> toggleTop(if (mData[position].is_top == 0) "topping" else "cancel", mData[position])
            ViewIds.tvCancelAttention -> unfollowAnchor(mData[position])
        }
    }

    //底部加载更多单击
    private fun loadMore() {
        // Advances the page before requesting, so the response is appended after the rows already
        // shown.
        page++
        loadAttentionList(0)
    }
    //刷新
    private fun refresh() {
        // Resetting to page 1 makes the response replace the list.
        page = 1
        loadAttentionList(0)
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onGuideClick(view: View) {
        // Hides the guide and stores the flag that initParams checks, so the guide is not shown
        // again.
        findViewById<GuideAttentionView>(ViewIds.guideAttention).visibility = View.GONE
        SpUtils.putBoolean(this, "guideAttention1", true)
    }
}
