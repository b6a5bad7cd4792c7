/*
 * Shows a chat's messages starting at the message passed in the intent, and lets the user page
 * back through older ones, play voice notes and select, forward, delete, collect or revoke
 * messages. initView reads the chat key and starting message, loads entries from that id out of
 * DbDao into mData and builds an adapter that picks a content view per message type. For group
 * chats it then fetches the owner and admin uids that decide the role badges. mData is drawn by a
 * reversed layout, so index 0 sits at the bottom, and each swipe-refresh appends a page of up to
 * 20 with ids below lastMsgId. Select mode is shared state: isSelectMode, selectedCount and each
 * MsgBean.isChecked drive the checkboxes, and the alpha of tv_delete and tv_forward doubles as
 * their enabled flag. One AudioPlayer serves every voice row; its listener updates MsgBean.isPlay,
 * refreshes the voice animations and chains unplayed incoming voice notes.
 */
package com.meltabex.station01.module.chat.saerchResult

import android.annotation.SuppressLint
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseSensorActivity
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.AdminBean
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.group.GroupInfoData
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.module.chat.ForwardActivity
import com.meltabex.station01.module.chat.deleteGroupMessage
import com.meltabex.station01.module.chat.getVoicePath
import com.meltabex.station01.module.contact.UserDetailsActivity
import com.meltabex.station01.module.other.MediaShowPicActivity
import com.meltabex.station01.msgType.MsgAudio
import com.meltabex.station01.msgType.MsgFile
import com.meltabex.station01.msgType.MsgGroupNotice
import com.meltabex.station01.msgType.MsgNotify
import com.meltabex.station01.msgType.MsgPhoto
import com.meltabex.station01.msgType.MsgText
import com.meltabex.station01.msgType.MsgVideo
import com.meltabex.station01.net.OkClientHelper

import app.LayoutIds
import app.ViewIds
import app.StringRes
import app.AppDrawables
import app.DrawableRes
import com.meltabex.station01.AnimRes
import app.support.ChatMessageKt
import app.chat.core.callback.ChatActionCallback
import com.meltabex.station01.listener.AudioPlayListener
import app.event.OperatorEvent
import app.net.UrlUtils
import app.net.ResultCallback
import app.util.TimeUtils
import app.util.time.TimeFormatUtils
import app.util.AudioPlayer
import app.util.SpUtils
import app.dialog.MessageDialog
import app.dialog.ChoiceDialog
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import common.util.DisplayUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.nineoldandroids.animation.AnimatorListenerAdapter
import com.nineoldandroids.animation.ObjectAnimator

import okhttp3.FormBody
import okhttp3.RequestBody

import java.io.File
import java.util.ArrayList

@SuppressLint("SetTextI18n")
class SearchChatListActivity : BaseSensorActivity(), ChatActionCallback {
    /**
     * Messages in display order; the reversed layout manager draws index 0 at the bottom, and
     * older pages are appended at the end.
     */
    private val mData = ArrayList<MsgBean>()
    /**
     * One player shared by every MsgAudio row and by the listener set in initData; created on
     * first use.
     */
    private val audioPlayer: AudioPlayer by lazy {
        AudioPlayer(this)
    }

    /**
     * Number of checked messages; onMultiSelect sets it to 1 and onSelectItemClick moves it by one
     * per tap, capped by the forward_msg_count preference.
     */
    private var selectedCount = 0
    /**
     * Required intent extra "key"; a "friend" prefix marks a one-to-one chat, and any key
     * containing "group" turns on name rows, role badges and group-only calls.
     */
    private var chatKey: String? = null
    /**
     * Taken from the starting message's to field; used as the revoke target, the id in the
     * detail_group request, the group id for deleteGroupMessage and the payload of OperatorEvent
     * 7.
     */
    private var toUserId: String? = null
    private var isSelectMode = false               // 是否处于选择模式
    private var isGroupChat = false                // 是否是群聊
    /**
     * Exclusive upper bound for the next older page; it starts at the passed message's id and
     * becomes the id of the last entry in mData after each full load.
     */
    private var lastMsgId: Long? = null
    /**
     * Not private because RevokeCallback redraws it after a revoke; it is assigned in initView, so
     * nothing may touch it before that runs.
     */
    lateinit var adapter: DefaultRecyclerAdapter<MsgBean>
    /**
     * Filled by loadGroupInfo: element 0 is manager_uid and gets the owner badge, and the
     * remaining supervise_uid entries get the admin badge.
     */
    private var managerUids: ArrayList<String>? = null
    private var admin: AdminBean? = null

    override fun getLayoutResId(): Int = LayoutIds.activity_search_chat_list

