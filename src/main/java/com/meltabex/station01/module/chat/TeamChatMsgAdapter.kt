/*
 * Binds each MsgBean of a group chat to a recycled row: a date header, the sender's name and role
 * badge, an avatar on the side chosen by orientation, one message-type view as the only child of
 * flMsg, an optional quote bar, and send-status icons. Most of the state it reads lives on the
 * owning TeamChatActivity (msgList, adminUids, select mode, selectedCount), and several click
 * handlers write back to it. Every bound holder is remembered, so onItemRemoved and
 * setLoadingVisible can later find the row showing a message and refresh its status or audio
 * animation. Long-pressing the left avatar opens an operator menu, either directly or after a
 * mute-state query, and its actions call back into the activity.
 */
package com.meltabex.station01.module.chat

import android.annotation.SuppressLint
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.colorful.library.widget.TransLayout
import com.meltabex.station01.core.App
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.module.contact.UserDetailsActivity
import com.meltabex.station01.module.other.QuoteVoiceActivity
import com.meltabex.station01.module.other.ShowQuoteTxtAct
import com.meltabex.station01.msgType.MsgAudio
import com.meltabex.station01.msgType.MsgCall
import com.meltabex.station01.msgType.MsgFile
import com.meltabex.station01.msgType.MsgGroupNotice
import com.meltabex.station01.msgType.MsgNotify
import com.meltabex.station01.msgType.MsgPhoto
import com.meltabex.station01.msgType.MsgText
import com.meltabex.station01.msgType.MsgVideo
import com.meltabex.station01.widget.CustomEditText
import common.util.DisplayUtils
import lib.station.app.R
import app.dialog.ChatMenuBuilder
import app.dialog.MessageDialog
import com.meltabex.station01.support.replaceHost
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.util.SpUtils
import app.util.time.TimeFormatUtils
import app.util.TimeUtils
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject

/**
 * 群聊消息适配器
 */
class TeamChatMsgAdapter(private val activity: TeamChatActivity, layoutId: Int, list: ArrayList<MsgBean>) : DefaultRecyclerAdapter<MsgBean>(activity, layoutId, list) {

    /**
     * Holders bound at least once, including ones since scrolled off screen. Nothing in this class
     * removes entries, so the list only grows.
     */
    private val helpers = mutableListOf<CachedViewHolder>()

