/*
 * Shows a paged list of incoming friend requests, each with an avatar, nickname, time, message and
 * a coloured status. loadData fetches 20 entries for the current page counter. Pull-to-refresh
 * resets the counter to 1 and replaces the list, while load more increments it and appends. mData
 * is shared by the adapter, the click handler and the event subscriber, so each change to it is
 * followed by notifyDataSetChanged. OperatorEvent messages from EventBus mark a request as agreed
 * or refused in place, and a static instance reference is held from initView until onDestroy.
 */
package com.meltabex.station01.module.contact

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ColorIds
import app.DrawableRes
import app.LayoutIds
import app.ViewIds
import app.event.OperatorEvent
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import com.meltabex.station01.support.replaceHost
import app.util.SpUtils
import app.util.time.TimeFormatUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.colorful.library.widget.TransLayout
import com.base.util.file.FileNameUtils
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.core.adapter.ELoadState
import com.meltabex.station01.entity.user.ExtUserBean
import com.meltabex.station01.entity.user.FriendsRequestData
import com.meltabex.station01.module.chat.findFirst
import com.meltabex.station01.net.OkClientHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class NewNotifyActivity : BaseAct() {
    /**
     * Handed to the adapter by reference, so it is changed in place and never reassigned.
     */
    private val mData: ArrayList<ExtUserBean> by lazy { ArrayList() }

    private lateinit var adapter: DefaultRecyclerAdapter<ExtUserBean>

    override fun getLayoutResId(): Int {
        return LayoutIds.activityNewNotify
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        instance = this

        adapter = object : DefaultRecyclerAdapter<ExtUserBean>(
            this,
            LayoutIds.itemNewNotify,
            mData
        ) {
            // Assumes every entry in mData is non-null, because bean is asserted with !!.
            override fun bindItem(helper: CachedViewHolder, bean: ExtUserBean?) {
                Glide.with(this@NewNotifyActivity)
                    .asBitmap()
                    .load(replaceHost(bean!!.avatar))
                    .apply(RequestOptions().placeholder(DrawableRes.placeholder).error(DrawableRes.placeholder))
                    .into(helper.findImageView(ViewIds.avatarImage))

                val nicknameText = helper.findTextView(ViewIds.nicknameText)
                nicknameText.text = bean.nickname

                val timeText = helper.findTextView(ViewIds.timeText)
                // The timestamp is narrowed to Int before it is formatted.
                timeText.text = TimeFormatUtils.formatTimestamp(bean.timestamp.toInt())

                val msgText = helper.findTextView(ViewIds.msgText)
                msgText.text = bean.msg

                val statusText = helper.findTextView(ViewIds.statusText)
                // Any operation other than agree or refuse, including null, is shown as pending in
                // the pending colour.
                statusText.text = when (bean.operation) {
                    "agree" -> {
                        statusText.setTextColor(ContextCompat.getColor(this@NewNotifyActivity, ColorIds.statusAgree))
                        "已添加"
                    }
                    "refuse" -> {
                        statusText.setTextColor(ContextCompat.getColor(this@NewNotifyActivity, ColorIds.statusRefuse))
                        "已拒绝"
                    }
                    else -> {
                        statusText.setTextColor(ContextCompat.getColor(this@NewNotifyActivity, ColorIds.statusPending))
                        "待处理"
                    }
                }
            }
        }

        // 配置 RecyclerView
        val recyclerView = findViewById<RecyclerView>(ViewIds.recyclerView)
        recyclerView.adapter = adapter

        // 初始加载数据
        loadData(0)

        // 设置加载更多
        val footerView = LayoutInflater.from(this).inflate(
            LayoutIds.footerLoadMore,
            recyclerView,
            false
        )
        adapter.attachLoadMore(recyclerView, recyclerView.layoutManager, footerView)
        // Starts as EMPTY; a response switches it to READY only when a full page of 20 arrives.
        adapter.loadState = ELoadState.EMPTY
    }

    override fun initData() {
        // 返回按钮
        findViewById<RelativeLayout>(ViewIds.backLayout).setOnClickListener { onBackClick(it) }

        // 列表项点击
        adapter.setOnItemClickListener { v, position ->
            onItemClick(v, position)
        }

        // 重新加载
        findViewById<TransLayout>(ViewIds.stateLayout).findViewById<View>(ViewIds.retryButton).setOnClickListener {
            onRetryClick(it)
        }

        // 下拉刷新
        val swipeLayout = findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)
        swipeLayout.setOnRefreshListener {
            onRefresh()
        }

        // 加载更多
        adapter.setOnLoadMoreListener {
            onLoadMore()
        }
    }

    override fun initParams() {
        findViewById<TextView>(ViewIds.titleText).text = "新的朋友"
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<TransLayout>(ViewIds.stateLayout).showContent() // 显示内容布局
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onItemClick(view: View, position: Int) {
        val item = mData[position]
        // Only pending requests forward their nid to the details screen, which is opened with type
        // 2; agreed or refused ones pass an empty nid.
        val nid = if (item.operation == "agree" || item.operation == "refuse") "" else item.nid
        startActivity<UserDetailsActivity>(
            "type" to 2,
            "uid" to item.uid,
            "nid" to nid,
            "msg" to item.msg
        )
    }

    private fun onRetryClick(view: View) {
        loadData(0)
    }

    private fun onRefresh() {
        // Going back to page 1 makes the response handler clear mData and the stored count before
        // it adds the fresh entries.
        page = 1
        loadData(0)
    }

    private fun onLoadMore() {
        // The counter is advanced before the request because loadData reads page when it builds
        // the URL; the onSuccess path steps it back if it is above 1.
        page++
        loadData(0)
    }

    /**
     * A 1-based page counter shared by refresh, load more and both response handlers.
     */
    private var page = 1

    /**
     * Only a count of 0 starts a request, and every caller in this class passes 0.
     */
    fun loadData(count: Int) {
        if (count == 0) {
            // For example, page 3 requests apply_friend_lists?limit=20&page=3.
            OkClientHelper.get(this, "apply_friend_lists?limit=20&page=$page",
                FriendsRequestData::class.java, object : ResultCallback {
                    // This branch clears the spinner, shows the server message and shows the error
                    // layout when offline. It rolls page back by one, from 3 to 2 for example, so
                    // the next load more asks for the same page again.
                    override fun onSuccess(o: Any?) {
                        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).isRefreshing = false
                        val msg = ResponseMessageUtils.getMessage(o)
                        showToast(msg)

                        if (!FileNameUtils.isNetworkAvailable(this@NewNotifyActivity)) {
                            findViewById<TransLayout>(ViewIds.stateLayout).showError()
                        }

                        if (page > 1) {
                            page--
                            adapter.loadState = ELoadState.READY
                        }
                    }

                    // The parsed FriendsRequestData arrives in this callback, and it is what fills
                    // the list.
                    override fun onError(o: Any?) {
                        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).isRefreshing = false
                        val logFriend = o as FriendsRequestData
                        val list = logFriend.data
                        if (list != null) {
                            // The first page replaces the list and resets the stored count kept
                            // under applyFriendCount plus the current user id.
                            if (page == 1) {
                                mData.clear()
                                SpUtils.putInt(this@NewNotifyActivity,
                                    "applyFriendCount${App.userId}", 0)
                            }
                            mData.addAll(list)
                            adapter.notifyDataSetChanged()

                            // A full page of 20 means more may follow. For example, 7 items on
                            // page 3 set EMPTY, and load more stops.
                            if (list.size >= 20) {
                                adapter.loadState = ELoadState.READY
                            } else {
                                adapter.loadState = ELoadState.EMPTY
                            }
                        }

                        // A missing data list also stops load more but leaves mData as it was.
                        if (logFriend.data == null) {
                            adapter.loadState = ELoadState.EMPTY
                        }
                        // Whether the empty layout or the content layout is shown depends on the
                        // whole accumulated list, not on the last page alone.
                        if (mData.isEmpty()) {
                            findViewById<TransLayout>(ViewIds.stateLayout).showEmpty()
                        } else {
                            findViewById<TransLayout>(ViewIds.stateLayout).showContent()
                        }
                    }
                })
        }
    }

    companion object {
        /**
         * Set in initView and cleared in onDestroy, so getInstance returns null before the first
         * and after the second.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: NewNotifyActivity? = null
        fun getInstance() = instance
    }

    override fun onDestroy() {
        super.onDestroy()
        instance = null
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun operatorEvent(event: OperatorEvent) {
        // Type 5 means refused and 6 means agreed, and other types are ignored. Only the first
        // entry with a matching uid is updated, and its nid is cleared.
        if (event.type == 5 || event.type == 6) {
            val item = mData.findFirst { event.uid == it.uid }
            item?.apply {
                nid = null
                operation = if (event.type == 5) "refuse" else "agree"
                adapter.notifyDataSetChanged()
            }
        }
    }
}
