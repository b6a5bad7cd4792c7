/*
 * Runs a three-part search screen over contacts, groups and chat history for one keyword, started
 * from the keyboard's search action. A search first clears the three done flags in loadDone, then
 * contacts are read directly from DbDao, groups come from a network post, and messages arrive
 * through an Rx stream delivered on the main thread. Each source fills its own SearchContentView
 * section and sets its flag, then calls updateEmptyState, which shows the no-result hint only
 * after all three flags are set and all three result fields are empty. The section headers open
 * "more" screens that receive the last searched keyword.
 */
package com.meltabex.station01.module.chat.search

import android.content.Context
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import app.common.base.R
import app.net.ResultCallback
import com.meltabex.station01.listener.SimpleTextWatcher

import common.util.DisplayUtils
import rx.android.schedulers.AndroidSchedulers

import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.db.GroupDetailsBean
import com.meltabex.station01.entity.group.GroupListData
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.entity.user.BaseUserBean
import com.meltabex.station01.module.chat.P2PActivity
import com.meltabex.station01.module.chat.TeamChatActivity
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.SearchContentItem
import com.meltabex.station01.widget.SearchContentView

import okhttp3.FormBody

import org.jetbrains.anko.startActivity

class SearchAllActivity : BaseAct() {

    /**
     * Done flags for the current search: index 0 is contacts, 1 is groups, 2 is chat history; all
     * are reset at the start of each search.
     */
    private val loadDone = booleanArrayOf(false, false, false)
    /**
     * The last submitted keyword, passed as "tag" to the more-results screens and the empty hint;
     * it stays null until the first search.
     */
    private var searchText: String? = null

    override fun getLayoutResId(): Int = R.layout.search_all

    override fun initView() {

    }

    /**
     * The latest results per section, read by updateEmptyState to decide whether anything was
     * found.
     */
    private var userResults: List<BaseUserBean>? = null
    private var groupResults: List<GroupDetailsBean>? = null
    /**
     * Chat results are stored already grouped, one inner list per key, as produced by groupByKey.
     */
    private var msgResults: List<List<MsgBean>>? = null

