/*
 * Shows one group notice passed in the "data" extra and labels its sender's role in the group.
 * initView fills the avatar, nickname, content and time from the MsgBean and takes the group id
 * from its to field. It then calls loadGroupRole, which fetches detail_group/{gid} and picks the
 * role label text and background by matching the owner and supervise_uid list against the
 * message's from and uid. Views go through the same viewCache lookup, and finish turns off the
 * closing animation.
 */
package com.meltabex.station01.module.chat.group

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.AppDrawables
import app.DrawableRes
import app.LayoutIds
import app.ViewIds
import app.net.ResultCallback
import app.util.time.TimeFormatUtils
import com.meltabex.station01.core.BaseEmptyActivity
import com.meltabex.station01.entity.group.GroupInfoData
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.CustomRoundImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class GroupNoticeDetailsActivity : BaseEmptyActivity() {
    private var msg: MsgBean? = null
    private var groupId: String? = null
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    override fun getLayoutResId(): Int = LayoutIds.activityGroupNoticeDetails

    override fun initParams() {
    }

    override fun initView() {
        // Without a "data" extra msg is null, so the block is skipped and loadGroupRole builds its
        // path from a null groupId.
        msg = intent.getParcelableExtra("data")
        msg?.apply {
            // An exception inside the block stops the remaining assignments, so a throw before
            // groupId = to leaves groupId null for the role request.
            try {
                Glide.with(this@GroupNoticeDetailsActivity).asBitmap().load(avatar).apply(RequestOptions.errorOf(DrawableRes.defaultAvatar))
                    .into(findCachedView<CustomRoundImageView>(ViewIds.avatarImage))
                findCachedView<TextView>(ViewIds.nicknameText).text = nickname
                findCachedView<TextView>(ViewIds.contentText).text = content
                findCachedView<TextView>(ViewIds.timeText).text =
                    TimeFormatUtils.formatTime(if (timestamp == 0) time else timestamp)
                groupId = to
            } catch (e: Exception) {
            }
        }
        // Runs after groupId is assigned, because the request path embeds it.
        loadGroupRole(0)
    }

    override fun initData() {
        findCachedView<RelativeLayout>(ViewIds.backLayout).setOnClickListener { finish() }

    }

    /**
     * type is not read. The parsed GroupInfoData arrives in onError, and onSuccess does nothing.
     */
    fun loadGroupRole(type: Int) {
        OkClientHelper.get(
            this,
            "detail_group/$groupId",
            GroupInfoData::class.java,
            object : ResultCallback {
                override fun onSuccess(result: Any?) {
                }

                override fun onError(result: Any?) {
                    (result as GroupInfoData).data?.let { data ->
                        data.group?.let { group ->
                            if (group.owner_uid == msg?.from || group.owner_uid == msg?.uid) {
                                findCachedView<TextView>(ViewIds.roleText).text = "群主"
                                findCachedView<TextView>(ViewIds.roleText).setBackgroundResource(AppDrawables.ownerLabelBg)
                                // let is inline, so this return leaves onError and skips the
                                // normal-member label below.
                                return
                            } else if (!data.supervise_uid.isNullOrEmpty()) {
                                // Managers are matched on from before uid. Both branches set the
                                // same label, so the order only decides which id matches first.
                                if (data.supervise_uid!!.contains(msg?.from)) {
                                    findCachedView<TextView>(ViewIds.roleText).text = "管理员"
                                    findCachedView<TextView>(ViewIds.roleText).setBackgroundResource(AppDrawables.managerLabelBg)
                                    return
                                } else if (data.supervise_uid!!.contains(msg?.uid)) {
                                    findCachedView<TextView>(ViewIds.roleText).text = "管理员"
                                    findCachedView<TextView>(ViewIds.roleText).setBackgroundResource(AppDrawables.managerLabelBg)
                                    return
                                }
                            }
                            // Reached when no owner or manager match returned early, including
                            // when supervise_uid is null or empty.
                            findCachedView<TextView>(ViewIds.roleText).text = "普通"
                            findCachedView<TextView>(ViewIds.roleText)
                                .setBackgroundResource(AppDrawables.normalLabelBg)
                        }
                    }
                }
            })
    }

    override fun finish() {
        super.finish()
        // Passing 0 for both animation resources turns off the closing transition.
        overridePendingTransition(0, 0)
    }

    // Looks a view up once and keeps it in the cache for later calls
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T {
        var view = viewCache[id]
        // An id that findViewById cannot find is not cached, so it is looked up again on the next
        // call.
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }
}
