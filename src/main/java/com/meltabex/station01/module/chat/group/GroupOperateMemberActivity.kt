/*
 * Lets the user pick friends to add to a chat group, or pick members to remove from it, chosen by
 * the "type" extra (0 adds, anything else removes). initView reads the extras, wires a horizontal
 * strip of picked avatars and a letter-grouped list of candidates, and starts loading. When
 * adding, the friend list loads first and then the group's member list, so friends already in the
 * group are marked checked and locked. When removing, the member list itself fills the rows. The
 * submit button posts the picked uids and closes on code 200, and a search box filters the rows
 * against an unfiltered copy.
 */
package com.meltabex.station01.module.chat.group

import android.annotation.SuppressLint
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONArray
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.colorful.library.widget.TransLayout
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.group.AllGroupUserData
import com.meltabex.station01.entity.user.ExtUserBean
import com.meltabex.station01.entity.user.FriendsRequestData
import com.meltabex.station01.module.chat.findFirst
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.CustomCheckImageView

import app.R
import com.meltabex.station01.event.ChatDeleteEvent
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResultCallback
import app.net.ResponseMessageUtils
import com.meltabex.station01.support.replaceHost
import app.util.LetterComparator
import app.util.SpUtils
import app.util.TimeFormatter
import app.widget.LetterDecoration
import com.meltabex.station01.listener.SimpleTextWatcher

import common.util.DisplayUtils

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus

import java.util.Collections

