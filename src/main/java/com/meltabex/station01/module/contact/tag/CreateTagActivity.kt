/*
 * Lets the user pick friends for a tag and returns their uids to the caller. Friends load once
 * into allUsers, and filteredUsers is the view of them that the list adapter shows. Searching
 * rebuilds filteredUsers, while check marks stay on the shared BaseUserBean objects, so selections
 * survive filtering. A side panel loads the user's groups on demand and can import the members of
 * chosen groups as extra checks through a second request. The confirm button's count is recomputed
 * from allUsers after each change, and confirming sends the checked uids back as one comma-joined
 * string.
 */
package com.meltabex.station01.module.contact.tag

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import common.util.DisplayUtils
import com.meltabex.station01.R
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.GroupDetailsBean
import com.meltabex.station01.entity.FriendArraysData
import com.meltabex.station01.entity.group.GroupListData
import com.meltabex.station01.entity.user.BaseUserBean
import com.meltabex.station01.entity.user.FriendsRequestData
import app.chat.recent.SdkUtils
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import com.meltabex.station01.net.OkClientHelper
import app.widget.LetterDecoration
import com.meltabex.station01.listener.SimpleTextWatcher
import app.util.TimeFormatter
import app.util.TopSmoothScroller
import com.meltabex.station01.widget.MultipleLayout
import com.meltabex.station01.widget.SideBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CreateTagActivity : BaseAct() {

    /**
     * Backing list of userAdapter. It holds the same objects as allUsers, so toggling a check on a
     * row also changes the bean in allUsers.
     */
    private val filteredUsers: ArrayList<BaseUserBean> by lazy { arrayListOf() }

    /**
     * Full friend list as loaded. Selection counts and the returned uids are read from it, not
     * from filteredUsers, so a search never drops checked friends.
     */
    private val allUsers: ArrayList<BaseUserBean> by lazy { arrayListOf() }

    /**
     * Backing list of groupAdapter. Only the group request fills it, and it stays empty until that
     * request returns groups.
     */
    private val groups: ArrayList<GroupDetailsBean> by lazy { arrayListOf() }

    private lateinit var userAdapter: DefaultRecyclerAdapter<BaseUserBean>

    /**
     * Uids passed in by the caller. They pre-check matching friends on load and, in add mode, lock
     * those rows.
     */
    private var initialUids: List<String>? = null

    /**
     * Only the value "add" changes behaviour: it disables rows whose uid is in initialUids.
     */
    private var mode: String? = null

    /**
     * Created by initGroupAdapter on the first group-button click, before any group request can
     * use it.
     */
    private lateinit var groupAdapter: DefaultRecyclerAdapter<GroupDetailsBean>

    override fun getLayoutResId(): Int {
        return R.layout.activity_create_tag
    }

    override fun initParams() {
        // Gives the side bar the overlay view it uses to display the touched letter.
        findViewById<SideBar>(R.id.sideBar).setTextView(findViewById(R.id.tvLetter))
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        val selectedUids = intent.getStringExtra("uids")
        // Empty pieces are dropped, so "a,,b" gives [a, b], and a missing extra gives null.
        initialUids = selectedUids?.split(",")?.filter { it.isNotEmpty() }
        mode = intent.getStringExtra("mode")
        findViewById<TextView>(R.id.tvConfirm).isSelected = initialUids?.isNotEmpty() == true
        // The first count comes from the size of initialUids, so two passed uids show the confirm
        // text followed by (2). After the first toggle the count comes from checked friends
        // instead, which can differ if some passed uids are not friends.
        findViewById<TextView>(R.id.tvConfirm).text = getString(R.string.confirm) + if (initialUids.isNullOrEmpty()) "" else "(${initialUids!!.size})"
        userAdapter = object : DefaultRecyclerAdapter<BaseUserBean>(this, R.layout.item_select_friend, filteredUsers) {
            @SuppressLint("SetTextI18n")
            override fun bindItem(holder: CachedViewHolder?, item: BaseUserBean?) {
                holder!!.findView(R.id.ivCheck).visibility = android.view.View.VISIBLE
                holder.findView(R.id.ivCheck).isSelected = item?.isChecked ?: false
                holder.findView(R.id.tvState).visibility = android.view.View.VISIBLE
                com.bumptech.glide.Glide.with(this@CreateTagActivity)
                    .asBitmap()
                    .load(item!!.avatar)
                    .apply(com.bumptech.glide.request.RequestOptions().circleCrop().error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar))
                    .into(holder.findImageView(R.id.ivAvatar))
                // Online friends show a fixed label. Others show the elapsed time since logout,
                // computed as the current time in seconds minus logout_timestamp and formatted by
                // TimeFormatter.
                holder.findTextView(R.id.tvState).text = if (item.state == "online") "在线" else TimeFormatter.formatElapsed(System.currentTimeMillis() / 1000 - item.logout_timestamp)
                holder.findView(R.id.ivOffline).visibility = if (item.state == "online") android.view.View.GONE else android.view.View.VISIBLE
                holder.findView(R.id.viewState).isSelected = item.state != "online"
                holder.findView(R.id.viewState).visibility = android.view.View.VISIBLE
                // The remark is shown in place of the nickname whenever it is not empty.
                holder.findTextView(R.id.tvName).text = if (TextUtils.isEmpty(item.remark)) item.nickname else item.remark
                // In add mode, friends already in initialUids are disabled and dimmed below, so
                // they cannot be toggled. In any other mode, or with no passed uids, every row is
                // enabled.
                holder.itemView.isEnabled = if (mode == "add" && initialUids != null) !initialUids!!.contains(item.uid) else true
                // Both branches set alpha because rows are recycled. Without the else branch, a
                // reused view that was dimmed would stay faded.
                if (!holder.itemView.isEnabled) {
                    holder.findView(R.id.ivCheck).alpha = 0.5f
                    holder.findView(R.id.flAvatar).alpha = 0.5f
                    holder.findView(R.id.tvName).alpha = 0.5f
                } else {
                    holder.findView(R.id.ivCheck).alpha = 1f
                    holder.findView(R.id.flAvatar).alpha = 1f
                    holder.findView(R.id.tvName).alpha = 1f
                }
                // Toggling flips the flag on the shared bean, then recounts from allUsers. The
                // confirm button is selected exactly when the count suffix is not empty, that is,
                // when at least one friend is checked.
                holder.itemView.setOnClickListener {
                    item.isChecked = !item.isChecked
                    holder.findView(R.id.ivCheck).isSelected = item.isChecked
                    findViewById<TextView>(R.id.tvConfirm).text = getString(R.string.confirm) + getUserSelectionText()
                    findViewById<TextView>(R.id.tvConfirm).isSelected = findViewById<TextView>(R.id.tvConfirm).text != getString(R.string.confirm)
                }
            }
        }
        val decoration = object : LetterDecoration(this) {
            override fun getGroupName(index: Int): String? {
                // Returns null for indexes outside filteredUsers, so the decoration draws no
                // header instead of throwing.
                return try {
                    val bean = filteredUsers[index]
                    bean.letter
                } catch (e: Exception) {
                    null
                }
            }
        }
        decoration.setBackgroundColor(ContextCompat.getColor(this, R.color.letter_decoration))
        findViewById<RecyclerView>(R.id.rvFriends).addItemDecoration(decoration)
        findViewById<RecyclerView>(R.id.rvFriends).adapter = userAdapter
        // Starts the friend request. State 0 appends to both lists without clearing them, so it
        // runs once, from here.
        loadData(0)
    }

    override fun initData() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackClick(it) }
        findViewById<ImageView>(R.id.ivClear).setOnClickListener { onClearSearchClick(it) }
        findViewById<EditText>(R.id.etContent).setOnEditorActionListener { v, actionId, event -> onSearchEditorAction(v, actionId, event) }
        // Emptying the field restores the full list. Typing by itself does not filter; filtering
        // only runs on the keyboard search action.
        findViewById<EditText>(R.id.etContent).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                try {
                    findViewById<ImageView>(R.id.ivClear).visibility = if (s!!.isEmpty()) android.view.View.GONE else android.view.View.VISIBLE
                    if (s.isEmpty()) {
                        filteredUsers.clear()
                        filteredUsers.addAll(allUsers)
                        findViewById<TextView>(R.id.tvSearchEmpty).visibility = android.view.View.GONE
                        userAdapter.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                }
            }
        })
        findViewById<TextView>(R.id.tvFromGroup).setOnClickListener { onGroupButtonClick(it) }
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener { onConfirmClick(it) }
        findViewById<TextView>(R.id.tvGroupCancel).setOnClickListener { onGroupPanelCloseClick(it) }
        findViewById<TextView>(R.id.tvGroupConfirm).setOnClickListener { onSelectGroupClick(it) }
        // A letter touch jumps to the first friend in the current filtered list whose letter
        // matches. A letter with no match leaves the list where it is.
        findViewById<SideBar>(R.id.sideBar).setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(letter: String?) {
                try {
                    if (filteredUsers.isNotEmpty()) {
                        val target = filteredUsers.find { it.letter == letter }
                        if (target != null) {
                            val index = filteredUsers.indexOf(target)
                            findViewById<RecyclerView>(R.id.rvFriends).layoutManager?.scrollToPosition(index)
                        }
                    }
                } catch (e: Exception) {
                }
            }

            override fun onTouchingLetterReleased(letter: String?) {
                // Smooth-scroll to the letter's first entry shortly after the sidebar is released
                lifecycleScope.launch(Dispatchers.Default) {
                    // The 100 ms pause runs off the main thread, and the scroll is then launched
                    // on Main. lifecycleScope cancels both if the activity is destroyed.
                    delay(100)
                    this.launch(Dispatchers.Main) {
                        try {
                            if (filteredUsers.isNotEmpty()) {
                                val target = filteredUsers.find { it.letter == letter }
                                if (target != null) {
                                    val index = filteredUsers.indexOf(target)
                                    val smoothScroller = TopSmoothScroller(this@CreateTagActivity)
                                    // The smooth scroll targets the first match.
                                    smoothScroller.setTargetPosition(index)
                                    findViewById<RecyclerView>(R.id.rvFriends).layoutManager?.startSmoothScroll(smoothScroller)
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        })
    }

    private fun onBackClick(view: android.view.View) {
        finish()
    }

    private fun onClearSearchClick(view: android.view.View) {
        // Setting empty text also fires the watcher's reset; the lines below perform the same
        // reset directly.
        findViewById<EditText>(R.id.etContent).setText("")
        filteredUsers.clear()
        filteredUsers.addAll(allUsers)
        findViewById<TextView>(R.id.tvSearchEmpty).visibility = android.view.View.GONE
        userAdapter.notifyDataSetChanged()
    }

    private fun onSearchEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Filters only for the search action and only when DisplayUtils finds the field non-empty.
        // Returning false for any other action leaves it to default handling.
        return if (actionId == EditorInfo.IME_ACTION_SEARCH && !DisplayUtils.isEmpty(findViewById(R.id.etContent), 0)) {
            filterUsers(findViewById<EditText>(R.id.etContent).text.toString().trim())
            true
        } else {
            false
        }
    }

    private fun onGroupButtonClick(view: android.view.View) {
        // The adapter must exist before the state-3 callback calls notifyDataSetChanged on it.
        if (!::groupAdapter.isInitialized) initGroupAdapter()
        // Once groups have loaded, later clicks reopen the panel with the same list and send no
        // new request.
        if (groups.isEmpty()) {
            loadData(3)
        } else {
            findViewById<android.view.View>(R.id.layoutGroup).visibility = android.view.View.VISIBLE
            groupAdapter.notifyDataSetChanged()
        }
    }

    private fun onConfirmClick(view: android.view.View) {
        // The uids come from allUsers, so friends hidden by a search are still included. With no
        // friend checked, the extra is an empty string.
        setResult(RESULT_OK, Intent().putExtra("uid", getSelectedUids()))
        finish()
    }

    private fun onGroupPanelCloseClick(view: android.view.View) {
        findViewById<android.view.View>(R.id.layoutGroup).visibility = android.view.View.GONE
        // Unchecks every group so the next time the panel opens, no group is preselected.
        groups.forEach { it.isSelected = false }
    }

    private fun onSelectGroupClick(view: android.view.View) {
        if (getSelectedGids().isEmpty()) {
            showToast("请先选择群聊")
            return
        }
        // loadData(2) builds the request path from getSelectedGids right away. The reset on the
        // next line therefore does not change the request that was already sent.
        loadData(2)
        groups.forEach { it.isSelected = false }
    }

    private fun getSelectedGids(): String {
        // For example, two selected groups with gids 7 and 9 give "7,9".
        return groups.filter { it.isSelected }.joinToString(",") { it.gid }
    }

    private fun getGroupSelectionText(): String {
        return groups.filter { it.isSelected }.let {
            if (it.isEmpty()) "" else "(${it.size})"
        }
    }

    private fun getUserSelectionText(): String {
        // Three checked friends give "(3)". No checked friend gives an empty string, which leaves
        // the confirm label as its plain text.
        return allUsers.filter { it.isChecked }.let {
            if (it.isEmpty()) "" else "(${it.size})"
        }
    }

    private fun getSelectedUids(): String {
        return allUsers.filter { it.isChecked }.joinToString(",") { it.uid }
    }

    private fun initGroupAdapter() {
        groupAdapter = object : DefaultRecyclerAdapter<GroupDetailsBean>(this, R.layout.item_select_group, groups) {
            @SuppressLint("SetTextI18n")
            override fun bindItem(holder: CachedViewHolder?, item: GroupDetailsBean?) {
                com.bumptech.glide.Glide.with(this@CreateTagActivity)
                    .load(item!!.avatar)
                    .apply(com.bumptech.glide.request.RequestOptions().error(R.drawable.default_group_avatar).placeholder(R.drawable.default_group_avatar))
                    .into(holder!!.findImageView(R.id.ivGroupAvatar))
                holder.findTextView(R.id.tvName).text = item.groupname
                holder.findView(R.id.ivGroupCheck).visibility = android.view.View.VISIBLE
                holder.findView(R.id.ivGroupCheck).isSelected = item.isSelected
                // A tap updates only this panel's confirm label; the selection itself is read
                // later by getSelectedGids.
                holder.itemView.setOnClickListener {
                    item.isSelected = !item.isSelected
                    holder.findView(R.id.ivGroupCheck).isSelected = item.isSelected
                    findViewById<TextView>(R.id.tvGroupConfirm).text = getString(R.string.confirm) + getGroupSelectionText()
                }
            }
        }
        findViewById<RecyclerView>(R.id.rvGroups).adapter = groupAdapter
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun filterUsers(key: String) {
        // Matching is a case-insensitive substring test on nickname and remark. It runs over
        // allUsers, so each search starts again from the full list.
        filteredUsers.clear()
        val list = ArrayList<BaseUserBean>()
        allUsers.forEach { user ->
            val matches = try {
                user.nickname?.contains(key, true) == true ||
                    user.remark?.contains(key, true) == true ||
                    user.remark?.contains(key, true) == true
            } catch (e: Exception) {
                false
            }
            if (matches) list.add(user)
        }
        filteredUsers.addAll(list)
        userAdapter.notifyDataSetChanged()
        // When nothing matches, the empty-state text is made from a string resource with the key
        // inserted, then parsed as HTML. SdkUtils.isAtLeastN decides whether the fromHtml overload
        // that takes a flag is used.
        if (filteredUsers.isEmpty()) {
            findViewById<TextView>(R.id.tvSearchEmpty).apply {
                visibility = android.view.View.VISIBLE
                text = if (SdkUtils.isAtLeastN()) {
                    Html.fromHtml(String.format(resources.getString(R.string.search_empty_user_regex), key), Html.FROM_HTML_MODE_LEGACY)
                } else {
                    Html.fromHtml(String.format(resources.getString(R.string.search_empty_user_regex), key))
                }
            }
        } else {
            findViewById<TextView>(R.id.tvSearchEmpty).visibility = android.view.View.GONE
        }
    }

    // 0: friend list, 2: import friends from the selected groups, 3: group list
    private fun loadData(state: Int) {
        // Each state sends one GET through OkClientHelper, and each callback casts its result to
        // the expected response class.
        when (state) {
            0 -> {
                // In this request the friend list is applied in onError, which casts its result to
                // FriendArraysData. onSuccess does nothing.
                OkClientHelper.get(this, "get_friend_list", FriendArraysData::class.java, object : ResultCallback {
                    override fun onSuccess(result: Any?) {}

                    @SuppressLint("NotifyDataSetChanged")
                    override fun onError(result: Any?) {
                        val data = (result as FriendArraysData).data
                        if (data != null) {
                            // Friends whose uid was passed in are pre-checked before the beans
                            // enter either list.
                            if (initialUids != null) {
                                data.list.forEach { it.isChecked = initialUids!!.contains(it.uid) }
                            }
                            filteredUsers.addAll(data.list)
                            allUsers.addAll(data.list)
                            userAdapter.notifyDataSetChanged()
                            // The side bar stays hidden unless at least one friend loaded.
                            if (filteredUsers.isNotEmpty()) {
                                findViewById<SideBar>(R.id.sideBar).visibility = android.view.View.VISIBLE
                            }
                        }
                    }
                })
            }
            2 -> {
                // The progress view stays up until one of the callbacks calls showContent.
                findViewById<MultipleLayout>(R.id.multipleLayout).showProgress()
                OkClientHelper.get(this, "tag/choose_friend_list?gids=${getSelectedGids()}", FriendsRequestData::class.java, object : ResultCallback {
                    override fun onSuccess(result: Any?) {
                        this@CreateTagActivity.showToast(ResponseMessageUtils.getMessage(result))
                        findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                    }

                    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
                    override fun onError(result: Any?) {
                        // A code of 200 counts as success. Any other code shows the server
                        // message, and the panel still closes below.
                        val data = result as FriendsRequestData
                        if (data.code == 200) {
                            if (!data.data.isNullOrEmpty()) {
                                // For example, if friend a is checked and the server returns b and
                                // c, then a, b and c end up checked.
                                val uids = data.data!!.map { it.uid }
                                // Only unchecked friends are updated, so earlier checks are kept
                                // and imports only add. Friends hidden by the current search are
                                // updated as well.
                                allUsers.filter { !it.isChecked }.forEach { it.isChecked = uids.contains(it.uid) }
                                findViewById<TextView>(R.id.tvConfirm).text = getString(R.string.confirm) + getUserSelectionText()
                                findViewById<TextView>(R.id.tvConfirm).isSelected = true
                                userAdapter.notifyDataSetChanged()
                            }
                            // This toast also appears when the server returns no uids; in that
                            // case no checks change.
                            this@CreateTagActivity.showToast("从群聊导入成功")
                        } else {
                            this@CreateTagActivity.showToast(data.msg)
                        }
                        // The panel closes and the progress view clears in both branches.
                        findViewById<android.view.View>(R.id.layoutGroup).visibility = android.view.View.GONE
                        findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                    }
                })
            }
            3 -> {
                findViewById<MultipleLayout>(R.id.multipleLayout).showProgress()
                OkClientHelper.get(this, "lists_group", GroupListData::class.java, object : ResultCallback {
                    override fun onSuccess(result: Any?) {
                        findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                    }

                    override fun onError(result: Any?) {
                        // Content is shown first, so the progress view clears whether or not any
                        // groups came back.
                        findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                        val data = result as GroupListData
                        if (data.code == 200) {
                            val list = data.data
                            // With no groups, the panel stays closed and groups stays empty, so
                            // the next button click sends the request again.
                            if (list.isNullOrEmpty()) {
                                this@CreateTagActivity.showToast("该用没有群聊")
                            } else {
                                findViewById<android.view.View>(R.id.layoutGroup).visibility = android.view.View.VISIBLE
                                // groupAdapter already exists here, because onGroupButtonClick
                                // creates it before requesting state 3.
                                groups.addAll(list)
                                groupAdapter.notifyDataSetChanged()
                            }
                        } else {
                            this@CreateTagActivity.showToast(data.msg)
                        }
                    }
                })
            }
        }
    }
}