    @SuppressLint("RtlHardcoded")
    override fun bindItem(helper: CachedViewHolder, item: MsgBean) {
        // The row position comes from the item view's tag, which must already hold an Int. It
        // indexes activity.msgList, not this adapter's own list argument.
        val postion = helper.itemView.tag as Int

        try {
            // The header is hidden when this message and the one at postion + 1 fall on the same
            // day. Timestamps are in seconds, so they are scaled to milliseconds first. For
            // example, 23:50 on one day and 00:10 on the next differ, so the header is shown. The
            // last row has no successor and always shows it.
            if (postion != activity.msgList.size - 1) {
                val nextItem = activity.msgList[postion + 1]
                if (TimeUtils.isSameDay(item.timestamp * 1000L, nextItem.timestamp * 1000L)) {
                    helper.findTextView(R.id.tvTime).visibility = View.GONE
                } else {
                    helper.findTextView(R.id.tvTime).visibility = View.VISIBLE
                    helper.findTextView(R.id.tvTime).text = TimeFormatUtils.format(item.timestamp)
                }
            } else {
                helper.findTextView(R.id.tvTime).visibility = View.VISIBLE
                helper.findTextView(R.id.tvTime).text = TimeFormatUtils.format(item.timestamp)
            }
        } catch (e: Exception) {
            // Any failure above, such as a tag position past the end of msgList, falls back to
            // showing the header.
            helper.findTextView(R.id.tvTime).visibility = View.VISIBLE
            helper.findTextView(R.id.tvTime).text = TimeFormatUtils.format(item.timestamp)
        }

        helper.itemView.setPadding(0, 0, 0, DisplayUtils.dpToPx(activity, 7.5f).toInt())

        helper.findView(R.id.ivResend).visibility = View.GONE

        // The status icons are set before flMsg is rebuilt, so the video thumbnail refresh inside
        // acts on the child left from the previous binding.
        updateStatus(helper, item)

        // These LayoutParams are changed in place and never reassigned, so the gravity set in
        // either branch below is the one the bubble keeps.
        val params = helper.findView(R.id.llContent).layoutParams as FrameLayout.LayoutParams

        // Notices are centred and carry no avatar, nickname row or role badge.
        if (item.sub_type == "notice") {
            params.gravity = Gravity.CENTER_HORIZONTAL
            helper.findImageView(R.id.ivAvatarLeft).visibility = View.GONE
            helper.findImageView(R.id.ivAvatarRight).visibility = View.GONE
            helper.findView(R.id.llNickname).visibility = View.GONE
            helper.findTextView(R.id.tvNickname).text = ""

        } else {
            helper.findView(R.id.llNickname).visibility = View.VISIBLE
            // Choice of display name. When nickname differs from from_name, the remark is used
            // only for orientation 1; otherwise nickname, or from_name if nickname is empty.
            // Example: nickname "A", from_name "B", remark "R" gives "A" on the left and "R" on
            // the right. When the two names match, a non-empty remark wins on either side.
            val name = if (item.nickname != item.from_name) {
                if (item.orientation == 1 && !TextUtils.isEmpty(item.from_name_remark)) {
                    item.from_name_remark //已设置昵称
                } else {
                    //未设置群备注昵称
                    if (!TextUtils.isEmpty(item.nickname)) {
                        item.nickname
                    } else {
                        item.from_name
                    }
                }
            } else {
                if (!TextUtils.isEmpty(item.from_name_remark))
                    item.from_name_remark //已设置昵称
                else {
                    if (!TextUtils.isEmpty(item.nickname)) {
                        item.nickname
                    } else {
                        item.from_name
                    }
                }
            }

            helper.findTextView(R.id.tvNickname).text = name

            //头像
            Glide.with(activity.applicationContext)
                .asBitmap()
                .load(item.avatar.replaceHost())
                .apply(RequestOptions().centerCrop().error(R.mipmap.avatarPlaceholder).placeholder(R.mipmap.avatarPlaceholder))
                .into(if (item.orientation == 0) helper.findImageView(R.id.ivAvatarLeft) else helper.findImageView(R.id.ivAvatarRight))

            // The role badge sits on the same side as the bubble, and the other badge is hidden.
            // The avatar request above uses the application context and the same placeholder for
            // loading and error, and targets the left view only when orientation is 0.
            helper.findView(if (item.orientation == 1) R.id.tvRoleRight else R.id.tvRoleLeft).visibility = View.VISIBLE
            helper.findView(if (item.orientation == 1) R.id.tvRoleLeft else R.id.tvRoleRight).visibility = View.GONE
            //身份
            try {
                // adminUids[0] is treated as the owner and the rest as admins. With [7, 9], sender
                // 7 gets the owner badge, 9 the admin badge, and anyone else the normal one. An
                // empty list throws on [0] and lands in the catch, which shows the normal badge.
                val admins = activity.adminUids
                val role = when {
                    activity.adminUids[0] == item.from -> {//群主
                        helper.findTextView(if (item.orientation == 1) R.id.tvRoleRight else R.id.tvRoleLeft).setBackgroundResource(R.drawable.roleOwnerBg)
                        "群主"
                    }
                    admins.contains(item.from) -> {//群管理员
                        helper.findTextView(if (item.orientation == 1) R.id.tvRoleRight else R.id.tvRoleLeft).setBackgroundResource(R.drawable.roleAdminBg)
                        "管理员"
                    }
                    else -> {//群普通成员
                        helper.findTextView(if (item.orientation == 1) R.id.tvRoleRight else R.id.tvRoleLeft).setBackgroundResource(R.drawable.roleNormalBg)
                        "普通"
                    }
                }
                helper.findTextView(if (item.orientation == 1) R.id.tvRoleRight else R.id.tvRoleLeft).text = role
            } catch (e: Exception) {
                helper.findTextView(if (item.orientation == 1) R.id.tvRoleRight else R.id.tvRoleLeft).setBackgroundResource(R.drawable.roleNormalBg)
                helper.findTextView(if (item.orientation == 1) R.id.tvRoleRight else R.id.tvRoleLeft).text = "普通"
            }

            // Only orientation 0 is laid out on the left. Any other value is treated as the right
            // side.
            if (item.orientation == 0) {
                //左边的消息
                (helper.findView(R.id.llNickname) as LinearLayout).gravity = Gravity.START
                params.gravity = Gravity.LEFT
                helper.findImageView(R.id.ivAvatarLeft).visibility = View.VISIBLE
                helper.findImageView(R.id.ivAvatarRight).visibility = View.GONE
            } else {
                (helper.findView(R.id.llNickname) as LinearLayout).gravity = Gravity.END
                helper.findImageView(R.id.ivAvatarLeft).visibility = View.GONE
                helper.findImageView(R.id.ivAvatarRight).visibility = View.VISIBLE
                params.gravity = Gravity.RIGHT
            }
        }

        // This runs after the branches above, so isShowInGroup decides the nickname text's
        // visibility even for normal messages. The role badge in llNickname is not affected.
        if (!activity.isShowInGroup)
            helper.findTextView(R.id.tvNickname).visibility = View.GONE
        else
            helper.findTextView(R.id.tvNickname).visibility = View.VISIBLE

        //多选模式
        helper.findView(R.id.ivCheck).visibility = if ((item.content_type == "file" || item.content_type == "txt" || item.content_type == "img" || item.content_type == "voice" || item.content_type == "video") && activity.isSelectMode)
            View.VISIBLE
        else
            View.GONE

        // In select mode the overlay covers every row, but only file, txt, img, voice and video
        // rows show a check mark and react to its click.
        helper.findView(R.id.viewSelect).visibility = if (activity.isSelectMode)
            View.VISIBLE
        else
            View.GONE

        // The checked state is stored on the MsgBean, so it survives holder recycling.
        helper.findView(R.id.ivCheck).isSelected = item.isChecked

        (helper.findView(R.id.flMsg) as FrameLayout).removeAllViews()

        // flMsg holds exactly one child after this block. onItemRemoved, setLoadingVisible and the
        // video branch of updateStatus all read child 0.
        if (item.sub_type == "notice") {
            (helper.findView(R.id.flMsg) as FrameLayout).addView(MsgNotify(activity, item))
        } else when (item.content_type) {
            "img" -> {
                (helper.findView(R.id.flMsg) as FrameLayout).addView(
                    MsgPhoto(
                        activity, item, isFirst = activity.msgList.indexOf(item) == 0, admin = activity.adminBean
                    )
                )
            }
            "txt" -> {//文本
                (helper.findView(R.id.flMsg) as FrameLayout).addView(
                    MsgText(
                        activity, item, admin = activity.adminBean
                    )
                )
            }
            "voice" -> {//音频
                (helper.findView(R.id.flMsg) as FrameLayout).addView(
                    MsgAudio(activity, item, activity.audioPlayer, false, activity.adminBean, null)
                )
            }
            "video" -> {//视频
                (helper.findView(R.id.flMsg) as FrameLayout).addView(
                    MsgVideo(activity, item, admin = activity.adminBean)
                )
            }
            "file" -> {//文件
                (helper.findView(R.id.flMsg) as FrameLayout).addView(
                    MsgFile(activity, item, admin = activity.adminBean)
                )
            }
            "call" -> {//通话记录
                (helper.findView(R.id.flMsg) as FrameLayout).addView(MsgCall(activity, item, activity.targetId, false))
            }
            "group_notice" -> {//群通知
                (helper.findView(R.id.flMsg) as FrameLayout).addView(
                    MsgGroupNotice(activity, item)
                )
            }

            else -> {
                (helper.findView(R.id.flMsg) as FrameLayout).addView(View(activity))
            }
        }

        //引用消息
        if (item.quote.isNullOrEmpty() || item.content_type != "txt") {
            // The quote bar is shown only for txt messages whose quote string is non-empty.
            helper.findView(R.id.llQuote).visibility = View.GONE
        } else {
            // The quote bar is aligned to the same side as the bubble.
            if (item.orientation == 1)
                (helper.findView(R.id.llQuoteWrapper) as LinearLayout).gravity = Gravity.END
            else
                (helper.findView(R.id.llQuoteWrapper) as LinearLayout).gravity = Gravity.START
            helper.findView(R.id.llQuote).visibility = View.VISIBLE
            activity.bindQuoteView(item.quote, helper.findTextView(R.id.tvQuote), helper.findImageView(R.id.ivQuote))
        }

        // The quote is expected to be JSON with "type" and "content", plus "length" for voice. An
        // unrecognised type does nothing. Video, image and file viewers open with the slide-in
        // animation.
        helper.findView(R.id.llQuote).setOnClickListener { //消息引用
            try {
                if (!TextUtils.isEmpty(item.quote)) {
                    val obj = JSONObject(item.quote)
                    if ("txt" == obj.get("type")) {
                        AnkoInternals.internalStartActivity(activity, ShowQuoteTxtAct::class.java, arrayOf<Pair<String, Any?>>("content" to obj.get("content")))
                    } else if ("video" == obj.get("type")) {
                        AnkoInternals.internalStartActivity(activity, ShowVideoActivity::class.java, arrayOf<Pair<String, Any?>>("video" to obj.get("content")))
                        activity.overridePendingTransition(R.anim.slideIn, 0)
                    } else if ("img" == obj.get("type")) {
                        AnkoInternals.internalStartActivity(activity, ShowPicActivity::class.java, arrayOf<Pair<String, Any?>>("path" to obj.get("content")))
                        activity.overridePendingTransition(R.anim.slideIn, 0)
                    } else if ("voice" == obj.get("type")) {
                        AnkoInternals.internalStartActivity(
                            activity, QuoteVoiceActivity::class.java,
                            arrayOf<Pair<String, Any?>>(
                                "length" to obj.get("length").toString(),
                                "path" to obj.get("content").toString()
                            )
                        )
                    } else if ("file" == obj.get("type")) {
                        AnkoInternals.internalStartActivity(
                            activity, FileBrowserActivity::class.java,
                            arrayOf<Pair<String, Any?>>("path" to obj.get("content"), "remark" to item.quote)
                        )
                        activity.overridePendingTransition(R.anim.slideIn, 0)
                    }
                }
            } catch (ex: Throwable) {
                // The fallback runs for any Throwable above: unparsable JSON, a missing key or a
                // failed launch. It cuts the text between ,"content": and ,"from". For
                // ,"content":"hi","from" this yields "hi" with its quotes still on. If either
                // marker is missing, indexOf gives -1, substring throws, and the whole raw quote
                // is shown.
                var content: String
                try {
                    content = item.quote.substring(item.quote.indexOf(",\"content\":"), item.quote.indexOf(",\"from\""))
                    content = content.replace(",\"content\":", "")

                } catch (e: Exception) {
                    content = item.quote
                }
                //跳转到引用文字界面
                AnkoInternals.internalStartActivity(activity, ShowQuoteTxtAct::class.java, arrayOf<Pair<String, Any?>>("content" to content))
            }
        }


        // Only the left avatar has a long press. Role 0 opens the menu at once; other roles first
        // query the sender's mute state.
        helper.findView(R.id.ivAvatarLeft).setOnLongClickListener {
            if (activity.role == 0)
                showOperatorDialog(item)
            else
                checkPermission(item)
            true
        }

        // The limit comes from SharedPreferences key forward_msg_count, default 20. At the limit,
        // unchecked items are refused, but unchecking still works. For example, with 20 selected,
        // tapping a checked item drops the count to 19. selectedCount is shared across all rows
        // through the activity.
        helper.findView(R.id.viewSelect).setOnClickListener {
            if (item.content_type == "file" || item.content_type == "txt" || item.content_type == "img" || item.content_type == "voice" || item.content_type == "video") {
                if (activity.selectedCount >= SpUtils.getInt(activity.applicationContext, "forward_msg_count", 20) && !item.isChecked) {
                    MessageDialog(activity)
                        .setContent("最多可选择" + SpUtils.getInt(activity.applicationContext, "forward_msg_count", 20) + "条信息", "确定")
                        .show()
                } else {
                    item.isChecked = !item.isChecked
                    activity.selectedCount = if (item.isChecked) activity.selectedCount + 1 else activity.selectedCount - 1
                    helper.findView(R.id.ivCheck).isSelected = item.isChecked
                    // The counter text is empty at zero; otherwise the count is formatted into an
                    // HTML string resource.
                    activity.findViewById<TextView>(R.id.tvSelectCount).text = if (activity.selectedCount == 0) "" else Html.fromHtml(String.format(activity.resources.getString(R.string.string_selected_msg_count), activity.selectedCount))
                    // Only the alpha of Forward and Delete changes here, to 0.2 when nothing is
                    // selected.
                    if (activity.selectedCount == 0) {
                        activity.findViewById<TextView>(R.id.tvForward).alpha = 0.2f
                        activity.findViewById<TextView>(R.id.tvDelete).alpha = 0.2f
                    } else {
                        activity.findViewById<TextView>(R.id.tvForward).alpha = 1.0f
                        activity.findViewById<TextView>(R.id.tvDelete).alpha = 1.0f
                    }
                }
            }
        }

        // Left-side avatars open the profile with isAllowAdd, isManager (whether the current user
        // is in adminUids) and uid. Right-side avatars pass only uid.
        helper.findView(R.id.ivAvatarLeft).setOnClickListener {
            AnkoInternals.internalStartActivity(
                activity, UserDetailsActivity::class.java,
                arrayOf<Pair<String, Any?>>(
                    "isAllowAdd" to activity.isCanAddFriend,
                    "isManager" to activity.adminUids.contains(App.userId),
                    "uid" to item.from
                )
            )
        }

        helper.findView(R.id.ivAvatarRight).setOnClickListener {
            AnkoInternals.internalStartActivity(activity, UserDetailsActivity::class.java, arrayOf<Pair<String, Any?>>("uid" to item.from))
        }

        // isReSending is set before resendMsg, so repeated taps do not send again. Nothing in this
        // class clears it.
        helper.findView(R.id.ivResend).setOnClickListener {
            if (!item.isReSending) {
                item.isReSending = true
                activity.resendMsg(item)
            }
        }

        // Every bound holder is kept once. onItemRemoved and setLoadingVisible walk this list rather
        // than the visible rows.
        if (!helpers.contains(helper))
            helpers.add(helper)

    }

