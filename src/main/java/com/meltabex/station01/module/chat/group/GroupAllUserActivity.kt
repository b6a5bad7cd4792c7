/*
 * Shows every member of one chat group in a list ordered owner, then admins, then regular members,
 * with section headers and divider lines between the groups. loadMembers fetches the members, tags
 * each with an identity and fills userList, which backs the adapter. It also fills
 * originalUserList, a full copy that search filters from and restores. A long press lets an owner
 * or admin open a menu to promote, demote, mute, unmute or kick a member; each success edits
 * userList in place and redraws. Row dividers are worked out from neighbouring entries, so the
 * list order is what decides how the rows look.
 */
package com.meltabex.station01.module.chat.group

import android.annotation.SuppressLint
import android.os.Message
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

import common.util.DisplayUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.colorful.library.widget.TransLayout
import com.meltabex.station01.R
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResultCallback
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseAct
import app.dialog.ChatMenuBuilder
import app.dialog.ConfirmDialog2
import com.meltabex.station01.entity.group.AllGroupUserData
import com.meltabex.station01.entity.user.ExtUserBean
import com.meltabex.station01.event.ChatDeleteEvent
import com.meltabex.station01.module.chat.cancelSuperAdmin
import com.meltabex.station01.module.chat.deleteMembers
import com.meltabex.station01.module.chat.findFirst
import com.meltabex.station01.module.chat.queryForbiddenState
import com.meltabex.station01.module.chat.setSuperAdmin
import com.meltabex.station01.module.chat.setUserForbidden
import com.meltabex.station01.module.contact.UserDetailsActivity
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.support.replaceHost
import app.util.DelayHandler
import app.util.TimeFormatter
import app.widget.LetterDecoration
import com.meltabex.station01.listener.SimpleTextWatcher

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class GroupAllUserActivity: BaseAct() {


    /**
     * Set in loadMembers from the caller's own uid: 1 when it is in the manager list, otherwise 2
     * when it is in the supervise list. Any non-zero value enables the long-press menu.
     */
    private var userRole = 0 // 0-普通成员  1-群主  2-管理员
    /**
     * True when the caller is an owner or an admin; it is only passed on to UserDetailsActivity.
     */
    private var isManager = false
    private var groupId: String? = null
    private lateinit var adapter: DefaultRecyclerAdapter<ExtUserBean>
    private var allowAdd = false
    /**
     * The list the adapter draws. It holds either the full roster or the current search result.
     */
    private val userList by lazy { ArrayList<ExtUserBean>() }
    /**
     * Full roster captured after loading. Search reads from it, clearing the query copies it back,
     * and a kick removes the member from both lists.
     */
    private val originalUserList by lazy { ArrayList<ExtUserBean>() }
    private val uidList = ArrayList<String>()
    /**
     * Built with 60 * 1000 and started after a successful load.
     */
    private val refreshTimer = object : DelayHandler(60 * 1000) {

        override fun handleMessage(msg: Message) {
            // Redrawing runs bindItem again, so each "last seen" label is recomputed against the
            // current clock.
            adapter.notifyDataSetChanged()
        }

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_group_all_user
    }

    override fun initParams() {
        findViewById<TextView>(R.id.tvTopTip).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rlContent).visibility = View.VISIBLE
    }

    override fun initView() {

        // A missing extra counts as allowed; the value is only forwarded to the details screen.
        allowAdd = intent.getBooleanExtra("isAllowAdd", true)
        groupId  = intent.getStringExtra("gid")
        adapter = object : DefaultRecyclerAdapter<ExtUserBean>(this, R.layout.item_group_member, userList) {

            @SuppressLint("SetTextI18n")
            override fun bindItem(holder: CachedViewHolder?, bean: ExtUserBean?) {

                Glide.with(this@GroupAllUserActivity)
                    .asBitmap()
                    .load(bean!!.avatar.replaceHost())
                    .apply(RequestOptions().circleCrop().error(R.drawable.placeholder_avatar))
                    .into(holder!!.findImageView(R.id.ivAvatar))

                // The first non-empty value wins, in this order: name, remarks, user_remark, then
                // nickname as the fallback even when it is empty.
                holder.findTextView(R.id.tvTitle).text = if (!TextUtils.isEmpty(bean.name)) {
                    bean.name
                } else if(!TextUtils.isEmpty(bean.remarks)) {
                    bean.remarks
                } else if(!TextUtils.isEmpty(bean.user_remark)) {
                    bean.user_remark
                } else {
                    bean.nickname
                }

                // Only the exact state "online" counts as online; any other value, including null,
                // shows the offline marker.
                holder.findView(R.id.ivOffline).visibility = if (bean.state == "online" ) View.GONE else View.VISIBLE
                holder.findView(R.id.ivStatus).isSelected = bean.state != "online"
                holder.findView(R.id.ivStatus).visibility = View.VISIBLE
                holder.findTextView(R.id.tvLastSeen).visibility = View.VISIBLE
                holder.findTextView(R.id.tvLastSeen).text = if (bean.state == "online" ) {
                    "在线"
                } else {
                    // Elapsed seconds since logout. For example, a clock of 1000000 ms gives 1000,
                    // and with logout_timestamp 400 the formatter gets 600.
                    val nowTimestamp = System.currentTimeMillis() / 1000
                    TimeFormatter.format(nowTimestamp - bean.logout_timestamp)
                }
                holder.findTextView(R.id.tvRole).text =  if (bean.identity == 1) { "群主"} else  if (bean.identity == 2) { "管理员"}  else { ""}

                // The row index is read from the item view's tag rather than from the holder.
                val position = holder.itemView.tag as Int
                // TOP
                try {
                    // A top line goes on the first row and on the first regular member that
                    // follows a staff row. With identities [1,2,0,0], rows 0 and 2 get it. Any
                    // exception here leaves the earlier visibility as it was.
                    if (position == 0) {
                        holder.findView(R.id.viewTopLine).visibility = View.VISIBLE
                    } else if (userList[position - 1].identity != 0 && bean.identity == 0) {
                        holder.findView(R.id.viewTopLine).visibility = View.VISIBLE
                    } else {
                        holder.findView(R.id.viewTopLine).visibility = View.GONE
                    }
                } catch (e: Exception) {}

                // BOTTOM
                try {
                    // A bottom line goes on the last staff row before the regular members; with
                    // [1,2,0,0] that is row 1. On the last row, position + 1 is out of range, so
                    // the catch hides the line.
                    if (userList[position + 1].identity == 0 && bean.identity != 0) {
                        holder.findView(R.id.viewBottomLine).visibility = View.VISIBLE
                    } else {
                        holder.findView(R.id.viewBottomLine).visibility = View.GONE
                    }
                } catch (e: Exception) {
                    holder.findView(R.id.viewBottomLine).visibility = View.GONE
                }

                holder.itemView.setOnLongClickListener {
                    // Regular callers get no menu. Owner rows never open one. An admin caller gets
                    // it only on regular members, and an owner caller on any non-owner row. The
                    // press is consumed in every case.
                    if (userRole != 0) {
                        if (bean.identity == 1) {

                        }  else if ((userRole == 2 && bean.identity == 0) || userRole == 1) {
                            showOperatorDialog(bean)
                        }
                    }
                    true
                }

            }

            // Shows loading while the member's mute state is fetched. The menu is then built from
            // the caller's role, the target's identity and that state, and each item id is sent to
            // the matching action.
            private fun showOperatorDialog(bean: ExtUserBean) {
                findViewById<TransLayout>(R.id.transLayout).showLoading()
                this@GroupAllUserActivity.queryForbiddenState(groupId, bean.uid) {
                    findViewById<TransLayout>(R.id.transLayout).showContent()
                    val forbidden = it
                    ChatMenuBuilder(this@GroupAllUserActivity).setup(0)
                        .buildMenu(true, userRole, bean.identity, forbidden)
                        .setOnItemClick {
                            when (it.id) {
                                R.id.tvSetAdmin -> {
                                    setAdmin(bean)
                                }
                                R.id.tvCancelAdmin -> {
                                    cancelAdmin(bean)
                                }
                                R.id.tvMute -> {
                                    // Muting passes Int.MAX_VALUE as the duration, and unmuting
                                    // passes 0.
                                    forbidMember(bean.uid, Int.MAX_VALUE)
                                }
                                R.id.tvUnmute -> {
                                    forbidMember(bean.uid, 0)
                                }
                                R.id.tvKick -> {
                                    showKickDialog(bean)
                                }
                                else -> {}
                            }
                        }
                        .show()
                }

            }
        }
        val layoutManager =  LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager;
        // Section header per row: identity 1 or 2 goes under the owner/admin header and anything
        // else under the members header. An index out of range returns null.
        val decoration = object : LetterDecoration(this) {
            override fun getGroupName(position: Int): String? {
                return try {
                    if (userList[position].identity != 1 && userList[position].identity != 2) { "群成员" } else  { "群主、管理员" }
                } catch (e: Exception) {  null }
            }
        };
        decoration.setTextColor(ContextCompat.getColor(this, R.color.colorTitle));
        decoration.setBackgroundColor(ContextCompat.getColor(this, R.color.colorDecoration))
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter;
        recyclerView.addItemDecoration(decoration);
        loadMembers(0)
    }

    override fun initData() {

        findViewById<RelativeLayout>(R.id.rlBack).setOnClickListener {
            finish()
        }
        // Opens the member's details. A null uid only shows a toast.
        adapter.setOnItemClickListener { _, index ->
            val uid = userList[index].uid
            if (uid == null) {
                showToast("用户不存在")
                return@setOnItemClickListener
            }
            startActivity<UserDetailsActivity>("uid" to userList[index].uid, "isManager" to isManager, "isAllowAdd" to allowAdd)
        }
        // The retry button on the state layout requests the member list again.
        findViewById<TransLayout>(R.id.transLayout).findViewById<View>(R.id.addButton).setOnClickListener {
            loadMembers(0)
        }
        val etContent: EditText = findViewById(R.id.etContent)
        // Search runs only on the IME search action with a non-empty field. Every other case
        // returns false, so the default editor handling goes on.
        etContent.setOnEditorActionListener { _, actionId, keyEvent -> // 得到用户在搜索框中输入的字符
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!DisplayUtils.isEmpty(etContent, 0)) {
                    val inputString = etContent.text.toString().trim()
                    searchUsers(inputString)
                    return@setOnEditorActionListener  true
                }
            }
            return@setOnEditorActionListener false
        }
        etContent.addTextChangedListener(object : SimpleTextWatcher() {
            // Emptying the field by any means restores the full roster and hides the empty-result
            // label. The clear icon is visible only while there is text.
            override fun afterTextChanged(s: Editable?) {
                try {
                    val view = findViewById<ImageView>(R.id.ivClear)
                    view.visibility = if (s!!.isEmpty()) View.GONE else View.VISIBLE
                    if (s.isEmpty()) {
                        userList.clear()
                        userList.addAll(originalUserList)
                        findViewById<TextView>(R.id.tvEmpty).visibility = View.GONE
                        adapter.notifyDataSetChanged()
                    }
                } catch (ignore: Exception) {}

            }
        })
        // Clears the query and restores the full roster directly, without waiting for the text
        // watcher.
        findViewById<ImageView>(R.id.ivClear).setOnClickListener {
            etContent.setText("");
            findViewById<TextView>(R.id.tvEmpty).visibility = View.GONE
            userList.clear()
            userList.addAll(originalUserList)
            adapter.notifyDataSetChanged()
        };
    }


    private fun cancelAdmin(bean: ExtUserBean) {

        // On code 200 the bean is moved to the end of userList with identity 0, which keeps it
        // below the staff rows. originalUserList holds the same object, so the identity change
        // shows there too, but its order does not change.
        cancelSuperAdmin(bean.uid, groupId!!) { code, msg ->
            if (code == 200) {
                showToast("取消管理员成功")
                userList.remove(bean)
                userList.add(bean)
                bean.identity = 0 // 更改身份
                adapter.notifyDataSetChanged()
            } else {
                showToast(msg)
            }
        }
    }

    private fun forbidMember(uid: String, time: Int) {
        // The callback only shows the returned message, whatever the outcome.
        setUserForbidden(groupId!!, uid, time) { msg, _ -> showToast(msg) }
    }

    private fun setAdmin(bean: ExtUserBean) {

        setSuperAdmin(bean.uid, groupId!!) { code, msg ->
            if (code == 200)  {
                showToast("成功设置管理员")
                userList.remove(bean)
                // The new admin is put in front of the first regular member, so it lands just
                // after the existing staff. Example: [owner, admin, A, B] with B promoted becomes
                // [owner, admin, A] after removal, A is at index 2, and the result is [owner,
                // admin, B, A]. With no regular members left, it is appended.
                val position = userList.findFirst { it.identity == 0 }
                if (position != null) {
                    val index = userList.indexOf(position)
                    bean.identity = 2
                    userList.add(index, bean)
                } else {
                    userList.add(bean)
                    bean.identity = 2
                }
                adapter.notifyDataSetChanged()
            } else {
                showToast(msg)
            }
        }
    }

    private fun showKickDialog(bean: ExtUserBean) {

        ConfirmDialog2(this)
            .setContent("是否将用户踢出群聊", "确定")
            .setOnConfirmListener {

                // The uid goes in as a one-element JSON array string. On code 200 the member is
                // removed from both lists and a ChatDeleteEvent is posted; the server message is
                // shown in either case.
                deleteMembers(groupId!!, "[\"" + bean.uid + "\"]") { code, msg ->
                    if (code == 200) {
                        userList.remove(bean)
                        originalUserList.remove(bean)
                        adapter.notifyDataSetChanged()
                        EventBus.getDefault().post(ChatDeleteEvent(0, null, null))
                    }
                    showToast(msg)
                }
            }
            .show()
    }

    private fun searchUsers(inputString: String) {

        // Matching ignores case and checks nickname, then remarks, then user_remark; the first hit
        // includes the member. The name field is not searched, and the roster order is kept.
        val data = ArrayList<ExtUserBean>()
        for (i in originalUserList.indices) {
            val checkBean = originalUserList[i]
            var isFounded = false;
            try {
                // 好友名字
                if (checkBean.nickname?.contains(inputString, true) == true) {
                    isFounded = true
                }
                // 好友备注
                else if (checkBean.remarks?.contains(inputString, true) == true) {
                    isFounded = true
                }
                // 群内备注
                else if (checkBean.user_remark?.contains(inputString, true) == true) {
                    isFounded = true
                }
            } catch (ignore: Exception) {}
            if (isFounded) {
                data.add(checkBean)
            }
        }

        userList.clear()
        userList.addAll(data)
        adapter.notifyDataSetChanged()
        if (userList.isEmpty()) {
            findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
            // The query is HTML-escaped before it is put into the template and parsed by
            // Html.fromHtml, so any markup the user types shows as plain text.
            findViewById<TextView>(R.id.tvEmpty).text = Html.fromHtml(String.format(resources.getString(R.string.text_search_empty_user_regex), TextUtils.htmlEncode(inputString)))
        } else {
            findViewById<TextView>(R.id.tvEmpty).visibility = View.GONE
        }

    }
    private fun loadMembers(page: Int) {

        // The group id is added straight onto the request path.
        OkClientHelper.get(this, "lists_member_group/" + groupId, AllGroupUserData::class.java, object : ResultCallback {
            // Here nothing touches the list; it only switches to the error view when no network is
            // available.
            override fun onSuccess(result: Any?) {
                if (!DisplayUtils.isNetworkAvailable(this@GroupAllUserActivity)) {
                    findViewById<TransLayout>(R.id.transLayout).showError()
                }
            }

            @SuppressLint("SetTextI18n")
            override fun onError(result: Any?) {
                // This callback applies the response: it casts the result to AllGroupUserData and
                // builds the ordered roster from it.
                findViewById<TransLayout>(R.id.transLayout).showContent()
                val data = (result as AllGroupUserData).data
                if (data != null) {
                    try {
                        // 群主列表
                        if (data.manager != null) {
                            val managerUids = ArrayList<String>();
                            for (manager in data.manager!!) {
                                managerUids.add(manager.uid);
                            }
                            uidList.addAll(managerUids)
                            for (manager in data.manager!!) {
                                manager.identity = 1; // 群主
                            }
                            userList.addAll(data.manager!!)
                            val uids = ArrayList<String>();
                            for (manager in data.manager!!) {
                                uids.add(manager.uid)
                            }
                            isManager = uids.contains(App.userId)
                        }
                        // 管理员列表
                        if (data.supervise != null) {
                            val managerUids = ArrayList<String>();
                            for (manager in data.supervise!!) {
                                managerUids.add(manager.uid);
                            }
                            uidList.addAll(managerUids)
                            for (supervise in data.supervise!!) {
                                supervise.identity = 2; // 管理员
                            }
                            userList.addAll(data.supervise!!)
                            // 如果不是群主，则判定自己是否是管理员
                            if (!isManager) {
                                val uids = ArrayList<String>();
                                for (supervise in data.supervise!!) {
                                    uids.add(supervise.uid)
                                }
                                isManager = uids.contains(App.userId)
                            }
                        }

                        // The title shows the server's total, not the size of the list.
                        findViewById<TextView>(R.id.tvTitle).text = "群组成员(" + data.total + ")";
                        if (data.lists != null) {
                            // The supervise uids are merged only when a manager list exists. If
                            // managerUids stays null, no role is set here and lists is added
                            // without filtering.
                            var managerUids = if (data.manager != null) {
                                data.manager!!.map { it.uid }
                            } else  null
                            if (managerUids != null) {
                                if (managerUids.contains(App.userId)) {
                                    userRole = 1
                                }
                            }
                            if (data.supervise != null && data.supervise!!.isNotEmpty()) {
                                managerUids = if (managerUids != null) {
                                    managerUids + data.supervise!!.map { it.uid }
                                } else null
                                if (userRole == 0 && managerUids != null && managerUids.contains(App.userId)) {
                                    userRole = 2
                                }
                            }

                            if (managerUids != null && managerUids.isNotEmpty()) {
                                // Staff already added above are filtered out of lists so they do
                                // not appear twice. Example: lists [u1,u2,u3] with staff u1 adds
                                // u2 and u3.
                                userList.addAll(data.lists!!.filterNot { managerUids.contains(it.uid) })
                            } else {
                                userList.addAll(data.lists!!)
                            }
                        }
                    } catch (ignore: Exception) {
                    }
                    // The snapshot is taken even when the parsing above stopped on a swallowed
                    // exception, so it matches whatever userList holds at that point.
                    originalUserList.addAll(userList)
                    adapter.notifyDataSetChanged()
                    refreshTimer.start()
                }
            }
        })
    }

    override fun onDestroy() {
        // The timer is stopped before teardown so it no longer redraws an adapter whose activity
        // is gone.
        refreshTimer.stop()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Redraws on return so the relative "last seen" times are current. An empty list is
        // skipped.
        if (!userList.isEmpty()) {
            adapter.notifyDataSetChanged()
        }
    }

}