    override fun initView() {

        // Both extras are read once here; chatKey!! below throws if "key" is absent, and a missing
        // "data" leaves toUserId null and loads from id 0.
        chatKey = intent.getStringExtra("key")
        val msg: MsgBean? = intent.getParcelableExtra("data")
        toUserId = msg?.to
        // A friend chat is titled with the friend, as the chat names them, whichever way the message went
        findViewById<TextView>(ViewIds.tv_title).text = if (chatKey!!.startsWith("friend")) DbDao.getInstance(applicationContext)?.getDisplayName(chatKey!!.removePrefix("friend"))
            ?: (if (msg?.from == App.userId) msg?.to_name else msg?.from_name) else msg?.to_name
        lastMsgId = msg?.id

        // The first batch starts at the passed message's id (0 when absent); lastMsgId then moves
        // to the last loaded entry, so the first refresh continues below it.
        DbDao.getInstance(applicationContext).let {
            val msgData = it?.getMsgsFromId(chatKey!!, msg?.id ?: 0L)
            if (msgData != null) {
                mData.addAll(msgData)
                lastMsgId = msgData[msgData.size - 1].id
            }
        }
        adapter = object : DefaultRecyclerAdapter<MsgBean>(
            this,
            LayoutIds.item_search_chat_msg,
            mData
        ) {
            // Every holder bound by bindItem is kept here once, so onItemRemoved and
            // setLoadingVisible can reach live views without positions. Entries are never removed.
            private val helpers: ArrayList<CachedViewHolder> = ArrayList()

            // Opens the profile for the message sender's uid; openUserDetailsRight below starts
            // the same activity with the same uid.
            private fun openUserDetailsLeft(
                activity: SearchChatListActivity,
                item: MsgBean,
                v: View
            ) {
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                    activity,
                    UserDetailsActivity::class.java,
                    arrayOf(
                        Pair("uid", item.from)
                    )
                )
            }

            private fun openUserDetailsRight(
                activity: SearchChatListActivity,
                item: MsgBean,
                v: View
            ) {
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                    activity,
                    UserDetailsActivity::class.java,
                    arrayOf(
                        Pair("uid", item.from)
                    )
                )
            }

            // Toggles one message's check in select mode; only file, txt, img, voice and video
            // messages can be picked, and taps on other types do nothing.
            private fun onSelectItemClick(
                item: MsgBean,
                activity: SearchChatListActivity,
                helper: CachedViewHolder,
                v: View
            ) {
                if (item.content_type == "file" || item.content_type == "txt"
                    || item.content_type == "img" || item.content_type == "voice"
                    || item.content_type == "video"
                ) {

                    // A new check is refused once the count reaches the forward_msg_count
                    // preference (20 if unset), but unchecking is always allowed; e.g. with 20
                    // checked, tapping an unchecked row shows the limit dialog, while tapping a
                    // checked one drops the count to 19.
                    if ((activity.selectedCount >= (SpUtils.getInt(
                            activity.applicationContext,
                            "forward_msg_count",
                            20
                        ))) && !item.isChecked
                    ) {
                        MessageDialog(activity)
                            .setContent("最多可选择${SpUtils.getInt(activity.applicationContext, "forward_msg_count", 20)}条信息","确认")
                            .show()
                    } else {
                        item.isChecked = !item.isChecked
                        activity.selectedCount =
                            if (item.isChecked) activity.selectedCount + 1 else activity.selectedCount - 1
                        helper.getCachedView<View>(ViewIds.iv_check).isSelected = item.isChecked
                        activity.findViewById<TextView>(ViewIds.tv_selected_count).text = if (activity.selectedCount == 0) {
                            ""
                        } else {
                            Html.fromHtml(String.format(activity.resources.getString(StringRes.string_selected_msg_count), activity.selectedCount))
                        }

                        // Alpha is the enabled flag read by onForwardClick and onDeleteClick: 0.2
                        // at zero selections makes both buttons ignore taps, and 1 enables them
                        // again.
                        if (activity.selectedCount == 0) {
                            activity.findViewById<TextView>(ViewIds.tv_delete).alpha = 0.2f
                            activity.findViewById<TextView>(ViewIds.tv_forward).alpha = 0.2f
                        } else {
                            activity.findViewById<TextView>(ViewIds.tv_delete).alpha = 1f
                            activity.findViewById<TextView>(ViewIds.tv_forward).alpha = 1f
                        }
                    }



                }
            }

            // Preload width for image messages, recomputed on each read; e.g. a 1080 px wide
            // screen gives 556 px (1080 × 0.515625 = 556.875, truncated).
            private val imageWidth: Int
                get() {
                    return (DisplayUtils.getScreenWidth(context) * 0.515625).toInt()
                }

            // e.g. a 1920 px tall screen gives 456 px (1920 × 0.2375).
            private val imageHeight: Int
                get() {
                    return (DisplayUtils.getScreenHeight(context) * 0.2375).toInt()
                }

