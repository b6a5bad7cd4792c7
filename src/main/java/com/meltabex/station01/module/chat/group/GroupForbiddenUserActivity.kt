/*
 * Lists the users who are muted in a group and lets the viewer unmute them. initView builds the
 * adapter over the shared mData list and starts a load from "get_forbidden_users/<gid>"; initData
 * wires the back button, item taps through a confirmation dialog, and the retry button of the
 * error view. A load whose reply has code 200 appends the returned users to mData, and
 * cancelForbidden calls setUserForbidden with 0 and removes the user from mData on code 200. Both
 * paths switch the TransLayout to its empty state when mData ends up empty.
 */
package com.meltabex.station01.module.chat.group

import android.annotation.SuppressLint
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.colorful.library.widget.TransLayout
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.entity.user.ExtUserBean
import com.meltabex.station01.entity.user.ForbiddenListData
import com.meltabex.station01.module.chat.setUserForbidden
import com.meltabex.station01.net.OkClientHelper
import common.util.DisplayUtils
import app.ColorIds
import app.DrawableRes
import app.LayoutIds
import app.ViewIds
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.dialog.ConfirmDialog2
import app.net.ResponseMessageUtils
import app.net.ResultCallback

class GroupForbiddenUserActivity : BaseAct() {

    private var groupId: String? = null
    private lateinit var adapter: DefaultRecyclerAdapter<ExtUserBean>
    /**
     * The adapter holds this same list, so every change is made here and followed by
     * notifyDataSetChanged.
     */
    private val mData: ArrayList<ExtUserBean> by lazy {
        ArrayList<ExtUserBean>()
    }

    override fun initView() {
        groupId = intent.getStringExtra("gid")
        adapter = object : DefaultRecyclerAdapter<ExtUserBean>(this, LayoutIds.itemForbiddenUser, mData) {
            override fun bindItem(holder: CachedViewHolder?, bean: ExtUserBean?) {
                // Avatars are circle-cropped with a placeholder when loading fails; bean and
                // holder are taken as non-null.
                Glide.with(this@GroupForbiddenUserActivity).asBitmap().load(bean!!.avatar)
                    .apply(RequestOptions().circleCrop().error(DrawableRes.placeholderAvatar))
                    .into(holder!!.findImageView(ViewIds.ivAvatar))

                holder.findTextView(ViewIds.tvName).text = bean.nickname
                // Every row carries the same unmute label, and a tap anywhere on the row opens the
                // dialog.
                holder.findTextView(ViewIds.tvAction).text = "取消禁言"
            }
        }
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        loadForbiddenUsers(0)
    }

    override fun initData() {
        findViewById<RelativeLayout>(ViewIds.rlBack).setOnClickListener { finish() }
        adapter.setOnItemClickListener { _, position ->
            ConfirmDialog2(this)
                .setContent("是否取消该成员的禁言?", "确定")
                .setOnConfirmListener {
                    // The position from the tap is used to look up the user only once the dialog
                    // is confirmed.
                    cancelForbidden(mData[position])
                }.show()
        }
        findViewById<TransLayout>(ViewIds.transLayout).findViewById<View>(ViewIds.btnRetry).setOnClickListener {
            // Retry calls the same load, whose results are appended to whatever mData already
            // holds rather than replacing it.
            loadForbiddenUsers(0)
        }
    }

    override fun initParams() {
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<ConstraintLayout>(ViewIds.containerLayout).setBackgroundColor(ContextCompat.getColor(this, ColorIds.colorBackground))
    }

    @SuppressLint("NotifyDataSetChanged")
    fun cancelForbidden(item: ExtUserBean) {
        findViewById<TransLayout>(ViewIds.transLayout).showLoading()
        // The overlay is dismissed and the server message shown whatever the outcome; only code
        // 200 removes the row.
        setUserForbidden(groupId!!, item.uid, 0) { msg, code ->
            findViewById<TransLayout>(ViewIds.transLayout).showContent()
            showToast(msg)
            if (code == 200) {
                mData.remove(item)
                adapter.notifyDataSetChanged()
                // Unmuting the last listed user switches straight to the empty view.
                if (mData.size == 0) {
                    findViewById<TransLayout>(ViewIds.transLayout).showEmpty()
                }
            }
        }
    }

    fun loadForbiddenUsers(page: Int) {
        OkClientHelper.get(this, "get_forbidden_users/$groupId", ForbiddenListData::class.java, object : ResultCallback {
            // Shows the response message, and switches to the error view with its retry button
            // only when the device reports no network; otherwise the current state is left as it
            // is.
            override fun onSuccess(result: Any?) {
                showToast(ResponseMessageUtils.getMessage(result))
                if (!DisplayUtils.isNetworkAvailable(this@GroupForbiddenUserActivity)) {
                    findViewById<TransLayout>(ViewIds.transLayout).showError()
                }
            }

            @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
            override fun onError(result: Any?) {
                // Cast to ForbiddenListData; a code 200 reply whose data is null adds nothing.
                val bean = result as ForbiddenListData
                if (bean.code == 200) {
                    bean.data?.let {
                        mData.addAll(it.list)
                        adapter.notifyDataSetChanged()
                    }
                } else {
                    showToast(bean.msg)
                }

                // Decided from the whole list, not from this reply, so with three users already
                // listed and a failed reload the content view still shows.
                if (mData.size == 0) {
                    findViewById<TransLayout>(ViewIds.transLayout).showEmpty()
                } else {
                    findViewById<TransLayout>(ViewIds.transLayout).showContent()
                }
            }
        })
    }

    override fun getLayoutResId(): Int {
        return LayoutIds.layoutGroupForbidden
    }
}
