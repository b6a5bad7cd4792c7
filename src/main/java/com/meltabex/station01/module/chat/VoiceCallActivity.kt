/*
 * Runs a one-to-one or group voice call screen on top of an AgoraServer held in the companion
 * object, which outlives the activity so a minimized call can be reopened. initParams creates that
 * server or, if one already exists, marks the activity as a restore; initView then reads call
 * state from the server or from intent extras, sets up the views, and for a fresh outgoing call
 * requests a channel token through loadCallData(0). Call progress arrives as AgoraEvent and
 * VoiceCallEvent through EventBus, which switch the UI between ringing, incoming and in-call
 * layouts, track group members and close the screen. Friend calls end by writing a call-record
 * message and recent-chat entry through saveCallRecord.
 */
package com.meltabex.station01.module.chat

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import app.ViewIds
import app.LayoutIds
import app.AppDrawables
import app.DrawableRes
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.event.AgoraEvent
import app.event.NewMsgEvent
import app.event.OperatorEvent
import app.event.PendingIntentEvent
import app.event.VoiceCallEvent
import app.net.ResultCallback
import app.net.ResponseMessageUtils
import app.timer.CountDownHelper
import app.util.DelayHandler
import app.util.MediaPlayerHelper
import app.util.PrefsUtil
import app.util.TimeFormatter
import app.util.overlay.PermissionHelper
import app.util.overlay.RomHelper
import com.common.base.util.display.DpConverter

import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseEmptyActivity
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.db.GroupDetailsBean
import com.meltabex.station01.db.UserTable
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.group.AllGroupUserData
import com.meltabex.station01.entity.group.GroupInfoData
import com.meltabex.station01.entity.msg.AgoreTokenData
import com.meltabex.station01.entity.msg.RecentChatBean
import com.meltabex.station01.entity.user.ExtUserBean
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.server.AgoraServer
import com.meltabex.station01.server.TalkingServer
import com.meltabex.station01.widget.CallContainerView
import com.meltabex.station01.widget.CircleLayoutImage

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Result callback that ignores both outcomes; used for the group_voice_in request in
 * loadCallData(2).
 */
class EmptyCallback : ResultCallback {
    override fun onError( o: Any) {
    }

    override fun onSuccess( o: Any) {
    }
}

/**
 * Handler that runs timeoutRunnable; its reset() is called when a call first connects.
 */
@SuppressLint("HandlerLeak")
class CallHandler : DelayHandler(500L)

class VoiceCallActivity : BaseEmptyActivity() {
    /**
     * Friend uid for a friend call or group id for a group call; many methods force-unwrap it, so
     * initView must leave it set.
     */
    private var targetId: String? = null
    /**
     * 0 when this user places the call, 1 when answering an incoming one; it selects the wording
     * and direction of call records.
     */
    private var callStatus = 0
    private var chatType = "friend"
    private var agoraToken: String? = null
    /**
     * Agora channel name; both sides of a friend call derive the same value in initView.
     */
    private var channelName = ""
    private lateinit var adapter: DefaultRecyclerAdapter<ExtUserBean>

    /**
     * Set once the group member list has been requested, so rebuildMemberViews asks the server at
     * most once per activity.
     */
    private var isUserListRequested = false
    private var avatarUrl: String? = null
    /**
     * Set after a duration record is written, so a second saveCallRecord(0) for the same call is
     * ignored.
     */
    private var isTimeSent = false
    /**
     * Milliseconds at which the call first connected, used for the duration record and passed to
     * the floating call view.
     */
    private var startTime: Long = 0
    /**
     * JSON array text of uids sent as user_list with the token request; for an outgoing friend
     * call it holds only the current user.
     */
    private var uidList: String? = null
    /**
     * Uids of the group call participants; joins add to it and leaves remove from it.
     */
    private var idList: List<String>? = null
    /**
     * Set by a busy_voice event; it blocks the switch button and minimizing.
     */
    private var isBusy = false
    /**
     * Rows shown in the member grid; the adapter binds directly to this list, so each change is
     * followed by notifyDataSetChanged.
     */
    private val memberList by lazy { ArrayList<ExtUserBean>() }
    /**
     * Remote uids currently in the group channel; when the last one leaves, the call ends.
     */
    private val joinedUserIds by lazy { ArrayList<Int>() }

    /**
     * Becomes true on the first AgoraEvent of type 2 and stays true; the ring timer checks it to
     * decide whether the call went unanswered.
     */
    @Volatile
    private var connected = false
    /**
     * True when initParams created the AgoraServer, false when an existing server is reused to
     * reopen a minimized call.
     */
    private var isFresh = true
    private val uiHandler = CallHandler()