            // Refreshes the send state of whichever cached rows currently show bean, compared with
            // == on msgBean; only rows whose content view is MsgPhoto, MsgText, MsgAudio, MsgVideo
            // or MsgFile are checked.
            override fun onItemRemoved(bean: MsgBean) {
                for (helper in helpers) {
                    val child = (helper.getCachedView<View>(ViewIds.fl_content) as ViewGroup).getChildAt(0)
                    if (child is MsgPhoto) {
                        if (child.msgBean == bean) {
                            updateItemState(helper, bean)
                        }
                    } else if (child is MsgText) {
                        if (child.msgBean == bean) {
                            updateItemState(helper, bean)
                        }
                    } else if (child is MsgAudio) {
                        if (child.msgBean == bean) {
                            updateItemState(helper, bean)
                        }
                    } else if (child is MsgVideo) {
                        if (child.msgBean == bean) {
                            updateItemState(helper, bean)

                        }
                    } else if (child is MsgFile) {
                        if (child.msgBean == bean) {
                            updateItemState(helper, bean)


                        }
                    }
                }
            }

            /**
             * 更新消息item状态
             */
            private fun updateItemState(helper: CachedViewHolder, bean: MsgBean) {
                // Both indicators are hidden first so a recycled holder does not keep the previous
                // message's state.
                helper.getCachedView<View>(ViewIds.iv_send_fail).visibility = View.GONE
                helper.findTextView(ViewIds.tv_msg_state).visibility = View.GONE
                // msgStatus 1 shows pb_sending unless the message is text, and status 2 shows
                // iv_send_fail; any other status, and text with status 1, ends with the progress
                // bar hidden.
                if ((bean.msgStatus == 1 && bean.content_type != "txt")) {
                    helper.getCachedView<View>(ViewIds.pb_sending).visibility = View.VISIBLE
                } else {
                    if (bean.msgStatus == 2) {
                        helper.getCachedView<View>(ViewIds.iv_send_fail).visibility = View.VISIBLE
                    } else if (bean.content_type == "img") {
                        // Starts a bitmap load of the image URL at imageWidth × imageHeight with
                        // no target view; the future returned by submit() is not kept.
                        Glide.with(applicationContext)
                            .asBitmap().load(ChatMessageKt.getImageUrl(bean.content))
                            .apply(
                                RequestOptions()
                                    .override(
                                        imageWidth,
                                        imageHeight
                                    )
                            )
                            .submit()
                    }
                    helper.getCachedView<View>(ViewIds.pb_sending).visibility = View.GONE
                }
                // Video rows also refresh their own content view, which relies on fl_content's
                // first child being the MsgVideo added in bindItem.
                if (bean.content_type == "video") {
                    val child = (helper.getCachedView<View>(ViewIds.fl_content) as ViewGroup).getChildAt(0)
                    if (child is MsgVideo) {
                        child.refreshStatus()
                    }
                }
            }

            // The audio listener calls this after each play-state change; every cached voice row
            // re-runs updateAnimation so the isPlay flag on its MsgBean shows, and an exception
            // from one holder is swallowed without stopping the loop.
            override fun setLoadingVisible(visible: Boolean) {
                for (helper in helpers) {
                    try {
                        val child = (helper.getCachedView<View>(ViewIds.fl_content) as ViewGroup).getChildAt(0)
                        if (child is MsgAudio) {
                            child.updateAnimation()
                        }
                    } catch (e: Exception) {
                    }
                }
            }