    /**
     * Both icons are cleared first so a recycled holder drops the previous row's state. The
     * spinner shows for status 1 except txt messages, and the resend icon for status 2 except
     * notices.
     */
    private fun updateStatus(helper: CachedViewHolder, item: MsgBean) {
        helper.findView(R.id.ivResend).visibility = View.GONE
        helper.findView(R.id.pbSending).visibility = View.GONE
        if (item.msgStatus == 1 && item.content_type != "txt") {//发送中
            helper.findView(R.id.pbSending).visibility = View.VISIBLE
        } else {
            if (item.msgStatus == 2 && item.sub_type != "notice") {//发送失败
                helper.findView(R.id.ivResend).visibility = View.VISIBLE
            }

            helper.findView(R.id.pbSending).visibility = View.GONE
        }

        // During convert this runs before flMsg is rebuilt, so child 0 is still the view from the
        // previous binding. From onItemRemoved it is the current one.
        if (item.content_type == "video") {
            //刷新视频缩略图
            (helper.findView(R.id.flMsg) as FrameLayout).let {
                if (it.getChildAt(0) is MsgVideo) {
                    (it.getChildAt(0) as MsgVideo).loadThumbnail()
                }
            }
        }
    }

    /**
     * Despite its name, this removes nothing. It reruns updateStatus on each cached holder whose
     * flMsg child is a photo, text, audio, video or file view bound to this item. Call,
     * group-notice and notify rows are skipped.
     */
    override fun onItemRemoved(item: MsgBean) {
        helpers.forEach {
            val rl = (it.findView(R.id.flMsg) as FrameLayout).getChildAt(0)
            when (rl) {
                is MsgPhoto -> {//图片
                    if (rl.msgBean == item)
                        updateStatus(it, item)
                }
                is MsgText -> {//文字
                    if (rl.msgBean == item)
                        updateStatus(it, item)
                }
                is MsgAudio -> {//音频
                    if (rl.msgBean == item)
                        updateStatus(it, item)
                }
                is MsgVideo -> {//视频
                    if (rl.msgBean == item)
                        updateStatus(it, item)
                }
                is MsgFile -> {//文件
                    if (rl.msgBean == item)
                        updateStatus(it, item)
                }
            }
        }
    }

