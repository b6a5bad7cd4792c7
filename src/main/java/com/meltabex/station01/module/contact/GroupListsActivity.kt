/*
 * Lists the user's group chats, mirrors each loaded group into the local database and keeps the
 * rows in step with EventBus events. initView reads footView and the layout manager, and both are
 * set up in initParams, so initParams has to run first. loadGroups requests "lists_group", appends
 * the groups to mData, updates the footer count, switches the TransLayout between its empty,
 * content and error views, and posts an UpdateListEvent keyed by gid. groupEvent renames a row and
 * leaveGroupEvent removes one, and the activity registers with EventBus in initView and
 * unregisters in onDestroy.
 */
package com.meltabex.station01.module.contact

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.DrawableRes
import app.LayoutIds
import app.ViewIds
import com.meltabex.station01.event.GroupNameEvent
import app.event.OperatorEvent
import app.event.UpdateListEvent
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResultCallback
import com.meltabex.station01.support.replaceHost

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.colorful.library.widget.TransLayout
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.core.adapter.ELoadState
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.db.GroupDetailsBean
import com.meltabex.station01.entity.group.GroupListData
import com.meltabex.station01.module.chat.findFirst
import com.meltabex.station01.module.chat.TeamChatActivity
import com.meltabex.station01.net.OkClientHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class GroupListsActivity:BaseAct() {

    override fun getLayoutResId(): Int = LayoutIds.activity_group_lists
    private lateinit var adapter: DefaultRecyclerAdapter<GroupDetailsBean>
    private val mData by lazy { arrayListOf<GroupDetailsBean>() }
    /**
     * The load-more footer inflated in initParams, which also carries the group count text.
     */
    private lateinit var footView: View

    override fun initView() {
        EventBus.getDefault().register(this)
        adapter = object : DefaultRecyclerAdapter<GroupDetailsBean>(this, LayoutIds.item_group, mData) {
            override fun bindItem(viewHolder: CachedViewHolder?, data: GroupDetailsBean?) {
                val requestBuilder = Glide.with(this@GroupListsActivity).load(replaceHost(data!!.avatar))
                    .apply(RequestOptions().error(DrawableRes.default_group_avatar))
                requestBuilder.into(viewHolder!!.findImageView(ViewIds.ivAvatar))
                // A non-empty remark is shown in place of the group name.
                viewHolder.findTextView(ViewIds.tvName).text = if (TextUtils.isEmpty(data.remark)) data.groupname else data.remark
            }
        }
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        adapter.attachLoadMore(findViewById<RecyclerView>(ViewIds.recyclerView), findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager,footView)
        // The adapter starts in the NULLDATA load state before the first response arrives.
        adapter.setLoadState(ELoadState.NULLDATA)
        loadGroups(0)
    }

    override fun initParams() {
        findViewById<TransLayout>(ViewIds.transLayout).showContent()
        findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout).isEnabled = false
        findViewById<TextView>(ViewIds.tvTitle).text = "群聊"
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<ImageView>(ViewIds.ivSearch).visibility = View.VISIBLE
        footView = LayoutInflater.from(this).inflate(LayoutIds.item_load_more, findViewById<RecyclerView>(ViewIds.recyclerView), false)
    }

    override fun initData() {

        findViewById<RelativeLayout>(ViewIds.rlBack).setOnClickListener { finish() }
        adapter.setOnItemClickListener { itemView, position ->
            startActivity<TeamChatActivity>("gid" to mData[position].gid, "name" to mData[position].groupname)
        }
        findViewById<TransLayout>(ViewIds.transLayout).findViewById<View>(ViewIds.retryButton).setOnClickListener {
            // Retry issues the same list request again.
            loadGroups(0)
        }
        findViewById<ImageView>(ViewIds.ivSearch).setOnClickListener {
            startActivity<SearchGroupActivity>()
        }
    }

    fun loadGroups(pageIndex: Int) {
        OkClientHelper.request(this, "lists_group", GroupListData::class.java, object : ResultCallback {
            @SuppressLint("SetTextI18n")
            override fun onError(data: Any?) {
                (data as GroupListData).data?.let {
                    mData.addAll(it)
                    adapter.notifyDataSetChanged()
                    // The count is read from mData after the append, so 3 groups in the list show
                    // "3" ahead of the label.
                    footView.findViewById<TextView>(ViewIds.tvCount).text = "${mData.size}个群聊"
                    // Sync the loaded groups into the local database off the main thread
                    Thread {
                        // A group already stored keeps its other fields and has only its avatar,
                        // name and remark overwritten. A group not yet stored is saved whole. If
                        // getInstance returns null, the ?. calls are skipped.
                        it.forEach { g ->
                            val old = DbDao.getInstance(applicationContext)?.getGroupDetail(g.gid)
                            if (old == null) {
                                DbDao.getInstance(applicationContext)?.saveGroupDetail(g)
                            } else {
                                old.avatar = g.avatar
                                old.groupname = g.groupname
                                old.remark = g.remark
                                DbDao.getInstance(applicationContext)?.updateGroup(old)
                            }
                        }
                    }.start()
                }
                // The empty view also shows when the response carried null data and nothing was
                // loaded before.
                if (mData.isEmpty()) {
                    findViewById<TransLayout>(ViewIds.transLayout).showEmpty()
                } else {
                    findViewById<TransLayout>(ViewIds.transLayout).showContent()
                }
                // One key is built per group, so gid 12 becomes "group-12", and 2 is passed as the
                // second argument. The event is posted even when the list is empty.
                EventBus.getDefault().post(UpdateListEvent(mData.map { "group-${it.gid}" }.toTypedArray(), 2))
            }

            override fun onSuccess(error: Any?) {
                // The callback without group data shows the error view, whose retry button calls
                // loadGroups(0).
                findViewById<TransLayout>(ViewIds.transLayout).showError()
            }
        })
    }

    /**
     * Delivery on the main thread lets the handler change mData and the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun groupEvent(event: GroupNameEvent) {
        // Only the first row with a matching gid is renamed and redrawn, and an unknown id changes
        // nothing. Because bindItem prefers the remark, the new name shows only for groups with an
        // empty remark.
        mData.findFirst { event.groupId == it.gid }?.let {
            it.groupname = event.groupName
            adapter.notifyItemChanged(mData.indexOf(it))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    fun leaveGroupEvent(event: OperatorEvent) {
        // Only action 0 (left or dissolved, as GroupDetailsActivity posts it) on a "group" target
        // removes the row. The footer count is updated to match.
        if (event.type == 0 && event.target == "group") {
            // Here the event's uid is matched against each group's gid.
            mData.findFirst { event.uid == it.gid }?.let {
                mData.remove(it)
                adapter.notifyDataSetChanged()
                footView.findViewById<TextView>(ViewIds.tvCount).text = "${mData.size}个群聊"
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView, so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