            override fun bindItem(helper: CachedViewHolder, bean: MsgBean) {
                // The holder's itemView tag is read as this row's index into mData; the time-label
                // logic below depends on it.
                val adapterPos = helper.itemView.tag as Int

                // The last entry of mData always gets a time label; any other entry gets one only
                // when TimeUtils.isCloseTime does not find its timestamp close to that of index +
                // 1, which the reversed layout draws directly above. Both timestamps are
                // multiplied by 1000 before the check, and if anything throws, the label is shown.
                try {
                    if (adapterPos == mData.size - 1) {
                        helper.findTextView(ViewIds.tv_time).visibility = View.VISIBLE
                        helper.findTextView(ViewIds.tv_time)
                            .text = TimeFormatUtils.formatTime(bean.timestamp)
                    } else {
                        if (TimeUtils.isCloseTime(
                                bean.timestamp * 1000L,
                                mData[adapterPos + 1].timestamp * 1000L
                            )
                        ) {
                            helper.findTextView(ViewIds.tv_time).visibility =
                                View.GONE
                        } else {
                            helper.findTextView(ViewIds.tv_time).visibility =
                                View.VISIBLE
                            helper.findTextView(ViewIds.tv_time)
                                .text = TimeFormatUtils.formatTime(bean.timestamp)
                        }
                    }
                } catch (e: Exception) {
                    helper.findTextView(ViewIds.tv_time).visibility = View.VISIBLE
                    helper.findTextView(ViewIds.tv_time)
                        .text = TimeFormatUtils.formatTime(bean.timestamp)
                }



                helper.getCachedView<View>(ViewIds.iv_send_fail).visibility = View.GONE
                // Sending and failure indicators are applied before the layout work below.
                updateItemState(helper, bean)
                // lp is changed in place; its gravity centres notices and pushes other rows to the
                // left or right.
                val lp: FrameLayout.LayoutParams =
                    helper.getCachedView<View>(ViewIds.ll_msg).layoutParams as FrameLayout.LayoutParams
                // Notices get no avatars and an empty name.
                if (bean.sub_type == "notice") {
                    lp.gravity = Gravity.CENTER_HORIZONTAL
                    helper.findImageView(ViewIds.iv_avatar_left).visibility = View.GONE
                    helper.findImageView(ViewIds.iv_avatar_right).visibility = View.GONE
                    helper.getCachedView<View>(ViewIds.ll_name).visibility = View.GONE
                    helper.findTextView(ViewIds.tv_name).text = ""
                } else {
                    helper.getCachedView<View>(ViewIds.ll_name).visibility = View.VISIBLE
                    // If nickname differs from from_name, a non-empty from_name_remark wins only
                    // on orientation 1; otherwise nickname is shown, or from_name when nickname is
                    // empty. If they are equal, a non-empty remark always wins. E.g. nickname "A",
                    // from_name "B", remark "R": orientation 0 shows "A" and orientation 1 shows
                    // "R".
                    helper.findTextView(ViewIds.tv_name).text =
                        if (bean.nickname != bean.from_name) {
                            if (bean.orientation == 1 && !TextUtils.isEmpty(bean.from_name_remark)) {
                                bean.from_name_remark
                            } else {
                                if (TextUtils.isEmpty(bean.nickname)) {
                                    bean.from_name
                                } else {
                                    bean.nickname
                                }
                            }
                        } else {
                            if (TextUtils.isEmpty(bean.from_name_remark)) {
                                if (TextUtils.isEmpty(bean.nickname)) {
                                    bean.from_name
                                } else {
                                    bean.nickname
                                }
                            } else {
                                bean.from_name_remark
                            }
                        }
                    // The avatar goes to the left image for orientation 0 and to the right one
                    // otherwise, with the default avatar as placeholder and on error.
                    Glide.with(applicationContext)
                        .load(bean.avatar)
                        .apply(
                            RequestOptions().circleCrop().error(DrawableRes.ic_default_avatar)
                                .placeholder(DrawableRes.ic_default_avatar)
                        )
                        .into(
                            if (bean.orientation == 0) helper.findImageView(
                                ViewIds.iv_avatar_left
                            ) else helper.findImageView(ViewIds.iv_avatar_right)
                        )

                    // Role badges need managerUids, which only loadGroupInfo fills; until then
                    // only tv_role_left is hidden.
                    if (managerUids == null || managerUids!!.isEmpty()) {
                        helper.getCachedView<View>(ViewIds.tv_role_left).visibility = View.GONE

                    } else {
                        // The badge sits on the same side as the avatar, and the opposite badge is
                        // hidden.
                        helper.getCachedView<View>(if (bean.orientation == 1) ViewIds.tv_role_right else ViewIds.tv_role_left).visibility =
                            View.VISIBLE
                        helper.getCachedView<View>(if (bean.orientation == 1) ViewIds.tv_role_left else ViewIds.tv_role_right).visibility =
                            View.GONE
                        // Badge text and background: the uid at index 0 is the owner, any other
                        // listed uid is an admin and everyone else is a member; any exception
                        // falls back to the member badge.
                        helper.findTextView(
                            if (bean.orientation == 1) ViewIds.tv_role_right else ViewIds.tv_role_left
                        ).text = try {
                            if (managerUids!![0] == bean.from) {
                                helper.findTextView(
                                    if (bean.orientation == 1) ViewIds.tv_role_right else ViewIds.tv_role_left
                                )
                                    .setBackgroundResource(
                                        AppDrawables.bg_role_owner
                                    )
                                "群主"
                            } else {
                                if (managerUids!!.contains(bean.from)) {
                                    helper.findTextView(if (bean.orientation == 1) ViewIds.tv_role_right else ViewIds.tv_role_left)
                                        .setBackgroundResource(
                                            AppDrawables.bg_role_admin
                                        )
                                    "管理员"
                                } else {
                                    helper.findTextView(if (bean.orientation == 1) ViewIds.tv_role_right else ViewIds.tv_role_left)
                                        .setBackgroundResource(
                                            AppDrawables.bg_role_member
                                        )
                                    "普通"
                                }
                            }

                        } catch (e: Exception) {
                            helper.findTextView(
                                if (bean.orientation == 1) ViewIds.tv_role_right else ViewIds.tv_role_left
                            )
                                .setBackgroundResource(
                                    AppDrawables.bg_role_member
                                )
                            "普通"
                        }
                    }


                    if (bean.orientation == 0) {
                        // Chat from others
                        (helper.getCachedView<View>(ViewIds.ll_name) as LinearLayout).gravity =
                            Gravity.START
                        lp.gravity = Gravity.LEFT
                        helper.findImageView(ViewIds.iv_avatar_left).visibility = View.VISIBLE
                        helper.findImageView(ViewIds.iv_avatar_right).visibility = View.GONE
                    } else {
                        // Chat to others
                        (helper.getCachedView<View>(ViewIds.ll_name) as LinearLayout).gravity =
                            Gravity.END
                        helper.findImageView(ViewIds.iv_avatar_left).visibility = View.GONE
                        helper.findImageView(ViewIds.iv_avatar_right).visibility = View.VISIBLE
                        lp.gravity = Gravity.RIGHT
                    }
                }
                // This runs after the notice branch, so in group chats ll_name is shown even on
                // notices (with an empty name), and in other chats it is always hidden.
                if (chatKey != null && chatKey!!.contains("group")) {
                    helper.getCachedView<View>(ViewIds.ll_name).visibility = View.VISIBLE
                } else {
                    helper.getCachedView<View>(ViewIds.ll_name).visibility = View.GONE
                }
                // The checkbox appears only for the five selectable types in select mode, while
                // the view_select overlay covers every row so taps go to onSelectItemClick instead
                // of the message view.
                helper.getCachedView<View>(ViewIds.iv_check).visibility =
                    if ((bean.content_type == "file" || bean.content_type == "txt"
                                || bean.content_type == "img" || bean.content_type == "voice"
                                || bean.content_type == "video") && isSelectMode) View.VISIBLE else View.GONE
                helper.getCachedView<View>(ViewIds.view_select).visibility =
                    if (isSelectMode) View.VISIBLE else View.GONE
                helper.getCachedView<View>(ViewIds.iv_check).isSelected = bean.isChecked
                // Holders are recycled, so the previous message's view is removed before the new
                // one is added; onItemRemoved, updateItemState and setLoadingVisible all read
                // child 0 of this layout.
                val layout =
                    helper.getCachedView<View>(ViewIds.fl_content) as FrameLayout
                layout.removeAllViews()
                val child: View

                // sub_type notice takes precedence over content_type, and unknown content types
                // get an empty View.
                child = if (bean.getSub_type() == "notice") {
                    //状态通知消息
                    MsgNotify(
                        this@SearchChatListActivity, bean
                    )
                } else when (bean.content_type) {

                    "group_notice" -> {
                        MsgGroupNotice(
                            this@SearchChatListActivity, bean
                        )
                    }
                    //图片消息
                    "img" -> MsgPhoto(
                        this@SearchChatListActivity, bean, admin = admin
                    )
                    //文本消息
                    "txt" -> MsgText(
                        this@SearchChatListActivity, bean, admin = admin
                    )
                    //文件消息
                    "file" -> MsgFile(
                        this@SearchChatListActivity, bean, admin = admin
                    )
                    //视频消息
                    "video" -> MsgVideo(
                        this@SearchChatListActivity, bean, admin = admin
                    )
                    //语音消息
                    "voice" -> MsgAudio(
                        this@SearchChatListActivity, bean, audioPlayer, false, admin, null
                    )

                    else -> View(this@SearchChatListActivity)
                }
                layout.addView(child)
                // Listeners are set again on every bind so they capture the bean this holder now
                // shows.
                helper.getCachedView<View>(ViewIds.iv_avatar_left)
                    .setOnClickListener { v -> openUserDetailsLeft(this@SearchChatListActivity, bean, v) }
                helper.getCachedView<View>(ViewIds.iv_avatar_right)
                    .setOnClickListener { v -> openUserDetailsRight(this@SearchChatListActivity, bean, v) }
                helper.getCachedView<View>(ViewIds.view_select)
                    .setOnClickListener { v ->
                        onSelectItemClick(
                            bean, this@SearchChatListActivity, helper, v
                        )
                    }
                if (!helpers.contains(helper)) {
                    helpers.add(helper)
                }
            }
        }


        findViewById<RecyclerView>(ViewIds.recycler_view).adapter = adapter

        // The role list is requested after the adapter is attached, because the reply calls
        // adapter.notifyDataSetChanged.
        if (chatKey != null && chatKey!!.contains("group")) {
            isGroupChat = true
            loadGroupInfo(0)
        }

    }


    override fun initData() {
        // Each pull at the top loads one older page through loadMoreMessages.
        findViewById<SwipeRefreshLayout>(ViewIds.refresh_layout).setOnRefreshListener {
            onRefresh()
        }

        findViewById<RelativeLayout>(ViewIds.rl_back).setOnClickListener {
            onBackClick(it)
        }

        audioPlayer.setOnPlayListener(object : AudioPlayListener {

            // onStop, onError and onPrepared all set isPlay on the player's current message (true
            // only in onPrepared) and refresh the voice animations through setLoadingVisible.
            override fun onStop() {
                val msgBean: MsgBean? = audioPlayer.getCurrentMsg()
                if (msgBean != null) {
                    msgBean.isPlay = false
                }
                adapter.setLoadingVisible(false)


            }

            override fun onCompletion() {
                val msgBean: MsgBean? = audioPlayer.getCurrentMsg()
                if (msgBean != null) {
                    msgBean.isPlay = false
                }
                // 顺序播放语音
                var i = mData.indexOf(audioPlayer.getCurrentMsg())
                // The scan starts at the finished message itself and walks toward index 0,
                // stopping at the first incoming (orientation 0) voice message whose isVoicePlay
                // is false. E.g. with [unplayed voice, text, finished voice already marked
                // played], it passes index 2 and index 1 and plays index 0; a finished message not
                // in mData (-1) plays nothing.
                if (i >= 0) {
                    while (true) {
                        // 如果还有未读语音消息，继续播放未读信息
                        if (mData[i].content_type == "voice" && !mData[i].isVoicePlay
                            && mData[i].orientation == 0
                        ) {
                            // The message is marked played and saved before playback, so a later
                            // completion scan passes over it.
                            mData[i].isVoicePlay = true
                            DbDao.getInstance(applicationContext)?.updateMsg(mData[i])

                            audioPlayer.setCurrentMsg(mData[i])
                            // Source order: an existing localAudioPath first, then getVoicePath
                            // when content is a web URL, and otherwise content itself.
                            audioPlayer.play(
                                if (!TextUtils.isEmpty(mData[i].localAudioPath)
                                    && File(mData[i].localAudioPath).exists()
                                ) {
                                    mData[i].localAudioPath
                                } else if (UrlUtils.isWebUrl(mData[i].content)) {
                                    getVoicePath(mData[i].content)
                                } else {
                                    mData[i].content
                                }
                            )
                            // A true "modelEar"+userId preference forces MODE_NORMAL; otherwise a
                            // proximityState of 0 or 1 selects MODE_IN_COMMUNICATION and any other
                            // value selects MODE_NORMAL.
                            audioPlayer.setAudioMode(
                                if (SpUtils.getBoolean(
                                        this@SearchChatListActivity,
                                        "modelEar" + App.userId,
                                        false
                                    )
                                ) AudioManager.MODE_NORMAL else if (proximityState != 1 && proximityState != 0) AudioManager.MODE_NORMAL else AudioManager.MODE_IN_COMMUNICATION
                            )
                            break
                        }
                        if (i - 1 < 0) {
                            break
                        }
                        i -= 1

                    }
                }
                adapter.setLoadingVisible(false)

            }

            override fun onError(msg: String) {
                // Exceptions thrown while resetting the flag or the animations are swallowed.
                try {
                    val msgBean: MsgBean? = audioPlayer.getCurrentMsg()
                    if (msgBean != null) {
                        msgBean.isPlay = false
                    }
                    adapter.setLoadingVisible(false)
                } catch (e: Exception) {
                }

            }

            override fun onPrepared() {
                val msgBean: MsgBean? = audioPlayer.getCurrentMsg()
                if (msgBean != null) {
                    msgBean.isPlay = true
                }
                adapter.setLoadingVisible(false)
            }


        })
        findViewById<TextView>(ViewIds.tv_cancel).setOnClickListener {
            onCancelSelectClick(it)
        }

        findViewById<TextView>(ViewIds.tv_forward).setOnClickListener {
            onForwardClick(it)
        }

        findViewById<TextView>(ViewIds.tv_delete).setOnClickListener {
            onDeleteClick(it)
        }
    }

    override fun initParams() {
        // Reversed and stacked from the end: mData[0] is drawn at the bottom, and entries appended
        // by loadMoreMessages appear above it, where the refresh gesture starts.
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true)
        linearLayoutManager.setStackFromEnd(true)
        linearLayoutManager.setReverseLayout(true)
        findViewById<RecyclerView>(ViewIds.recycler_view).layoutManager = linearLayoutManager

    }

    // 保持对听筒模式的播放支持
    override fun onProximityChanged(distance: Int) {
        // Only active playback reacts: it is stopped, and the mode becomes MODE_IN_COMMUNICATION
        // when distance is 1 and MODE_NORMAL otherwise.
        if (distance == 1) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop()
                audioPlayer.setAudioMode(AudioManager.MODE_IN_COMMUNICATION)
            }
        } else {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop()
                audioPlayer.setAudioMode(AudioManager.MODE_NORMAL)
            }
        }
    }

    // 在使用耳机或蓝牙设备时，停用传感器.
    override fun shouldIgnoreSensor(): Boolean {
        // Returns true when any output device is a wired headset or a Bluetooth SCO or A2DP
        // device; otherwise it defers to the base class.
        var headsetState = false
        val adi = audioPlayer.getAudioManager().getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        if (adi != null) {
            if (adi.isNotEmpty()) {
                for (device in adi) {
                    if (device.type == AudioDeviceInfo.TYPE_WIRED_HEADSET || device.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || device.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                        headsetState = true
                        break
                    }
                }
            }
        }
        return headsetState || super.shouldIgnoreSensor()
    }

    override fun onDelete(bean: MsgBean?) {
        removeMessage(bean)
    }

    /**
     * 收藏
     */
    override fun onCollect(item: MsgBean?) {
        // For group messages the group name (to_name) is stored with the entry. Every non-null
        // result from addCollection, -1 included, shows the same toast, and a null DbDao shows an
        // empty one.
        item?.let {
            val saveToFavorites = DbDao.getInstance(applicationContext)?.addCollection(
                it,
                if (item.type == "group") item.to_name else null
            )
            if (saveToFavorites != null) {
                if (saveToFavorites == -1L) {
                    showToast("收藏成功")
                } else {
                    showToast("收藏成功")
                }
            } else {
                showToast("")
            }
        }
    }

    /**
     * 转发功能
     */
    override fun onForward(item: MsgBean?) {
        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
            this,
            ForwardActivity::class.java,
            arrayOf("data" to item)

        )
    }

    /**
     * 删除消息
     */
    private fun removeMessage(msg: MsgBean?) {
        // The database row is deleted only for messages with a mid, while the in-memory entry is
        // always removed.
        if (msg != null) {
            if (msg.mid != null) {
                DbDao.getInstance(applicationContext)?.deleteMsgByMid(msg.mid!!)
                // The index is checked before mData.remove below, after which it could not be
                // found. Removing index 0, the bottom row, posts OperatorEvent 7 for toUserId with
                // target group, and toUserId!! throws if it is null.
                if (mData.indexOf(msg) == 0) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(
                        OperatorEvent(
                            7,
                            toUserId!!, target = "group"
                        )
                    )
                }
            }
        }
        mData.remove(msg)

        adapter.notifyDataSetChanged()
    }

    /**
     * 拉取消息
     */
    private fun loadMoreMessages() {
        // Requests up to 20 entries of this chat with ids below lastMsgId and delivers them on the
        // main thread; lastMsgId!! requires initView to have set it.
        DbDao.getInstance(applicationContext)
            ?.getMsgPageRx(
                chatKey!!,
                lessThanId = lastMsgId!!,
                defaultLimit = 20
            )?.list()
            ?.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            ?.subscribe { beans -> onMoreMessagesLoaded(beans) }
    }

    private fun onMoreMessagesLoaded(beans: List<MsgBean>) {
        findViewById<SwipeRefreshLayout>(ViewIds.refresh_layout).isRefreshing = false
        mData.addAll(beans)
        adapter.notifyDataSetChanged()
        // The 20 here matches defaultLimit in loadMoreMessages. A full page moves the bound to the
        // last received id, and a shorter page means no older entries remain, so the refresh
        // gesture is disabled; e.g. 20 results advance lastMsgId, while 7 results end paging.
        if (beans.size >= 20) {
            lastMsgId = beans[beans.size - 1].id
        } else {
            findViewById<SwipeRefreshLayout>(ViewIds.refresh_layout).isEnabled =
                false
        }
    }

    /**
     * 从其他设备删除
     */
    override fun onDeleteFromOtherDevices(item: MsgBean) {
        ChoiceDialog(this)
            .setContent("是否从其他设备删除这条消息？", "删除")
            .setOnConfirmListener { v ->
                run {
                    deleteFromOtherDevice(item, v)
                }
            }.show()
    }

    /**
     * 从其他设备删除回调
     */
    private fun deleteFromOtherDevice(item: MsgBean, v: View) {
        // Local removal runs first; only group chats also ask for the message to be deleted
        // remotely, and any exception from that call is swallowed.
        removeMessage(item)
        try {
            if (isGroupChat) {
                deleteGroupMessage(toUserId!!, item.mid)
            }
        } catch (e: Exception) {
        }
    }


    override fun onEvent(event: String) {
    }

    override fun onRevoked(item: MsgBean) {
    }

    /**
     * 撤回消息
     */
    override fun onRevoke(msg: MsgBean?) {

        // Only messages with a non-empty mid are sent; the form carries toUserId, type 2 and the
        // mid, and RevokeCallback applies the reply to this same MsgBean.
        msg?.let { msgItem ->

            if (!msgItem.mid.isNullOrEmpty()) {
                val formBody: RequestBody = FormBody.Builder()
                    .add("to", toUserId.toString())
                    .add("type", "2")
                    .add("mid", msgItem.mid.toString())
                    .build()
                OkClientHelper.post(
                    this,
                    "revoke",
                    formBody,
                    BaseResData::class.java,
                    RevokeCallback(msgItem, this)
                )
            }
        }


    }

    private fun onRefresh() {
        loadMoreMessages()
    }

    private fun onBackClick(v: View) {
        finish()
    }

    private fun onCancelSelectClick(v: View) {
        exitSelectMode()
    }

    private fun onForwardClick(v: View) {
        // Alpha 1 is the enabled state set by onSelectItemClick and onMultiSelect. The checked
        // messages' mids are joined with commas (e.g. mids a and b give "a,b"), and select mode
        // ends right after the launch.
        if (v.alpha == 1f) {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                this,
                ForwardActivity::class.java,
                arrayOf("forwards" to mData.filter { it.isChecked }
                    .joinToString (","){ it.mid
                        })
            )
            exitSelectMode()
        }
    }

    private fun onDeleteClick(v: View) {
        // The same alpha gate as forwarding; deletion itself waits for the dialog's confirm.
        if (v.alpha == 1f) {
            ChoiceDialog(this)
                .setContent("是否确认删除？", "删除").setOnConfirmListener { view ->
                    deleteSelectedMessages(view)
                }.show()
        }
    }

    private fun exitSelectMode() {

        // The checked entries are copied first and then unchecked; selectedCount is left as is and
        // reset by the next onMultiSelect.
        val startMsg: List<MsgBean> = ArrayList<MsgBean>(
            mData.filter { i -> i.isChecked }
        )
        startMsg.forEach { i ->
            i.isChecked = false
        }


        isSelectMode = false
        adapter.notifyDataSetChanged()
        findViewById<TextView>(ViewIds.tv_cancel).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.ll_bottom).visibility = View.GONE
        // A zero-length animation puts ll_bottom back at translation 0, so the next onMultiSelect
        // starts from a known position.
        ObjectAnimator.ofFloat(findViewById<LinearLayout>(ViewIds.ll_bottom), "translationY", 0f)
            .setDuration(0).start()
    }

    private fun deleteSelectedMessages(v: View) {
        val selectedBeans: List<MsgBean> = ArrayList<MsgBean>(mData.filter { i -> i.isChecked })
        // As in removeMessage, deleting the message at index 0 posts OperatorEvent 7, for this chat's key.
        val firstDeleted = selectedBeans.contains(mData.firstOrNull())

        // firstDeleted is computed above, before removeAll, because afterwards mData.firstOrNull()
        // is a different message; exitSelectMode then clears the flags and redraws the list.
        mData.removeAll(selectedBeans)
        val dbDao = DbDao.getInstance(applicationContext)
        dbDao?.deleteMsgs(selectedBeans)
        if (firstDeleted) org.greenrobot.eventbus.EventBus.getDefault().post(OperatorEvent(7, chatKey!!))

        exitSelectMode()
    }

    override fun onPause() {
        super.onPause()
        // Playback does not continue while the screen is paused.
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop()
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // In select mode, back only leaves select mode; a second back closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && isSelectMode) {
            exitSelectMode()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 开启选择模式
     */
    override fun onMultiSelect() {
        // The count starts at 1, and both action buttons get alpha 1 when the first animation
        // ends.
        selectedCount = 1
        isSelectMode = true
        adapter.notifyDataSetChanged()
        findViewById<TextView>(ViewIds.tv_cancel).visibility = View.VISIBLE
        // ll_bottom first slides down by 120 dp over 120 ms; when that ends, it is made visible
        // and slides from 50 dp back to 0 over 220 ms.
        val i = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(ViewIds.ll_bottom), "translationY", 0f,
            DisplayUtils.dp2px(this, 120F)
        ).setDuration(120L)

        i.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: com.nineoldandroids.animation.Animator) {
                findViewById<LinearLayout>(ViewIds.ll_bottom).visibility = View.VISIBLE

                findViewById<TextView>(ViewIds.tv_delete).alpha = 1f
                findViewById<TextView>(ViewIds.tv_forward).alpha = 1f
                ObjectAnimator.ofFloat(
                    findViewById<LinearLayout>(ViewIds.ll_bottom), "translationY", DisplayUtils.dp2px(this@SearchChatListActivity, 50F)
                    , 0f
                )
                    .setDuration(220).start()
            }
        })

        i.start()


        findViewById<TextView>(ViewIds.tv_selected_count).text =
            Html.fromHtml(String.format(resources.getString(StringRes.string_selected_msg_count), selectedCount))
    }

    override fun onMediaClick(bean: MsgBean, position: Int) {
        // The viewer gets the chat key and the bean's index among image and video messages only;
        // e.g. with [img, txt, video] and the video as bean, index is 1, and a bean outside that
        // list gives -1.
        val mediaMsgList: List<MsgBean> =
            ArrayList<MsgBean>(mData.filter { i -> i.content_type == "img" || i.content_type == "video" })

        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
            this,
            MediaShowPicActivity::class.java,
            arrayOf(
                Pair("key", chatKey),
                "index" to mediaMsgList.indexOf(bean)
            )

        )
        overridePendingTransition(AnimRes.anim_enter, 0)
    }

    /**
     * 加载群信息
     */
    fun loadGroupInfo(offset: Int) {
        // The reply is handled in onError. A 200 code rebuilds managerUids with manager_uid first,
        // because bindItem treats index 0 as the owner, then adds the supervise_uid list and
        // redraws all rows.
        val result = object : ResultCallback {
            override fun onSuccess(obj: Any) {}
            override fun onError(obj: Any) {
                val groupInfo = obj as GroupInfoData
                if (groupInfo.code == 200) {
                    if (managerUids != null) managerUids!!.clear()
                    groupInfo.data?.let { data ->

                        managerUids = ArrayList(listOf(data.manager_uid))
                        data.supervise_uid?.let { it1 -> managerUids?.addAll(it1) }
                        adapter.notifyDataSetChanged()
                    }

                }
            }

        }
        // The request path is detail_group/ followed by toUserId.
        OkClientHelper.get(
            this,
            "detail_group/$toUserId",
            GroupInfoData::class.java,
            result
        )
    }


}