    override fun initData() {
        findViewById<TextView>(R.id.tvBack).setOnClickListener { finish() }

        findViewById<EditText>(R.id.etContent).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // A blank field starts no search, but the action is still reported as handled
                // below, so the keyboard does not fall back to its default action.
                if (!DisplayUtils.isEmpty(findViewById<EditText>(R.id.etContent), 0)) {
                    search(findViewById<EditText>(R.id.etContent).text.toString().trim())
                    hideKeyboard()
                }
                true
            } else false
        }

        // 查看更多
        findViewById<SearchContentView>(R.id.contactGroup).setOnClickListener {
            // Passes searchText rather than the field's current text, so edits made after the last
            // search are not carried over.
            startActivity<SearchMoreContactActivity>(Pair("tag", searchText))
        }
        findViewById<SearchContentView>(R.id.groupGroup).setOnClickListener {
            startActivity<SearchMoreGroupActivity>(Pair("tag", searchText))
        }
        findViewById<SearchContentView>(R.id.chatGroup).setOnClickListener {
            startActivity<SearMoreChatHistoryActivity>(Pair("tag", searchText))
        }

        // Clearing empties the field and hides all three sections but leaves the result fields and
        // the empty hint as they were.
        findViewById<ImageView>(R.id.ivClear).setOnClickListener {
            findViewById<EditText>(R.id.etContent).setText("")
            findViewById<SearchContentView>(R.id.chatGroup).visibility = View.GONE
            findViewById<SearchContentView>(R.id.contactGroup).visibility = View.GONE
            findViewById<SearchContentView>(R.id.groupGroup).visibility = View.GONE
            hideKeyboard()
        }

        findViewById<EditText>(R.id.etContent).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                // Shows the clear icon only while the field has text; any exception from this,
                // including a null editable, is swallowed.
                try {
                    findViewById<ImageView>(R.id.ivClear).visibility =
                            if (editable!!.isNotEmpty()) View.VISIBLE else View.GONE
                } catch (e: Exception) {}
            }
        })
    }

    override fun initParams() {}

    /**
     * 更新空提示的显示状态，三类数据都加载完毕后才生效
     */
    private fun updateEmptyState() {
        // Until every source has reported, the hint keeps its previous state, so a partly finished
        // search never shows it.
        if (loadDone[0] && loadDone[1] && loadDone[2]) {
            if (userResults.isNullOrEmpty() && groupResults.isNullOrEmpty() && msgResults.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
                // The hint string is formatted with searchText and rendered as HTML.
                findViewById<TextView>(R.id.tvEmpty).text =
                        Html.fromHtml(String.format(resources.getString(R.string.search_no_result_hint), searchText))
                return
            }
            findViewById<TextView>(R.id.tvEmpty).visibility = View.GONE
        }
    }

    /** 按 key 分组 */
    private fun groupByKey(list: List<MsgBean>): List<List<MsgBean>> {
        // Distinct keys keep the order of first appearance, e.g. keys a, b, a give the groups
        // [msg1, msg3] and [msg2].
        val map = list.map { it.key }.distinct()
        return map.map { key -> list.filter { it.key == key } }.filter { it.isNotEmpty() }
    }

    private fun hideKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            findViewById<EditText>(R.id.etContent).windowToken,
            0
        )
    }

    override fun finish() {
        super.finish()
        // Uses no enter animation and R.anim.exitAnim for the closing screen.
        overridePendingTransition(0, R.anim.exitAnim)
    }

    private fun search(keyword: String) {
        loadDone[0] = false
        loadDone[1] = false
        loadDone[2] = false
        searchText = keyword
        // 搜索联系人
        DbDao.getInstance(applicationContext)?.searchUsers(keyword)?.also {
            userResults = it
            findViewById<SearchContentView>(R.id.contactGroup).also { ll ->
                ll.visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
                ll.bindItems(it) { bean ->
                    SearchContentItem(this).apply {
                        // The shown name is the remark only when it is non-empty and contains the
                        // keyword ignoring case; e.g. remark "Bob", nickname "Robert", keyword
                        // "bo" shows "Bob", while keyword "rob" shows "Robert".
                        setData(
                            bean.avatar,
                            if (TextUtils.isEmpty(bean.remark)) bean.nickname else if (bean.remark.contains(
                                    keyword,
                                    true
                                )
                            ) bean.remark else bean.nickname,
                            "${getString(R.string.userIdLabel)}号：${bean.username}",
                            keyword,
                            false
                        )
                        this.setOnClickListener {
                            // The chat screen always gets the remark when one exists, even if the
                            // list row showed the nickname.
                            startActivity<P2PActivity>(
                                Pair("uid", bean.uid),
                                Pair("name", if (TextUtils.isEmpty(bean.remark)) bean.nickname else bean.remark)
                            )
                        }
                    }
                }
            }
            loadDone[0] = true
            updateEmptyState()
        }
        // 搜索群组
        searchGroups(keyword)
        // 搜索聊天记录
        DbDao.getInstance(applicationContext)?.searchTextMsgsRx(keyword)?.list()
            ?.observeOn(AndroidSchedulers.mainThread())?.subscribe { list ->
                msgResults = null
                // The section is shown only for a non-empty list, and rows are bound only then.
                findViewById<SearchContentView>(R.id.chatGroup).also { ll ->
                    ll.visibility = if (list.isNotEmpty()) View.VISIBLE else View.GONE
                    if (list.isNotEmpty()) {
                        val sortedContacts = groupByKey(list)
                        msgResults = sortedContacts
                        ll.bindItems(sortedContacts) { bean ->
                            SearchContentItem(this).apply {
                                // For group chats or messages sent by the current user, the row
                                // uses the conversation's to_avatar and to_name; otherwise it uses
                                // the sender's avatar and nickname, each falling back to the to_
                                // field when null.
                                setData(
                                    avatar = if (bean[0].type == "group" || bean[0].from == App.userId) bean[0].to_avatar else bean[0].avatar
                                        ?: bean[0].to_avatar,
                                    name = if (bean[0].type == "group" || bean[0].from == App.userId) bean[0].to_name else bean[0].nickname
                                        ?: bean[0].to_name,
                                    content = "${bean.size}条相关聊天记录",
                                    highLightText = "",
                                    defaultA = if (bean[0].type == "group") R.mipmap.groupIcon else R.mipmap.userIcon
                                )
                                this.setOnClickListener {
                                    // The row's first message stands for the whole conversation
                                    // when opening the detailed results.
                                    startActivity<SearchChatResultActivity>(
                                        Pair("data", bean[0]),
                                        Pair("tag", keyword)
                                    )
                                }
                            }
                        }
                    }
                }
                // Runs on every emission, so an empty list also counts as a finished chat search.
                loadDone[2] = true
                updateEmptyState()
            }
    }

    private fun searchGroups(keyword: String) {
        // Cancels by its tag any group request still pending from an earlier search before posting
        // the new one.
        OkClientHelper.cancel("search_group")
        // Cleared up front so the empty check does not see the previous keyword's groups.
        groupResults = null
        OkClientHelper.post(
            this,
            "search_group",
            FormBody.Builder()
                .add("keyword", keyword)
                .build(),
            GroupListData::class.java,
            object : ResultCallback {
                // The group rows are built in this callback from the GroupListData it receives; an
                // empty or null data list hides the section and leaves groupResults null.
                override fun onError(o: Any?) {
                    (o as GroupListData).also {
                        if (it.data.isNullOrEmpty()) findViewById<SearchContentView>(R.id.groupGroup).visibility =
                                View.GONE else findViewById<SearchContentView>(R.id.groupGroup).also { ll ->
                            ll.visibility = View.VISIBLE
                            groupResults = it.data
                            ll.bindItems(it.data) { bean ->
                                SearchContentItem(this@SearchAllActivity).apply {
                                    // A member total is appended only when non-zero, e.g.
                                    // groupname "Team" with total 12 shows "Team(12)"; the extra
                                    // line appears only when bean.name is non-empty.
                                    setData(
                                        avatar = bean.avatar,
                                        name = "${bean.groupname}${if (bean.total == 0) "" else "(${bean.total})"}",
                                        highLightText = keyword,
                                        defaultA = R.mipmap.groupIcon,
                                        content = if (TextUtils.isEmpty(bean.name)) null else {
                                            "包含：${bean.name}"
                                        }
                                    )
                                    this.setOnClickListener {
                                        startActivity<TeamChatActivity>(Pair("gid", bean.gid))
                                    }
                                }
                            }
                        }
                    }
                    loadDone[1] = true
                    updateEmptyState()
                }

                // This path hides the group section and marks groups done without setting
                // groupResults.
                override fun onSuccess(o: Any?) {
                    findViewById<SearchContentView>(R.id.groupGroup).visibility = View.GONE
                    loadDone[1] = true
                    updateEmptyState()
                }

            }
        )

    }
}
