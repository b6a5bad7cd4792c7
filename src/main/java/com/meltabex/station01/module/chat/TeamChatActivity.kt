package com.meltabex.station01.module.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.chat.MsgActionListener
import app.chat.core.callback.ChatActionCallback
import app.dialog.ChoiceDialog
import app.event.NewMsgEvent
import app.event.OperatorEvent
import app.net.ResultCallback
import app.net.UrlUtils
import app.util.AudioPlayer
import app.util.FileUtil
import app.util.PrefsUtil
import com.common.app.event.ChatMessageEvent
import com.common.app.event.MsgStatusEvent
import com.meltabex.station01.R
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseSensorActivity
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.AdminBean
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.PhotoData
import com.meltabex.station01.entity.group.GroupInfoData
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.entity.user.ExtUserBean
import com.meltabex.station01.event.ChatDeleteEvent
import com.meltabex.station01.event.ClearMsgEvent
import com.meltabex.station01.event.GroupInfoEvent
import com.meltabex.station01.event.GroupNameEvent
import com.meltabex.station01.event.IncomingMsgEvent
import com.meltabex.station01.event.SendMsgEvent
import com.meltabex.station01.listener.AudioPlayListener
import com.meltabex.station01.module.chat.group.GroupDetailsActivity
import com.meltabex.station01.module.other.MediaShowPicActivity
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.support.markSelfSent
import com.meltabex.station01.widget.CustomEditText
import com.meltabex.station01.widget.GroupNoticeView
import common.util.DisplayUtils
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject
import java.io.File

/**
 * 群聊: the conversation of the group "gid" (title "name"; a search result also passes the
 * message id "geId" to open the history at). P2PActivity is the same screen for one friend.
 *
 * Messages are read from DbDao under the chat key ("group" + gid, "friend" + uid), newest first:
 * index 0 is at the bottom of the reversed list and pulling down loads older pages. The rows are
 * TeamChatMsgAdapter's, the input is InputPanel's. A message is stored, shown and then handed to
 * the chat socket: text and already uploaded content as SendMsgEvent, local files (uploaded first)
 * as ChatMessageEvent. New, revoked and read messages and send states arrive as EventBus events.
 */
open class TeamChatActivity : BaseSensorActivity(), ChatActionCallback, MsgActionListener {

    companion object {
        /** The open group chat, null when none is open. */
        @SuppressLint("StaticFieldLeak")
        var instance: TeamChatActivity? = null
            private set

        /** The gid of the group chat that is open (or about to open). */
        var currentGid: String? = null

        /** Same as instance. */
        @JvmName("instanceOrNull")
        fun getInstance(): TeamChatActivity? = instance
    }

    /** The shown messages, newest first. */
    val msgList = ArrayList<MsgBean>()
    lateinit var adapter: TeamChatMsgAdapter
    lateinit var inputPanel: InputPanel

    /** Shared by every voice row. */
    val audioPlayer: AudioPlayer by lazy { AudioPlayer(this) }

    /** The group's gid; null in a one-to-one chat. */
    var groupId: String? = null

    /** The owner's uid first, then the group's admins; empty until the group is loaded. */
    val adminUids = ArrayList<String>()

    /** This user's role in the group: 0 member, 1 owner, 2 admin. */
    var role = 0
    var isAdmin = false
    var adminBean: AdminBean? = null

    /** This user's nickname in the group, sent with their messages. */
    private var userRemark: String? = null

    /** Whether rows show the sender's name. */
    var isShowInGroup = true

    /** Passed on to a member's details when the avatar is tapped. */
    var isCanAddFriend = true

    var isSelectMode = false
    var selectedCount = 0

    /** Id of the oldest loaded message: the next page is older than it. */
    private var lastMsgId: Long? = null

    /** "group" or "friend": the messages' type and the start of the chat key. */
    open val chatType: String
        get() = "group"

    /** Whom the messages go to: the gid here, the friend's uid in P2PActivity. */
    open val targetId: String?
        get() = groupId

    /** The DbDao key of this conversation, e.g. "group42". */
    val chatKey: String
        get() = chatType + targetId

    override fun getLayoutResId(): Int = R.layout.activity_chat

