/*
 * Fetches the server's offline backlog and merges it into the local database and UI state. It also
 * keeps an in-memory list of pending friend-request uids, mirrored to shared preferences.
 * getOffline sends one request guarded by syncing. The reply's messages, revokes, group deletions,
 * receipts and mention flags are applied on a new thread in a fixed order, while friend requests
 * and read marks are handled on the callback's own thread. Results reach the rest of the app
 * through DbDao writes and EventBus posts. applyUid is filled by loadApplyUids and by replies, and
 * read through the small helpers. buildMsg creates an outgoing friend message.
 */
package com.meltabex.station01.module.chat

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import app.event.ApplyCountEvent
import com.meltabex.station01.event.ClearMsgEvent
import com.meltabex.station01.event.OfflineLoadEvent
import app.event.OperatorEvent
import app.event.ReceiptSendEvent
import app.event.UnreadCountEvent
import app.init.AppSdkInit
import app.net.ResultCallback
import com.meltabex.station01.support.prepareMessage
import app.util.FileLogger
import app.util.SpUtils
import com.google.gson.Gson
import com.meltabex.station01.core.App
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.entity.msg.OffLineData
import com.meltabex.station01.entity.socket.SocketEventBean
import com.meltabex.station01.module.contact.NewNotifyActivity
import com.meltabex.station01.module.windows.PCLoginConfirmAct
import com.meltabex.station01.net.OkClientHelper
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.ceil

/**
 * Guards against overlapping offline fetches. It is cleared on request failure, on a reply without
 * data, at the end of the worker thread, or if starting the thread throws.
 */
private val syncing = AtomicBoolean(false)