    /**
     * Closes an incoming call that was not answered in time, or one that was accepted but did not
     * connect within ten seconds.
     */
    private val timeoutRunnable = Runnable { onTimeout() }
    /**
     * Thirty-second ring limit for an outgoing call, started once the token arrives; the first
     * connection cancels it before it fires.
     */
    private val autoTimer: CountDownHelper = object : CountDownHelper(30000L, 1000L) {
        override fun onFinish() {
            // Friend calls record status 3 (no answer) while group calls drop the group's voice
            // member record. time_out_voice is sent with type 1 for friend and 2 for group, and
            // the screen closes only in its callback, after the server is released.
            if (!connected) {
                val friend = "friend" == chatType
                if (friend) {
                    saveCallRecord(3)
                } else {
                    this@VoiceCallActivity.removeVoiceMember(targetId!!)
                }
                showToast("无人接听")
                this@VoiceCallActivity.sendVoiceEvent(
                    targetId!!, "time_out_voice",
                    if (friend) 1 else 2
                ) { _, _ ->
                    agoraServer?.release()
                    this@VoiceCallActivity.finish()
                }
            }
        }
    }

    /**
     * Records a friend call as cancelled (status 1) before releasing the server; group calls just
     * close.
     */
    private fun onTimeout() {
        if ("friend" == chatType) {
            saveCallRecord(1)
        }
        agoraServer?.release()
        finish()
    }

    override fun getLayoutResId(): Int {
        return LayoutIds.activity_voice_call
    }

