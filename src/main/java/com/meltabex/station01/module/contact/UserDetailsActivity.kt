/*
 * Shows a user's profile and lets the viewer act on the friendship: chat, add, accept or refuse a
 * pending request, delete, and edit the remark and tags. initView reads the intent extras and
 * picks self or other mode, then calls refreshState, whose cases, keyed by the companion
 * constants, run every network action. For each request the parsed body arrives in onError, and
 * its code field decides the outcome, while onSuccess only restores the content view and shows a
 * message. Fields such as isFriend, notifyId, tags and userBean carry state between handlers and
 * are updated by responses, activity results and EventBus events.
 */
package com.meltabex.station01.module.contact

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.project.app.R
import app.dialog.ConfirmDialog2
import com.meltabex.station01.event.ClearMsgEvent
import com.project.app.event.LiveStateEvent
import app.event.OperatorEvent
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import com.meltabex.station01.support.replaceHost
import app.util.PrefsUtil
import app.util.SpUtils
import app.util.TimeFormatter
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.msg.SingleMsgData
import com.meltabex.station01.entity.user.ExtUserBean
import com.meltabex.station01.entity.user.UserInfoData
import com.meltabex.station01.module.chat.P2PActivity
import com.meltabex.station01.module.chat.P2PDetailsActivity
import com.meltabex.station01.module.chat.ShowPicActivity
import com.meltabex.station01.module.chat.TeamChatActivity
import com.meltabex.station01.module.contact.tag.FriendTagAct
import com.meltabex.station01.module.user.EditNameActivity
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.MultipleLayout
import com.meltabex.station01.widget.RectRelativeView
import com.meltabex.station01.widget.ViewMoreGroupView
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 用户详情
 */
class UserDetailsActivity : BaseAct() {
    /**
     * Profile returned by the get_friend_info response. updateRemark reads its nickname, onResume
     * reads its state and logout time, and the live-state handler changes both of those.
     */
    private var userBean: ExtUserBean? = null
    /**
     * Display name passed to P2PActivity as "name": the remark when one is set, else the nickname.
     * It is only filled in the friend branch of the profile response.
     */
    private var name: String? = null
    /**
     * Avatar URL from either profile response. The avatar click opens ShowPicActivity only when
     * this is non-empty, so nothing opens before a response arrives.
     */
    private var avatar: String? = null
    /**
     * Username from either profile response. The E8 click copies it to the clipboard and does
     * nothing while it is still null.
     */
    private var username: String? = null
    override fun getLayoutResId(): Int {
        return R.layout.D0
    }

