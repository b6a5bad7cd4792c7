/*
 * Stores the per-account chat data in a greenDAO SQLite database and exposes the reads and writes
 * the rest of the app calls. The tables are users, recent-conversation rows, messages, chat
 * relations (top and disturb), group details, group members, collections, cached emoji and base
 * user records. getInstance builds a synchronized singleton: initDb names the database file after
 * the uid of the user object cached in preferences, creates one DAO per table and loads the whole
 * user table into userCache. Incoming messages go into the message table through saveMsg or
 * saveMsgs, and into recent-conversation rows through updateRecentByMsg or upsertRecentChat.
 * markRecentRead, resetUnread and the count helpers later lower the unread counts on those rows.
 * Some updates run on new threads, GlobalScope IO coroutines or a delayed handler, and after
 * release every DAO is null, so the safe-call chains turn later calls into no-ops.
 */
package com.meltabex.station01.db

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import app.core.base.db.DbOpenHelper
import com.meltabex.station01.event.ClearMsgEvent
import app.core.base.event.RecentChatEvent
import app.core.base.event.UserInfoEvent
import app.util.DelayHandler
import app.util.LogUtil
import app.util.PrefsUtil
import app.util.SpUtils
import app.data.dao.DaoMaster
import com.greendao.gen.BaseUserBeanDao
import com.greendao.gen.ChatRelationTableDao
import com.greendao.gen.CollectionMsgBeanDao
import com.greendao.gen.EmojiCachedBeanDao
import com.greendao.gen.GroupDetailsBeanDao
import com.greendao.gen.GroupUserTableDao
import com.greendao.gen.MsgBeanDao
import com.greendao.gen.RecentChatListTableDao
import com.greendao.gen.UserTableDao
import com.mob.pushsdk.MobPush
import com.meltabex.station01.core.App
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.entity.msg.RecentChatBean
import com.meltabex.station01.entity.user.BaseUserBean
import com.meltabex.station01.entity.user.ExtUserBean
import com.meltabex.station01.module.chat.containsId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.greendao.rx.RxQuery
import org.json.JSONObject
import kotlin.math.max

/**
 * The private constructor runs initDb right away, so callers get instances only through
 * getInstance, which throws away an object whose message DAO was never set.
 */
class DbDao private constructor(private val context: Context) {

    /**
     * Kept only so release can drop it; the tables are reached through the DAOs built from its
     * writable database.
     */
    private var dbHelper: DaoMaster.OpenHelper? = null
    /**
     * The open handle behind every DAO. updateUserInfo, saveMsgs, clearChatByDuration and
     * syncUserToMsgs check isOpen before writing, and release closes it.
     */
    private var database: SQLiteDatabase? = null
    /**
     * Each DAO is null until initDb succeeds and null again after release or a failed init. Every
     * method therefore reaches the tables through safe calls and does nothing, or returns null,
     * while the database is unavailable.
     */
    private var userDao: UserTableDao? = null
    private var recentChatDao: RecentChatListTableDao? = null
    private var msgDao: MsgBeanDao? = null
    private var chatRelationDao: ChatRelationTableDao? = null
    private var groupDetailsDao: GroupDetailsBeanDao? = null
    private var collectionDao: CollectionMsgBeanDao? = null
    private var groupUserDao: GroupUserTableDao? = null
    private var emojiDao: EmojiCachedBeanDao? = null
    private var baseUserDao: BaseUserBeanDao? = null
    /**
     * An in-memory copy of the user table, loaded by initDb and read by getDisplayName and
     * getUserFromCache. Additions build a new list (cache + row) only when the cache is non-null.
     * A null cache therefore stays null until initDb runs again, or until saveBaseUsers reloads
     * it.
     */
    private var userCache: List<UserTable>? = null
    /**
     * Runs the PendingNotify tasks that saveMsg schedules and reschedules to debounce group
     * name-remark syncs.
     */
    private val handler = DelayHandler()

    /**
     * Opening happens during construction, so a half-built instance has null DAOs and getInstance
     * can detect it.
     */
    init {
        initDb()
    }

    companion object {

        /**
         * The singleton keeps a Context. getInstance passes it an application context or
         * App.appContext, never the caller's own context.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: DbDao? = null
        /**
         * Set to true just before construction and reset at the end of initDb on every path.
         * getInstance does not construct while it is true, and instead returns whatever instance
         * currently holds.
         */
        @Volatile
        private var isInitializing = false

        /**
         * release sets instance back to null, so the next getInstance call reopens the database
         * for whichever user is cached at that time.
         */
        fun closeInstance() {
            instance?.release()
        }

        /**
         * Returns null whenever App.userId is null. The first successful call constructs the
         * instance. takeIf drops an object whose msgDao stayed null, so instance remains null and
         * a later call tries again. Example: no user object is cached in preferences, so initDb
         * calls release, msgDao stays null, and this returns null. Any exception during
         * construction is caught and also yields null.
         */
        @Synchronized
        fun getInstance(context: Context?): DbDao? {
            App.userId ?: return null
            return try {
                if (instance == null && !isInitializing) {
                    isInitializing = true
                    // A null context falls back to App.appContext. That value is force-unwrapped,
                    // and if it is also null the exception lands in the catch below.
                    instance = (if (context == null) DbDao(App.appContext!!) else DbDao(context.applicationContext)).takeIf { it.msgDao != null }
                }
                instance
            } catch (_: Exception) {
                null
            }
        }
    }

    /**
     * Maps group id + "-" + sender uid to the pending sync task for that pair. It is created on
     * first use through getPendingMap.
     */
    private val pendingMap = lazy { mutableMapOf<String, PendingNotify>() }

    /**
     * 初始化数据库
     */
    @Synchronized
    fun initDb() {
        // The cached logged-in user supplies the uid that names the database file. Without it
        // nothing is opened and the instance is released.
        val me = PrefsUtil.readObject(context, "userCache", ExtUserBean::class.java)
        if (me != null) {
            // The old cache is dropped before reopening, so users loaded from an earlier database
            // are not served from memory.
            if (userCache != null) {
                userCache = null
            }

            try {
                // One file per account: the uid joined to a fixed suffix. Switching users
                // therefore opens a separate database rather than sharing tables.
                val helper = DbOpenHelper(context, me.uid + "gqj_release.db")
                dbHelper = helper
                val db = helper.writableDatabase
                database = db
                // Every DAO below comes from its own newSession() call on the same DaoMaster. They
                // share the connection but each has a separate greenDAO session.
                val daoMaster = DaoMaster(db)
                userDao = daoMaster.newSession().userTableDao
                recentChatDao = daoMaster.newSession().recentChatListTableDao
                msgDao = daoMaster.newSession().msgBeanDao
                chatRelationDao = daoMaster.newSession().chatRelationTableDao
                groupDetailsDao = daoMaster.newSession().groupDetailsBeanDao
                // Loads the full user table at open time. All later name lookups through
                // getUserFromCache and getDisplayName read this list rather than the database.
                userCache = userDao?.queryBuilder()?.list()
                collectionDao = daoMaster.newSession().collectionMsgBeanDao
                groupUserDao = daoMaster.newSession().groupUserTableDao
                emojiDao = daoMaster.newSession().emojiCachedBeanDao
                baseUserDao = daoMaster.newSession().baseUserBeanDao
            } catch (e: Exception) {
                e.printStackTrace()
                MobPush.cleanTags()
                MobPush.deleteAlias()
                release()
            }
        } else {
            // The no-user path also releases, leaving every DAO null.
            LogUtil.log("DbLog", "数据库初始化错误")
            release()
        }
        // Reset on success and failure alike, so a later getInstance call can try again after a
        // failed init.
        isInitializing = false
    }

    /**
     * 清空所有表并关闭数据库
     */
    fun clearAll() {
        try {
            // executeDeleteWithoutDetachingEntities removes rows in SQL but leaves entity objects
            // already loaded in the session's cache as they were.
            userDao?.queryBuilder()?.buildDelete()?.executeDeleteWithoutDetachingEntities()
            recentChatDao?.queryBuilder()?.buildDelete()?.executeDeleteWithoutDetachingEntities()
            msgDao?.queryBuilder()?.buildDelete()?.executeDeleteWithoutDetachingEntities()
            chatRelationDao?.queryBuilder()?.buildDelete()?.executeDeleteWithoutDetachingEntities()
            groupDetailsDao?.queryBuilder()?.buildDelete()?.executeDeleteWithoutDetachingEntities()
            collectionDao?.queryBuilder()?.buildDelete()?.executeDeleteWithoutDetachingEntities()
            groupUserDao?.queryBuilder()?.buildDelete()?.executeDeleteWithoutDetachingEntities()
            emojiDao?.queryBuilder()?.buildDelete()?.executeDeleteWithoutDetachingEntities()
            baseUserDao?.queryBuilder()?.buildDelete()?.executeDeleteWithoutDetachingEntities()
            release()
        } catch (_: Exception) {
        }
    }