class GroupOperateMemberActivity : BaseAct() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_group_operate_member
    }

    /**
     * Group member count reported by the member-list request; stays 0 until that response arrives,
     * and feeds both member-limit checks.
     */
    private var totalCount = 0
    private var role = 1
    private var groupId: String? = null
    /**
     * 0 means add mode; every other value is treated as remove mode by the title, row naming and
     * submit branch.
     */
    private var type = 0
    /**
     * Rows currently shown; replaced wholesale by search and restored from originalRes when the
     * query is cleared.
     */
    private val mData: ArrayList<ExtUserBean> by lazy { ArrayList() }
    /**
     * Backs the avatar strip and is the exact set of uids sent on submit; every toggle must keep
     * it and each bean's isSelected flag in step.
     */
    private val selectedList: ArrayList<ExtUserBean> by lazy { ArrayList() }
    /**
     * Full sorted result kept apart from mData so search can filter and clearing can restore
     * without another request.
     */
    private val originalRes: ArrayList<ExtUserBean> by lazy { ArrayList() }
    private lateinit var topAdapter: DefaultRecyclerAdapter<ExtUserBean>
    private lateinit var adapter: DefaultRecyclerAdapter<ExtUserBean>

    /**
     * Must run before initData, which sets a listener on topAdapter and would fail on the
     * uninitialised lateinit otherwise.
     */
    override fun initView() {
        role = intent.getIntExtra("role", 1)
        groupId = intent.getStringExtra("gid")
        type = intent.getIntExtra("type", 0)
        findViewById<TextView>(R.id.tv_title).text = if (type == 0) "添加成员" else "删除成员"
        topAdapter = object : DefaultRecyclerAdapter<ExtUserBean>(this@GroupOperateMemberActivity, R.layout.item_selected_avatar, selectedList) {
            override fun bindItem(holder: CachedViewHolder?, bean: ExtUserBean?) {
                Glide.with(this@GroupOperateMemberActivity).asBitmap().load(replaceHost(bean!!.avatar)).apply(RequestOptions().circleCrop().error(R.drawable.placeholder_avatar)).into(holder!!.findImageView(R.id.riv_action_avatar))
            }
        }
        findViewById<RecyclerView>(R.id.rl_operate_selected).adapter = topAdapter
        adapter = object : DefaultRecyclerAdapter<ExtUserBean>(this@GroupOperateMemberActivity, R.layout.item_member_check, mData) {
            @SuppressLint("SetTextI18n")
            override fun bindItem(holder: CachedViewHolder?, bean: ExtUserBean?) {
                holder!!.findView(R.id.iv_action_check).visibility = View.VISIBLE
                holder.findView(R.id.iv_action_check).isEnabled = false
                holder.findView(R.id.tv_action_state).visibility = View.VISIBLE
                Glide.with(this@GroupOperateMemberActivity).asBitmap().load(bean!!.avatar).apply(RequestOptions().circleCrop().error(R.drawable.placeholder_avatar)).into(holder.findImageView(R.id.riv_action_avatar))
                // The logout timestamp is compared against the clock in seconds, so a user who
                // logged out 600 seconds ago passes 600 to TimeFormatter.format.
                holder.findTextView(R.id.tv_action_state).text = if (bean.state == "online") "在线" else TimeFormatter.format(System.currentTimeMillis() / 1000 - bean.logout_timestamp)
                holder.findView(R.id.v_state_online).visibility = if (bean.state == "online") View.GONE else View.VISIBLE
                holder.findView(R.id.v_mask).isSelected = bean.state != "online"
                holder.findView(R.id.v_mask).visibility = View.VISIBLE
                // Add mode shows remark, falling back to nickname; remove mode tries name, then
                // remarks, then user_remark, then nickname, taking the first non-empty one.
                holder.findTextView(R.id.tv_title).text = (if (type == 0) if (!TextUtils.isEmpty(bean.remark)) bean.remark else bean.nickname else if (!TextUtils.isEmpty(bean.name)) bean.name else if (!TextUtils.isEmpty(bean.remarks)) bean.remarks else if (!TextUtils.isEmpty(bean.user_remark)) bean.user_remark else bean.nickname)
                // Beans already in the group are drawn checked with unchecked-state 1 and their
                // row disabled, so they stand apart from rows the user picked.
                if (bean.isGroupMenu) {
                    holder.findView(R.id.iv_action_check).isSelected = true
                    (holder.findView(R.id.iv_action_check) as CustomCheckImageView).setUnCheckState(1)
                } else {
                    (holder.findView(R.id.iv_action_check) as CustomCheckImageView).setUnCheckState(0)
                    holder.findView(R.id.iv_action_check).isSelected = bean.isSelected
                }
                holder.itemView.isEnabled = !bean.isGroupMenu
                holder.itemView.setOnClickListener {
                    // Whether the bean is already in selectedList decides between selecting and
                    // deselecting, so one tap toggles.
                    if (!selectedList.contains(bean)) {
                        // Blocks a new pick once picks plus members reach the limit (stored value,
                        // default 1000). With limit 1000 and 998 members, a first and second pick
                        // pass (998 and 999 are below 1000) and a third is refused at 1000.
                        if (type == 0 && (selectedList.size + totalCount >= SpUtils.getInt(applicationContext, "group_member_limit", 1000))) {
                            this@GroupOperateMemberActivity.showToast("群聊人数已达上限,无法添加新成员")
                            return@setOnClickListener
                        }
                        bean.isSelected = true
                        selectedList.add(bean)
                        holder.findView(R.id.iv_action_check).isSelected = true
                        // The bean was just appended, so it sits at the strip's last index.
                        topAdapter.notifyItemInserted(topAdapter.itemCount - 1)
                    } else {
                        bean.isSelected = false
                        selectedList.remove(bean)
                        holder.findView(R.id.iv_action_check).isSelected = false
                        // Any position in the strip may have been removed, so the whole strip is
                        // redrawn.
                        topAdapter.notifyDataSetChanged()
                    }
                    findViewById<TextView>(R.id.bt_operate_submit).isSelected = selectedList.size != 0
                    // Yields a label such as 确定(3), and the replace drops the count when nothing
                    // is picked.
                    findViewById<TextView>(R.id.bt_operate_submit).text = "确定(${selectedList.size})".replace("(0)", "")
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_member).layoutManager = LinearLayoutManager(this@GroupOperateMemberActivity)
        findViewById<RecyclerView>(R.id.rv_member).adapter = adapter
        val decoration = object : LetterDecoration(this@GroupOperateMemberActivity) {
            override fun getGroupName(position: Int): String {
                // Each row's header letter is read from mData, so the decoration follows whatever
                // list the adapter currently shows.
                return mData[position].letter
            }
        }
        decoration.setBackgroundColor(ContextCompat.getColor(this@GroupOperateMemberActivity, R.color.letter_decoration))
        findViewById<RecyclerView>(R.id.rv_member).addItemDecoration(decoration)
        // Add mode starts at mode 0, which chains into mode 1; remove mode starts straight at mode
        // 1.
        request(type)
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        findViewById<RelativeLayout>(R.id.rl_oprate_quit).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.bt_operate_submit).setOnClickListener {
            // The selected state stands in for "enabled": it is only set while at least one bean
            // is picked.
            if (!it.isSelected) return@setOnClickListener
            if (type == 0) {
                // Uses ">" while the tap check uses ">=", so a selection that exactly reaches the
                // limit (998 members plus 2 picks against 1000) is still submitted.
                if (selectedList.size + totalCount > SpUtils.getInt(applicationContext, "group_member_limit", 1000)) {
                    showToast("群聊人数已达上限,无法添加新成员")
                    return@setOnClickListener
                }
                request(3)
            } else request(2)
        }
        topAdapter.setOnItemClickListener { itemView, position ->
            selectedList[position].isSelected = false
            // Reads the bean before removeAt, since afterwards the index no longer points at it;
            // this redraws its row in the main list as unchecked.
            adapter.notifyItemChanged(mData.indexOf(selectedList[position]))
            selectedList.removeAt(position)
            topAdapter.notifyItemRemoved(position)
            topAdapter.notifyDataSetChanged()
            findViewById<TextView>(R.id.bt_operate_submit).isSelected = selectedList.size > 0
            findViewById<TextView>(R.id.bt_operate_submit).text = "确定" + if (selectedList.size > 0) "(" + selectedList.size + ")" else ""
        }
        findViewById<EditText>(R.id.etContent).setOnEditorActionListener { textView, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH && !DisplayUtils.isEmpty(findViewById<EditText>(R.id.etContent), 0)) {
                // Returning true consumes the search action; any other action, or an empty box,
                // falls through to default handling.
                search(findViewById<EditText>(R.id.etContent).text.toString().trim()); true
            } else false
        }
        findViewById<EditText>(R.id.etContent).addTextChangedListener(object : SimpleTextWatcher() {
            @SuppressLint("NotifyDataSetChanged")
            override fun afterTextChanged(s: Editable?) {
                try {
                    // Also hides the clear button on empty text; exceptions raised here are
                    // swallowed.
                    findViewById<ImageView>(R.id.iv_close).visibility = if (s!!.isEmpty()) View.GONE else View.VISIBLE
                    // An empty query restores every loaded row, so deleting the text by hand works
                    // like the clear button.
                    if (s.isEmpty()) {
                        mData.clear()
                        mData.addAll(originalRes)
                        findViewById<TextView>(R.id.tv_global_empty).visibility = View.GONE
                        adapter.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                }
            }
        })
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // Clearing the text also fires afterTextChanged above, which performs the same
            // restore.
            findViewById<EditText>(R.id.etContent).setText("")
            findViewById<TextView>(R.id.tv_global_empty).visibility = View.GONE
            mData.clear()
            mData.addAll(originalRes)
            adapter.notifyDataSetChanged()
        }
    }

    override fun initParams() {
        findViewById<RecyclerView>(R.id.rl_operate_selected).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_header_selected).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rl_operate_selected).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Flags only the first matching bean not yet flagged, so a second entry with the same uid is
     * left for a later call; the row is redrawn at its index in mData.
     */
    fun checkUidInGroup(list: ArrayList<ExtUserBean>, bean: ExtUserBean) {
        list.findFirst { it.uid == bean.uid && !it.isGroupMenu }?.apply {
            isGroupMenu = true
            adapter.notifyItemChanged(mData.indexOf(this))
        }
    }

    /**
     * Builds a JSON array of the picked uids in the order they were picked, sent as the "members"
     * form field.
     */
    fun getSelectedUidsJson(): String {
        val array = JSONArray()
        for (bean in selectedList) array.add(bean.uid)
        return array.toJSONString()
    }

    /**
     * Matches case-insensitively against nickname, remarks and user_remark only; a null field
     * counts as no match, and any exception leaves the bean out.
     */
    fun search(s: String) {
        val temp = ArrayList<ExtUserBean>()
        originalRes.forEach {
            var isContains = false
            try {
                isContains = (it.nickname?.contains(s, true) ?: false || it.remarks?.contains(s, true)
                    ?: false || it.user_remark?.contains(s, true) ?: false)
            } catch (e: Exception) {
            }
            // Results are always drawn from originalRes, so each new query filters the full list
            // rather than the previous results.
            if (isContains) temp.add(it)
        }
        mData.clear()
        mData.addAll(temp)
        adapter.notifyDataSetChanged()
        if (mData.isEmpty()) {
            findViewById<TextView>(R.id.tv_global_empty).visibility = View.VISIBLE
            // The query is HTML-escaped before being placed into the formatted string, so markup
            // typed by the user shows as plain text.
            findViewById<TextView>(R.id.tv_global_empty).text = Html.fromHtml(String.format(resources.getString(R.string.global_search_empty_user_regex), TextUtils.htmlEncode(s)))
        } else findViewById<TextView>(R.id.tv_global_empty).visibility = View.GONE
    }

    /**
     * Mode 0 loads friends, mode 1 loads group members, mode 2 posts a removal and mode 3 posts an
     * addition.
     */
    fun request(mode: Int) {
        val context = this@GroupOperateMemberActivity
        when (mode) {
            0 -> {
                OkClientHelper.get(
                    this,
                    "get_friend_lists",
                    FriendsRequestData::class.java,
                    (object : ResultCallback {
                        @SuppressLint("NotifyDataSetChanged")
                        override fun onError(result: Any?) {
                            // The parsed response is handled in onError here; onSuccess is left
                            // empty.
                            val data = (result as FriendsRequestData).data
                            if (null != data) {
                                mData.addAll(data)
                                Collections.sort(mData, LetterComparator())
                                // The friend list is copied only after sorting, so the unfiltered
                                // copy keeps the letter order.
                                originalRes.addAll(mData)
                                adapter.notifyDataSetChanged()
                                // Group members are fetched only after friends are in mData,
                                // because marking needs the friend rows present; if data is null
                                // the chain stops and totalCount stays 0.
                                request(1)
                            }
                        }

                        override fun onSuccess(result: Any?) {
                        }
                    }))
            }
            1 -> {
                OkClientHelper.get(this, "lists_member_group/$groupId", AllGroupUserData::class.java, (object : ResultCallback {
                    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
                    override fun onError(result: Any?) {
                        (result as AllGroupUserData).data?.apply {
                            // Stored before the list is inspected, so both limit checks see the
                            // server's count.
                            totalCount = total
                            lists?.apply {
                                if (type == 0) {
                                    // mark friends that are already members of the group
                                    for (bean in this) {
                                        // The current user's own member entry is skipped when
                                        // marking friends.
                                        if (bean.uid != App.userId)
                                            checkUidInGroup(mData, bean)
                                    }
                                }

                                if (type == 1) {
                                    // Only the uid of the first entry in manager is excluded from
                                    // the removable list.
                                    val socialUid = manager?.get(0)?.uid
                                    var trueSource: ArrayList<ExtUserBean> = ArrayList()
                                    for (bean in this) if (bean.uid != socialUid) trueSource.add(bean)
                                    // unless role is 1, supervisors are left out of the list
                                    if (role != 1) {
                                        if (null != supervise && supervise.isNotEmpty()) {
                                            var supervises = ArrayList<String?>()
                                            supervise.forEach { bean -> supervises.add(bean.uid) }
                                            var temp = ArrayList<ExtUserBean>()
                                            trueSource.forEach { bean -> if (!supervises.contains(bean.uid)) temp.add(bean) }
                                            mData.addAll(temp)
                                        } else mData.addAll(trueSource)
                                    } else mData.addAll(trueSource)
                                    Collections.sort(mData, LetterComparator())
                                    adapter.notifyDataSetChanged()
                                    // Copied after sorting so that search and restore keep the
                                    // same order.
                                    originalRes.addAll(mData)
                                }
                            }
                        }
                    }

                    override fun onSuccess(result: Any?) {
                    }
                }))
            }
            2 -> {
                findViewById<TransLayout>(R.id.trans).showLoading()
                // Shows the loading layer first; both callbacks switch it back to content.
                OkClientHelper.post(this, "del_member_group", FormBody.Builder().add("gid", groupId.toString()).add("members", getSelectedUidsJson()).build(), BaseResData::class.java, (object : ResultCallback {
                    override fun onError(result: Any?) {
                        val baseResData = result as BaseResData
                        if (baseResData.code == 200) {
                            // Notifies EventBus subscribers with a ChatDeleteEvent before the
                            // screen closes.
                            EventBus.getDefault().post(ChatDeleteEvent(0, null, null))
                            // Drops the removed beans from the rows before finishing, with the
                            // server's message shown as a toast.
                            mData.removeAll(selectedList)
                            adapter.notifyDataSetChanged()
                            context.showToast(baseResData.msg)
                            finish()
                        } else context.showToast(baseResData.msg)
                        findViewById<TransLayout>(R.id.trans).showContent()
                    }

                    // Shows the message ResponseMessageUtils takes from the result and keeps the
                    // screen open so the user can retry.
                    override fun onSuccess(result: Any?) {
                        findViewById<TransLayout>(R.id.trans).showContent()
                        context.showToast(ResponseMessageUtils.getMessage(result))
                    }
                }))
            }
            3 -> {
                findViewById<TransLayout>(R.id.trans).showLoading()
                OkClientHelper.post(this, "add_member_group", FormBody.Builder().add("gid", groupId.toString()).add("members", getSelectedUidsJson()).build(), BaseResData::class.java, object : ResultCallback {
                    override fun onError(result: Any?) {
                        val baseResData = result as BaseResData
                        // Content is restored before the code check, unlike mode 2, which restores
                        // it last.
                        findViewById<TransLayout>(R.id.trans).showContent()
                        if (baseResData.code == 200) {
                            EventBus.getDefault().post(ChatDeleteEvent(0, null, null))
                            // On code 200 the fixed invite-success text is shown instead of the
                            // server message.
                            context.showToast("邀请成功")
                            finish()
                        } else context.showToast(baseResData.msg)
                    }

                    override fun onSuccess(result: Any?) {
                        context.showToast(ResponseMessageUtils.getMessage(result))
                        findViewById<TransLayout>(R.id.trans).showContent()
                    }
                })
            }
        }
    }
}
