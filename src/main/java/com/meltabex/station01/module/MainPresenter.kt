/*
 * Drives the main screen's startup loading: each load method sends one request through
 * OkClientHelper and handles the parsed response bean in its callback's onError, while onSuccess
 * is mostly empty. Results flow out three ways: into local storage through DbDao, SpUtils and
 * PrefsUtil, into shared AppSdkInit and App fields, and as EventBus events for the list screens.
 * Friend and group syncs move their database work onto plain background threads, and the
 * syncingFriends flag keeps friend loads from overlapping. loadUser calls uploadRegId once a push
 * channel is known, and checkUpdate hands a newer version to the view.
 */
package com.meltabex.station01.module

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import app.chat.recent.MainViewCallback
import com.meltabex.station01.event.ClearMsgEvent
import com.meltabex.station01.event.PcLoginStateEvent
import app.event.OperatorEvent
import app.event.UpdateListEvent
import app.init.AppSdkInit
import app.net.ApiConfig
import app.net.ResultCallback
import app.support.SnackbarUtilsKt.showMessage
import app.util.FileHashUtil
import app.util.PrefsUtil
import app.util.SpUtils
import com.mob.pushsdk.MobPush
import com.meltabex.station01.core.App
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.db.GroupDetailsBean
import com.meltabex.station01.entity.AllTagsData
import com.meltabex.station01.entity.AppChatStatusData
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.ConfigData
import com.meltabex.station01.entity.FriendArraysData
import com.meltabex.station01.entity.ImgEmojiData
import com.meltabex.station01.entity.UpdateData
import com.meltabex.station01.entity.group.GroupListData
import com.meltabex.station01.entity.live.LiveListData
import com.meltabex.station01.entity.user.ExtUserBean
import com.meltabex.station01.entity.user.UserInfoData
import com.meltabex.station01.module.chat.findFirst
import com.meltabex.station01.net.OkClientHelper
import com.base.util.file.FileNameUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import java.io.File