    /**
     * 检查禁言
     */
    private fun checkPermission(item: MsgBean) {
        // The loading state is shown before the asynchronous query. The callback gets the
        // activity, this adapter and the item.
        activity.findViewById<TransLayout>(R.id.transLayout).showLoading()
        activity.queryForbiddenState(activity.groupId, item.from, CheckPermissionCallback(activity, this, item))
    }

    /**
     * The visible flag is not read. Each call restarts or refreshes the animation of every cached
     * audio view, and an exception on one holder is swallowed so the loop continues.
     */
    override fun setLoadingVisible(visible: Boolean) {
        helpers.forEach {
            try {
                val rl = (it.findView(R.id.flMsg) as FrameLayout).getChildAt(0)
                if (rl is MsgAudio) {
                    rl.updateAnimation()
                }
            } catch (_: Exception) {
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun showOperatorDialog(msgBean: MsgBean, type: Int = 0) {
        val builer = ChatMenuBuilder(activity).setup(0)

        val isManager = activity.isAdmin
        val role = activity.role
        // The menu position code is 0 for normal members or an empty adminUids, 1 for the owner
        // (first uid) and 2 for other admins. With adminUids [5, 8], sender 8 gives 2.
        val postion = when {
            activity.adminUids.isEmpty() -> 0
            activity.adminUids[0] == msgBean.from -> 1 //群主
            activity.adminUids.contains(msgBean.from) -> 2 //管理员
            else -> 0//普通群员
        }

        val display = builer.buildMenu(isManager, role, position = postion, type = type)
        display.setOnItemClick {
            when (it.id) {
                // The mention name prefers remark, then from_name, then nickname, which differs
                // from the row's nickname order. The text is appended first, then insertMention
                // links "@name" to the sender uid.
                R.id.tvAt -> {
                    var userName = ""
                    userName = if (!TextUtils.isEmpty(msgBean.from_name_remark)) {
                        msgBean.from_name_remark
                    } else {
                        if (!TextUtils.isEmpty(msgBean.from_name)) {
                            msgBean.from_name
                        } else {
                            msgBean.nickname
                        }
                    }
                    activity.findViewById<CustomEditText>(R.id.etInput).editableText.append("@$userName ")
                    activity.findViewById<CustomEditText>(R.id.etInput).insertMention("@$userName", msgBean.from)
                }
                R.id.tvKick -> {
                    //踢出群
                    activity.showKickConfirm(msgBean)
                }
                R.id.tvUnmute -> {
                    // 0 is the value passed to forbidMsgItem for unmuting.
                    activity.forbidMsgItem(msgBean, 0)
                }
                R.id.tvMute -> {
                    // Int.MAX_VALUE is the value passed to forbidMsgItem for muting.
                    activity.forbidMsgItem(msgBean, Int.MAX_VALUE)
                }
                // groupId must be non-null here or !! throws. On code 200 the uid is appended
                // once, leaving index 0 (the owner) unchanged. The whole list is then refreshed so
                // every role badge is redrawn; other codes show the server message.
                R.id.tvSetAdmin -> {
                    //设置管理员
                    activity.setSuperAdmin(msgBean.from, activity.groupId!!) { code, msg ->
                        if (code == 200) {
                            activity.showToast("成功设置管理员")
                            if (!activity.adminUids.contains(msgBean.from)) {
                                activity.adminUids.add(msgBean.from)
                                activity.adapter.notifyDataSetChanged()
                            }
                        } else {
                            activity.showToast(msg)
                        }
                    }
                }
                // This mirrors set-admin: on code 200 the uid is removed from adminUids if present
                // and all rows are redrawn, and other codes show the server message.
                R.id.tvCancelAdmin -> {
                    //取消管理员
                    activity.cancelSuperAdmin(msgBean.from, activity.groupId!!) { code, msg ->
                        if (code == 200) {
                            activity.showToast("取消管理员成功")
                            if (activity.adminUids.contains(msgBean.from)) {
                                activity.adminUids.remove(msgBean.from)
                                activity.adapter.notifyDataSetChanged()
                            }
                        } else {
                            activity.showToast(msg)
                        }
                    }
                }
            }
        }.show()
    }
}