    /**
     * 清理历史消息
     */
    fun clearOldChatHistory() {
        GlobalScope.launch(Dispatchers.IO) {
            // Timestamps are in seconds. The cutoff is now minus 30×24×60×60 = 2,592,000 s, and
            // every message from 0 up to that point is deleted.
            msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Timestamp.between(0, System.currentTimeMillis() / 1000 - 30 * 24 * 60 * 60))?.buildDelete()?.executeDeleteWithoutDetachingEntities()
            // Recent rows use a cutoff 1000 s earlier still: now − 2,593,000 s. Rows updated in
            // that extra window survive this step.
            recentChatDao?.queryBuilder()?.where(RecentChatListTableDao.Properties.UpdateTime.between(0, System.currentTimeMillis() / 1000 - 1000 - 30 * 24 * 60 * 60))?.buildDelete()?.executeDeleteWithoutDetachingEntities()
            // queryMsgPage with page 0 returns the newest 20 messages of the conversation, newest
            // first. Index 0 is therefore the latest message left.
            recentChatDao?.queryBuilder()?.list()?.forEach {
                val msgBeans = queryMsgPage(it.listId, 0)
                // A conversation with no stored messages left loses its recent row.
                if (msgBeans.isNullOrEmpty()) {
                    recentChatDao?.deleteInTx(it)
                } else if (it.bean != null) {
                    // The preview is rewritten only when the newest message's type or content
                    // differs from it and that message is not a "notice". Unread is capped at the
                    // number of messages fetched. Example: unread 35 with 20 fetched becomes 20,
                    // and 7 with 20 fetched stays 7.
                    if ((it.bean.content_type != msgBeans[0].content_type || it.bean.content != msgBeans[0].content) && msgBeans[0].content_type != "notice") {
                        it.bean.content_type = msgBeans[0].content_type
                        it.bean.content = msgBeans[0].content
                        it.bean.timestamp = msgBeans[0].timestamp
                        it.bean.unread_count = if (it.bean.unread_count > msgBeans.size) msgBeans.size else it.bean.unread_count
                        if (it.bean.type == "group") {
                            // Group sender label: when from_name equals nickname, a non-empty
                            // from_name_remark is used, otherwise from_name. When they differ, the
                            // nickname is used.
                            it.bean.setFromUserName(if (msgBeans[0].from_name == msgBeans[0].nickname) {
                                if (!TextUtils.isEmpty(msgBeans[0].from_name_remark)) msgBeans[0].from_name_remark else msgBeans[0].from_name
                            } else {
                                msgBeans[0].nickname
                            })
                        }
                        // The read-audio flag is true only when the newest message is a voice
                        // message that has not been played.
                        it.bean.setReadAudio(msgBeans[0].content_type == "voice" && !msgBeans[0].isVoicePlay)
                        recentChatDao?.update(it)
                    } else {
                        // The preview is unchanged, so only the unread count is checked. A write
                        // happens whenever the count differs from the fetched size, but the value
                        // only goes down. Example: 25 with 20 fetched becomes 20, while 3 with 20
                        // fetched is rewritten as 3.
                        if (it.bean.unread_count != msgBeans.size) {
                            it.bean.unread_count = if (it.bean.unread_count > msgBeans.size) msgBeans.size else it.bean.unread_count
                            recentChatDao?.update(it)
                        }
                    }
                }
            }
            // Posted from the IO coroutine after all rows are processed, so subscribers run on
            // whatever thread their EventBus mode chooses.
            EventBus.getDefault().post(ClearMsgEvent("clearMsg", null))
        }
    }

    /**
     * 设置直播
     */
    fun setUserLive(memberId: String, live: Int) {
        baseUserDao?.queryBuilder()?.where(BaseUserBeanDao.Properties.Member_id.eq(memberId))?.limit(1)?.list()?.let {
            it.firstOrNull()?.apply {
                is_live = live
                baseUserDao?.update(this)
            }
        }
    }

    /**
     * 按 memberId 查找用户并设置直播
     */
    fun setUserLiveByMember(memberId: String, live: Int) {
        // Queries every row with the member_id, filters again in memory, and saves through
        // updateBaseUser. Update failures are swallowed there, unlike in setUserLive.
        baseUserDao?.queryBuilder()?.where(BaseUserBeanDao.Properties.Member_id.eq(memberId))?.list()?.firstOrNull { it.member_id == memberId }?.let { bean ->
            bean.is_live = live
            updateBaseUser(bean)
        }
    }

    /**
     * 根据sendId查询
     */
    fun getMsgBySendId(sendId: String?): MsgBean? {
        // Returns the first match, or null when nothing matches, the DAO is null, or the query
        // throws.
        return try {
            msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.SendId.eq(sendId))?.limit(1)?.list()?.firstOrNull()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 查询最近会话
     */
    fun getRecentChat(id: String): RecentChatListTable? {
        // id is the row's listId, such as "friend" + uid as built by updateRecentByMsg. Returns
        // null when there is no row or the query fails.
        return try {
            recentChatDao?.queryBuilder()?.where(RecentChatListTableDao.Properties.ListId.eq(id))?.limit(1)?.list()?.firstOrNull()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 更新最近会话
     */
    fun updateRecentChat(table: RecentChatListTable) {
        // Any failure, including a row that is not yet stored, is swallowed silently.
        try {
            recentChatDao?.update(table)
        } catch (e: Exception) {

        }
    }

    /**
     * 将最近会话标记为有提醒
     */
    fun markRemind(key: String) {
        // key is the listId. Rows missing either the table entry or its bean are left alone.
        val table = getRecentChat(key)
        if (table != null && table.bean != null) {
            table.bean.setRemind(true)
            recentChatDao?.update(table)
        }
    }

    /**
     * 根据uid获取显示名称
     */
    fun getDisplayName(uid: String): String? {
        // Reads only userCache, never the database. A non-empty remark wins over the name. Returns
        // null when the cache is null, the uid is absent, or the matching row has neither value
        // set.
        return try {
            userCache?.firstOrNull { it.uid == uid }?.let {
                if (!TextUtils.isEmpty(it.remark)) it.remark else it.name
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 更新最近会话列表
     */
    @SuppressLint("CheckResult")
    fun updateRecentByMsg(msgBean: MsgBean) {
        // Keeps the recent-conversation row for one message up to date, then posts a
        // RecentChatEvent with the resulting bean. An existing row is patched and saved. Otherwise
        // a new bean is built and inserted through updateRecentChatMsg. runCatching absorbs any
        // failure, in which case no event is posted.
        runCatching {
            // The lookup key is always "friend" + the other party's id, whatever the message type.
            // Example: if this user sent to "u2", the key is "friendu2". A message from "u3" gives
            // "friendu3".
            val existed = getRecentChat("friend" + if (msgBean.from == App.userId) {
                msgBean.to
            } else {
                msgBean.from
            })
            if (existed != null) {
                // If the row exists but its bean is null, only updateTime is written. A null bean
                // is then returned, so no event is posted.
                existed.bean?.let { b ->
                    if (msgBean.from != App.userId) {
                        // Role is taken only from incoming messages, on both the bean and the
                        // table row.
                        b.role = msgBean.getRole()
                        existed.setRole(msgBean.getRole())
                    }
                    b.mid = msgBean.mid
                    b.setReadAudio(msgBean.content_type == "voice")
                    // topTime is kept in milliseconds, while message timestamps are in seconds.
                    // Example: 1,700,000,000 becomes 1,700,000,000,000.
                    b.topTime = msgBean.timestamp * 1000L
                    b.content = msgBean.content
                    b.content_type = msgBean.content_type
                    b.setSub_type(msgBean.sub_type)
                    b.type = msgBean.type
                    // A message sent by this user becomes the read point for the conversation.
                    if (msgBean.from == App.userId) {
                        b.readMid = msgBean.mid
                    }
                    b.timestamp = msgBean.timestamp
                    // The sender label is shown only for group messages that others sent. It is ""
                    // for this user's own, so the preview shows no prefix.
                    if (msgBean.type == "group") {
                        if (msgBean.from != App.userId) {
                            b.setFromUserName(if (msgBean.from_name == msgBean.nickname) {
                                if (!TextUtils.isEmpty(msgBean.from_name_remark)) msgBean.from_name_remark else msgBean.from_name
                            } else {
                                if (!TextUtils.isEmpty(msgBean.nickname)) msgBean.nickname else msgBean.from_name
                            })
                        } else {
                            b.setFromUserName("")
                        }
                    } else {
                        // For non-group messages, the nickname shown is the other party's: to_name
                        // when this user sent the message, from_name otherwise.
                        b.setNickname(if (App.userId == msgBean.from) msgBean.to_name else msgBean.from_name)
                    }
                    // id and avatar come from the sender only for incoming friend messages.
                    // Outgoing friend messages and all group messages use the to side.
                    b.id = if (msgBean.type == "friend" && msgBean.from != App.userId) msgBean.from else msgBean.to
                    b.setAvatar(if (msgBean.type == "friend" && msgBean.from != App.userId) msgBean.from_avatar else msgBean.to_avatar)
                    // Incoming friend message: non-empty from_name_ios, else the sender's cached
                    // remark, else from_name. Outgoing friend message: the current name is kept
                    // when non-empty, else the recipient's cached remark, else to_name. Other
                    // types: to_name.
                    b.name = if (msgBean.type == "friend" && msgBean.from != App.userId) {
                        msgBean.from_name_ios?.takeIf { it.isNotEmpty() } ?: run {
                            val u = getUserFromCache(msgBean.from)
                            if (u != null && !TextUtils.isEmpty(u.remark)) u.remark else msgBean.from_name
                        }
                    } else if (msgBean.type == "friend") {
                        b.name?.takeIf { it.isNotEmpty() } ?: run {
                            val u = getUserFromCache(msgBean.to)
                            if (u != null && !TextUtils.isEmpty(u.remark)) u.remark else msgBean.to_name
                        }
                    } else {
                        msgBean.to_name
                    }
                    // Only messages from others raise the unread count, by one per call. Calling
                    // this twice for the same message counts it twice.
                    if (msgBean.from != App.userId) {
                        b.unread_count += 1
                    }
                    // The remind flag is recomputed only for "txt" messages with a remark. It
                    // turns on when that remark contains App.userId through containsId. For other
                    // messages the flag keeps its previous value.
                    if (msgBean.content_type == "txt" && !TextUtils.isEmpty(msgBean.remark)) {
                        b.setRemind(msgBean.remark.containsId(App.userId))
                    }
                }
                // updateTime comes from the message in seconds. getRecentChats sorts rows
                // newest-first by it.
                existed.setUpdateTime(msgBean.timestamp)
                recentChatDao?.update(existed)
                return@runCatching existed.bean
            }
            // A new row starts with one unread message, or none when this user sent it. Top,
            // disturb and topTime come from the chat relation keyed "friend" + the other party,
            // when one exists.
            val bean = RecentChatBean().also { b ->
                if (msgBean.from != App.userId) {
                    b.role = msgBean.getRole()
                }
                b.setReadAudio(msgBean.content_type == "voice")
                b.content = msgBean.content
                if (msgBean.from == App.userId) {
                    b.readMid = msgBean.mid
                }
                if (msgBean.type == "friend") {
                    val fromId = if (msgBean.from == App.userId) msgBean.to else msgBean.from
                    // Online state comes from the base user table through isOnline, so it is 0 for
                    // users not stored there.
                    b.setIsOnline(isOnline(fromId))
                    b.name = if (msgBean.from == App.userId) {
                        msgBean.to_name
                    } else {
                        // An incoming message prefers a non-empty from_name_ios, and falls back to
                        // from_name.
                        msgBean.from_name_ios?.takeIf { it.isNotEmpty() } ?: msgBean.from_name
                    }
                    b.setAvatar(if (msgBean.from == App.userId) msgBean.to_avatar else msgBean.from_avatar)
                    b.id = if (msgBean.from == App.userId) msgBean.to else msgBean.from
                    b.setNickname(if (App.userId == msgBean.from) msgBean.to_name else msgBean.from_name)
                } else {
                    // Group and any other non-friend messages take the target's id, name and
                    // avatar.
                    b.name = msgBean.to_name
                    b.setAvatar(msgBean.to_avatar)
                    b.id = msgBean.to
                }
                if (msgBean.type == "group") {
                    b.setFromUserName(if (msgBean.from != App.userId) {
                        if (msgBean.from_name == msgBean.nickname) {
                            if (!TextUtils.isEmpty(msgBean.from_name_remark)) msgBean.from_name_remark else msgBean.from_name
                        } else {
                            if (!TextUtils.isEmpty(msgBean.nickname)) msgBean.nickname else msgBean.from_name
                        }
                    } else {
                        ""
                    })
                }
                b.unread_count = 1
                b.content_type = msgBean.content_type
                b.mid = msgBean.mid
                b.setSub_type(msgBean.sub_type)
                b.timestamp = msgBean.timestamp
                b.is_disturb = msgBean.is_disturb
                b.type = msgBean.type
                b.unread_count = if (msgBean.from == App.userId) 0 else 1
                // b.id is the group id for group messages, so the relation is looked up as
                // "friend" + gid. Example: a message to "g9" reads the relation keyed "friendg9".
                val rel = getChatRelation("friend" + b.id)
                if (rel != null) {
                    b.is_disturb = rel.isDisturb
                    b.is_top = rel.isTop
                    b.topTime = rel.topTime
                }
                // isSave is false, so the bean is written directly with insertOrReplace. No
                // existing row is consulted and no preview is recomputed.
                updateRecentChatMsg("friend" + b.id, b, false)
            }
            bean
        }.onSuccess {
            // Posted only when the block returned a non-null bean.
            it?.let { bean -> EventBus.getDefault().post(RecentChatEvent(bean)) }
        }
    }

    /**
     * 保存或更新用户表中的头像、昵称和备注
     */
    fun saveUser(uid: String, avatar: String, name: String, remark: String? = null, removeRemark: Boolean? = null, isForce: Boolean = false, remarkName: String? = null, updateRemark: Boolean = false) {
        try {
            // The existing row is read from the database, not the cache. The cache is patched
            // separately below.
            val table = userDao?.queryBuilder()?.where(UserTableDao.Properties.Uid.eq(uid))?.limit(1)?.list()?.firstOrNull()
            if (table == null) {
                userDao?.let {
                    val newTable = UserTable().apply {
                        this.uid = uid
                        this.avatar = avatar
                        this.name = name
                        setOriginalName(name)
                        this.remark = remark
                    }
                    // The new row joins the cache only when a cache list exists.
                    userCache = userCache?.let { cache -> cache + newTable }
                    it.insertOrReplace(newTable)
                }
            } else {
                val cached = getUserFromCache(uid)
                // Runs when a non-empty avatar differs from the stored one, or when isForce is set
                // and a non-empty avatar differs from the cached copy. The database is written
                // only if the stored value actually changes. A forced, cache-only mismatch just
                // patches the cache and resyncs the messages.
                if (!TextUtils.isEmpty(avatar) && table.avatar != avatar || isForce && !TextUtils.isEmpty(avatar) && cached?.avatar != avatar) {
                    val storedAvatar = table.avatar
                    table.avatar = avatar
                    userCache?.firstOrNull { it.uid == uid }?.avatar = avatar
                    if (storedAvatar != avatar) {
                        userDao?.update(table)
                    }
                    updateUserAsync(uid, table)
                    if (uid != App.userId) {
                        EventBus.getDefault().post(UserInfoEvent())
                    }
                }
                // Three cases change the name. (1) The name differs and no remark is stored. (2)
                // isForce is set, the name is non-empty, and the stored name differs from the
                // cached name. (3) The name differs, updateRemark is set, and the name is not
                // remarkName. Example: stored "A" with remark "R", new name "B", no flags:
                // skipped.
                if (name != table.name && TextUtils.isEmpty(table.remark) || isForce && !TextUtils.isEmpty(name) && table.name != cached?.name || name != table.name && updateRemark && name != remarkName) {
                    table.name = name
                    table.setOriginalName(name)
                    userDao?.update(table)
                    updateUserAsync(uid, table)
                    userCache?.firstOrNull { it.uid == uid }?.let {
                        it.name = name
                        it.setOriginalName(name)
                        // With updateRemark, only the cached remark is set to remarkName. The
                        // stored row's remark is not changed here.
                        if (updateRemark && name != remarkName) {
                            it.remark = remarkName
                        }
                    }
                    if (uid != App.userId) {
                        EventBus.getDefault().post(UserInfoEvent())
                    }
                }
                // The remark is cleared only when the cache exists, the user is cached with a
                // non-empty remark, and the caller passed no remark. The cached row and the stored
                // row are then both nulled.
                if (removeRemark == true) {
                    val cache = userCache
                    if (cache != null) {
                        val cachedTable = cache.firstOrNull { it.uid == uid }
                        if (cachedTable == null || TextUtils.isEmpty(cachedTable.remark) || !TextUtils.isEmpty(remark)) {
                            return
                        }
                        cachedTable.remark = null
                        table.remark = null
                        userDao?.update(table)
                        return
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * 更新用户信息
     */
    fun updateUserInfo(uid: String, remark: String? = null, nickname: String? = null, avatar: String? = null) {
        try {
            if (database?.isOpen == true) {
                val table = userDao?.queryBuilder()?.where(UserTableDao.Properties.Uid.eq(uid))?.limit(1)?.list()?.firstOrNull()
                if (table != null) {
                    // The write and the resync run only when at least one supplied value differs
                    // from the stored one.
                    if (remark != null && table.remark != remark || nickname != null && table.name != nickname || avatar != null && table.avatar != avatar) {
                        if (remark != null && table.remark != remark) {
                            table.remark = remark
                        }
                        if (nickname != null && table.name != nickname) {
                            table.name = nickname
                            table.setOriginalName(nickname)
                        }
                        if (avatar != null && table.avatar != avatar) {
                            table.avatar = avatar
                        }
                        // The resync thread is started before the row is saved, and it receives
                        // the same table object.
                        updateUserAsync(uid, table)
                        if (database?.isOpen == true) {
                            userDao?.update(table)
                        }
                    }
                    // The cache is patched for remark and name only. A cached avatar is left as it
                    // was.
                    val usersSnapshot = userCache
                    if (usersSnapshot != null) {
                        if (usersSnapshot.isNotEmpty()) {
                            usersSnapshot.firstOrNull { it.uid == uid }?.let {
                                if (remark != null && it.remark != remark) {
                                    it.remark = remark
                                }
                                if (nickname != null && it.name != nickname) {
                                    it.name = nickname
                                    it.setOriginalName(nickname)
                                }
                            } ?: run {
                                userCache = userCache?.let { it + table }
                            }
                        } else {
                            userCache = userCache?.let { it + table }
                        }
                    }
                } else {
                    // The database is checked again before inserting. Null or empty arguments
                    // leave the new row's fields unset.
                    if (database?.isOpen == true) {
                        userDao?.let {
                            val newTable = UserTable().apply {
                                this.uid = uid
                                if (!remark.isNullOrEmpty()) {
                                    this.remark = remark
                                }
                                if (!nickname.isNullOrEmpty()) {
                                    this.name = nickname
                                }
                                if (!avatar.isNullOrEmpty()) {
                                    this.avatar = avatar
                                }
                            }
                            val usersCopy = userCache
                            userCache = usersCopy?.let { list -> list + newTable }
                            it.insertOrReplace(newTable)
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * 获取最近的聊天
     */
    fun getRecentChats(isGrp: Boolean?): List<RecentChatBean>? {
        return try {
            recentChatDao?.queryBuilder()?.let {
                val query = when (isGrp) {
                    true -> it.where(RecentChatListTableDao.Properties.Role.eq(5))
                    false -> it.where(RecentChatListTableDao.Properties.Role.notEq(5))
                    else -> it
                }
                query.orderDesc(RecentChatListTableDao.Properties.UpdateTime).list()?.map { it.bean }
            }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * 统计所有会话的未读数，可排除指定会话
     */
    fun getTotalUnread(type: String? = null): Int {
        var totalCount = 0
        getRecentChats(null)?.forEach {
            if (it.type == null || it.content_type == null || it.id == null || it.id == App.userId || it.is_disturb == 1) return@forEach
            if (type != "${it.type}${it.id}") totalCount += it.unread_count
        }
        return totalCount
    }

    /**
     * 统计 role 为 5 的会话未读数
     */
    fun getUnreadTotal(): Int {
        var totalCount = 0
        getRecentChats(true)?.forEach {
            if (it.type == null || it.content_type == null || it.id == null || it.id == App.userId || it.is_disturb == 1) return@forEach
            totalCount += it.unread_count
        }
        return totalCount
    }

    /**
     * 获取对方聊天是否在线
     */
    fun isOnline(uid: String): Int {
        baseUserDao?.queryBuilder()?.list()?.firstOrNull { it.uid == uid }?.let {
            return if (it.state == "online") 1 else 0
        }
        return 0
    }

    /**
     * 获取对方memberid
     */
    fun getMemberId(uid: String): String? {
        // Same full-table scan as isOnline. Returns null when the uid is absent.
        baseUserDao?.queryBuilder()?.list()?.firstOrNull { it.uid == uid }?.let {
            return it.member_id
        }
        return null
    }

    /**
     * 获取对方是否直播
     */
    fun getIsLive(uid: String): Int {
        // Same full-table scan. An unknown uid gives 0.
        baseUserDao?.queryBuilder()?.list()?.firstOrNull { it.uid == uid }?.let {
            return it.is_live
        }
        return 0
    }

    /**
     * 将基本信息保存到用户表
     */
    fun saveBaseUsers(data: List<BaseUserBean>) {
        if (data.isNotEmpty()) {
            val tables: MutableList<UserTable> = mutableListOf()
            data.forEach {
                tables.add(UserTable().apply {
                    uid = it.uid
                    avatar = it.avatar
                    name = it.nickname
                    remark = it.remark
                    setOriginalName(it.nickname)
                })
            }
            userDao?.insertOrReplaceInTx(tables)
            if (userCache.isNullOrEmpty()) {
                userCache = userDao?.queryBuilder()?.list()
            }
        }
    }

    /**
     * 保存基本信息
     */
    fun saveBaseUsersSafe(list: List<BaseUserBean>) {
        // A failed write is ignored.
        runCatching {
            baseUserDao?.insertOrReplaceInTx(list)
        }.onFailure { }
    }

    /**
     * 获取基本信息
     */
    fun getBaseUsers(): List<BaseUserBean>? {
        // Returns every base user row, or null when the DAO is null.
        return baseUserDao?.queryBuilder()?.list()
    }

    /**
     * 根据 mid 列表获取消息
     */
    fun getBaseUsersByIds(mids: List<String>): List<MsgBean>? {
        // Returns messages whose mid is in mids, newest timestamp first, with ties broken by
        // larger id. toList copies the result into a new list.
        return msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Mid.`in`(mids))
            ?.orderDesc(MsgBeanDao.Properties.Timestamp, MsgBeanDao.Properties.Id)?.list()?.toList()
    }

    /**
     * 保存整个消息对象
     */
    fun saveMsgs(list: List<MsgBean>?) {
        // Sets each message's key to type + the other party's id, then inserts all of them in one
        // transaction while the database is open. If that insert throws, the same list is written
        // again with insertOrReplaceInTx, and any failure there is ignored.
        try {
            list?.forEach {
                // Incoming friend messages use the sender, everything else uses the target.
                // Example: from "u3" gives "friendu3". A group message to "g9" gives "groupg9",
                // the key used by updateFromNameRemark.
                it.key = it.type + if (it.type == "friend" && it.from != App.userId) it.from else it.to
            }
            if (!list.isNullOrEmpty() && database?.isOpen == true) {
                msgDao?.insertInTx(list)
            }
        } catch (e: Exception) {
            try {
                if (!list.isNullOrEmpty()) {
                    msgDao?.insertOrReplaceInTx(list)
                }
            } catch (_ : Exception) {
            }
        }
    }

    /**
     * 批量保存消息
     */
    fun saveMsgsBatch(list: List<MsgBean>?) {
        // Writes the list as given. Keys are not recomputed here, unlike in saveMsgs.
        try {
            if (!list.isNullOrEmpty()) {
                msgDao?.insertOrReplaceInTx(list)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * 保存单个消息
     */
    fun saveMsg(key: String, bean: MsgBean, isCheck: Boolean = false): Long? {
        // With isCheck, a mid that is already stored returns null and nothing is saved. Ordinary
        // group messages also debounce a name-remark sync for their sender. The stored key comes
        // from the caller. Returns the row id from insertOrReplace, or null on any failure.
        return try {
            if (isCheck && getMsgByMid(bean.mid) != null) return null
            if (bean.type == "group" && bean.content_type != "notice" && bean.sub_type != "notice" && bean.content_type != "group_notice") {
                // The map key is group id + "-" + sender, matching the "gid-uid" key that
                // PendingNotify.run removes.
                val pk = bean.to + "-" + bean.from
                // A pending task for this pair has its callbacks removed. It takes the newest
                // remark and is posted again with a 1000L delay, so a burst of messages triggers
                // one sync after the last of them.
                getPendingMap()[pk]?.let {
                    handler.removeCallbacks(it)
                    it.name = bean.from_name_remark
                    handler.postDelayed(it, 1000L)
                } ?: run {
                    getPendingMap()[pk] = PendingNotify(bean.from, bean.to, bean.from_name_remark)
                    handler.postDelayed(getPendingMap()[pk]!!, 1000L)
                }
            }
            bean.key = key
            // Every message stored here starts as unplayed, whatever the caller set.
            bean.isVoicePlay = false
            msgDao?.insertOrReplace(bean)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 查找mid
     */
    fun getMsgByMid(mid: String): MsgBean? {
        // Returns null when there is no match, the DAO is null, or the query throws.
        return try {
            msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Mid.eq(mid))?.limit(1)?.list()?.firstOrNull()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 获取某个会话的最新一条消息
     */
    fun getLastMsg(key: String): MsgBean? {
        // Newest message for the key, by timestamp and then by larger id. Null when the
        // conversation is empty or the query fails.
        return try {
            msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Key.eq(key))?.orderDesc(MsgBeanDao.Properties.Timestamp)
                ?.orderDesc(MsgBeanDao.Properties.Id)?.limit(1)?.list()?.firstOrNull()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 移除消息
     */
    fun deleteMsgByMid(mid: String) {
        // Removes every stored message with that mid, and errors are ignored.
        try {
            msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Mid.eq(mid))?.buildDelete()?.executeDeleteWithoutDetachingEntities()
        } catch (_: Exception) {
        }
    }

    /**
     * 批量删除消息
     */
    fun deleteMsgs(list: List<MsgBean>?) {
        try {
            // Deletes the given entities in one transaction, and errors are ignored.
            msgDao?.deleteInTx(list)
        } catch (_: Exception) {
        }
    }

    /**
     * 根据群 ID 和关键字查找群成员
     */
    fun searchGroupMembers(gid: String, searchTag: String): List<GroupUserTable>? {
        // Returns members of gid whose nickname, remarks or user_remark contain searchTag, through
        // LIKE patterns. saveGroupMembers passes an empty tag, giving "%%", to list the group's
        // members. Returns null when the DAO is null.
        val builder = groupUserDao?.queryBuilder() ?: return null
        return builder.where(GroupUserTableDao.Properties.Key.eq(gid), builder
            .or(GroupUserTableDao.Properties.Nickname.like("%$searchTag%"), GroupUserTableDao.Properties.Remarks.like("%$searchTag%"), GroupUserTableDao.Properties.User_remark.like("%$searchTag%"))).list()
    }

    /**
     * 根据群 ID 获取详情
     */
    fun getGroupDetail(gid: String): GroupDetailsBean? {
        // Returns the first stored row for gid, or null.
        val list = groupDetailsDao?.queryBuilder()?.where(GroupDetailsBeanDao.Properties.Gid.eq(gid))?.list()
        return if (list.isNullOrEmpty()) null else list[0]
    }

    /**
     * 查找收藏
     */
    fun getCollectionByKey(key: String?): CollectionMsgBean? {
        // Collections are keyed by message mid, so this answers whether a message is collected.
        return try {
            collectionDao?.queryBuilder()?.where(CollectionMsgBeanDao.Properties.Key.eq(key))?.limit(1)?.list()?.firstOrNull()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 删除收藏
     */
    fun deleteCollection(key: String) {
        // Removes all collections with that key. Exceptions propagate to the caller.
        collectionDao?.queryBuilder()?.where(CollectionMsgBeanDao.Properties.Key.eq(key))?.buildDelete()?.executeDeleteWithoutDetachingEntities()
    }

    /**
     * 保存多个群
     */
    fun saveGroups(newGroups: List<GroupDetailsBean>) {
        // Writes all groups in one transaction. Exceptions propagate.
        groupDetailsDao?.insertOrReplaceInTx(newGroups)
    }

    /**
     * 获取所有群
     */
    fun getAllGroups(): List<GroupDetailsBean>? {
        return try {
            groupDetailsDao?.queryBuilder()?.list()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 保存群详情
     */
    fun saveGroupDetail(detail: GroupDetailsBean) {
        // An existing group keeps its row id and its local nearbyNoticeMid, so the update targets
        // the same row and the incoming detail does not wipe that field. A new group is inserted
        // as given. Errors are only printed.
        try {
            val old = getGroupDetail(detail.gid)
            old?.let {
                detail.id = it.id
                detail.nearbyNoticeMid = it.nearbyNoticeMid
                groupDetailsDao?.update(detail)
            }
            if (old == null) {
                groupDetailsDao?.insertOrReplace(detail)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 删除群
     */
    fun deleteGroup(gid: String) {
        try {
            groupDetailsDao?.queryBuilder()?.where(GroupDetailsBeanDao.Properties.Gid.eq(gid))?.buildDelete()?.executeDeleteWithoutDetachingEntities()
        } catch (_: Exception) {
        }
    }

    /**
     * 保存群成员，并删除已不在列表中的旧成员
     */
    fun saveGroupMembers(gid: String, user: List<GroupUserTable>) {
        // Each member gets gidUid = gid + "_" + uid and key = gid. If the locally known display
        // name is non-empty and differs from the member's nickname, it is set as the member's
        // remark. After saving, stored members missing from the new list are deleted. Example:
        // stored u1, u2, u3 with new u2, u3 deletes "g9_u1".
        user.forEach {
            it.gidUid = "${gid}_${it.uid}"
            it.setKey(gid)
            try {
                val localName = getDisplayName(it.uid)
                if (!TextUtils.isEmpty(localName) && it.nickname != localName) {
                    it.setRemark(localName)
                }
            } catch (_: Exception) {
            }
        }
        groupUserDao?.insertOrReplaceInTx(user)
        searchGroupMembers(gid, "")?.let { orig ->
            val ids = orig.map { v -> "${gid}_${v.uid}" }
            // This is the set of stored ids minus those present in the new list, each deleted one
            // by one.
            ids.subtract(ids.intersect(user.map { m -> m.gidUid }.toSet())).forEach {
                deleteGroupMember(gid, it)
            }
        }
    }

    /**
     * 删除群成员
     */
    fun deleteGroupMember(gid: String?, gidUid: String?) {
        // Deletes the row matching both the group key and the composite gidUid. Exceptions
        // propagate.
        groupUserDao?.queryBuilder()?.where(GroupUserTableDao.Properties.Key.eq(gid), GroupUserTableDao.Properties.GidUid.eq(gidUid))?.buildDelete()?.executeDeleteWithoutDetachingEntities()
    }

    /**
     * 添加收藏，已收藏时返回 -1
     */
    fun addCollection(msgBean: MsgBean, name: String? = null): Long? {
        // Returns -1 when the mid is already collected, the new row id otherwise, and null on
        // failure. The name falls back to the message's nickname when none is given. Only "txt"
        // messages store their content. "file" messages store the fileName from the remark JSON,
        // or "" when it cannot be parsed. time is in seconds.
        return try {
            if (getCollectionByKey(msgBean.mid) == null) {
                collectionDao?.insert(CollectionMsgBean().apply {
                    setName(if (!TextUtils.isEmpty(name)) name else msgBean.nickname)
                    // For group messages with a name, the passed message's nickname is overwritten
                    // before setBean stores it, so the caller's object changes too.
                    if (msgBean.key.contains("group") && !TextUtils.isEmpty(name)) {
                        msgBean.nickname = name
                    }
                    setBean(msgBean)
                    setMsgType(msgBean.content_type)
                    setKey(msgBean.mid)
                    if (msgBean.content_type == "txt") {
                        setContent(msgBean.content)
                    }
                    setTime(System.currentTimeMillis() / 1000)
                    if (msgBean.content_type == "file") {
                        setFileName(try {
                            JSONObject(msgBean.remark).getString("fileName")
                        } catch (_: Exception) {
                            ""
                        })
                    }
                })
            } else -1L
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 更新收藏消息
     */
    fun updateCollection(bean: MsgBean) {
        // Replaces the stored message and content of an existing collection. An unknown mid does
        // nothing.
        getCollectionByKey(bean.mid)?.let {
            it.setBean(bean)
            it.setContent(bean.content)
            collectionDao?.update(it)
        }
    }

    /**
     * 分页查找收藏
     */
    fun getChatRelationList(type: String? = null, otherType: String? = null, page: Int, keyword: String? = null): List<CollectionMsgBean>? {
        // Returns 20 collections per page, newest id first. type together with otherType matches
        // either type, type alone matches that type, and with neither every type is included. A
        // keyword must appear in content, name or fileName, and it is ANDed with the type filter.
        // Example: page 2 skips 40 rows and returns rows 40–59.
        return try {
            collectionDao?.queryBuilder()?.orderDesc(CollectionMsgBeanDao.Properties.Id)?.also {
                when {
                    !TextUtils.isEmpty(type) && !TextUtils.isEmpty(otherType) -> it.whereOr(CollectionMsgBeanDao.Properties.MsgType.eq(type), CollectionMsgBeanDao.Properties.MsgType.eq(otherType))
                    !TextUtils.isEmpty(type) -> it.where(CollectionMsgBeanDao.Properties.MsgType.eq(type))
                }
                if (!keyword.isNullOrEmpty()) {
                    it.where(it.or(CollectionMsgBeanDao.Properties.Content.like("%$keyword%"), CollectionMsgBeanDao.Properties.Name.like("%$keyword%"), CollectionMsgBeanDao.Properties.FileName.like("%$keyword%")))
                }
            }?.offset(page * 20)?.limit(20)?.list()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 查找收藏消息
     */
    fun searchCollections(condition: String): List<CollectionMsgBean>? {
        // Same content-or-name match as above, but with no type filter and no paging. Returns
        // every match, newest first.
        return try {
            collectionDao?.queryBuilder()?.orderDesc(CollectionMsgBeanDao.Properties.Id)?.also { builder ->
                builder.where(builder.or(CollectionMsgBeanDao.Properties.Content.like("%$condition%"), CollectionMsgBeanDao.Properties.Name.like("%$condition%")))
            }?.list()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Matches "txt" messages across all conversations whose content contains the condition. The
     * query runs only when the returned RxQuery is subscribed.
     */
    fun searchTextMsgsRx(condition: String): RxQuery<MsgBean>? {
        return msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Content_type.eq("txt"), MsgBeanDao.Properties.Content.like("%${condition}%"))?.rx()
    }

    /**
     * Matches base users whose nickname or remark contains the condition. Returns null when the
     * DAO is null.
     */
    fun searchUsers(condition: String): List<BaseUserBean>? {
        val builder = baseUserDao?.queryBuilder() ?: return null
        return builder.where(builder.or(BaseUserBeanDao.Properties.Nickname.like("%${condition}%"), BaseUserBeanDao.Properties.Remark.like("%${condition}%")))?.list()
    }

    /**
     * Same text match as searchTextMsgsRx, limited to one conversation key, and run immediately.
     */
    fun searchTextInChat(key: String, condition: String): List<MsgBean>? {
        return msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Key.eq(key), MsgBeanDao.Properties.Content_type.eq("txt"), MsgBeanDao.Properties.Content.like("%${condition}%"))?.list()
    }

    /**
     * Returns the conversation's "img" and "video" messages, oldest first. A null or empty key
     * returns null without querying.
     */
    fun getMediaMsgs(key: String?): List<MsgBean>? {
        return try {
            if (key.isNullOrEmpty()) null else msgDao?.queryBuilder()?.orderAsc(MsgBeanDao.Properties.Timestamp, MsgBeanDao.Properties.Id)
                ?.where(MsgBeanDao.Properties.Key.eq(key), MsgBeanDao.Properties.Content_type.`in`(listOf("img", "video")))?.list()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns the conversation's "file" messages as an RxQuery, newest first.
     */
    fun getFileMsgsRx(key: String): RxQuery<MsgBean>? {
        return try {
            msgDao?.queryBuilder()?.orderDesc(MsgBeanDao.Properties.Timestamp, MsgBeanDao.Properties.Id)?.where(MsgBeanDao.Properties.Key.eq(key), MsgBeanDao.Properties.Content_type.eq("file"))?.rx()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 查询表情
     */
    fun getEmojiById(id: Int): EmojiCachedBean? {
        // Returns the first emoji with that id, or null.
        return emojiDao?.queryBuilder()?.where(EmojiCachedBeanDao.Properties.Id.eq(id))?.list()?.firstOrNull()
    }

    /**
     * 查询表情md5
     */
    fun hasEmoji(md5: String): Boolean {
        // True when at least one emoji row's Device_id equals md5. It is false when none does or
        // when the DAO is null.
        return emojiDao?.queryBuilder()?.where(EmojiCachedBeanDao.Properties.Device_id.eq(md5))?.list()?.isEmpty()?.not() ?: false
    }

    /**
     * 保存表情
     */
    fun saveEmoji(bean: EmojiCachedBean?) {
        // The emoji replaces any row with the same key, and errors are ignored.
        try {
            emojiDao?.insertOrReplace(bean)
        } catch (e: Exception) {
        }
    }

    /**
     * 删除表情
     */
    fun deleteEmojis(ids: List<Int>) {
        // Deletes every emoji whose id is in the list.
        try {
            emojiDao?.queryBuilder()?.where(EmojiCachedBeanDao.Properties.Id.`in`(ids))?.buildDelete()?.executeDeleteWithoutDetachingEntities()
        } catch (_: Exception) {
        }
    }

    /**
     * 批量替换
     */
    fun replaceEmojis(list: List<EmojiCachedBean>?) {
        // Empties the emoji table first, then inserts the list in one transaction. If the insert
        // throws, or the list is null, the table is left empty.
        try {
            emojiDao?.queryBuilder()?.buildDelete()?.executeDeleteWithoutDetachingEntities()
            emojiDao?.insertOrReplaceInTx(list)
        } catch (_: Exception) {
        }
    }

    /**
     * 获取所有表情
     */
    fun getAllEmojis(): List<EmojiCachedBean>? {
        // Returns all emojis, highest id first.
        return emojiDao?.queryBuilder()?.orderDesc(EmojiCachedBeanDao.Properties.Id)?.list()
    }

    /**
     * 根据uid获取用户基本信息
     */
    fun getReallyBaseUser(uid: String): BaseUserBean? {
        // Reads the base user table directly, without consulting userCache.
        return try {
            baseUserDao?.queryBuilder()?.where(BaseUserBeanDao.Properties.Uid.eq(uid))?.limit(1)?.list()?.firstOrNull()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 删除用户基本信息
     */
    fun deleteBaseUser(uid: String) {
        // Exceptions from this delete propagate to the caller.
        baseUserDao?.queryBuilder()?.where(BaseUserBeanDao.Properties.Uid.eq(uid))?.buildDelete()?.executeDeleteWithoutDetachingEntities()
    }

    /**
     * 清空用户基本信息
     */
    fun clearBaseUsers() {
        // Empties the base user table. Exceptions propagate.
        baseUserDao?.queryBuilder()?.buildDelete()?.executeDeleteWithoutDetachingEntities()
    }

    /**
     * 空实现
     */
    fun ignoreUid(uid: String) {
    }

    /**
     * 获取分页消息
     */
    fun queryMsgPage(key: String, page: Int? = null, lessThanId: Long? = null, defaultLimit: Int = 20): List<MsgBean>? {
        // Returns messages of one conversation, newest first by timestamp and then by id.
        // lessThanId keeps only rows with a smaller id. A null page returns the first defaultLimit
        // rows. A page n skips 20n rows and returns 20, ignoring defaultLimit. Example: page 1
        // gives rows 20–39. Page 0 is used elsewhere for the newest 20.
        return try {
            msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Key.eq(key))?.orderDesc(MsgBeanDao.Properties.Timestamp)?.also {
                it.orderDesc(MsgBeanDao.Properties.Id).also { orderBuilder ->
                    lessThanId?.let { p0 -> orderBuilder.where(MsgBeanDao.Properties.Id.lt(p0)) }
                    when (page) {
                        null -> orderBuilder.limit(defaultLimit)
                        else -> orderBuilder.offset(page * 20)?.limit(20)
                    }
                }
            }?.list()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 分页获取聊天记录
     */
    fun getMsgPageRx(key: String, page: Int? = null, lessThanId: Long? = null, defaultLimit: Int = 20, greaterThanId: Long? = null): RxQuery<MsgBean>? {
        // Same ordering and filters as queryMsgPage, returned as an RxQuery. greaterThanId takes
        // precedence over page: it adds id ≥ greaterThanId with no limit. It can also combine with
        // lessThanId to give an id range.
        return try {
            msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Key.eq(key))?.orderDesc(MsgBeanDao.Properties.Timestamp)?.also {
                it.orderDesc(MsgBeanDao.Properties.Id).also { orderBuilder ->
                    lessThanId?.let { p0 -> orderBuilder.where(MsgBeanDao.Properties.Id.lt(p0)) }
                    when {
                        greaterThanId != null -> orderBuilder.where(MsgBeanDao.Properties.Id.ge(greaterThanId))
                        page != null -> orderBuilder.offset(page * 20)?.limit(20)
                        else -> orderBuilder.limit(defaultLimit)
                    }
                }
            }?.rx()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 分页查询群成员消息
     */
    fun getMsgsByFromRx(key: String, uid: String, page: Int, lessThanId: Long?): RxQuery<MsgBean>? {
        // Only messages from uid in the conversation, paged 20 at a time like queryMsgPage, with
        // an optional id upper bound.
        return try {
            msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Key.eq(key), MsgBeanDao.Properties.From.eq(uid))?.orderDesc(MsgBeanDao.Properties.Timestamp)?.also {
                it.orderDesc(MsgBeanDao.Properties.Id).also { orderBuilder ->
                    lessThanId?.let { p0 -> orderBuilder.where(MsgBeanDao.Properties.Id.lt(p0)) }
                    orderBuilder.offset(page * 20)?.limit(20)
                }
            }?.rx()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 根据id查询消息
     */
    fun getMsgsFromId(key: String, startId: Long): List<MsgBean>? {
        // Returns every message of the key from startId upward, newest first, with no limit.
        return msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Key.eq(key), MsgBeanDao.Properties.Id.ge(startId))?.orderDesc(MsgBeanDao.Properties.Timestamp)?.orderDesc(MsgBeanDao.Properties.Id)?.list()
    }

    /**
     * 查找key所有消息
     */
    fun getMsgsByKey(key: String): List<MsgBean>? {
        // Unordered list of all messages for the key.
        return msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Key.eq(key))?.list()
    }

    /**
     * 计算新消息
     */
    fun countNewMsgs(key: String?, mid: String?): Int {
        var lastMid = mid
        var count = 0
        try {
            val cachedBean = getMsgByMidEither(lastMid, null)
            val unRead: List<MsgBean>? = if (cachedBean == null) {
                msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Key.eq(key))?.orderDesc(MsgBeanDao.Properties.Timestamp)?.orderDesc(MsgBeanDao.Properties.Id)?.where(MsgBeanDao.Properties.Mid.gt(lastMid))?.list()
            } else {
                msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Key.eq(key))?.orderDesc(MsgBeanDao.Properties.Timestamp)?.orderDesc(MsgBeanDao.Properties.Id)?.where(MsgBeanDao.Properties.Id.gt(cachedBean.id))?.list()
            }
            // 通话消息的 mid 不含冒号时，以查询结果中最小的 mid 减一作为起点
            if (cachedBean != null && cachedBean.content_type == "call") {
                if (!cachedBean.mid.contains(":") && !unRead.isNullOrEmpty()) {
                    try {
                        // Example: unread mids "105" and "107" give a minimum of "105", so lastMid
                        // becomes "104" and both rows pass the mid filter. Parse failures keep the
                        // original mid.
                        lastMid = (unRead.minByOrNull { it.mid }?.mid!!.toInt() - 1).toString()
                    } catch (_: Exception) {
                    }
                }
            }
            if (!unRead.isNullOrEmpty()) {
                if (cachedBean != null) {
                    if (cachedBean.from != App.userId) {
                        // When the reference message came from someone else, counting happens only
                        // if the newest row's mid is at least lastMid. Otherwise the result stays
                        // 0.
                        if (unRead[0].mid.compareTo(lastMid!!) >= 0) {
                            count = unRead.filter {
                                try {
                                    it.mid > lastMid!! && it.from != App.userId
                                } catch (_: Exception) {
                                    // Any exception while comparing, such as a null lastMid,
                                    // counts the row as new.
                                    true
                                }
                            }.size
                        }
                    } else {
                        count = unRead.filter {
                            try {
                                it.mid > lastMid!! && it.from != App.userId
                            } catch (_: Exception) {
                                true
                            }
                        }.size
                    }
                } else {
                    count = unRead.filter {
                        try {
                            it.mid > lastMid!! && it.from != App.userId
                        } catch (_: Exception) {
                            true
                        }
                    }.size
                }
            }
        } catch (_: Exception) {
        }
        return count
    }

    /**
     * 根据 mid or 查询
     */
    fun getMsgByMidEither(mid: String?, key: String?): MsgBean? {
        // Returns the first message whose mid equals mid or key, or null if both are null, nothing
        // matches or the query fails.
        if (mid == null && key == null) {
            return null
        }
        return try {
            msgDao?.queryBuilder()?.whereOr(MsgBeanDao.Properties.Mid.eq(mid ?: ""), MsgBeanDao.Properties.Mid.eq(key ?: ""))?.limit(1)?.list()?.firstOrNull()
        } catch (_: Exception) {
            null
        }
    }

    /**
     * 获取状态为 1 的非文本消息
     */
    fun getPendingMedia(): List<MsgBean>? {
        // Returns all non-"txt" messages whose MsgStatus is 1.
        return msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.MsgStatus.eq(1), MsgBeanDao.Properties.Content_type.notEq("txt"))?.list()
    }

    /**
     * 异步将 key 下已读的消息重新标记为未读
     */
    fun markReadAsync(key: String, isAt: String? = null) {
        Thread {
            markKeyUnread(this, key)
        }.start()
    }

    /**
     * 根据已读的 mid 列表扣减会话未读数
     */
    fun markRecentRead(id: String, mids: List<String>?) {
        // id is both the recent row's listId and the message key passed to countNewByMids. The
        // preview is refreshed from the stored message matching the row's mid. Unread then drops
        // by the number of listed mids found among the newest incoming messages after readMid, and
        // is clamped at 0. Example: unread 5 with 3 found gives 2, and 5 with 7 found gives 0.
        try {
            val chat = recentChatDao?.queryBuilder()?.where(RecentChatListTableDao.Properties.ListId.eq(id))?.list()?.firstOrNull()
            if (chat != null) {
                val readMid = chat.bean.readMid
                val cnt = countNewByMids(id, chat.bean.unread_count, mids, readMid)
                msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Mid.eq(chat.bean.mid))?.list()?.firstOrNull()?.let {
                    chat.bean.content = it.content
                    chat.bean.content_type = it.content_type
                }
                if (chat.bean.unread_count > 0) {
                    chat.bean.unread_count -= cnt
                }
                if (chat.bean.unread_count < 0) {
                    chat.bean.unread_count = 0
                }
                recentChatDao?.update(chat)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * 更新消息
     */
    fun updateMsg(bean: MsgBean) {
        try {
            // Writes the message by its row id, and errors are ignored.
            msgDao?.update(bean)
        } catch (_: Exception) {
        }
    }

    /**
     * 更新姓名异步
     */
    fun updateMemberNameAsync(uid: String, gid: String, name: String) {
        // Runs updateFromNameRemark on a new thread.
        Thread {
            updateFromNameRemark(this, gid, uid, name)
        }.start()
    }

    /**
     * 根据 uid 更新用户消息备注
     */
    fun syncFromNameRemarkAsync(uid: String, gid: String, name: String?) {
        // Runs syncFromNameRemark on a new thread. PendingNotify reaches it after saveMsg's
        // debounce.
        Thread {
            syncFromNameRemark(this, gid, uid, name)
        }.start()
    }

    /**
     * 异步更新该用户发送的消息的头像和昵称
     */
    fun updateUserAsync(uid: String, user: UserTable) {
        // Starts a new thread per call. saveUser, updateUserInfo and saveUserEntity each call it
        // after changing a user, so a burst of edits starts one thread each.
        Thread {
            syncUserToMsgs(this, uid, user)
        }.start()
    }

    /**
     * 删除key消息
     */
    fun deleteMsgsByKey(key: String) {
        // Deletes every message of the conversation. Exceptions propagate.
        msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Key.eq(key))?.buildDelete()?.executeDeleteWithoutDetachingEntities()
    }

    /**
     * 按时间范围清除旧消息
     */
    fun clearChatByDuration(duration: Long, start: Long = 0L, cleanType: Int = 1) {
        if (database?.isOpen != true) return
        try {
            var keys: List<String>? = null
            if (cleanType == 1) {
                // Keys are read as one comma-separated preference string per user. Empty pieces
                // are dropped, so "a,,b" gives [a, b], and a missing setting becomes an empty
                // list.
                val cache = SpUtils.getString(context, "releaseautoCleanArrays" + App.userId, null)
                if (!TextUtils.isEmpty(cache)) {
                    keys = cache!!.split(",").filter { it.isNotEmpty() && it != "," }
                }
                if (keys.isNullOrEmpty()) keys = emptyList()
            }
            if (cleanType == 2) {
                msgDao?.queryBuilder()?.buildDelete()?.executeDeleteWithoutDetachingEntities()
            } else {
                val rawMsgs = msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Timestamp.between(start, System.currentTimeMillis() / 1000 - duration), if (cleanType == 1) MsgBeanDao.Properties.Key.`in`(keys) else MsgBeanDao.Properties.IsAutoClean.notEq(cleanType))?.list()
                rawMsgs?.let { msgDao?.deleteInTx(it) }
            }
            val rawRows = recentChatDao?.queryBuilder()?.where(RecentChatListTableDao.Properties.UpdateTime.between(start, System.currentTimeMillis() / 1000 - duration))?.list()
            rawRows?.let { rows ->
                if (cleanType == 2) {
                    recentChatDao?.queryBuilder()?.buildDelete()?.executeDeleteWithoutDetachingEntities()
                } else {
                    // Other types refresh the windowed rows on an IO coroutine after this method
                    // returns. An empty conversation loses its row, and otherwise the preview
                    // takes the newest message's content and type.
                    GlobalScope.launch(Dispatchers.IO) {
                        rows.forEach { table ->
                            val msgBeans = queryMsgPage(table.listId, 0)
                            if (msgBeans.isNullOrEmpty()) {
                                recentChatDao?.delete(table)
                            } else if (table.bean != null) {
                                table.bean.content = msgBeans[0].content
                                table.bean.content_type = msgBeans[0].content_type
                                recentChatDao?.update(table)
                            }
                        }
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * 统计未读消息中 mid 在列表内的数量
     */
    fun countNewByMids(id: String?, cur: Int, mids: List<String>?, readMid: String?): Int {
        if (cur > 0) {
            if (mids.isNullOrEmpty()) {
                return 0
            } else {
                val unRead = msgDao?.queryBuilder()?.orderDesc(MsgBeanDao.Properties.Timestamp)?.orderDesc(MsgBeanDao.Properties.Id)?.where(MsgBeanDao.Properties.Key.eq(id), MsgBeanDao.Properties.Orientation.eq(0), MsgBeanDao.Properties.Mid.gt(readMid ?: ""))?.limit(cur)?.list()
                return unRead?.map { it.mid }?.intersect(mids.toSet())?.size ?: 0
            }
        }
        return 0
    }

    /**
     * 计算过滤后新消息
     */
    fun countUnreadFiltered(key: String, cur: Int, mids: List<String>?, readMid: String?): Int {
        if (cur > 0) {
            if (mids.isNullOrEmpty()) {
                return 0
            } else {
                val unRead = msgDao?.queryBuilder()?.orderDesc(MsgBeanDao.Properties.Timestamp)?.orderDesc(MsgBeanDao.Properties.Id)?.where(MsgBeanDao.Properties.Key.eq(key), MsgBeanDao.Properties.Orientation.eq(0), MsgBeanDao.Properties.Mid.gt(readMid ?: ""))?.let {
                    if (readMid.isNullOrEmpty()) {
                        it.limit(100)
                    }
                    it.list()
                }
                return unRead?.count { it.mid in mids } ?: 0
            }
        }
        return 0
    }

    /**
     * 计算无过滤新消息
     */
    fun countUnreadUnfiltered(key: String, cur: Int, readMid: String?): Int {
        // Counts orientation-0 messages after readMid, capped at cur or 100, whichever is smaller.
        // Example: cur 150 gives at most 100, and cur 40 gives at most 40. cur of 0 or less
        // returns 0.
        if (cur > 0) {
            val unRead = msgDao?.queryBuilder()?.orderDesc(MsgBeanDao.Properties.Timestamp)?.orderDesc(MsgBeanDao.Properties.Id)?.where(MsgBeanDao.Properties.Key.eq(key), MsgBeanDao.Properties.Orientation.eq(0), MsgBeanDao.Properties.Mid.gt(readMid ?: ""))?.limit(if (cur > 99) 100 else cur)?.list()
            return unRead?.size ?: 0
        }
        return 0
    }

    /**
     * 修改 from 备注
     */
    fun updateFromNameRemark(dao: DbDao, gid: String, uid: String, name: String) {
        try {
            val rows = dao.msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Key.eq("group$gid"), MsgBeanDao.Properties.From.eq(uid))?.list()
            rows?.let {
                it.forEach { m -> m.from_name_remark = name }
                dao.msgDao?.updateInTx(rows)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * 同步 from 备注
     */
    fun syncFromNameRemark(dao: DbDao, gid: String, uid: String, name: String?) {
        try {
            val rows = dao.msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Key.eq("group$gid"), MsgBeanDao.Properties.From.eq(uid))?.orderAsc(MsgBeanDao.Properties.Timestamp)?.list()
            if (!rows.isNullOrEmpty() && rows[0].from_name_remark != name) {
                rows.forEach { it.from_name_remark = name }
                dao.msgDao?.updateInTx(rows)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * 修改会话关系
     */
    fun updateChatRelation(key: String, block: (ChatRelationTable) -> Unit) {
        val table = getChatRelation(key) ?: ChatRelationTable()
        table.setFrom(key)
        block(table)
        chatRelationDao?.insertOrReplace(table)
    }

    /**
     * 获取会话关系
     */
    fun getChatRelation(key: String): ChatRelationTable? {
        return try {
            chatRelationDao?.queryBuilder()?.where(ChatRelationTableDao.Properties.From.eq(key))?.limit(1)?.list()?.firstOrNull()
        } catch (_: Exception) {
            null
        }
    }

    /**
     * 保存会话的置顶和免打扰设置
     */
    fun saveChatRelation(id: String, isTop: Int, isDisturb: Int, topTime: Long) {
        try {
            val table = getChatRelation(id)
            if (table != null) {
                table.isDisturb = isDisturb
                table.isTop = isTop
                table.topTime = topTime
                chatRelationDao?.update(table)
            } else {
                chatRelationDao?.insertOrReplace(ChatRelationTable().apply {
                    setFrom(id)
                    this.isTop = isTop
                    this.isDisturb = isDisturb
                    this.topTime = topTime
                })
            }
        } catch (_: Exception) {
        }
    }

    /**
     * 更新会话关系
     */
    fun updateChatRelationTable(table: ChatRelationTable) {
        // Failures are only logged under the "DbLog" tag.
        try {
            chatRelationDao?.update(table)
        } catch (e: Exception) {
            LogUtil.log("DbLog", e.toString())
        }
    }

    /**
     * 新增或更新最近会话
     */
    fun upsertRecentChat(id: String, time: Int = 0, bean: RecentChatBean? = null, isUpdate: Boolean = false, msgBean: MsgBean? = null) {
        try {
            val existed = getRecentChat(id)
            if (existed != null) {
                // The previous mid is captured before any patch, so countNewMsgs below counts from
                // the message the row showed before this call.
                val mid = existed.bean?.mid ?: ""
                if (bean != null) {
                    // topTime is in milliseconds. A pinned row keeps the later of its old topTime
                    // and the new timestamp. Example: timestamp 100 s with topTime 150,000 keeps
                    // 150,000, while an unpinned row gets 100,000.
                    bean.topTime = if (bean.is_top == 1) max(bean.timestamp * 1000L, bean.topTime) else bean.timestamp * 1000L
                    existed.setRole(bean.getRole())
                    existed.bean = bean
                } else if (msgBean != null) {
                    existed.bean?.let { b ->
                        msgBean.let {
                            if (b.from != App.userId) {
                                b.role = it.getRole()
                            }
                            b.mid = it.mid
                            b.setReadAudio(it.content_type == "voice")
                            b.topTime = it.timestamp * 1000L
                            b.content = it.content
                            b.content_type = it.content_type
                            b.setSub_type(it.sub_type)
                            b.type = it.type
                            if (it.type == "group") {
                                b.setFromUserName(if (it.from == App.userId) "" else {
                                    if (it.from_name == it.nickname) {
                                        if (!TextUtils.isEmpty(it.from_name_remark)) it.from_name_remark else it.from_name
                                    } else {
                                        if (!TextUtils.isEmpty(it.nickname)) it.nickname else it.from_name
                                    }
                                })
                            }
                            // Here friend rows always take the sender's id and avatar, and groups
                            // take the target's. The name prefers from_name_ios, then the cached
                            // remark, then from_name for friends, and the group's stored remark,
                            // then to_name for groups.
                            b.id = if (it.type == "friend") it.from else it.to
                            b.setAvatar(if (it.type == "friend") it.avatar else it.to_avatar)
                            b.name = if (it.type == "friend") {
                                it.from_name_ios?.takeIf { s -> s.isNotEmpty() } ?: getUserFromCache(it.from).let { u -> if (u != null && !TextUtils.isEmpty(u.remark)) u.remark else it.from_name }
                            } else {
                                val gd = getGroupDetail(it.to)
                                if (gd != null && !TextUtils.isEmpty(gd.remark)) gd.remark else it.to_name
                            }
                            if (it.content_type == "txt" && !TextUtils.isEmpty(it.remark)) {
                                b.setRemind(it.remark.containsId(App.userId))
                            }
                        }
                    }
                }
                if (time != 0) {
                    existed.bean.timestamp = time
                }
                if (isUpdate) {
                    // Adds, rather than sets, the number of messages newer than the previously
                    // shown one, as counted by countNewMsgs.
                    existed.bean.unread_count += countNewMsgs(id, mid)
                }
                if (time != 0) {
                    existed.setUpdateTime(time)
                }
                recentChatDao?.update(existed)
            } else {
                // A new row with no msgBean gets an otherwise empty bean. Friend messages take the
                // sender side, and groups take the stored group remark or to_name.
                val bean1 = RecentChatBean().apply {
                    msgBean?.let { m ->
                        if (m.from != App.userId) {
                            this.role = m.getRole()
                        }
                        setReadAudio(m.content_type == "voice")
                        this.content = m.content
                        if (m.type == "friend") {
                            setFrom_anchor(m.from_anchor)
                            this.name = m.from_name_ios?.takeIf { s -> s.isNotEmpty() } ?: m.from_name
                            setAvatar(m.from_avatar)
                            this.id = m.from
                        } else {
                            val gd = getGroupDetail(m.to)
                            this.name = if (gd != null && !TextUtils.isEmpty(gd.remark)) gd.remark else m.to_name
                            setAvatar(m.to_avatar)
                            this.id = m.to
                        }
                        if (m.type == "group") {
                            setFromUserName(if (m.from == App.userId) "" else {
                                if (m.from_name == m.nickname) {
                                    if (!TextUtils.isEmpty(m.from_name_remark)) m.from_name_remark else m.from_name
                                } else {
                                    if (!TextUtils.isEmpty(m.nickname)) m.nickname else m.from_name
                                }
                            })
                        }
                        this.unread_count = 1
                        this.content_type = m.content_type
                        this.mid = m.mid
                        setSub_type(m.sub_type)
                        this.timestamp = m.timestamp
                        this.is_disturb = m.is_disturb
                        this.type = m.type
                    }
                }
                // With isUpdate the unread count comes from countNewMsgs rather than the fixed 1.
                if (isUpdate) {
                    bean1.unread_count = countNewMsgs(id, "")
                } else {
                   bean1.unread_count = 1
                }
                updateRecentChatMsg(id, bean1, false)
            }
        } catch (_: Exception) {
        }

    }

    /**
     * 保存用户信息
     */
    fun saveUserEntity(baseUserEntity: ExtUserBean) {
        try {
            val table = getUserFromCache(baseUserEntity.uid)
            if (table != null && baseUserEntity.avatar != table.avatar) {
                table.avatar = baseUserEntity.avatar
                updateUserAsync(baseUserEntity.uid, table)
            }
            val bean = getReallyBaseUser(baseUserEntity.uid)
            if (bean == null) {
                baseUserDao?.insertOrReplace(baseUserEntity)
            } else {
                bean.avatar = baseUserEntity.avatar
                bean.nickname = baseUserEntity.nickname
                bean.remark = baseUserEntity.remark
                baseUserDao?.update(bean)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * 更新用户基本信息
     */
    fun updateBaseUser(table: BaseUserBean) {
        // Writes by row id, and errors are ignored.
        try {
            baseUserDao?.update(table)
        } catch (_: Exception) {
        }
    }

    /**
     * 查询用户
     */
    fun getUserTable(uid: String): UserTable? {
        return getUserFromCache(uid)?.takeIf { TextUtils.isEmpty(it.name) }
            ?: userDao?.queryBuilder()?.where(UserTableDao.Properties.Uid.eq(uid))?.limit(1)?.list()?.firstOrNull()
    }

    /**
     * 缓存查询
     */
    fun getUserFromCache(uid: String?): UserTable? {
        // A cache lookup only, returning null when the cache is null or lacks the uid.
        return userCache?.firstOrNull { uid == it.uid }
    }

    /**
     * 更新群
     */
    fun updateGroup(bean: GroupDetailsBean) {
        // Writes by row id, and errors are ignored.
        try {
            groupDetailsDao?.update(bean)
        } catch (_: Exception) {
        }
    }

    /**
     * 更新最近会话数据
     */
    fun updateRecentChatMsg(id: String, msg: RecentChatBean, isSave: Boolean = false) {
        try {
            if (isSave) {
                val table = getRecentChat(id)
                table?.let {
                    msg.unread_count = it.bean.unread_count
                    val msgBeans = queryMsgPage(id, 0)
                    if (msgBeans.isNullOrEmpty()) {
                        msg.content = ""
                        msg.content_type = "txt"
                    } else {
                        msg.content = msgBeans[0].content
                        msg.content_type = msgBeans[0].content_type
                        msg.timestamp = msgBeans[0].timestamp
                        msg.mid = msgBeans[0].mid
                        msg.setSub_type(msgBeans[0].content_type)
                    }
                    it.bean = msg
                    it.setRole(msg.getRole())
                    it.setUpdateTime(msg.getTimestamp())
                    recentChatDao?.update(it)
                }
                table ?: run {
                    msg.unread_count = 0
                    msg.content = ""
                    recentChatDao?.insertOrReplace(RecentChatListTable().apply {
                        setUpdateTime(msg.getTimestamp())
                        this.listId = id
                        this.bean = msg
                        setRole(msg.getRole())
                        if (msg.getType() == "friend") {
                            // Each getMemberId and getIsLive call scans the whole base user table,
                            // so this check costs three scans.
                            if (getMemberId(msg.getId()) != null) {
                                this.bean.setIsLive(getIsLive(msg.getId()))
                                this.bean.setMember_id(getMemberId(msg.getId()))
                            }
                        }
                    })
                }
            } else {
                recentChatDao?.insertOrReplace(RecentChatListTable().apply {
                    setUpdateTime(msg.getTimestamp())
                    this.listId = id
                    this.bean = msg
                    // Role is copied to the row and bean only when the conversation id is not
                    // App.userId.
                    if (msg.getId() != App.userId) {
                        setRole(msg.getRole())
                    }

                    if (msg.getId() != App.userId) {
                        this.bean.role = msg.getRole()
                    }

                    if (msg.getType() == "friend") {
                        if (getMemberId(msg.getId()) != null) {
                            this.bean.setIsLive(getIsLive(msg.getId()))
                            this.bean.setMember_id(getMemberId(msg.getId()))
                        }
                    }
                })
            }
        } catch (_: Exception) {
        }
    }

    /**
     * 删除最近会话
     */
    fun deleteRecentChat(listId: String) {
        // Deletes the row by listId. Exceptions propagate.
        recentChatDao?.queryBuilder()?.where(RecentChatListTableDao.Properties.ListId.eq(listId))?.buildDelete()?.executeDeleteWithoutDetachingEntities()
    }

    /**
     * 关闭数据库
     */
    fun release() {
        try {
            userDao = null
            recentChatDao = null
            msgDao = null
            chatRelationDao = null
            groupDetailsDao = null
            collectionDao = null
            groupUserDao = null
            emojiDao = null
            baseUserDao = null
        } catch (_: Exception) {
        }
        dbHelper = null
        database?.close()
        // Clears the companion's reference unconditionally, whichever object calls release.
        instance = null
        userCache = null
    }

    /**
     * 同步用户
     */
    fun syncUserToMsgs(dao: DbDao, uid: String, user: UserTable) {
        try {
            if (dao.database?.isOpen == true) {
                val rows = dao.msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.From.eq(uid))?.list()
                rows?.forEach { msg ->
                    msg.avatar = user.avatar
                    msg.nickname = if (!TextUtils.isEmpty(user.remark)) user.remark else user.name
                    if (TextUtils.isEmpty(user.remark)) msg.from_name = user.name
                }
                rows?.let { dao.msgDao?.updateInTx(it) }

            }
        } catch (_: Exception) {
        }
    }

    /**
     * 标记 key 下所有已读消息为未读
     */
    fun markKeyUnread(dao: DbDao, key: String) {
        // Flips isRead from true to false on every message of the key in one transaction, and
        // errors are ignored.
        try {
            val all = dao.msgDao?.queryBuilder()?.where(MsgBeanDao.Properties.Key.eq(key), MsgBeanDao.Properties.IsRead.eq(true))?.list()
            all?.let {
                it.forEach { m -> m.setIsRead(false) }
                dao.msgDao?.updateInTx(it)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * pending 队列
     */
    fun getPendingMap(): MutableMap<String, PendingNotify> = pendingMap.value

    /**
     * pending 任务
     */
    inner class PendingNotify(val uid: String, val gid: String, var name: String?) : Runnable {

        /**
         * Starts the sync with the latest name saveMsg stored, then removes its own map entry, so
         * the next group message from this sender schedules a new task.
         */
        override fun run() {
            syncFromNameRemarkAsync(uid, gid, name)
            getPendingMap().remove("${gid}-$uid")
        }
    }

    /**
     * 清零会话未读数: sets the conversation's unread count to 0, when it has a row with unread
     * messages.
     */
    fun resetUnread(id: String) {
        // Saves through updateRecentChat, which swallows failures. Rows already at zero are not
        // rewritten.
        val chat = getRecentChat(id) ?: return
        if (chat.bean != null && chat.bean.unread_count > 0) {
            chat.bean.unread_count = 0
            updateRecentChat(chat)
        }
    }
}