    /**
     * Registers for EventBus first, so that addFriendEvent and userOffline can receive events.
     * onDestroy unregisters this activity.
     */
    override fun initView() {
        EventBus.getDefault().register(this)
        val isAllowAdd = intent.getBooleanExtra("isAllowAdd", true)
        val isManager = intent.getBooleanExtra("isManager", false)

        // When both flags are false, these four views start hidden. A later friend response to the
        // profile request sets yb, zb, f7 and E8 visible again, so this hiding is not final.
        if (!isAllowAdd && !isManager) {
            findViewById<TextView>(R.id.yb).visibility=View.GONE
            findViewById<TextView>(R.id.zb).visibility=View.GONE
            findViewById<TextView>(R.id.f7).visibility=View.GONE
            findViewById<TextView>(R.id.E8).visibility=View.GONE
        }
        type = intent.getIntExtra("type", 0)
        notifyId = intent.getStringExtra("nid")
        uid = intent.getStringExtra("uid")
        val msg = intent.getStringExtra("msg")
        // Self mode applies when the stored "userId" equals the uid extra. It hides both action
        // buttons and loads the signed-in user's profile, not the friend profile.
        if (SpUtils.getString(this, "userId", "") == uid) {
            findViewById<View>(R.id.ze).visibility=View.VISIBLE
            findViewById<TextView>(R.id.yb).visibility=View.GONE
            findViewById<TextView>(R.id.zb).visibility=View.GONE
            refreshState(REFRESH_TYPE_SELF)
        } else {
            // A non-empty "nid" extra marks a pending friend request. The two buttons are
            // relabelled for agree and refuse, and the request message box is shown only when
            // "msg" is non-empty.
            if (!notifyId.isNullOrEmpty()) {
                findViewById<TextView>(R.id.yb).setText("同 意")
                findViewById<TextView>(R.id.zb).setText("拒 绝")
                if (!TextUtils.isEmpty(msg)) {
                    findViewById<TextView>(R.id.i7).setText(msg)
                    findViewById<TextView>(R.id.i7).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.c4).visibility=View.VISIBLE
                }
            }
            refreshState(REFRESH_TYPE_OTHER)
        }
    }

    private var type = 0
    override fun initData() {
        // Opens the full-size picture only after a profile response has set avatar.
        findViewById<RectRelativeView>(R.id.t).setOnClickListener(View.OnClickListener {
            if (!TextUtils.isEmpty(avatar)) {
                startActivity<ShowPicActivity>("path" to avatar)
                overridePendingTransition(R.anim.a, 0)
            }
        })
        // 返回事件
        findViewById<RelativeLayout>(R.id.o).setOnClickListener(View.OnClickListener { finish() })

        // 删除好友/拒绝申请请求
        findViewById<TextView>(R.id.zb).setOnClickListener(View.OnClickListener {
            // With isFriend set, zb deletes the friend only after the dialog is confirmed. Without
            // it, zb refuses the pending request when notifyId is set, and otherwise does nothing.
            if (isFriend) ConfirmDialog2(this@UserDetailsActivity).setOnConfirmListener {
                refreshState(REFRESH_TYPE_DELETE)
            }.show() else if (!TextUtils.isEmpty(notifyId)) {
                refreshState(REFRESH_TYPE_REFUSE)
            }
        })
        // 添加好友/聊天/同意申请请求
        findViewById<TextView>(R.id.yb).setOnClickListener(View.OnClickListener {
            // For a friend, the open TeamChatActivity, P2PActivity and P2PDetailsActivity
            // instances are finished before a new P2PActivity is started. None of them stays in
            // the back stack behind the new chat, and NewNotifyActivity and this screen close as
            // well.
            if (isFriend) {
                var instance: Activity? = TeamChatActivity.getInstance()
                if (instance != null) {
                    instance.finish()
                }
                instance = P2PActivity.getInstance()
                if (instance != null) {
                    instance.finish()
                }
                instance = P2PDetailsActivity.getActivity()
                if (instance != null) {
                    instance.finish()
                }
                val intent = Intent(this@UserDetailsActivity, P2PActivity::class.java)
                intent.putExtra("uid", uid)
                intent.putExtra("name", name)
                startActivity(intent)
                NewNotifyActivity.getInstance()?.finish()
                finish()
                return@OnClickListener
            }
            // This branch is reached only for non-friends. A pending request is accepted here;
            // with none pending, the click falls through and opens the request form.
            if (!TextUtils.isEmpty(notifyId)) {
                refreshState(REFRESH_TYPE_AGREE)
                return@OnClickListener
            }
            val intent = Intent(this@UserDetailsActivity, RequestNewFriendActivity::class.java)
            intent.putExtra("uid", uid)
            startActivity(intent)
        })
        // Request code 5 is matched in onActivityResult. The current remark is passed so the
        // editor starts with it.
        findViewById<ViewMoreGroupView>(R.id.Ee).setOnClickListener(View.OnClickListener { startActivityForResult<EditNameActivity>(5, "type" to 1, "name" to userBean?.remark) })
        // Any exception from the clipboard call is caught and ignored, so a failed copy shows no
        // toast.
        findViewById<View>(R.id.E8).setOnClickListener(View.OnClickListener {
            try {
                username?.let {
                    val data = ClipData.newPlainText("Label", it)
                    val manager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    manager.setPrimaryClip(data)
                    showToast("复制成功")
                }
            } catch (e: Exception) {
            }
        })
        // Request code 255 is matched in onActivityResult. tags is the comma-joined id list built
        // from the profile response or from an earlier result.
        findViewById<ViewMoreGroupView>(R.id.Re).setOnClickListener(View.OnClickListener {
            startActivityForResult<FriendTagAct>(255, "uid" to uid, "tags" to tags)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled edits leave the remark and tags unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // A null "content" skips the update. An empty string still reaches updateRemark,
                // which then clears the remark and shows the nickname again.
                5 -> if (data != null) {
                    val content = data.getStringExtra("content")
                    content?.let(::updateRemark)
                }

                255 -> {
                    // tags is replaced even when data is null, which leaves it null. When
                    // "tagTitle" is missing or empty, the row shows the not-set label.
                    tags = data?.getStringExtra("tags")
                    val tagTitle = data?.getStringExtra("tagTitle")
                    findViewById<ViewMoreGroupView>(R.id.Re).setMsgCount(if(tagTitle.isNullOrEmpty())"未设置" else tagTitle) }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The type argument hides the unrelated type field. Only OTHER and SELF skip showProgress,
     * because the loading state is assumed to be on screen when the activity opens. The other
     * cases show it and restore content in both callbacks.
     */
    fun refreshState(type: Int) {
        when (type) {
            REFRESH_TYPE_OTHER -> {
                // Loads the other user's profile with a GET on get_friend_info/uid. When onSuccess
                // runs, both action buttons are hidden, so the screen shows no actions.
                OkClientHelper.get(this, "get_friend_info/" + uid, UserInfoData::class.java, object : ResultCallback {
                    override fun onSuccess(bean: Any) {
                        showToast(ResponseMessageUtils.getMessage(bean))
                        findViewById<TextView>(R.id.yb).visibility=View.GONE
                        findViewById<TextView>(R.id.zb).visibility=View.GONE
                        findViewById<MultipleLayout>(R.id.d7).showContent()
                    }

                    @SuppressLint("SetTextI18n")
                    override fun onError(b: Any) {
                        findViewById<MultipleLayout>(R.id.d7).showContent()
                        val data = b as UserInfoData
                        // Code 200 fills the screen from data.data. Any other code falls back to
                        // the local DbDao cache further down.
                        if (data.code == 200) {
                            data.data?.let { data ->
                                if (data.state == "online") {
                                    val clientTypeText = data.client_type_text
                                    if (!clientTypeText.isNullOrEmpty()) {
                                        findViewById<View>(R.id.ze).visibility=View.VISIBLE
                                        findViewById<TextView>(R.id.sb).setText("$clientTypeText" + "在线")
                                        findViewById<ImageView>(R.id.rb).visibility=View.VISIBLE
                                        setClientTypeIcon(data.client_type, findViewById<ImageView>(R.id.rb), this@UserDetailsActivity)
                                    } else {
                                        findViewById<View>(R.id.ze).visibility=View.VISIBLE
                                        findViewById<TextView>(R.id.sb).setText("在线")
                                    }
                                } else {
                                    // Elapsed seconds since logout. For example, now 1,000,100 s
                                    // and logout_timestamp 1,000,000 pass 100 to
                                    // TimeFormatter.format. onResume recomputes this value later.
                                    findViewById<TextView>(R.id.sb).setText(TimeFormatter.format(System.currentTimeMillis() / 1000 - data.logout_timestamp))
                                    findViewById<View>(R.id.ze).visibility=View.GONE
                                }
                                // These fields feed the click handlers, onResume and updateRemark.
                                // They are set only when the response carries data.
                                userBean = data
                                username = data.username
                                avatar = data.avatar
                                Glide.with(this@UserDetailsActivity).asBitmap().load(data.avatar.replaceHost())
                                        .apply(RequestOptions().placeholder(R.drawable.m).error(R.drawable.m))
                                        .into(findViewById<ImageView>(R.id.h1))
                                findViewById<TextView>(R.id.Qa).setText(data.nickname)
                                findViewById<TextView>(R.id.f7).setText("919直播号：" + data.username)
                                findViewById<ViewMoreGroupView>(R.id.Ie).setMsgCount(data.sign)
                                // isFriend drives both button click branches and the zb dialog. It
                                // is also changed by the AGREE and DELETE cases.
                                isFriend = data.isIs_friend
                                if (isFriend) {
                                    findViewById<ViewMoreGroupView>(R.id.Ee).visibility=View.VISIBLE
                                    name = if (TextUtils.isEmpty(data.remark)) data.nickname else data.remark
                                    findViewById<ViewMoreGroupView>(R.id.Re).visibility=View.VISIBLE
                                    // Two views are built from the same tag list. For ids "3","7"
                                    // with titles "A","B", tags becomes "3,7" and the row shows
                                    // "A、B". A null or empty list shows the not-set label.
                                    tags = data.tags?.joinToString(",") { it.id }
                                    findViewById<ViewMoreGroupView>(R.id.Re).setMsgCount(if(data.tags.isNullOrEmpty())"未设置" else data.tags?.joinToString(prefix = "", separator = "、", postfix = "") { it.title })
                                    // The original nickname is shown as a secondary line only when
                                    // a remark replaces it as the main name.
                                    if (!TextUtils.isEmpty(data.remark)) {
                                        findViewById<TextView>(R.id.Zb).visibility=View.VISIBLE
                                        findViewById<TextView>(R.id.Zb).setText("昵称：" + data.nickname)
                                    }
                                    findViewById<ViewMoreGroupView>(R.id.Ee).setMsgCount(data.remark)
                                    findViewById<TextView>(R.id.Qa).setText(name)
                                    findViewById<TextView>(R.id.zb).visibility=View.VISIBLE
                                    findViewById<TextView>(R.id.yb).visibility=View.VISIBLE
                                    findViewById<TextView>(R.id.zb).setText("删 除 好 友")
                                    findViewById<TextView>(R.id.yb).setText("发 起 聊 天")
                                    val dbDao = DbDao.getInstance(applicationContext)
                                    // Copies the remark, nickname and avatar into the local store.
                                    // uid must be non-null here, or the !! throws.
                                    dbDao?.updateUserInfo(uid!!, data.remark, data.nickname, data.avatar)
                                    findViewById<TextView>(R.id.f7).visibility=View.VISIBLE
                                    findViewById<TextView>(R.id.E8).visibility=View.VISIBLE
                                } else {
                                    val dbDao = DbDao.getInstance(applicationContext)
                                    // Non-friends are also written to the local store with the
                                    // true flag. The error branch below reads this cache back when
                                    // a later request fails.
                                    dbDao?.saveUser(uid!!, data.avatar, data.nickname, data.remark, true)
                                    findViewById<TextView>(R.id.yb).setText("添 加 好 友")
                                    // Without a pending request, only the add button remains. With
                                    // one, zb stays visible for refuse and yb is relabelled as
                                    // agree.
                                    if (TextUtils.isEmpty(notifyId)) {
                                        findViewById<TextView>(R.id.zb).visibility=View.GONE
                                    } else {
                                        findViewById<TextView>(R.id.zb).visibility=View.VISIBLE
                                        findViewById<TextView>(R.id.yb).setText("同 意")
                                    }
                                }
                            }
                        } else {
                            // On a non-200 code both buttons are hidden, and the avatar and name
                            // come from the locally cached user if one exists. Errors while
                            // reading the cache are ignored.
                            showToast(data.msg)
                            findViewById<TextView>(R.id.yb).visibility=View.GONE
                            findViewById<TextView>(R.id.zb).visibility=View.GONE
                            try {
                                val dbDao = DbDao.getInstance(applicationContext)
                                val user = dbDao?.getUserFromCache(uid!!)
                                user?.let {
                                    Glide.with(this@UserDetailsActivity).asBitmap().load(it.avatar.replaceHost())
                                        .apply(RequestOptions().placeholder(R.drawable.m).error(R.drawable.m))
                                        .into(findViewById<ImageView>(R.id.h1))
                                    findViewById<TextView>(R.id.Qa).setText(user.name)
                                }
                            } catch (e: Exception) {
                            }
                            // Code 3016 additionally reveals the ae view.
                            if (data.code == 3016) {
                                findViewById<View>(R.id.ae).visibility=View.VISIBLE
                            }
                        }
                    }
                })
            }
            // Self mode loads the signed-in profile with a GET on get_user. On code 200 the
            // profile is saved under "userCache" and the avatar, nickname, username and sign are
            // shown. No buttons change, because initView already hid them.
            REFRESH_TYPE_SELF -> OkClientHelper.get(this, "get_user", UserInfoData::class.java, object : ResultCallback {
                override fun onSuccess(t: Any) {
                    findViewById<MultipleLayout>(R.id.d7).showContent()
                    showToast(ResponseMessageUtils.getMessage(t))
                }

                @SuppressLint("SetTextI18n")
                override fun onError(b: Any) {
                    val data = b as UserInfoData
                    findViewById<MultipleLayout>(R.id.d7).showContent()
                    if (data.code == 200) {
                        // Unlike the friend branch, data.data is used here without a null check.
                        avatar = data.data.avatar
                        PrefsUtil.saveObject(this@UserDetailsActivity, "userCache", data.data)
                        username = data.data.username
                        Glide.with(this@UserDetailsActivity).asBitmap().load(data.data.avatar.replaceHost())
                            .apply(RequestOptions().placeholder(R.drawable.m).error(R.drawable.m))
                            .into(findViewById<ImageView>(R.id.h1))
                        findViewById<TextView>(R.id.Qa).setText(data.data.nickname)
                        findViewById<TextView>(R.id.f7).setText("919直播号：" + data.data.username)
                        findViewById<ViewMoreGroupView>(R.id.Ie).setMsgCount(data.data.sign)
                    }
                }
            })
            // Sends a friend request as an empty-form POST to apply_friend/uid.
            REFRESH_TYPE_ADD -> {
                findViewById<MultipleLayout>(R.id.d7).showProgress()
                val formBody = FormBody.Builder().build()
                OkClientHelper.post(this, "apply_friend/$uid", formBody, BaseResData::class.java, object : ResultCallback {
                    override fun onSuccess(bean: Any) {
                        findViewById<MultipleLayout>(R.id.d7).showContent()
                        showToast(ResponseMessageUtils.getMessage(bean))
                    }

                    override fun onError(baseCallBean: Any) {
                        val data = baseCallBean as BaseResData
                        if (data.code == 200) {
                            showToast("好友请求发送成功")
                        } else {
                            // Code 3005 clears notifyId and reloads the profile, since 0 is
                            // REFRESH_TYPE_OTHER. The server message is shown in every non-200
                            // case.
                            if (data.code == 3005) {
                                notifyId = null
                                refreshState(0)
                            }
                            showToast(data.msg)
                        }
                        findViewById<MultipleLayout>(R.id.d7).showContent()
                    }
                })
            }
            // Refuses the pending request by POSTing to apply_friend_refuse/notifyId, so notifyId
            // must be set before this runs.
            REFRESH_TYPE_REFUSE -> {
                findViewById<MultipleLayout>(R.id.d7).showProgress()
                val formBody = FormBody.Builder().build()
                OkClientHelper.post(this, "apply_friend_refuse/$notifyId", formBody, BaseResData::class.java, object : ResultCallback {
                    override fun onSuccess(t: Any) {
                        findViewById<MultipleLayout>(R.id.d7).showContent()
                        showToast(ResponseMessageUtils.getMessage(t))
                    }

                    override fun onError(b: Any) {
                        findViewById<MultipleLayout>(R.id.d7).showContent()
                        val data = b as BaseResData
                        // After a refusal, notifyId becomes null. zb is hidden and yb reads "add",
                        // and a later yb click opens the request form instead of agreeing again.
                        // OperatorEvent(5, uid) notifies other subscribers.
                        if (data.code == 200) {
                            findViewById<TextView>(R.id.i7).visibility=View.GONE
                            findViewById<LinearLayout>(R.id.c4).visibility=View.GONE
                            notifyId = null
                            showToast("已拒绝")
                            findViewById<TextView>(R.id.zb).visibility=View.GONE
                            findViewById<TextView>(R.id.yb).setText("添 加 好 友")
                            EventBus.getDefault().post(OperatorEvent(5, uid!!))
                        } else {
                            showToast(data.msg)
                        }
                    }
                })
            }
            // Accepts the pending request by POSTing to apply_friend_agree/notifyId.
            REFRESH_TYPE_AGREE -> {
                findViewById<MultipleLayout>(R.id.d7).showProgress()
                val formBody = FormBody.Builder().build()
                OkClientHelper.post(this, "apply_friend_agree/$notifyId", formBody, SingleMsgData::class.java, object : ResultCallback {
                    override fun onSuccess(t: Any) {
                        findViewById<MultipleLayout>(R.id.d7).showContent()
                        showToast(ResponseMessageUtils.getMessage(t))
                    }

                    override fun onError(b: Any) {
                        findViewById<MultipleLayout>(R.id.d7).showContent()
                        val data = b as SingleMsgData
                        // Accepting marks the user as a friend and opens a chat. The chat name is
                        // the nickname, because name is filled only by a friend profile response.
                        // This screen and NewNotifyActivity then close, and OperatorEvent(6, uid)
                        // is posted.
                        if (data.code == 200) {
                            findViewById<TextView>(R.id.i7).visibility=View.GONE
                            findViewById<LinearLayout>(R.id.c4).visibility=View.GONE
                            notifyId = null
                            isFriend = true
                            findViewById<TextView>(R.id.yb).setText("发 起 聊 天")
                            findViewById<TextView>(R.id.zb).setText("删 除 好 友")
                            findViewById<ViewMoreGroupView>(R.id.Ee).visibility=View.VISIBLE
                            findViewById<ViewMoreGroupView>(R.id.Re).visibility=View.VISIBLE
                            val intent = Intent(this@UserDetailsActivity, P2PActivity::class.java)
                            intent.putExtra("uid", uid)
                            intent.putExtra("name", userBean?.nickname)
                            startActivity(intent)
                            finish()
                            NewNotifyActivity.getInstance()?.finish()
                            showToast("已同意")
                            EventBus.getDefault().post(OperatorEvent(6, uid!!))
                        } else {
                            showToast(data.msg)
                        }
                    }
                })
            }
            // Deletes the friend with a POST to del_friend/uid. This is reached only from the
            // confirm dialog.
            REFRESH_TYPE_DELETE -> {
                findViewById<MultipleLayout>(R.id.d7).showProgress()
                val formBody = FormBody.Builder().build()
                OkClientHelper.post(this, "del_friend/$uid", formBody, BaseResData::class.java, object : ResultCallback {
                    override fun onSuccess(t: Any) {
                        findViewById<MultipleLayout>(R.id.d7).showContent()
                        showToast(ResponseMessageUtils.getMessage(t))
                    }

                    override fun onError(baseCallBean: Any) {
                        findViewById<MultipleLayout>(R.id.d7).showContent()
                        val data = baseCallBean as BaseResData
                        // On success the cached user and the messages stored under "friend"+uid
                        // are removed, and subscribers are told through the "friend" event. An
                        // open P2PActivity is finished only when its currentUid matches this user.
                        if (data.code == 200) {
                            isFriend = false
                            showToast("删除成功")
                            findViewById<TextView>(R.id.yb).setText("添 加 好 友")
                            findViewById<TextView>(R.id.zb).visibility=View.GONE
                            DbDao.getInstance(applicationContext)?.deleteBaseUser(uid!!)
                            DbDao.getInstance(applicationContext)?.deleteMsgsByKey("friend" + uid)
                            EventBus.getDefault().post(OperatorEvent(uid = uid!!, target = "friend"))
                            val p2PActivity = P2PActivity.getInstance()
                            p2PActivity?.let{
                                if (P2PActivity.currentUid == uid) it.finish()
                            }
                            finish()
                        } else {
                            showToast(data.msg)
                        }
                    }
                })
            }
        }
    }

    /**
     * Starts false, so before the profile arrives, yb and zb clicks take the non-friend branches.
     */
    private var isFriend = false
    /**
     * Comma-separated tag ids for this friend. They are sent to FriendTagAct and replaced by its
     * result.
     */
    private var tags: String? = null
    /**
     * Target user from the "uid" extra. Every request path uses it with !!, so it must be present
     * whenever a request or event needs it.
     */
    private var uid: String? = null
    /**
     * Id of a pending friend request from the "nid" extra. Non-empty means agree and refuse are
     * offered. It is cleared after an agree, a refusal, a 3005 reply or an addFriend event.
     */
    private var notifyId: String? = null

    override fun initParams() {}
    override fun onResume() {
        super.onResume()
        // Each return to this screen refreshes the last-seen text for another user known to be
        // offline, using the same seconds subtraction as the profile response. After a live
        // offline event, the stored timestamp is the event time.
        if (SpUtils.getString(this, "userId", "") != uid && userBean?.state == "offline") {
            findViewById<TextView>(R.id.sb).setText(TimeFormatter.format(System.currentTimeMillis() / 1000 - userBean?.logout_timestamp!!))
        }
    }


    /**
     * Client types 1 to 4 each get their own drawable. Any other value, including 0, hides the
     * icon, even though the online branch has just made it visible.
     */
    fun setClientTypeIcon(clientType: Int, imageView: ImageView, context: Context) {
        when (clientType) {
            1 -> imageView.setImageResource(R.drawable.X)
            2 -> imageView.setImageResource(R.drawable.V)
            3 -> imageView.setImageResource(R.drawable.W)
            4 -> imageView.setImageResource(R.drawable.Y)
            else -> imageView.visibility=View.GONE
        }
    }

    /**
     * refreshState cases. OTHER is 0, which is why the ADD case's refreshState(0) reloads the
     * profile. SELF is 5 and shares no meaning with request code 5.
     */
    companion object {
        private const val REFRESH_TYPE_SELF = 5
        private const val REFRESH_TYPE_OTHER = 0
        private const val REFRESH_TYPE_ADD = 1
        private const val REFRESH_TYPE_DELETE = 2
        private const val REFRESH_TYPE_AGREE = 3
        private const val REFRESH_TYPE_REFUSE = 4
    }



    /**
     * Runs on the main thread. An addFriend event for this uid drops the pending request and
     * reloads, and removeFriend reloads. init reloads only when viewing someone else. Events for
     * other uids are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addFriendEvent(event: ClearMsgEvent) {
        if (event.type == "addFriend" && event.data?.uid == uid) {
            notifyId = null
            refreshState(REFRESH_TYPE_OTHER)
        } else if (event.type == "removeFriend" && event.data?.uid == uid) {
            refreshState(REFRESH_TYPE_OTHER)
        } else if (event.type == "init" && SpUtils.getString(this, "userId", "") != uid) {
            refreshState(REFRESH_TYPE_OTHER)
        }
    }

    // 刷新remark
    fun updateRemark(remark: String) {
        // POSTs the friend uid and the new remark to remark_friend. The UI and caches change only
        // on code 200.
        findViewById<MultipleLayout>(R.id.d7).showProgress()
        val formBody = FormBody.Builder().add("friend_uid", uid!!).add("remark", remark).build()
        OkClientHelper.post(this, "remark_friend", formBody, BaseResData::class.java, object : ResultCallback {
            override fun onSuccess(t: Any) {
                findViewById<MultipleLayout>(R.id.d7).showContent()
            }

            @SuppressLint("SetTextI18n")
            override fun onError(b: Any) {
                findViewById<MultipleLayout>(R.id.d7).showContent()
                val data = b as BaseResData
                if (data.code == 200) {
                    // A non-empty remark becomes the main name, with the nickname as a secondary
                    // line. An empty remark hides that line and shows the nickname as the main
                    // name again.
                    if (!TextUtils.isEmpty(remark)) {
                        findViewById<TextView>(R.id.Zb).visibility=View.VISIBLE
                        findViewById<TextView>(R.id.Zb).text = "昵称：${userBean?.nickname}"
                        findViewById<TextView>(R.id.Qa).text = remark
                    } else {
                        findViewById<TextView>(R.id.Zb).visibility=View.GONE
                        findViewById<TextView>(R.id.Zb).text = ""
                        findViewById<TextView>(R.id.Qa).text = "${userBean?.nickname}"
                    }
                    // The remark is written to the local store twice: once through updateUserInfo
                    // and once through the cached userBean copy in updateBaseUser.
                    val dbDao = DbDao.getInstance(this@UserDetailsActivity)
                    dbDao?.updateUserInfo(uid!!, remark, userBean?.nickname)
                    userBean?.remark = remark
                    userBean?.let { DbDao.getInstance(applicationContext)?.updateBaseUser(it) }
                    // The name broadcast to other screens falls back to the nickname. For example,
                    // remark "" with nickname "N" posts OperatorEvent(2, uid, "N").
                    val s = if (TextUtils.isEmpty(remark)) "${userBean?.nickname}" else remark
                    EventBus.getDefault().post(OperatorEvent(2, uid!!, s))
                    findViewById<ViewMoreGroupView>(R.id.Ee).setMsgCount(remark)
                } else {
                    showToast(data.msg)
                }
            }
        })
    }

    /**
     * Tracks live presence for the viewed user only. State 1 means online, and every other value
     * is treated as offline.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userOffline(event: LiveStateEvent) {
        if (uid == event.uid) {
            if (event.state == 1) {
                findViewById<TextView>(R.id.sb).setText("在线")
                findViewById<View>(R.id.ze).visibility=View.VISIBLE
                userBean?.state = "online"
            } else {
                userBean?.state = "offline"
                // Records the logout time in seconds as the event time, so onResume later shows
                // elapsed time counted from this moment.
                userBean?.logout_timestamp = (System.currentTimeMillis()/1000).toInt()
                findViewById<View>(R.id.ze).visibility=View.GONE
                findViewById<TextView>(R.id.sb).setText("刚刚在线")
            }
        }
    }

}