class MainPresenter(
    private val activity: AppCompatActivity,
    private val view: MainViewCallback
) {

    /**
     * Set when a friend request starts and cleared by onSuccess, by an empty result, or after the
     * background save finishes; volatile because that save clears it from another thread.
     */
    @Volatile
    private var syncingFriends = false

    /**
     * Config sources in the order checkConfig tries them, starting with the configured URL and
     * then three fallbacks.
     */
    private val configUrls = arrayOf(
        ApiConfig.configUrl,
        "https://config1.example/app/app_encrype_config.json",
        "https://config2.example/app/app_encrype_config.json",
        "https://config3.example/app/app_encrype_config.json"
    )

    fun checkConfig() {
        // Runs on the IO dispatcher in the activity's lifecycle scope, so the loop is cancelled
        // when the activity is destroyed.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // Try each config source in turn until one succeeds
            for (url in configUrls) {
                // async followed at once by await makes each request finish before the next one
                // starts; if every source returns false, the loop simply ends with nothing loaded.
                val success = async { OkClientHelper.execute(url) }.await()
                if (success) break
            }
        }
    }

    fun loadAllTags() {
        OkClientHelper.get(activity, "tags_all", AllTagsData::class.java, TagsCallback())
    }

    fun loadChatStatus() {
        // The query suffix carries the channel name when it is non-empty, which gives the path
        // chatroom_status?channel=diver919.
        val suffix = if ("diver919".isEmpty()) "" else "?channel=diver919"
        OkClientHelper.get(activity, "chatroom_status$suffix", AppChatStatusData::class.java,
            object : ResultCallback {
                override fun onError(t: Any?) {
                    val bean = t as AppChatStatusData
                    if (bean.code == 200) {
                        // Only a code of 200 caches the status data under app_cache_status; any
                        // other code leaves the previous cache in place.
                        PrefsUtil.saveObject(activity, "app_cache_status", bean.data)
                    }
                }
                override fun onSuccess(t: Any?) {}
            })
    }


    /**
     * Copies server settings into preferences and AppSdkInit; nothing changes unless the response
     * code is 200.
     */
    fun loadConfig() {
        OkClientHelper.get(activity, "config", ConfigData::class.java,
            object : ResultCallback {
                override fun onError(t: Any?) {
                    val bean = t as ConfigData
                    if (bean.code == 200) {
                        SpUtils.putInt(activity, "group_member_limit", bean.data.group_member_limit)
                        // The domain flag and the two domain strings go into the AppSdkInit fields
                        // initialized, tag and channel; a null domain string leaves the old field
                        // value.
                        AppSdkInit.initialized = bean.data.isDomain_replace
                        (bean.data.original_domain)?.let { AppSdkInit.tag = it }
                        (bean.data.new_domain)?.let { AppSdkInit.channel = it }
                        SpUtils.putInt(activity, "forward_msg_count", bean.data.forward_message_count)
                        SpUtils.putInt(activity, "forward_chat_count", bean.data.forward_chat_count)
                    }
                }
                override fun onSuccess(t: Any?) {}
            })
    }

    fun loadEmojis() {
        OkClientHelper.get(activity, "user/emo/list", ImgEmojiData::class.java, EmojiCallback())
    }

    fun loadFriends() {
        // A second call while a friend sync is in flight returns at once, so only one request and
        // one save run at a time.
        if (syncingFriends) return
        syncingFriends = true
        OkClientHelper.get(activity, "get_friend_list", FriendArraysData::class.java,
            object : ResultCallback {
                @SuppressLint("SetTextI18n")
                override fun onError(t: Any?) {
                    val bean = t as FriendArraysData
                    // The save runs on a new thread because it touches the database for every
                    // friend; that thread clears syncingFriends when it finishes.
                    if (bean.data?.list != null) {
                        Thread { saveFriends(bean.data!!.list!!) }.start()
                    }
                    // With a null or empty list, no save thread would clear the flag, so it is
                    // cleared here; an empty non-null list starts a save thread and is also
                    // cleared here.
                    if (bean.data?.list.isNullOrEmpty()) {
                        // 没数据时也不锁死
                        syncingFriends = false
                    }
                }

                override fun onSuccess(t: Any?) {
                    syncingFriends = false
                }

                // For each friend, compares the cached recent-chat entry keyed "friend"+uid with
                // the server copy. It posts an OperatorEvent for each field that changed and
                // writes the entry back once. The chat relation's disturb flag is always
                // overwritten. Any exception stops the loop silently, and finally releases
                // syncingFriends.
                fun saveFriends(arrays: MutableList<ExtUserBean>) {
                    try {
                        val daoInstance = DbDao.getInstance(activity)
                        daoInstance?.saveBaseUsers(arrays)
                        DbDao.getInstance(activity)?.saveBaseUsersSafe(arrays)
                        for (list in arrays) {
                            var isChanged = false
                            val recent = DbDao.getInstance(activity)?.
                            getRecentChat("friend" + list.uid)
                            // Friends without a recent-chat entry, or whose entry has a null bean,
                            // skip the event checks and only get their relation updated.
                            if (recent != null && recent.bean != null) {
                                if (recent.bean?.is_disturb != list.is_disturb) {
                                    recent.bean?.is_disturb = list.is_disturb
                                    isChanged = true
                                    EventBus.getDefault().post(
                                        OperatorEvent(
                                            8, list.uid,
                                            is_disturb = list.is_disturb
                                        )
                                    )
                                }
                                // && binds tighter than ||, so this is true when a role-3 friend's
                                // live flag differs, or when the member id differs and the new one
                                // is non-empty. For example, a role-1 friend whose member id
                                // changes to "m2" still gets both fields updated and event 17
                                // posted.
                                if (list.role == 3 && (recent.bean?.isLive != list.is_live) || (recent.bean?.member_id != list.member_id) && !list.member_id.isNullOrEmpty()) {
                                    recent.bean?.isLive = list.is_live
                                    recent.bean?.member_id = list.member_id
                                    EventBus.getDefault().post(
                                        OperatorEvent(
                                            17, list.uid,
                                            is_live = list.is_live
                                        )
                                    )
                                    isChanged = true
                                }
                                // Online status is stored as 1 or 0 and compared against the state
                                // text "online"; for example, a cached 1 with state "offline" sets
                                // 0 and posts event 14.
                                if ((recent.bean?.isOnline == 1) != (list.state == "online")) {
                                    recent.bean?.isOnline = if (list.state == "online") 1 else 0
                                    EventBus.getDefault().post(
                                        OperatorEvent(
                                            14, list.uid,
                                            state = list.state
                                        )
                                    )
                                    isChanged = true
                                }
                                if (isChanged) DbDao.getInstance(activity)?.updateRecentChat(recent)
                            }
                            // Runs for every friend, whether or not a recent-chat entry exists.
                            DbDao.getInstance(activity)?.updateChatRelation("friend" + list.uid) { chatRelation ->
                                chatRelation.isDisturb = list.is_disturb
                            }
                        }
                    } catch (_: Exception) {
                    } finally {
                        // Released even when saving throws, so a failed sync does not block later
                        // loads.
                        syncingFriends = false
                    }
                }
            })
    }

    fun subscribeGroups() {
        // Uses the same group endpoint as loadGroups, but GroupListCallback only posts list events
        // and writes nothing to storage.
        OkClientHelper.fetch(activity, "lists_group", GroupListData::class.java, GroupListCallback())
    }

    fun loadGroups() {
        OkClientHelper.fetch(activity, "lists_group", GroupListData::class.java,
            object : ResultCallback {
                override fun onError(t: Any?) {
                    val bean = t as GroupListData
                    if (bean.code == 200) {
                        if (bean.data != null) {
                            // An empty non-null list passes both checks, so it posts an empty
                            // array with type 2 and then null with type 1.
                            EventBus.getDefault().post(UpdateListEvent(bean.data?.map { "group-" + it.gid }?.toTypedArray(), 2))
                        }
                        if (bean.data.isNullOrEmpty()) {
                            EventBus.getDefault().post(UpdateListEvent(null, 1))
                        }
                        // Muted groups end up as comma-terminated items. For example, gids 5
                        // (muted) and 7 store "prod_g_5,", and a list with no muted groups stores
                        // an empty string.
                        val builder = StringBuffer()
                        // Muted groups are collected so their push registration can be removed
                        bean.data?.mapNotNull {
                            if (it.is_disturb == 1) {
                                builder.append("prod_g_" + it.gid + ",")
                                null
                            } else "prod_g_" + it.gid
                        }
                        SpUtils.putString(activity, "remove_register_cached", builder.toString())
                        // Database sync runs off the callback thread and is reached only for code
                        // 200.
                        Thread { syncGroups(t) }.start()
                    }
                }

                override fun onSuccess(t: Any?) {}

                // Brings each group's disturb flag into the chat-relation and recent-chat tables,
                // then merges the server list into the stored group list.
                fun syncGroups(t: Any?) {
                    val groups = (t as GroupListData).data ?: return
                    for (groupDetailsBean in groups) {
                        var relation =
                            DbDao.getInstance(activity)?.getChatRelation("group" + groupDetailsBean.gid) ?: null
                        // An existing relation is updated only when its flag differs; a missing
                        // relation is created only for muted groups, so unmuted groups with no
                        // relation stay without one.
                        if (relation != null && relation.isDisturb != groupDetailsBean.is_disturb) {
                            relation.isDisturb = groupDetailsBean.is_disturb
                            DbDao.getInstance(activity)?.updateChatRelationTable(relation)
                        } else if (relation == null && groupDetailsBean.is_disturb == 1) {
                            DbDao.getInstance(activity)?.saveChatRelation(
                                "group" + groupDetailsBean.gid, 0,
                                groupDetailsBean.is_disturb, 0
                            )
                        }
                        val recent =
                            DbDao.getInstance(activity)?.getRecentChat("group" + groupDetailsBean.gid)
                        // Recent chats are updated and announced with event 19 only when their
                        // disturb flag differs.
                        if (recent != null && recent.bean != null && recent.bean?.is_disturb != groupDetailsBean.is_disturb) {
                            recent.bean?.is_disturb = groupDetailsBean.is_disturb
                            DbDao.getInstance(activity)?.updateRecentChat(recent)
                            EventBus.getDefault().post(
                                OperatorEvent(
                                    19, groupDetailsBean.gid,
                                    is_disturb = groupDetailsBean.is_disturb
                                )
                            )
                        }
                    }
                    // The merge keeps each stored group record, copies the server remark onto it,
                    // and appends server groups not yet stored. For example, stored gids A,B and
                    // server gids B,C save A, then B with the server remark, then C. Stored groups
                    // missing from the server list stay saved, and errors are swallowed.
                    try {
                        if (!t.data.isNullOrEmpty()) {
                            val result = DbDao.getInstance(activity)?.getAllGroups()
                            if (!result.isNullOrEmpty()) {
                                val ids = result.map { it.gid }
                                val available = t.data.filter { details ->
                                    ids.contains(details.gid).not()
                                }
                                for (data in result) {
                                    t.data.findFirst { it.gid == data.gid }?.let { data.remark = it.remark }
                                }
                                DbDao.getInstance(activity)?.saveGroups(result + available)
                            } else {
                                DbDao.getInstance(activity)?.saveGroups(t.data)
                            }
                        }
                    } catch (_: Exception) {}
                }

            })
    }

    /**
     * Applies the signed-in user's profile to shared state and push registration; a null data
     * field does nothing.
     */
    fun loadUser() {
        OkClientHelper.fetch(activity, "get_user", UserInfoData::class.java,
            object : ResultCallback {
                override fun onError(t: Any?) {
                    val response = t as UserInfoData
                    if (response.data != null) {
                        response.data?.let {
                            // retryLimit takes the role number, except that role 2 with a nonzero
                            // is_assistant gives 5; for example, role 3 gives 3.
                            AppSdkInit.retryLimit = if(it.role == 2 && it.is_assistant != 0 ) 5 else it.role
                            AppSdkInit.cacheMode = it.country_type
                            // Empty CDN URLs keep the current values.
                            if (!TextUtils.isEmpty(it.qiniu_url_1)) {
                                AppSdkInit.cdnUrl = it.qiniu_url_1
                            }
                            if (!TextUtils.isEmpty(it.qiniu_url_2)) {
                                AppSdkInit.asiaCdnUrl = it.qiniu_url_2
                            }
                            App.userId = it.uid
                            SpUtils.putString(activity, "userId", it.uid)
                            // When no channel is cached, the registration id is requested, and its
                            // callback stores a non-empty id in App.currentChannel.
                            if (TextUtils.isEmpty(App.currentChannel)) MobPush.getRegistrationId {
                                if (!TextUtils.isEmpty(it)) App.currentChannel = it
                            }
                            // The alias and the reg-id upload happen only if currentChannel is
                            // non-empty at this point; the alias joins channel and uid with an
                            // underscore, so channel "c1" and uid "42" give "c1_42".
                            if (!App.currentChannel.isNullOrEmpty()) {
                                MobPush.setAlias("${App.currentChannel}_${it.uid}")
                                uploadRegId()
                            }
                            // A clear_msg of 1 clears local chats with arguments 0, 0, 2 and tells
                            // listeners; the offlineUser and PC-login events are posted every
                            // time.
                            if (it.clear_msg == 1) {
                                DbDao.getInstance(activity.applicationContext)?.clearChatByDuration(0, 0, 2)
                                EventBus.getDefault().post(ClearMsgEvent("clearMsg", null))
                            }
                            EventBus.getDefault()
                                .post(ClearMsgEvent("offlineUser", null))
                            EventBus.getDefault().post(PcLoginStateEvent(it.is_pclogin == 1))
                        }
                    }
                }

                override fun onSuccess(t: Any?) {}
            })
    }

    fun checkUpdate() {
        // Uses the same channel suffix as loadChatStatus, on the get_version path with clientType
        // android as a parameter.
        val suffix = if ("diver919".isEmpty()) "" else "?channel=diver919"
        val params = hashMapOf<String, String>()
        params["clientType"] = "android"
        OkClientHelper.get(activity, "get_version$suffix", params, UpdateData::class.java,
            object : ResultCallback {
                override fun onError(t: Any?) {
                    val bean = t as UpdateData
                    if (bean.data != null && bean.code == 200) {
                        // The update prompt shows only when the server version is greater than the
                        // installed version name, comparing each dotted part as a number.
                        if (FileNameUtils.isNewerVersion(bean.data.ver, FileNameUtils.getVersionName(activity))) {
                            // The view decides how to present the update; nothing is shown when
                            // the code is not 200 or data is null.
                            view.showUpdate(bean)
                        }
                    }
                }

                override fun onSuccess(t: Any?) {}
            })
    }

    fun loadLiveMatches() {
        // The match list goes to SingletonLiveData through LiveListCallback.
        OkClientHelper.fetch(activity, "match_lists/99", LiveListData::class.java, LiveListCallback())
    }

    /**
     * Starts installing a downloaded APK only when md5 is non-empty and equals the file's hash; a
     * missing or mismatched hash, or any exception, shows a failure message and deletes the file.
     */
    fun installApk(file: File, md5: String?) {
        try {
            if (!TextUtils.isEmpty(md5) && md5 == FileHashUtil.getFileHash(file)) {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.addCategory(Intent.CATEGORY_DEFAULT)

                // 判断是否是AndroidN以及更高的版本
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val uri: Uri
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Without permission to install packages, the user is sent to this app's
                        // unknown-sources settings page and the method returns; the file is kept,
                        // and installApk must be called again after the grant.
                        val isGranted = activity.packageManager.canRequestPackageInstalls()
                        if (isGranted) {
                            uri = FileProvider.getUriForFile(activity, "org.calnodex.activit.fileprovider", file)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        } else {
                            uri = Uri.parse("package:" + activity.packageName)
                            val intent2 = Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)
                            activity.startActivity(intent2)
                            return
                        }
                    } else {
                        // flags is assigned here rather than added, so only the read-permission
                        // flag is set before the URI is built.
                        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        uri = FileProvider.getUriForFile(activity, "org.calnodex.activit.fileprovider", file)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    intent.setDataAndType(uri, "application/vnd.android.package-archive")
                } else {
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                }
                activity.startActivity(intent)
            } else {
                showMessage(activity.window.decorView,  "安装失败, 请重新下载")
                file.delete()
            }
        } catch (e: Exception) {
            showMessage(activity.window.decorView,  "安装失败, 请重新下载")
            file.delete()
        }
    }

    /**
     * Registers the push id with the server under channel mpush. currentChannel goes through
     * toString, so a null value would be sent as the text "null"; loadUser calls this only after
     * checking that it is non-empty.
     */
    fun uploadRegId() {
        val params = FormBody.Builder().add("channel", "mpush")
            .add("reg_id", App.currentChannel.toString()).build()
        OkClientHelper.post(activity, "set_reg_id", params, BaseResData::class.java, EmptyCallback())
    }

}
