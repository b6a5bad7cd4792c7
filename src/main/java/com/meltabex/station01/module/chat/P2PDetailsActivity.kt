/*
 * Runs the settings screen of a one-to-one chat: a grid with the friend and an add tile, toggles
 * for do-not-disturb, pin-to-top and auto-clean, and actions to clear or search the history.
 * initView sets the toggles from shared preferences and the DbDao chat relation, fills mData from
 * the user cache, builds the adapter and then calls onAction(1) to fetch fresh friend data.
 * initData attaches the click handlers and reads the adapter, so initView must run first. Every
 * handler names the chat as "friend" plus friendUid in preferences, the database and EventBus
 * events.
 */
package com.meltabex.station01.module.chat

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.DrawableRes
import app.LayoutIds
import app.ViewIds
import app.dialog.TitleDialog
import com.meltabex.station01.event.ChatDeleteEvent
import app.event.OperatorEvent
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResultCallback
import app.util.SpUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.colorful.library.widget.TransLayout
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.user.ExtUserBean
import com.meltabex.station01.entity.user.UserInfoData
import com.meltabex.station01.module.chat.group.SearchChatHistoryActivity
import com.meltabex.station01.module.chat.newFriends.SelectFriendsActivity
import com.meltabex.station01.module.contact.UserDetailsActivity
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.ToggleLayoutView
import com.meltabex.station01.widget.ViewMoreGroupView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class P2PDetailsActivity : BaseAct() {

    /**
     * Holds the screen currently alive: initView sets it and onDestroy clears it, so getActivity
     * returns null when no such screen exists.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        var instance: P2PDetailsActivity? = null
            private set
        fun getActivity() = instance
    }

    /**
     * Read from the "uid" extra; the chat key is "friend" plus this value, so uid 42 gives
     * "friend42". onTopClick and onAction(0) use it with !!, so they need it non-null.
     */
    private var friendUid: String? = null
    private lateinit var adapter: DefaultRecyclerAdapter<ExtUserBean>
    /**
     * Grid rows: after initView the add tile is always the last row, and the friend, when known,
     * sits at index 0; onAction(1) reads a size of 1 as no friend row yet.
     */
    private val mData: ArrayList<ExtUserBean> by lazy { ArrayList<ExtUserBean>() }

    override fun getLayoutResId() = LayoutIds.activity_p2p_details

    override fun initView() {
        instance = this
        friendUid = intent.getStringExtra("uid")
        // On when the stored string, split on commas, holds the exact chat key:
        // ",friend7,friend42" with uid 42 gives true, while an empty string splits to [""] and
        // gives false; any exception leaves it off.
        findViewById<ToggleLayoutView>(ViewIds.toggle_auto_clean).isSelected =
                try {
                    SpUtils.getString(this, "releaseautoCleanArrays${App.userId}", "")
                            .split(",").contains("friend" + friendUid)
                } catch (ex: Exception) {
                    false
                }
        // A stored value of 1 turns each toggle on; with no relation record both are left as they
        // were.
        DbDao.getInstance(applicationContext)?.getChatRelation("friend" + friendUid)?.let {
            findViewById<ToggleLayoutView>(ViewIds.toggle_disturb).isSelected = it.isDisturb == 1
            findViewById<ToggleLayoutView>(ViewIds.toggle_top).isSelected = it.isTop == 1
        }
        // 读取缓存
        DbDao.getInstance(applicationContext)?.getUserFromCache(friendUid)?.let {
            // The cached user becomes the first row, named by its remark when that is non-empty
            // and by its original name otherwise.
            mData.add(ExtUserBean().apply {
                avatar = it.avatar
                nickname = if (TextUtils.isEmpty(it.remark)) it.originalName else it.remark
                uid = it.uid
            })
        }
        // The add tile goes last and is told apart only by state "add", which both bindItem and
        // onItemClick test.
        mData.add(ExtUserBean().apply {
            nickname = ""
            isGroupMenu = true
            resource = DrawableRes.ic_add_member
            state = "add"
        })
        adapter = object : DefaultRecyclerAdapter<ExtUserBean>(this, LayoutIds.item_chat_member, mData) {
            override fun bindItem(holder: CachedViewHolder?, bean: ExtUserBean?) {
                // The add tile shows just its drawable and hides view_member; friend rows show the
                // nickname and a circle-cropped avatar, falling back to the default avatar on
                // error.
                if (bean!!.state == "add") {
                    holder!!.findTextView(ViewIds.tv_name).text = ""
                    holder.findImageView(ViewIds.iv_avatar).setImageResource(bean.resource)
                    holder.findView(ViewIds.view_member).visibility = View.GONE
                } else {
                    holder!!.findTextView(ViewIds.tv_name).text = bean.nickname
                    holder.findView(ViewIds.view_member).visibility = View.VISIBLE

                    Glide.with(this@P2PDetailsActivity).load(bean.avatar)
                            .apply(RequestOptions.bitmapTransform(CircleCrop())
                                    .error(DrawableRes.ic_default_avatar))
                            .into(holder.findImageView(ViewIds.iv_avatar))
                }

            }
        }
        findViewById<RecyclerView>(ViewIds.rv_members).adapter = adapter
        // 获取数据
        onAction(1)
    }

    override fun initData() {
        findViewById<RelativeLayout>(ViewIds.rl_back).setOnClickListener { onBackClick(it) }
        // Needs the adapter that initView assigns.
        adapter.setOnItemClickListener { view, position -> onItemClick(view, position) }
        findViewById<ToggleLayoutView>(ViewIds.toggle_disturb).setOnClickListener { onDisturbClick(it) }
        findViewById<ToggleLayoutView>(ViewIds.toggle_top).setOnClickListener { onTopClick(it) }
        findViewById<ViewMoreGroupView>(ViewIds.vm_clear_history).setOnClickListener { onMoreClick(it) }
        findViewById<ViewMoreGroupView>(ViewIds.vm_search_history).setOnClickListener { onSearchHistoryClick(it) }
        findViewById<ToggleLayoutView>(ViewIds.toggle_auto_clean).setOnClickListener { onAutoCleanToggle(it) }
    }

    override fun initParams() {
        findViewById<RecyclerView>(ViewIds.rv_members).layoutManager = GridLayoutManager(this@P2PDetailsActivity, 5)
    }

    private fun onSearchHistoryClick(view: View) {
        startActivity<SearchChatHistoryActivity>("id" to "friend$friendUid")
    }

    private fun onAutoCleanToggle(view: View) {
        // The flip comes first, so the branch below acts on the new state.
        findViewById<ToggleLayoutView>(ViewIds.toggle_auto_clean).isSelected =
                !findViewById<ToggleLayoutView>(ViewIds.toggle_auto_clean).isSelected
        // Turning on appends ",friendX" and turning off removes that exact entry, so the
        // stored string keeps its leading-comma form.
        if (findViewById<ToggleLayoutView>(ViewIds.toggle_auto_clean).isSelected) {
            SpUtils.putString(this@P2PDetailsActivity, "releaseautoCleanArrays${App.userId}",
                    SpUtils.getString(this@P2PDetailsActivity, "releaseautoCleanArrays${App.userId}", "") + ",friend$friendUid")
        } else {
            // Removal example: ",friend7,friend42" splits to ["", "friend7", "friend42"], loses
            // "friend42" and joins back to ",friend7".
            SpUtils.putString(this@P2PDetailsActivity, "releaseautoCleanArrays${App.userId}",
                    SpUtils.getString(this@P2PDetailsActivity, "releaseautoCleanArrays${App.userId}", "")
                            .split(",").filter { it != "friend$friendUid" }.joinToString(","))
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * Both targets receive the friend uid; only the state of the tapped row picks between them.
     */
    private fun onItemClick(view: View, position: Int) {
        if (mData[position].state == "add") {
            startActivity<SelectFriendsActivity>("uid" to friendUid)
        } else {
            startActivity<UserDetailsActivity>("uid" to friendUid)
        }
    }

    /**
     * The toggle is not flipped here; onAction(0) flips it only after the server answers with code
     * 200.
     */
    private fun onDisturbClick(view: View) {
        onAction(0)
    }

    private fun onTopClick(view: View) {
        // Flips at once and posts OperatorEvent 9 with the uid, with no server call from this
        // screen.
        findViewById<ToggleLayoutView>(ViewIds.toggle_top).isSelected =
                !findViewById<ToggleLayoutView>(ViewIds.toggle_top).isSelected
        EventBus.getDefault().post(OperatorEvent(9, friendUid!!))
    }

    private fun onMoreClick(view: View) {
        // Nothing is cleared until the dialog's listener fires.
        TitleDialog(this).setOnClickListener { onClearChatConfirm(it) }.show()
    }

    private fun onClearChatConfirm(view: View) {
        // Deletes the stored messages under the chat key, then informs EventBus subscribers
        // through a ChatDeleteEvent of type "friend".
        DbDao.getInstance(applicationContext)?.deleteMsgsByKey("friend${friendUid}")
        showToast("清除成功")
        EventBus.getDefault().post(ChatDeleteEvent(1, friendUid, "friend"))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the static reference makes getActivity return null after the screen ends.
        instance = null
    }

    internal fun onAction(action: Int) {
        // 0: 切换免打扰, 1: 拉取好友信息
        when (action) {
            0 -> {
                // The loading overlay is lifted in both callbacks.
                findViewById<TransLayout>(ViewIds.trans_layout).showLoading()
                OkClientHelper.post(this@P2PDetailsActivity, "disturb_chat",
                        FormBody.Builder()
                                .add("type", "1")
                                .add("id", friendUid!!)
                                .build(),
                        BaseResData::class.java,
                        object : ResultCallback {
                            override fun onSuccess(response: Any?) {
                                findViewById<TransLayout>(ViewIds.trans_layout).showContent()
                            }

                            // The reply is handled here: on code 200 it posts OperatorEvent 8 with
                            // is_disturb read before the flip, so a selected toggle sends 0 and an
                            // unselected one sends 1, then flips the toggle; on any other code it
                            // shows res.msg and the toggle stays.
                            override fun onError(response: Any?) {
                                findViewById<TransLayout>(ViewIds.trans_layout).showContent()
                                val res = response as BaseResData
                                if (res.code == 200) {
                                    EventBus.getDefault().post(OperatorEvent(8, friendUid!!,
                                            is_disturb = if (findViewById<ToggleLayoutView>(ViewIds.toggle_disturb).isSelected) 0 else 1))
                                    findViewById<ToggleLayoutView>(ViewIds.toggle_disturb).isSelected =
                                            !findViewById<ToggleLayoutView>(ViewIds.toggle_disturb).isSelected
                                } else {
                                    this@P2PDetailsActivity.showToast(res.msg)
                                }
                            }
                        })
            }
            1 -> {
                // Fetches the friend's profile; the reply is handled in onError.
                OkClientHelper.get(this@P2PDetailsActivity,
                        "get_friend_info/$friendUid",
                        UserInfoData::class.java,
                        object : ResultCallback {
                            override fun onSuccess(response: Any?) {

                            }

                            override fun onError(response: Any?) {
                                val res = response as UserInfoData
                                if (res.code == 200) {
                                    // Size 1 means the cache had no user, so the fetched one is
                                    // inserted as the first row; since it is the same object, the
                                    // remark copied into nickname just below still shows.
                                    if (mData.size == 1) {
                                        mData.add(0, res.data)
                                    }
                                    if (!TextUtils.isEmpty(res.data.remark)) {
                                        res.data.nickname = res.data.remark
                                    }
                                    // The local user record gets user_remark and the avatar.
                                    DbDao.getInstance(applicationContext)?.updateUserInfo(res.data.uid,
                                            res.data.user_remark,
                                            avatar = res.data.avatar)
                                    // Refreshes the avatar of a cached first row; for an inserted
                                    // row it already holds this value.
                                    if (mData.size > 1) {
                                        mData[0].avatar = res.data.avatar
                                    }
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        })
            }
        }
    }
}