    /**
     * Relies on initParams having set isFresh and agoraServer. A restore copies state from the
     * server, while a fresh start reads the callStatus, id and type extras.
     */
    override fun initView() {
        EventBus.getDefault().register(this)
        if (!isFresh) {
            targetId = agoraServer?.getTargetId()
            chatType = agoraServer?.getChatType() ?: "friend"
            callStatus = agoraServer?.getCallStatus() ?: 0
            connected = agoraServer?.isConnected() ?: false
            startTime = agoraServer?.getStartTime() ?: 0L
        } else {
            callStatus = intent.getIntExtra("callStatus", 0)
            targetId = intent.getStringExtra("id")
            try {
                // A missing type extra throws at !! and is swallowed, leaving chatType as friend.
                chatType = intent.getStringExtra("type")!!
            } catch (ignore: Exception) {
            }
        }
        // Reopening a running call shows the in-call controls at once and restores members, joined
        // uids, mute and speaker state from the server.
        if (!isFresh) {
            findViewById<TextView>(ViewIds.callStatusText).text = ""
            if ("friend" == chatType) {
                findViewById<LinearLayout>(ViewIds.inCallLayout).visibility = View.VISIBLE
                findViewById<CallContainerView>(ViewIds.switchButton).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.incomingLayout).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(ViewIds.inCallLayout).visibility = View.VISIBLE
                findViewById<CallContainerView>(ViewIds.switchButton).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.incomingLayout).visibility = View.GONE
                agoraServer?.getMemberList()?.let {
                    memberList.addAll(it)
                }
                agoraServer?.getJoinedUserIds()?.let {
                    joinedUserIds.addAll(it)
                }
                agoraServer?.getIdList()?.let {
                    idList = it
                }
            }
            findViewById<CallContainerView>(ViewIds.muteButton).isSelected = agoraServer?.isMuted() ?: false
            findViewById<CallContainerView>(ViewIds.speakerButton).isSelected = agoraServer?.isSpeakerOn() ?: false
        } else {
            uidList = intent.getStringExtra("uidList")
            val join = intent.getBooleanExtra("isJoin", false)
            val user = intent.getParcelableArrayListExtra<ExtUserBean>("user")
            if (user != null) {
                memberList.addAll(user)
            }
            val list = intent.getStringExtra("idList")
            if (!TextUtils.isEmpty(list)) {
                // Double quotes are stripped before parsing, so the elements are read as bare
                // tokens into a String list.
                idList = JSON.parseArray(list!!.replace("\"", ""), String::class.java)
            }
            // The ringer plays unless the user is joining an already running group call.
            if (!join) {
                MediaPlayerHelper.playRinger(this)
            }
            // Without an explicit idList the uids of the passed members are used.
            if (idList == null && memberList.isNotEmpty()) {
                idList = memberList.map { it.uid }
            }
            agoraServer?.setIdList(idList)
            if (chatType == "group") {
                // A group channel is named after the group only, so every member joins the same
                // one; group 88 gives gqj_group_88.
                channelName = "gqj_" + chatType + "_" + targetId
            }
            if (callStatus == 0) {
                //呼叫
                App.isForeground = true
                App.currentChatId = "$chatType-$targetId"
                findViewById<CallContainerView>(ViewIds.switchButton).visibility = View.VISIBLE
                if ("friend" == chatType) {
                    // Caller channel is gqj_friend_<callee>_<caller>; user 7 calling 9 gets
                    // gqj_friend_9_7.
                    channelName = "gqj_" + chatType + "_" + targetId + "_" + App.userId
                    uidList = "[${App.userId}]"
                }
            } else {
                //接受
                agoraToken = intent.getStringExtra("token")
                findViewById<RecyclerView>(ViewIds.memberRecyclerView).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.incomingLayout).visibility = View.VISIBLE
                if ("friend" == chatType) {
                    // On the callee side the first id in idList is the caller, so user 9 called by
                    // 7 builds gqj_friend_9_7, matching the caller's channel.
                    targetId = idList?.get(0)
                    channelName = "gqj_" + chatType + "_" + App.userId + "_" + targetId
                    findViewById<TextView>(ViewIds.callStatusText).text = "邀请你语音通话"
                } else {
                    findViewById<LinearLayout>(ViewIds.invitedLayout).visibility = View.VISIBLE
                    rebuildMemberViews()
                    findViewById<TextView>(ViewIds.callStatusText).text = "邀请你加入语音通话"
                }
                // The time extra is in seconds; 20 schedules timeoutRunnable after 20000 ms.
                val time = intent.getLongExtra("time", 0L)
                if (time > 0)
                    uiHandler.postDelayed(timeoutRunnable, time * 1000)
            }
            // Runs after targetId, chatType and callStatus are final, since the server keeps them
            // and a later restore reads them back.
            agoraServer?.startCall(targetId!!, chatType, callStatus)
            // Joining a running group call goes straight into the channel with the token from the
            // intent.
            if (join) {
                agoraToken = intent.getStringExtra("token")
                loadCallData(3)
            }
        }
        // Friend calls show the remark, or the name when the remark is empty, plus the avatar from
        // the local user cache.
        if ("friend" == chatType) {
            findViewById<RelativeLayout>(ViewIds.callerInfoLayout).visibility = View.VISIBLE
            val dbDao = DbDao.getInstance(applicationContext)
            if (dbDao != null) {
                val userTable = dbDao.getUserFromCache(targetId!!)
                if (userTable != null) {
                    findViewById<TextView>(ViewIds.nameText).text =
                        if (userTable.remark.isNullOrEmpty()) userTable.name else userTable.remark
                    loadAvatar(userTable.avatar)
                }
            }
        } else {
            // Only a fresh start hands memberList to the server; a restore already copied it from
            // there.
            if (isFresh) {
                agoraServer?.setMemberList(memberList)
            }
            adapter =
                object : DefaultRecyclerAdapter<ExtUserBean>(this, LayoutIds.item_voice_member, memberList) {
                    override fun bindItem(holder: CachedViewHolder, item: ExtUserBean) {
                        Glide.with(this@VoiceCallActivity).asBitmap().load(item.avatar)
                            .apply(
                                RequestOptions().centerCrop()
                                    .placeholder(AppDrawables.default_user_avatar)
                            )
                            .into(holder.findImageView(ViewIds.avatarImage))

                        // The waiting indicator is hidden for the current user and for members
                        // flagged as joined through isGroupMenu, and shown for everyone else.
                        if (App.userId == item.uid) {
                            holder.findView(ViewIds.waitingView).visibility = View.GONE
                        } else {
                            holder.findView(ViewIds.waitingView).visibility =
                                if (item.isGroupMenu) View.GONE else View.VISIBLE
                        }
                    }
                }
            findViewById<RecyclerView>(ViewIds.memberRecyclerView).adapter = adapter

            var detail: GroupDetailsBean? = null
            val dbDao = DbDao.getInstance(applicationContext)
            if (dbDao != null) {
                detail = dbDao.getGroupDetail(targetId!!)
                if (detail != null) {
                    // The group name and caller header appear only for incoming calls, and the
                    // header is left alone on restore.
                    if (callStatus == 1) {
                        findViewById<TextView>(ViewIds.nameText).text = detail.groupname
                        if (isFresh) {
                            findViewById<RelativeLayout>(ViewIds.callerInfoLayout).visibility =
                                View.VISIBLE
                        }
                    }
                    loadAvatar(detail.avatar)
                }
            }
            // Without a cached group detail the avatar is fetched from the server.
            if (detail == null) {
                loadCallData(4)
            }
        }
        // Only a fresh outgoing call requests a token; restored and incoming calls skip this.
        if (callStatus == 0 && isFresh) {
            loadCallData(0)
        }
    }

    override fun initData() {
        findViewById<CallContainerView>(ViewIds.hangupButton).setOnClickListener { v: View -> this.onHangupClick(v) }
        findViewById<CallContainerView>(ViewIds.muteButton).setOnClickListener { v: View -> this.onMuteClick(v) }
        findViewById<CallContainerView>(ViewIds.speakerButton).setOnClickListener { v: View ->
            this.onSpeakerClick(
                v
            )
        }
        findViewById<CallContainerView>(ViewIds.switchButton).setOnClickListener { v: View ->
            this.onSwitchClick(
                v
            )
        }
        findViewById<CallContainerView>(ViewIds.extraButton).setOnClickListener { v: View ->
            this.onExtraClick(
                v
            )
        }
        findViewById<CallContainerView>(ViewIds.acceptButton).setOnClickListener { v: View ->
            this.onAcceptClick(
                v
            )
        }
        findViewById<ImageView>(ViewIds.minimizeButton).setOnClickListener { v: View ->
            this.onDismissClick(
                v
            )
        }
    }

    /**
     * Runs before initView reads isFresh: a non-null static agoraServer means a call is already
     * active and this start is a restore.
     */
    override fun initParams() {
        if (agoraServer == null) {
            agoraServer = AgoraServer.getInstance()
            agoraServer?.init(applicationContext)
        } else {
            isFresh = false
        }
        EventBus.getDefault().post(PendingIntentEvent())
        // Members are shown three per row.
        findViewById<RecyclerView>(ViewIds.memberRecyclerView).layoutManager = GridLayoutManager(this, 3)
        Glide.with(this).load(DrawableRes.voice_call_background).apply(RequestOptions().centerCrop())
            .into(findViewById<ImageView>(ViewIds.backgroundImage))
    }

    /**
     * Rebuilds memberList and the invited avatars from idList using the local user cache. Cached
     * users are added, with isGroupMenu set only for the current user, and every other user also
     * gets a 42dp avatar with a 12dp start margin. A uid missing from the cache triggers one
     * member-list request; its response refreshes the cache and calls this method again, and
     * isUserListRequested stops a second request.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun rebuildMemberViews() {
        memberList.clear()
        findViewById<LinearLayout>(ViewIds.invitedAvatarLayout).removeAllViews()
        for (uid in idList.orEmpty()) {
            var userTable: UserTable? = null
            val dbDao = DbDao.getInstance(applicationContext)
            if (dbDao != null) {
                userTable = dbDao.getUserFromCache(uid)
                if (userTable != null) {
                    val bean = ExtUserBean()
                    bean.uid = uid
                    bean.avatar = userTable.avatar
                    bean.isGroupMenu = userTable.uid == App.userId
                    memberList.add(bean)
                    if (userTable.uid != App.userId) {
                        val circleLayoutImage = CircleLayoutImage(this)
                        circleLayoutImage.setData(userTable.avatar, userTable.uid)
                        val layoutParams = LinearLayout.LayoutParams(
                            DpConverter.toPx(this, 42f).toInt(),
                            DpConverter.toPx(this, 42f).toInt()
                        )
                        layoutParams.marginStart = DpConverter.toPx(this, 12f).toInt()
                        findViewById<LinearLayout>(ViewIds.invitedAvatarLayout).addView(circleLayoutImage, layoutParams)
                    }
                }
            }
            if (userTable == null) {
                if (!isUserListRequested) {
                    isUserListRequested = true
                    loadCallData(1)
                }
            }
        }
        // The adapter exists only after initView reaches its group branch, so earlier calls skip
        // the refresh.
        if (::adapter.isInitialized) adapter.notifyDataSetChanged()
    }

    /**
     * Stops the ringer and any pending timeout on every exit path, and disables the closing
     * transition.
     */
    override fun finish() {
        super.finish()
        MediaPlayerHelper.stop()
        uiHandler.removeCallbacks(timeoutRunnable)
        overridePendingTransition(0, 0)
    }

    /**
     * Runs one request chosen by type: 0 fetches a token for an outgoing call, 1 refreshes group
     * member profiles, 4 refreshes the group avatar, 2 reports joining a group voice call, and 3
     * joins the channel with the token already held. Any other value does nothing.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun loadCallData(type: Int) {
        when (type) {
            0 -> {
                val builder = FormBody.Builder()
                builder.add("channel_name", channelName).add(
                    "type",
                    if ("friend" == chatType) "1" else "2"
                ).add("to_uid", targetId!!)
                if (!TextUtils.isEmpty(uidList)) {
                    builder.add("user_list", uidList!!)
                }
                // The parsed AgoreTokenData is handled in onError: code 200 with data joins the
                // channel, plays the ringer and starts the thirty-second timer, while another code
                // shows its msg and closes; onSuccess shows the response message and closes.
                OkClientHelper.post(
                    this, "set_agora_token", builder.build(), AgoreTokenData::class.java,
                    object : ResultCallback {
                        override fun onSuccess(o: Any) {
                            agoraServer?.release()
                            showToast(ResponseMessageUtils.getMessage(o))
                            this@VoiceCallActivity.finish()
                        }

                        override fun onError(o: Any) {
                            val data = o as AgoreTokenData
                            if (data.code == 200) {
                                data.data?.let {
                                    try {
                                        // A response arriving after the activity is destroyed is
                                        // ignored, and an exception while joining releases the
                                        // server and closes.
                                        if (!isDestroyed) {
                                            agoraToken = it.uid_token
                                            agoraServer?.joinChannel(agoraToken, channelName)
                                            MediaPlayerHelper.playRinger(this@VoiceCallActivity)
                                            autoTimer.start()
                                        }
                                    } catch (e: Exception) {
                                        agoraServer?.release()
                                        this@VoiceCallActivity.finish()
                                    }
                                }
                            } else {
                                agoraServer?.release()
                                showToast(data.msg)
                                this@VoiceCallActivity.finish()
                            }
                        }
                    })
            }

            1 -> {
                //刷新用户数据
                OkClientHelper.get(
                    this,
                    "lists_member_group/$targetId",
                    AllGroupUserData::class.java,
                    object : ResultCallback {
                        @SuppressLint("SetTextI18n")
                        override fun onError(o: Any) {
                            // Each listed member's nickname and avatar are written to the local
                            // cache before the views are rebuilt from it.
                            val data = (o as AllGroupUserData).data
                            if (data != null) {
                                data.lists?.let {
                                    for (item in it) {
                                        val dbDao =
                                            DbDao.getInstance(applicationContext) ?: continue
                                        dbDao.updateUserInfo(
                                            item.uid,
                                            nickname = item.nickname,
                                            avatar = item.avatar
                                        )
                                    }
                                }
                                rebuildMemberViews()
                            }
                        }

                        override fun onSuccess(o: Any) {
                        }
                    })
            }

            4 -> {
                //刷新群信息
                OkClientHelper.get(
                    this,
                    "detail_group/$targetId",
                    GroupInfoData::class.java, object : ResultCallback {

                        override fun onError(o: Any) {
                            val data = o as GroupInfoData
                            if (data.code == 200) {
                                // Only the avatar is taken from the group detail; a code other
                                // than 200 leaves the placeholder in place.
                                data.data?.let { it2 ->
                                    it2.group?.let {
                                        loadAvatar(it.avatar)
                                    }
                                }
                            }
                        }

                        override fun onSuccess(o: Any) {
                        }
                    })

            }

            2 ->
                //接受加入
                OkClientHelper.post(this, "group_voice_in",
                    FormBody.Builder().add("gid", targetId!!).add("type", "add")
                        .build(),
                    BaseResData::class.java, EmptyCallback()
                )

            3 -> {
                // Uses the token stored from the intent; the current user is added to the grid as
                // joined when idList does not already contain them.
                agoraServer?.joinChannel(agoraToken, channelName)
                //当前用户的信息
                if (idList?.contains(App.userId) != true) {
                    val dbDao = DbDao.getInstance(applicationContext)
                    val userTable = dbDao?.getUserFromCache(App.userId!!)
                    if (userTable != null) {
                        val bean = ExtUserBean()
                        bean.uid = userTable.uid
                        bean.avatar = userTable.avatar
                        bean.isGroupMenu = true
                        memberList.add(bean)
                        if (::adapter.isInitialized) adapter.notifyDataSetChanged()
                    }
                }
                App.isForeground = true
                App.currentChatId = "$chatType-$targetId"
            }
        }
    }

    /**
     * Removes every pending handler callback and cancels the ring timer, beyond what finish
     * clears.
     */
    public override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        uiHandler.removeCallbacksAndMessages(null)
        autoTimer.cancel()
    }

    /**
     * Cancels notification 111 whenever the screen is shown, ignoring any failure.
     */
    override fun onResume() {
        super.onResume()
        try {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(111)
        } catch (ignore: Exception) {
        }
    }

    /**
     * Friend calls record the duration (0) once connected, otherwise cancelled (1) for the caller
     * or rejected (2) for the callee, before hanging up.
     */
    private fun onHangupClick(view: View?) {
        if ("friend" == chatType) saveCallRecord(if (connected) 0 else if (callStatus == 0) 1 else 2)
        agoraServer?.hangup()
        finish()
    }

    private fun onMuteClick(view: View?) {
        val button = findViewById<CallContainerView>(ViewIds.muteButton)
        // The new mute state is the inverse of the button's current selection, and the button then
        // flips to match.
        agoraServer?.setMuted(!button.isSelected)
        button.isSelected = !button.isSelected
    }

    private fun onSpeakerClick(view: View?) {
        val button = findViewById<CallContainerView>(ViewIds.speakerButton)
        // The speaker state is read from the server, inverted, shown on the button and then
        // applied.
        button.isSelected = !agoraServer?.isSpeakerOn()!!
        agoraServer?.setSpeakerOn(button.isSelected)
    }

    private fun onSwitchClick(view: View?) {
        if (isBusy) return
        agoraServer?.switchCamera()
    }

    private fun onExtraClick(view: View?) {
        agoraServer?.showExtraMenu()
    }

    /**
     * Replaces the incoming-call timeout with a ten-second one, which the first connection event
     * cancels. It then stops the ringer, joins with the token from the intent, switches to the
     * in-call controls, announces join_voice and accept_voice, and starts TalkingServer.
     */
    private fun onAcceptClick(view: View?) {
        uiHandler.removeCallbacks(timeoutRunnable)
        uiHandler.postDelayed(timeoutRunnable, 10 * 1000)
        MediaPlayerHelper.stop()
        agoraServer?.joinChannel(agoraToken, channelName)
        findViewById<LinearLayout>(ViewIds.incomingLayout).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.inCallLayout).visibility = View.VISIBLE
        this.sendVoiceEvent(
            targetId!!, "join_voice", if ("friend" == chatType) 1 else 2
        ) { _, _ -> }
        EventBus.getDefault().post(VoiceCallEvent("accept_voice", "group", "0", targetId))
        startService(Intent(this, TalkingServer::class.java))
    }

    /**
     * Minimizes a connected call into a floating view; on API 25 and above or on restricted ROMs
     * it needs overlay permission, and without it opens the settings page and stays.
     */
    private fun onDismissClick(view: View?) {
        if (isBusy || !connected) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            if (!PermissionHelper.canDrawOverlays(this)) {
                openOverlayPermission()
                return
            }
        } else if (RomHelper.isRestrictedRom()) {
            if (!PermissionHelper.canDrawOverlays(this)) {
                openOverlayPermission()
                return
            }
        }
        val window = window.decorView
        // Collapses a circle from the screen centre, starting at half the diagonal so the whole
        // window is covered; 1080x1920 gives sqrt(540²+960²) ≈ 1101 px, shrinking to 0 over 500
        // ms.
        val anim = ViewAnimationUtils.createCircularReveal(
            window, window.measuredWidth / 2, window.measuredHeight / 2,
            sqrt(
                (window.measuredWidth / 2.0).pow(2.0) + (window.measuredHeight / 2.0).pow(2.0)
            ).toFloat(), 0f
        )
        // Disabled so repeated taps cannot start another animation.
        findViewById<ImageView>(ViewIds.minimizeButton).isEnabled = false
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Hides the window, shows the floating call with avatar, start time and chat type,
                // then closes; agoraServer stays set, so reopening takes the restore path.
                runOnUiThread { // 动画播放完成后的处理
                    window.visibility = View.GONE
                    showCallFloat(applicationContext, avatarUrl, startTime, chatType)
                    finish()
                }
            }
        })
        anim.duration = 500
        anim.start()
    }

    /**
     * Writes a friend call-record message and updates the recent chat list. Status 0 is duration,
     * 1 cancelled, 2 rejected, 3 no answer, 4 busy; the text for 1 to 3 depends on whether this
     * user placed the call. A call connected 65 seconds ago formats 65 seconds, and any other
     * status gives empty text.
     */
    fun saveCallRecord(status: Int) {
        // A duration record is written at most once per activity.
        if (isTimeSent && status == 0) {
            return
        }
        val msg: String = when (status) {
            0 -> {
                isTimeSent = true
                "通话时间  " + TimeFormatter.formatDuration(((System.currentTimeMillis() - startTime) / 1000).toInt())
            }

            1 -> if (callStatus == 0) "已取消" else "对方已取消"
            2 -> if (callStatus == 0) "对方已拒绝" else "已拒绝"
            3 -> if (callStatus == 0) "对方无应答" else "未接听"
            4 -> "对方正忙"
            else -> ""
        }
        val message = buildMsg(5, msg, targetId!!) {
            // For incoming calls orientation 0 marks the message as received, and from, to, avatar
            // and nickname are swapped so the caller is always the sender.
            if (callStatus == 1) {
                it.orientation = 0//接收
            }
            // The current user's profile comes from the userCache preference.
            val cacheUser = PrefsUtil.readObject(this, "userCache", ExtUserBean::class.java) as ExtUserBean
            it.msgStatus = 0
            it.from = if (callStatus == 0) cacheUser.uid else targetId
            it.to = if (callStatus == 0) targetId else cacheUser.uid
            it.avatar = if (callStatus == 0) cacheUser.avatar else avatarUrl
            it.nickname = if (callStatus == 0) cacheUser.nickname else findViewById<TextView>(
                ViewIds.nameText
            ).text.toString().trim()
        }
        var dbDao = DbDao.getInstance(applicationContext)
        dbDao?.saveMsg("friend" + targetId, message)
        EventBus.getDefault().post(NewMsgEvent(message))
        dbDao = DbDao.getInstance(applicationContext)
        // An existing recent chat only gets new content, type and timestamp; otherwise a new entry
        // is built with unread count 1, disturb and pin flags from the chat relation, and the name
        // from the user table, remark first.
        val recentChat = dbDao?.getRecentChat("friend" + targetId)
        if (recentChat != null) {
            recentChat.bean.content = "[语音通话]"
            recentChat.bean.content_type = "txt"
            recentChat.bean.timestamp = (System.currentTimeMillis() / 1000).toInt()
            dbDao = DbDao.getInstance(applicationContext)
            dbDao?.updateRecentChat(recentChat)
        } else {
            val bean = RecentChatBean()
            bean.content = "[语音通话]"
            bean.timestamp = (System.currentTimeMillis() / 1000).toInt()
            bean.unread_count = 1
            bean.id = targetId
            bean.type = "friend"
            dbDao = DbDao.getInstance(applicationContext)
            val relation = dbDao?.getChatRelation("friend" + targetId)
            if (relation != null) {
                bean.is_disturb = relation.isDisturb
                bean.is_top = relation.isTop
                bean.topTime = relation.topTime
            }
            bean.content_type = "txt"
            bean.mid = message.mid
            dbDao = DbDao.getInstance(applicationContext)
            val userTable = dbDao?.getUserTable(targetId!!)
            if (userTable != null) {
                bean.avatar = userTable.avatar
                bean.name = if (!TextUtils.isEmpty(
                        userTable.remark
                    )
                ) userTable.remark else userTable.name
                bean.nickname = userTable.name
            }
            dbDao = DbDao.getInstance(applicationContext)
            dbDao?.updateRecentChatMsg("friend" + targetId, bean)
        }
        // Posts an OperatorEvent for this friend conversation after the records are saved.
        EventBus.getDefault().post(OperatorEvent(11, "friend$targetId", null))
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAgoraEvent(event: AgoraEvent) {
        when (event.type) {
            0 -> {
                // Type 0: an incoming group call swaps the caller header for the member grid, and
                // the invitation row is hidden in every case.
                if ("group" == chatType && callStatus == 1) {
                    findViewById<RelativeLayout>(ViewIds.callerInfoLayout).visibility = View.GONE
                    findViewById<RecyclerView>(ViewIds.memberRecyclerView).visibility = View.VISIBLE
                    adapter.notifyDataSetChanged()
                }
                findViewById<LinearLayout>(ViewIds.invitedLayout).visibility = View.GONE
            }

            1 -> {
                // Type 1 ends a friend call with a duration record; in a group it removes the uid
                // from the joined list, idList, the grid and the stored voice members.
                if ("friend" == chatType) {
                    saveCallRecord(0)
                    finish()
                } else {
                    joinedUserIds.remove(event.uid)
                    idList = idList?.minus(event.uid.toString())
                    memberList.findFirst { event.uid.toString() == it.uid }?.let {
                        this.memberList.remove(it)
                        adapter.notifyDataSetChanged()
                    }
                    applicationContext.removeVoiceMember(targetId!!, event.uid.toString())
                    // When no remote user remains, end_voice is sent, the group's voice members
                    // are cleared and the screen closes.
                    if (joinedUserIds.size == 0) {
                        this.sendVoiceEvent(
                            targetId!!, "end_voice", if ("friend" != chatType) 2 else 1
                        ) { _, _ -> }
                        applicationContext.removeVoiceMember(targetId!!)
                        finish()
                    }
                }
            }

            2 -> {
                // Type 2: the first connection cancels both timeouts, reports group_voice_in and
                // starts the duration clock; later joins skip this.
                if (!connected) {
                    uiHandler.removeCallbacks(timeoutRunnable)
                    uiHandler.reset()
                    loadCallData(2)
                    startTime = System.currentTimeMillis()
                    autoTimer.cancel()
                }
                connected = true
                MediaPlayerHelper.stop()
                if ("friend" == chatType) {
                    findViewById<LinearLayout>(ViewIds.inCallLayout).visibility = View.VISIBLE
                    findViewById<CallContainerView>(ViewIds.switchButton).visibility = View.GONE
                    findViewById<LinearLayout>(ViewIds.incomingLayout).visibility = View.GONE
                } else {
                    joinedUserIds.add(event.uid)
                    findViewById<LinearLayout>(ViewIds.inCallLayout).visibility = View.VISIBLE
                    findViewById<CallContainerView>(ViewIds.switchButton).visibility = View.GONE
                    findViewById<LinearLayout>(ViewIds.incomingLayout).visibility = View.GONE

                    if (idList?.contains(event.uid.toString()) != true) {
                        idList = idList?.plus(event.uid.toString())
                    }
                    // A known member is marked joined, which hides its waiting view. An unknown
                    // uid in idList is added from the cache, or as a bare entry followed by a
                    // member-list request.
                    val member = memberList.findFirst { event.uid.toString() == it.uid }
                    member?.let {
                        it.isGroupMenu = true
                        adapter.notifyDataSetChanged()
                    }
                    if (member == null) {
                        if (idList?.contains(event.uid.toString()) == true) {
                            var added = false
                            val dbDao = DbDao.getInstance(applicationContext)
                            if (dbDao != null) {
                                val userTable = dbDao.getUserFromCache(event.uid.toString())
                                if (userTable != null) {
                                    val bean = ExtUserBean()
                                    bean.uid = userTable.uid
                                    bean.avatar = userTable.avatar
                                    bean.isGroupMenu = true
                                    memberList.add(bean)
                                    adapter.notifyDataSetChanged()
                                    added = true
                                }
                            }
                            if (!added) {
                                val bean = ExtUserBean()
                                bean.uid = event.uid.toString()
                                memberList.add(bean)
                                loadCallData(1)
                            }
                        }
                    }
                }
            }

            // A friend call that ends before it connects: the callee declined, or the caller cancelled.
            3 -> { if ("friend" == chatType) saveCallRecord(if (callStatus == 0) 2 else 1); finish() }
            // Type 10 closes; type 4 shows the elapsed seconds in the status text.
            10 -> finish()
            4 -> findViewById<TextView>(ViewIds.callStatusText).text = TimeFormatter.formatDuration(event.value.toInt())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun voiceEvent(event: VoiceCallEvent) {
        // A friend busy_voice sets isBusy and shows a toast; a group user_leave_voice for this
        // group removes that member from the grid.
        val friend = "friend" == event.type
        if (friend) {
            if ("busy_voice" == event.action) {
                isBusy = true
                showToast("对方正忙")
            }
        } else {
            if (targetId == event.targetId && "user_leave_voice" == event.action) {
                memberList.findFirst { it.uid == event.uid }?.let {
                    memberList.remove(it)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Remembers the URL for call records and the floating view, and picks the friend or group
     * placeholder by chatType.
     */
    private fun loadAvatar(url: String?) {
        avatarUrl = url
        Glide.with(this).asBitmap().load(url).apply(
            RequestOptions().placeholder(
                if (chatType == "friend") AppDrawables.default_user_avatar else AppDrawables.default_group_avatar
            )
        ).into(findViewById<ImageView>(ViewIds.avatarImage))
    }

    private fun openOverlayPermission() {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        intent.data = Uri.parse("package:$packageName")
        startActivity(intent)
    }

    /**
     * Back is ignored, so the screen closes only through hangup, minimizing, timeouts or call
     * events.
     */
    override fun onBackPressed() {

    }

    /**
     * Static so the call engine outlives the activity; whether it is set tells initParams to
     * restore.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        @JvmField
        var agoraServer: AgoraServer? = null
    }
}