@Suppress("DEPRECATION")
fun Context.getOffline() {
    // The check and the set are two separate steps. A call made while an earlier fetch is still in
    // flight returns without doing anything.
    if (syncing.get()) return
    syncing.set(true)
    OkClientHelper.request(this, "get_off_line_msg", OffLineData::class.java, object : ResultCallback {
        // onSuccess only clears the guard. Every part of the reply's processing happens in onError
        // below.
        override fun onSuccess(o: Any?) {
            syncing.set(false)
        }

        override fun onError(o: Any?) {
            try {
                // The in-memory uid list is emptied when the stored request count is zero, so uids
                // already seen are counted again as new. Exceptions here are swallowed so the
                // reply is still processed.
                var applyLocal = SpUtils.getInt(this@getOffline, "applyFriendCount" + App.userId, 0)
                if (applyLocal == 0) {
                    applyUid.clear()
                }
            } catch (ignore: java.lang.Exception) {
            }
            val data = (o as OffLineData).data
            if (data != null) {
                if (data.pc_login != null) {
                    // This runs on the callback's thread before the worker starts, so the confirm
                    // screen can open while messages are still being stored.
                    openPcLoginConfirm(data.pc_login)
                }
                try {
                    // Everything inside this thread runs in order: store messages, refresh recent
                    // chats, send receipts, then deletions and revokes. The friend-request and
                    // read-mark code after the try runs at the same time on the calling thread.
                    Thread(Runnable {
                        // These are the mids of revoked messages, or null when the reply has none.
                        // They are used both to rewrite incoming messages and in markRecentRead.
                        val revokes = if (data.revoke != null) ArrayList<String>(data.revoke.size).apply {
                            data.revoke.forEach {
                                add(it.mid)
                            }
                        } else null
                        if (!data.msg.isNullOrEmpty()) {
                            val mids = data.msg.map {
                                it.mid
                            }.joinToString(",")
                            FileLogger.log("offLine mid: $mids", System.currentTimeMillis())
                        }
                        data.msg?.forEach {
                            // The key is the type plus the other party's id. For example, a friend
                            // message from 42 to this user gets "friend42", and one this user sent
                            // to 7 gets "friend7". Any other type uses to, such as "group" + to.
                            it.key = it.type + if ("friend" == it.type) if (App.userId != it.from) it.from else it.to else it.to
                            //处理撤回消息
                            if (!revokes.isNullOrEmpty() && revokes.contains(it.mid)) {
                                it.content_type = "notice"
                                it.content = "此消息已撤回"
                                it.sub_type = "notice"
                            }
                            prepareMessage(it)
                            it.isVoicePlay = false
                            it.avatar = it.from_avatar
                            var name: String? = DbDao.getInstance(this@getOffline)?.getDisplayName(it.from)
                            it.nickname = name ?: it.from_name
                            DbDao.getInstance(this@getOffline)?.saveUser(it.from, it.from_avatar
                                    ?: "", it.from_name, null, null,
                                    true, null, false)
                        }

                        val mynesss = (o as OffLineData).data.msg?.map {
                            it.mid
                        }
                        //保存离线消息
                        if (!data.msg.isNullOrEmpty()) {
                            //处理消息回正
                            data.msg.filter {
                                it.from == App.userId
                            }.apply {
                                forEach {
                                    // Messages sent by this user get orientation 1 and count as
                                    // read. Orientation 1 is also the value buildMsg gives
                                    // outgoing messages.
                                    it.orientation = 1
                                }
                                forEach {
                                    it.isRead = true
                                }
                                forEach {
                                    it.avatar = it.from_avatar
                                }
                                forEach {
                                    it.nickname = it.from_name
                                }
                            }
                            DbDao.getInstance(this@getOffline)?.saveMsgs(data.msg)
                        }
                        SpUtils.put(this@getOffline, "cache_offline_cache", "")
                        // These are conversation keys, not mids, and they are not deduplicated. A
                        // chat with three offline messages is refreshed, and gets an
                        // OfflineLoadEvent, three times below.
                        val mids = data.msg?.map {
                            it.key
                        }?.toList()
                        if (!mids.isNullOrEmpty()) {
                            SpUtils.put(App.appContext, "recent_cached", mids.joinToString(","))
                        }
                        //清除所有未读数量
                        data.msg?.filter {
                            "friend" == it.type
                        }?.map {
                            it.from
                        }?.toList()?.forEach {
                            // Every friend conversation that had offline traffic is marked read
                            // with an empty mid. Keys are built from from, which is this user's
                            // own id for messages they sent.
                            DbDao.getInstance(this@getOffline)?.markReadAsync("friend$it", "")
                        }
                        if (!mids.isNullOrEmpty()) {
                            //刷新最近会话
                            mids.forEach {
                                val recent = DbDao.getInstance(this@getOffline)?.getLastMsg(it)
                                if (recent != null) {
                                    // This user's own friend message takes its row by direction, as the socket's do.
                                    if (recent.from == App.userId && "friend" == recent.type) DbDao.getInstance(this@getOffline)?.updateRecentByMsg(recent)
                                    else DbDao.getInstance(this@getOffline)?.upsertRecentChat(recent.type + if ("friend" == recent.type) recent.from else recent.to, recent.timestamp, null, true, recent)
                                }
                                val type = if (it.contains("friend")) "friend" else "group"
                                // The key is split back into type and id. For example, "group123"
                                // gives type "group" and id "123", and "friend42" gives "friend"
                                // and "42".
                                val id = it.replace("friend", "").replace("group", "")
                                EventBus.getDefault().post(OfflineLoadEvent(type, id))
                            }
                        }
                        SpUtils.put(App.appContext, "recent_cached", "")
                        if (!mynesss.isNullOrEmpty()) {
                            // Receipts go out in chunks of 5000 mids. For 12000 mids, ceil(2.4) is
                            // 3 posts covering 0–5000, 5000–10000 and 10000–12000. Exactly 5000
                            // takes the single-post branch.
                            if (mynesss.size > 5000) {
                                for (i in 0 until ceil(mynesss.size / 5000.0).toInt()) {
                                    val fromIndex = 0 + i * 5000
                                    var toIndex = 0 + (i + 1) * 5000
                                    if (toIndex > mynesss.size) {
                                        toIndex = mynesss.size
                                    }
                                    EventBus.getDefault().post(ReceiptSendEvent(Gson().toJson(mynesss.subList(fromIndex, toIndex))))
                                }
                            } else {
                                try {
                                    EventBus.getDefault().post(ReceiptSendEvent(Gson().toJson(mynesss)))
                                } catch (ignore: java.lang.Exception) {
                                }
                            }
                        }
                        try {
                            //处理@我的 并且是文本消息
                            val userId = App.userId
                            val msgs = data.msg
                            if (userId == null || msgs == null) {
                            } else {
                                // Only group text messages whose remark contains this user's id,
                                // or the literal "[0]", set a remind flag. The match is a plain
                                // substring test on the remark.
                                msgs.filter {
                                    //是群聊消息
                                    val remark = it.remark
                                    "group" == it.type && "txt" == it.content_type &&
                                            !remark.isNullOrEmpty() && (remark.contains(userId) || remark.contains("[0]"))
                                }.distinctBy {
                                    // Each group is flagged once, however many matching messages
                                    // it has.
                                    it.to
                                }.forEach {
                                    DbDao.getInstance(App.appContext)?.markRemind("group" + it.to)
                                }
                            }
                        } catch (ignore: java.lang.Exception) {
                        }
                        //更新离线自己的消息状态
                        try {
                            if (!data.msg.isNullOrEmpty()) {
                                data.msg.filter {
                                    it.from == App.userId
                                }.forEach {
                                    // A message this user sent is matched to its local copy by
                                    // sendId. If the copy is not yet in status 0, it takes the
                                    // server mid and is marked sent and verified.
                                    var msg = DbDao.getInstance(this@getOffline)?.getMsgBySendId(it.sendId)
                                    if (msg != null) {
                                        if (0 != msg.msgStatus) {
                                            msg.mid = it.mid
                                            msg.msgStatus = 0
                                            msg.verifyStatus = 1
                                            if ("video" == msg.content_type) {
                                                msg.remark = it.remark
                                            }
                                            if ("txt" != msg.content_type) {
                                                // For any non-text type, the server content replaces
                                                // localAudioPath.
                                                msg.localAudioPath = it.content
                                            }
                                            DbDao.getInstance(this@getOffline)?.updateMsg(msg)
                                        }
                                    }
                                }
                            }
                        } catch (ignore: java.lang.Exception) {
                        }
                        data.group_del_msg?.forEach {
                            DbDao.getInstance(this@getOffline)?.deleteMsgByMid(it.mid)
                            // The clear event is posted only when a group chat screen instance
                            // exists. The database row is deleted in every case.
                            if (TeamChatActivity.getInstance() != null) {
                                EventBus.getDefault().post(ClearMsgEvent("group_del_msg", SocketEventBean().apply {
                                    this.gid = it.gid
                                    this.mid = it.mid
                                }, true))
                            }
                        }
                        //更新该聊天对象最新一条消息
                        data.group_del_msg?.map {
                            it.gid
                        }?.toList()?.forEach {
                            // Groups with no recent-chat row are skipped. If no messages remain,
                            // the summary is blanked. Otherwise it takes the first entry of
                            // queryMsgPage as the latest.
                            val table = DbDao.getInstance(this@getOffline)?.getRecentChat("group$it") ?: return@forEach
                            val latest = DbDao.getInstance(this@getOffline)?.queryMsgPage("group$it", 0)
                            if (latest.isNullOrEmpty()) {
                                table.bean.content = ""
                                table.bean.mid = ""
                                DbDao.getInstance(this@getOffline)?.updateRecentChat(table)
                            } else {
                                table.bean.mid = latest[0].mid
                                table.bean.content_type = latest[0].content_type
                                table.bean.sub_type = latest[0].content_type
                                table.bean.content = latest[0].content
                                DbDao.getInstance(this@getOffline)?.updateRecentChat(table)
                            }
                        }
                        if (!data.group_del_msg.isNullOrEmpty()) {
                            // Deleted and revoked mids are acknowledged with the same
                            // ReceiptSendEvent used for new messages.
                            EventBus.getDefault().post(ReceiptSendEvent(Gson().toJson(data.group_del_msg.map {
                                it.mid
                            })))
                        }
                        if (!data.revoke.isNullOrEmpty()) {
                            EventBus.getDefault().post(ReceiptSendEvent(Gson().toJson(data.revoke.map {
                                it.mid
                            })))
                        }
                        val it = data.revoke

                        it?.forEach {
                            it.key = it.type + if ("group" == it.type) it.id else it.uid
                            val msg = DbDao.getInstance(this@getOffline)?.getMsgByMid(it.mid) ?: return@forEach
                            msg.content_type = "notice"
                            msg.content = "此消息已撤回"
                            msg.sub_type = "notice"
                            DbDao.getInstance(this@getOffline)?.updateMsg(msg)
                        }
                        it?.map {
                            it.key
                        }?.toList()?.forEach {
                            DbDao.getInstance(this@getOffline)?.markRecentRead(it, revokes)
                        }
                        try {
                            EventBus.getDefault().post(UnreadCountEvent())
                            // The event carries the numeric code 11 and "group". Both are posted
                            // inside a try so a failing subscriber cannot stop the steps that
                            // follow.
                            EventBus.getDefault().post(OperatorEvent(11, "group"))
                        } catch (ignore: java.lang.Exception) {
                        }
                        //同步下群的眯称
                        (o as OffLineData).data.msg?.filter {
                            "group" == it.type
                        }?.distinctBy {
                            // Pairs are deduplicated by joining sender and group ids, so each
                            // sender's remark name is synced once per group.
                            it.from + it.to
                        }?.forEach {
                            DbDao.getInstance(this@getOffline)?.syncFromNameRemarkAsync(it.from, it.to, it.from_name_remark)
                        }
                        // This is the normal point where the guard is cleared. It happens only
                        // after every step on the worker thread has finished.
                        syncing.set(false)
                    }).start()
                } catch (ignore: java.lang.Exception) {
                    // If the thread cannot be started, the guard is cleared here so a later call
                    // can retry.
                    syncing.set(false)
                }
                if (!data.apply.isNullOrEmpty()) {
                    try {
                        val applys = data.apply.map {
                            it.uid
                        }.toList()
                        var add: Int
                        // When the list already has uids, only new, distinct uids are added and
                        // counted. When it is empty, all uids are added, duplicates included. For
                        // example, a list holding a and a reply with a, b, b counts 1.
                        if (applyUid.isNotEmpty()) {
                            val tt = applys.filter {
                                !applyUid.contains(it)
                            }.toSet()
                            applyUid.addAll(tt)
                            add = tt.size
                        } else {
                            applyUid.addAll(applys)
                            add = applys.size
                        }
                        SpUtils.put(this@getOffline, "apply_friend_arrays" + App.userId, applyUid.joinToString(","))
                        // The new count is added to the stored count. It is then reset to 0 if the
                        // friend-request screen is open, or announced with ApplyCountEvent
                        // otherwise.
                        SpUtils.putInt(this@getOffline, "applyFriendCount" + App.userId, add + SpUtils.getInt(this@getOffline, "applyFriendCount" + App.userId, 0))
                        //更新好友申请
                        if (NewNotifyActivity.getInstance() != null) {
                            SpUtils.putInt(this@getOffline, "applyFriendCount" + App.userId, 0)
                        } else {
                            if (SpUtils.getInt(this@getOffline, "applyFriendCount" + App.userId, 0) > 0) {
                                EventBus.getDefault().post(ApplyCountEvent())
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (!data.read.isNullOrEmpty()) {
                    data.read.forEach {
                        // Each read receipt marks the friend conversation read up to the given
                        // mid.
                        DbDao.getInstance(this@getOffline)?.markReadAsync("friend${it.from}", it.mid)
                    }
                }
            } else syncing.set(false)
        }
    })
}

/**
 * This list is shared by getOffline and the helpers below, with no locking. Its saved copy lives
 * under apply_friend_arrays plus the user id.
 */
private val applyUid by lazy { mutableListOf<String>() }

fun putApplyUids(uid: String) {
    // The uid is added without a duplicate check.
    applyUid.add(uid)
}

fun clearApplyUids() {
    try {
        applyUid.clear()
    } catch (ignore: java.lang.Exception) {
    }
}

fun exitApplyUids(uid: String?): Boolean {
    // A null uid returns false, because the list only ever holds non-null strings.
    return applyUid.contains(uid)
}

fun buildMsg(content_type: Int, con: String, uid: String, path: (msg: MsgBean) -> Unit): MsgBean {
    // The message is built as an unsent friend message (msgStatus 1, orientation 1, read). path
    // can change it before it is returned.
    val msg = MsgBean()
    msg.type = "friend"
    if (content_type == 1 || content_type == 2 || content_type == 3 || content_type == 4) {
        // For codes 1 to 4 the content is treated as a local path and copied into localAudioPath.
        // Code 5 ("call") and text do not do this.
        msg.localAudioPath = con
    }
    msg.content = con
    // The timestamp is in seconds, while mid and sendId use milliseconds from separate clock
    // reads, which may differ.
    msg.timestamp = (System.currentTimeMillis() / 1000).toInt()
    msg.msgStatus = 1
    msg.orientation = 1
    msg.mid = uid + "${System.currentTimeMillis()}"
    // Any code outside 1 to 5, such as 0 or 9, becomes "txt".
    when (content_type) {
        1 -> msg.content_type = "img"
        2 -> msg.content_type = "voice"
        3 -> msg.content_type = "video"
        4 -> msg.content_type = "file"
        5 -> msg.content_type = "call"
        else -> msg.content_type = "txt"
    }
    msg.isRead = true

    // getOffline later finds the local copy of a sent message by this sendId and moves it from
    // status 1 to 0.
    msg.sendId = "verify:${System.currentTimeMillis()}"

    path(msg)

    return msg
}

fun applyUidsString(): String {
    return applyUid.joinToString(",")
}

private fun openPcLoginConfirm(pcLogin: OffLineData.PcLoginCacheData) {
    try {
        // date is taken as seconds. The confirm screen opens only within 300 seconds of it. For
        // example, date 1000 allows until 1,300,000 ms.
        if ((pcLogin.date + 300) * 1000L > System.currentTimeMillis()) {
            // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is added to
            // start the screen from it.
            AppSdkInit.appContext.startActivity(Intent(AppSdkInit.appContext, PCLoginConfirmAct::class.java)
                    .putExtra("code", pcLogin.code)
                    .putExtra("fastLogin", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    } catch (ignore: java.lang.Exception) {
    }


}

fun loadApplyUids(context: Context) {
    applyUid.clear()
    try {
        if (SpUtils.getInt(context, "applyFriendCount" + App.userId, 0) > 0) {
            val arrays = SpUtils.getString(context, "apply_friend_arrays" + App.userId, null)
            if (arrays != null && !TextUtils.isEmpty(arrays)) {
                // Empty pieces from splitting the saved string, such as those from a trailing
                // comma, are dropped.
                applyUid.addAll(arrays.split(",").filter {
                    !TextUtils.isEmpty(it)
                })
            }
        }
    } catch (ignore: Exception) {
    }

}