    /** Reads whom this chat is with from the intent. */
    open fun readTarget() {
        groupId = intent.getStringExtra("gid")
        currentGid = groupId
    }

    /** Makes this the open screen of its kind. */
    open fun registerInstance() {
        instance = this
    }

    open fun unregisterInstance() {
        if (instance === this) instance = null
    }

    override fun initParams() {
        // Reversed: msgList[0], the newest message, is at the bottom.
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true)
        findViewById<RecyclerView>(R.id.rvChat).layoutManager = layoutManager
    }

    override fun initView() {
        readTarget()
        registerInstance()
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("name")
        isShowInGroup = chatType == "group"
        adapter = TeamChatMsgAdapter(this, R.layout.item_team_chat_msg, msgList)
        findViewById<RecyclerView>(R.id.rvChat).adapter = adapter
        inputPanel = InputPanel(window.decorView, this, this, groupId)
        targetId?.let { if (chatType == "friend") inputPanel.setTargetUid(it) }
        loadFirstPage(intent.getLongExtra("geId", 0L))
        markRead()
    }

    /** The group's roles reload on every resume, so changes made in its details show on return. */
    override fun onResume() {
        super.onResume()
        if (chatType == "group") loadGroupInfo()
    }

    override fun initData() {
        EventBus.getDefault().register(this)
        findViewById<RelativeLayout>(R.id.rlBack).setOnClickListener { finish() }
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { loadHistory() }
        findViewById<TextView>(R.id.tvCancelSelect).setOnClickListener { exitSelectMode() }
        findViewById<TextView>(R.id.tvForward).setOnClickListener { forwardSelected(it) }
        findViewById<TextView>(R.id.tvDelete).setOnClickListener { deleteSelected(it) }
        findViewById<TextView>(R.id.tvSend).setOnClickListener { onSendText() }
        if (chatType == "group") {
            // The title bar's button opens the group's details.
            findViewById<View>(R.id.ivDetails).visibility = View.VISIBLE
            findViewById<View>(R.id.ivDetails).setOnClickListener {
                AnkoInternals.internalStartActivity(this, GroupDetailsActivity::class.java, arrayOf("gid" to groupId))
            }
        }
        audioPlayer.setOnPlayListener(object : AudioPlayListener {
            override fun onPrepared() {
                audioPlayer.getCurrentMsg()?.isPlay = true
                adapter.setLoadingVisible(false)
            }

            override fun onCompletion() {
                audioPlayer.getCurrentMsg()?.isPlay = false
                adapter.setLoadingVisible(false)
            }

            override fun onStop() {
                audioPlayer.getCurrentMsg()?.isPlay = false
                adapter.setLoadingVisible(false)
            }

            override fun onError(msg: String) {
                audioPlayer.getCurrentMsg()?.isPlay = false
                adapter.setLoadingVisible(false)
            }
        })
    }

    /**
     * The newest page, or, with a message id from a search, every message from that one on, with
     * the list scrolled to it.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun loadFirstPage(fromId: Long) {
        val dao = DbDao.getInstance(applicationContext)
        if (fromId > 0) {
            dao?.getMsgsFromId(chatKey, fromId)?.let { list ->
                list.forEach { msgList.add(it.markSelfSent()) }
                if (list.isNotEmpty()) lastMsgId = list[list.size - 1].id
                adapter.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(msgList.size - 1)
            }
        } else {
            loadHistory()
        }
    }

    /** Appends the next older page (20 messages); a short page ends the history. */
    @SuppressLint("NotifyDataSetChanged")
    fun loadHistory() {
        val refresh = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        refresh.isRefreshing = false
        val list = DbDao.getInstance(applicationContext)?.queryMsgPage(chatKey, lessThanId = lastMsgId) ?: emptyList()
        list.forEach { msgList.add(it.markSelfSent()) }
        if (list.isNotEmpty()) lastMsgId = list[list.size - 1].id
        if (list.size < 20) refresh.isEnabled = false
        adapter.notifyDataSetChanged()
    }

    /**
     * Clears this chat's unread count in the recent-chat list and, in a friend chat, tells the
     * server the newest received message was read.
     */
    private fun markRead() {
        val dao = DbDao.getInstance(applicationContext) ?: return
        dao.getRecentChat(chatKey)?.let {
            if (it.bean != null && it.bean.unread_count > 0) {
                it.bean.unread_count = 0
                dao.updateRecentChat(it)
                EventBus.getDefault().post(OperatorEvent(12, chatKey))
            }
        }
        if (chatType == "friend") {
            markMessageRead(this, targetId, msgList.firstOrNull { it.from != App.userId }?.mid)
        }
    }

    /**
     * Loads the group's owner and admins (adminUids, in that order), this user's role and nickname
     * in the group and the title when none was passed.
     */
    private fun loadGroupInfo() {
        OkClientHelper.get(this, "detail_group/$groupId", GroupInfoData::class.java, object : ResultCallback {
            override fun onSuccess(result: Any?) {
            }

            @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
            override fun onError(result: Any?) {
                val data = result as GroupInfoData
                if (data.code != 200) return
                data.data?.let { info ->
                    adminUids.clear()
                    info.manager_uid?.let { adminUids.add(it) }
                    info.supervise_uid?.let { adminUids.addAll(it) }
                    role = when {
                        info.manager_uid == App.userId -> 1
                        info.supervise_uid?.contains(App.userId) == true -> 2
                        else -> 0
                    }
                    isAdmin = role != 0
                    userRemark = info.group?.user_remark
                    // The group's latest notice shows over the messages until it is opened or closed.
                    info.noticeBean?.let { notice ->
                        if (notice.mid != DbDao.getInstance(applicationContext)?.getGroupDetail(groupId!!)?.nearbyNoticeMid)
                            findViewById<GroupNoticeView>(R.id.groupNoticeView).showNotice(notice)
                    }
                    adminBean = AdminBean().apply { isAdmin = this@TeamChatActivity.isAdmin }
                    if (intent.getStringExtra("name").isNullOrEmpty()) {
                        info.group?.let { findViewById<TextView>(R.id.tvTitle).text = it.groupname + "(" + it.total + ")" }
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * A new message to this chat from this user. type as in buildMsg: 0 text, 1 image, 2 voice,
     * 3 video, 4 file.
     */
    private fun newMsg(type: Int, content: String): MsgBean {
        val user = PrefsUtil.readObject(this, "userCache", ExtUserBean::class.java) as ExtUserBean?
        return buildMsg(type, content, targetId!!) {
            it.type = chatType
            it.from = App.userId
            it.to = targetId
            it.to_name = findViewById<TextView>(R.id.tvTitle).text.toString()
            it.avatar = user?.avatar
            it.nickname = user?.nickname
            it.from_name = user?.nickname
            it.from_name_remark = userRemark
        }
    }

    /** Stores msg, brings its chat up in the Recent tab and shows it at the bottom. */
    @SuppressLint("NotifyDataSetChanged")
    private fun addOwnMsg(msg: MsgBean) {
        DbDao.getInstance(applicationContext)?.saveMsg(chatKey, msg)
        if (chatType == "friend") DbDao.getInstance(applicationContext)?.updateRecentByMsg(msg)
        else DbDao.getInstance(applicationContext)?.upsertRecentChat(chatKey, msg.timestamp, null, false, msg)
        msgList.add(0, msg)
        adapter.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(0)
    }

    /** Sends content that needs no upload (text, or a file already on the server). */
    private fun sendDirect(type: Int, content: String, remark: String? = null, quote: String? = null) {
        val msg = newMsg(type, content)
        msg.remark = remark
        msg.quote = quote
        addOwnMsg(msg)
        EventBus.getDefault().post(SendMsgEvent(msg))
    }

    /**
     * Sends a local file: it is stored and shown at once, and the socket uploads it before
     * sending. type as in buildMsg (1 image, 2 voice, 3 video, 4 file).
     */
    fun sendMedia(type: Int, path: String, remark: String? = null) {
        val msg = newMsg(type, path)
        msg.remark = remark
        addOwnMsg(msg)
        postUpload(msg)
    }

    private fun postUpload(msg: MsgBean) {
        EventBus.getDefault().post(
            ChatMessageEvent(
                groupId = groupId,
                type = msg.content_type,
                content = if (TextUtils.isEmpty(msg.compressPath)) msg.content else msg.compressPath,
                mid = msg.mid,
                uid = targetId,
                quote = msg.remark,
                sendId = msg.sendId
            )
        )
    }

    /** An image's remark carries its size: {"imgParams":{"width":W,"height":H}}. */
    private fun sendImage(path: String) {
        sendMedia(1, path, DisplayUtils.compress(path) { _, _ -> })
    }

    /** A file's remark: {"fileName":..., "fileSize":..., "fileType":...}. */
    private fun sendFile(path: String) {
        val file = File(path)
        val remark = JSONObject()
            .put("fileName", file.name)
            .put("fileSize", "${(file.length() + 1023) / 1024}KB")
            .put("fileType", getFileType(path))
            .toString()
        sendMedia(4, path, remark)
    }

    /** Sends the text in the input box, with the quoted message and the @-mentioned uids. */
    override fun onSendText() {
        val input = findViewById<CustomEditText>(R.id.etContent)
        val text = input.text.toString().trim()
        if (text.isEmpty()) return
        // Mentions whose "@name" is still in the text go as the remark, e.g. "[12,7]".
        val mentioned = input.mentions.filter { text.contains(it.key) }.values
        val remark = if (mentioned.isEmpty()) null else mentioned.joinToString(",", "[", "]")
        val quote = inputPanel.buildQuoteJson()
        sendDirect(0, text, remark, if (quote.isEmpty()) null else quote)
        input.setText("")
        input.mentions.clear()
        inputPanel.clearQuotedMsg()
    }

    /** duration in seconds is the voice message's remark. */
    override fun sendVoice(path: String?, duration: Int) {
        path ?: return
        sendMedia(2, path, duration.toString())
    }

    override fun onVoiceTouch() {
        if (audioPlayer.isPlaying()) audioPlayer.stop()
    }

    /** An image emoji: filename is the image's address, name its remark. */
    override fun onEmojiSelected(name: String?, filename: String?) {
        filename ?: return
        sendDirect(1, filename, name ?: "")
    }

    /** Sends again a message whose sending failed. */
    fun resendMsg(item: MsgBean) {
        item.msgStatus = 1
        DbDao.getInstance(applicationContext)?.updateMsg(item)
        adapter.onItemRemoved(item)
        if (item.content_type == "txt" || UrlUtils.isWebUrl(item.content)) {
            EventBus.getDefault().post(SendMsgEvent(item))
        } else {
            postUpload(item)
        }
    }

    /** Asks before removing the message's sender from the group. */
    fun showKickConfirm(msgBean: MsgBean) {
        ChoiceDialog(this).setContent("是否将用户踢出群聊", "确定").setOnConfirmListener {
            // The uid goes as a JSON array string, e.g. ["abc"].
            deleteMembers(groupId!!, "[\"" + msgBean.from + "\"]") { _, msg -> showToast(msg) }
        }.show()
    }

    /** Mutes the message's sender for time (Int.MAX_VALUE: until lifted), or lifts it with 0. */
    fun forbidMsgItem(msgBean: MsgBean, time: Int) {
        setUserForbidden(groupId!!, msgBean.from, time) { msg, _ -> showToast(msg) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            // Album: the chosen photos and videos.
            0 -> (data.getSerializableExtra("data") as? ArrayList<*>)?.filterIsInstance<PhotoData>()?.forEach {
                if (it.type?.contains("video", true) == true) sendMedia(3, it.path) else sendImage(it.path)
            }
            // Camera: type 1 a photo, 2 a video.
            1 -> data.getStringExtra("path")?.let {
                if (data.getIntExtra("type", 1) == 2) sendMedia(3, it) else sendImage(it)
            }
            // A collected message is sent again as it is stored.
            3 -> data.getParcelableExtra<MsgBean>("data")?.let {
                val type = when (it.content_type) {
                    "img" -> 1
                    "voice" -> 2
                    "video" -> 3
                    "file" -> 4
                    else -> 0
                }
                sendDirect(type, it.content, it.remark)
            }
            // A file, from the system picker (a Uri) or FileActivity ("path").
            5 -> (data.getStringExtra("path") ?: data.data?.let { FileUtil.getPath(this, it) })?.let { sendFile(it) }
            // A member picked after "@".
            7 -> {
                val uid = data.getStringExtra("uid") ?: return
                val name = data.getStringExtra("name")
                val input = findViewById<CustomEditText>(R.id.etContent)
                input.editableText.append("$name ")
                input.insertMention("@$name", uid)
            }
        }
    }

    /** Whether a chat event concerns this conversation. */
    open fun isThisChat(msg: MsgBean): Boolean = msg.type == "group" && msg.to == groupId

    @SuppressLint("NotifyDataSetChanged")
    private fun showIncoming(msg: MsgBean) {
        if (!isThisChat(msg) || msgList.any { it.mid == msg.mid }) return
        msgList.add(0, msg.markSelfSent())
        adapter.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(0)
        if (msg.from != App.userId) markRead()
        if (msg.content_type == "group_notice" && msg.from != App.userId) findViewById<GroupNoticeView>(R.id.groupNoticeView).showNotice(msg)
    }

    /** A rename in the group's details: the title shows the new name, or this user's remark of the group. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupName(event: GroupNameEvent) {
        if (event.groupId == groupId) findViewById<TextView>(R.id.tvTitle).text = event.groupName
    }

    /** A new remark of the group (a null name: only its number's visibility changed). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupInfo(event: GroupInfoEvent) {
        if (event.groupId == groupId && event.name != null) findViewById<TextView>(R.id.tvTitle).text = event.name
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIncomingMsg(event: IncomingMsgEvent) {
        showIncoming(event.bean)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMsg(event: NewMsgEvent) {
        showIncoming(event.bean)
    }

    /**
     * Send states: matched by sendId (taking over the server mid), or by mid for upload failures
     * and finished forward uploads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgStatus(event: MsgStatusEvent) {
        val msg = msgList.firstOrNull { !event.sendId.isNullOrEmpty() && it.sendId == event.sendId }
            ?: msgList.firstOrNull { !event.msgId.isNullOrEmpty() && it.mid == event.msgId }
            ?: return
        if (!event.mid.isNullOrEmpty()) msg.mid = event.mid
        msg.msgStatus = event.status
        msg.isReSending = false
        adapter.onItemRemoved(msg)
    }

    /** A read receipt from the friend: the rows are drawn again. */
    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReadMsg(event: com.meltabex.station01.event.ReadMsgEvent) {
        if (chatType == "friend" && event.bean.from == targetId) adapter.notifyDataSetChanged()
    }

    /**
     * "revoke": the message becomes a recall notice; "group_del_msg": it is removed; "clearMsg":
     * this chat's history was cleared.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClearMsg(event: ClearMsgEvent) {
        val mid = event.data?.mid
        when (event.type) {
            "revoke" -> msgList.firstOrNull { it.mid == mid }?.let {
                it.content_type = "notice"
                it.sub_type = "notice"
                it.content = "此消息已撤回"
            }
            "group_del_msg" -> if (event.data?.gid == groupId) msgList.removeAll { it.mid == mid }
            "clearMsg" -> if (event.data == null || event.data.gid == targetId || event.data.uid == targetId) msgList.clear()
            else -> return
        }
        adapter.notifyDataSetChanged()
    }

    /** The chat's details cleared its history: the shown messages go too. */
    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatDeleted(event: ChatDeleteEvent) {
        if (event.uid != targetId || (event.target != null && event.target != chatType)) return
        msgList.clear()
        lastMsgId = null
        adapter.notifyDataSetChanged()
    }

    override fun onDelete(bean: MsgBean?) {
        bean ?: return
        bean.mid?.let { DbDao.getInstance(applicationContext)?.deleteMsgByMid(it) }
        msgList.remove(bean)
        adapter.notifyDataSetChanged()
    }

    /** Deletes the message here and, in a group, for the other devices too. */
    override fun onDeleteFromOtherDevices(item: MsgBean) {
        ChoiceDialog(this).setContent("是否从其他设备删除这条消息？", "删除").setOnConfirmListener {
            onDelete(item)
            groupId?.let { gid -> item.mid?.let { deleteGroupMessage(gid, it) } }
        }.show()
    }

    /** The reply to a revoke request: code 200 turns the message into a recall notice. */
    open fun revokeCallback(bean: MsgBean): ResultCallback = RevokeCallback(bean, this)

    /** Asks the server to revoke the message for everyone (type "1" friend, "2" group). */
    override fun onRevoke(msg: MsgBean?) {
        if (msg == null || msg.mid.isNullOrEmpty()) return
        val body = FormBody.Builder()
            .add("to", targetId.toString())
            .add("type", if (chatType == "friend") "1" else "2")
            .add("mid", msg.mid)
            .build()
        OkClientHelper.post(this, "revoke", body, BaseResData::class.java, revokeCallback(msg))
    }

    override fun onRevoked(item: MsgBean) {
    }

    override fun onForward(item: MsgBean?) {
        AnkoInternals.internalStartActivity(this, ForwardActivity::class.java, arrayOf("data" to item))
    }

    override fun onCollect(item: MsgBean?) {
        item ?: return
        val id = DbDao.getInstance(applicationContext)?.addCollection(item, if (item.type == "group") item.to_name else null)
        showToast(if (id != null) "收藏成功" else "收藏失败")
    }

    override fun onQuote(item: MsgBean?) {
        inputPanel.setQuotedMsg(item)
    }

    /** Starts multi-select with the message that asked for it already checked. */
    @SuppressLint("NotifyDataSetChanged")
    override fun onMultiSelect() {
        isSelectMode = true
        selectedCount = msgList.count { it.isChecked }
        findViewById<TextView>(R.id.tvSelectCount).text =
            Html.fromHtml(String.format(resources.getString(R.string.string_selected_msg_count), selectedCount))
        findViewById<TextView>(R.id.tvForward).alpha = 1f
        findViewById<TextView>(R.id.tvDelete).alpha = 1f
        findViewById<TextView>(R.id.tvCancelSelect).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llSelectBar).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llInput).visibility = View.GONE
        adapter.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun exitSelectMode() {
        msgList.forEach { it.isChecked = false }
        isSelectMode = false
        selectedCount = 0
        findViewById<TextView>(R.id.tvCancelSelect).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llSelectBar).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llInput).visibility = View.VISIBLE
        adapter.notifyDataSetChanged()
    }

    /** Alpha 1 means something is selected; the mids go comma-joined to ForwardActivity. */
    private fun forwardSelected(v: View) {
        if (v.alpha != 1f) return
        AnkoInternals.internalStartActivity(
            this, ForwardActivity::class.java,
            arrayOf("forwards" to msgList.filter { it.isChecked }.joinToString(",") { it.mid })
        )
        exitSelectMode()
    }

    private fun deleteSelected(v: View) {
        if (v.alpha != 1f) return
        ChoiceDialog(this).setContent("是否确认删除？", "删除").setOnConfirmListener {
            val selected = msgList.filter { it.isChecked }
            msgList.removeAll(selected)
            DbDao.getInstance(applicationContext)?.deleteMsgs(selected)
            exitSelectMode()
        }.show()
    }

    override fun onEvent(event: String) {
    }

    /** Opens the pictures and videos of this chat at the tapped one. */
    override fun onMediaClick(bean: MsgBean, position: Int) {
        val media = msgList.filter { it.content_type == "img" || it.content_type == "video" }
        AnkoInternals.internalStartActivity(
            this, MediaShowPicActivity::class.java,
            arrayOf("key" to chatKey, "index" to media.indexOf(bean))
        )
    }

    /** Near the ear voice plays through the earpiece, else through the speaker. */
    override fun onProximityChanged(state: Int) {
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop()
            audioPlayer.setAudioMode(if (state == 1) AudioManager.MODE_IN_COMMUNICATION else AudioManager.MODE_NORMAL)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back first leaves multi-select.
        if (keyCode == KeyEvent.KEYCODE_BACK && isSelectMode) {
            exitSelectMode()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        if (audioPlayer.isPlaying()) audioPlayer.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        inputPanel.releaseRecorder()
        unregisterInstance()
    }
}
