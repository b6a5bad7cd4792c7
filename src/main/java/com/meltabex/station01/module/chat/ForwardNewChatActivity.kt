/*
 * Lets the user pick one or more friends and forward chat messages to them by posting the messages
 * and recipients to the "message/forward" endpoint. The messages come either from the serialized
 * "data" extra or, when the "forwards" extra holds comma-separated ids, from a local database
 * lookup. Contacts are requested over the network or read from the local database and sorted by
 * letter on a worker thread. mData is what the main list shows, originalRes keeps the full set for
 * search resets, and selectedList holds the picks shown in a horizontal strip. In normal mode a
 * tap opens a preview dialog for that one friend; in multi-select mode taps toggle friends and the
 * title button sends.
 */
package com.meltabex.station01.module.chat

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.FriendArraysData
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.entity.user.BaseUserBean
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.MultipleLayout
import com.meltabex.station01.widget.SideBar

import com.app.station01.R
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.dialog.MessagePreviewDialog
import com.meltabex.station01.support.replaceHost
import app.net.ResultCallback
import app.net.UrlUtils
import com.meltabex.station01.listener.SimpleTextWatcher
import app.util.ActivityTracker
import app.util.LetterComparator
import app.util.SpUtils
import app.util.TopSmoothScroller

import common.util.DisplayUtils

import okhttp3.FormBody

import org.jetbrains.anko.startActivity

import java.util.Collections

internal class ForwardNewChatActivity : BaseAct() {
    /**
     * Header row, inflated in initParams and passed to the list adapter; the side-bar scrolls add
     * one to an mData index before scrolling.
     */
    lateinit var headView: View
    /**
     * Rows currently shown in the main list. Search, clearing the search and every contact load
     * replace or extend it, and bindItem reads the previous entry to decide on letter headers.
     */
    private val mData by lazy { ArrayList<BaseUserBean>() }
    private lateinit var adapter: DefaultRecyclerAdapter<BaseUserBean>
    /**
     * True means a row tap forwards to that single friend at once; false means multi-select.
     * bindItem reads it for both the indicator's visibility and the click behaviour.
     */
    var normalMode = true
    lateinit var selectedAdapter: DefaultRecyclerAdapter<BaseUserBean>
    /**
     * Chosen recipients. It backs selectedAdapter directly, so each change needs
     * selectedAdapter.notifyDataSetChanged. shareMore reads its first element, so it must be
     * non-empty before shareMore runs.
     */
    private val selectedList by lazy { ArrayList<BaseUserBean>() }
    /**
     * Full contact set kept for search: filterContacts filters it, and clearing the search copies
     * it back into mData. Each contact load appends to it together with mData.
     */
    private val originalRes by lazy { ArrayList<BaseUserBean>() }
    /**
     * Messages to forward. Both tap paths check it for null or empty before calling shareMore, and
     * buildMessagesJson yields an empty array when it is null.
     */
    private var messages: List<MsgBean>? = null
    /**
     * Raw "forwards" extra. When it is non-empty, messages are read from the database and this
     * string, not the messages, is handed on to ForwardGroupActivity.
     */
    private var forwardIds: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_forward_new_chat
    }

    /**
     * Inflates the header against the list only for its layout params (attachToRoot is false),
     * hides its invite view, sets both titles, and hands the letter TextView to the SideBar.
     */
    override fun initParams() {
        findViewById<RecyclerView>(R.id.recyclerView)
            .setLayoutManager(LinearLayoutManager(this))
        headView = LayoutInflater.from(this).inflate(
            R.layout.item_contact_friend_head, findViewById<RecyclerView>(R.id.recyclerView), false
        )
        headView.findViewById<TextView>(R.id.invite_tv).visibility = View.GONE
        findViewById<TextView>(R.id.main_title_tv).text = "选择群聊"
        findViewById<TextView>(R.id.title_tv).text = "选择好友"
        findViewById<SideBar>(R.id.side_bar).setTextView(
            findViewById<TextView>(R.id.letter)
        )
        findViewById<SideBar>(R.id.side_bar).visibility = View.VISIBLE
    }

    /**
     * Resolves messages first and builds both adapters before fetchOrForward(0), because its
     * response handlers call notifyDataSetChanged on the lateinit adapter.
     */
    override fun initView() {
        forwardIds = getIntent().getStringExtra("forwards")
        if (forwardIds == null || forwardIds!!.isEmpty()) {
            messages = getIntent().getSerializableExtra("data") as ArrayList<MsgBean>
        } else {
            // Splitting keeps only non-empty ids, e.g. "a,,b," splits into "a", "", "b", "" and
            // keeps "a" and "b".
            val forwards: MutableList<String> = ArrayList()
            val s = (forwardIds as String).split(",")
            for (id in s) {
                if (id.isNotEmpty() && id != ",") {
                    forwards.add(id)
                }
            }
            val dbDao = DbDao.getInstance(getApplicationContext())
            // If getInstance returns null, messages stays null, and later taps show the failure
            // toast instead of opening the preview.
            messages = dbDao?.getBaseUsersByIds(forwards)
        }
        adapter = object :
            DefaultRecyclerAdapter<BaseUserBean>(this, R.layout.item_contact_friend, mData, headView) {
            @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
            override fun bindItem(
                holder: CachedViewHolder?,
                item: BaseUserBean?
            ) {
                // The selection indicator is visible only in multi-select mode.
                if (normalMode) {
                    holder!!.findView(R.id.select_v).setVisibility(View.GONE)
                } else {
                    holder!!.findView(R.id.select_v).setVisibility(View.VISIBLE)
                }

                holder.findView(R.id.select_v).setEnabled(false)
                holder.findView(R.id.select_v).setEnabled(false)

                Glide.with(this@ForwardNewChatActivity)
                    .asBitmap()
                    .load(item!!.avatar.replaceHost())
                    .apply(
                        RequestOptions()
                            .circleCrop()
                            .error(R.mipmap.empty)
                    )
                    .into(holder.findImageView(R.id.head_iv))
                // Shows the remark when one is set, otherwise the nickname.
                holder.findTextView(R.id.name_tv).setText(
                    if (TextUtils.isEmpty(item.remark)) item.nickname else item.remark
                )

                holder.findView(R.id.select_v).setSelected(item.isChecked())

                // A letter header shows for the first row, or when this item's letter differs from
                // the previous mData item's. For letters A, A, B the headers appear at positions 0
                // and 2. If the tag is not an Int or the index is out of range, the header is
                // hidden.
                try {
                    val position = holder.itemView.getTag() as Int
                    if (position == 0) {
                        holder.findView(R.id.head_layout).setVisibility(View.VISIBLE)
                    } else {
                        val lastItem = this@ForwardNewChatActivity.mData.get(position - 1)
                        if (lastItem.letter != item.letter) {
                            holder.findView(R.id.head_layout).setVisibility(View.VISIBLE)
                        } else {
                            holder.findView(R.id.head_layout).setVisibility(View.GONE)
                        }
                    }
                } catch (e: Exception) {
                    holder.findView(R.id.head_layout).setVisibility(View.GONE)
                }

                holder.itemView.setOnClickListener {
                    if (normalMode) {
                        // Clearing first leaves this friend as the only entry, which shareMore
                        // uses for the avatar and nickname.
                        selectedList.clear()
                        if (messages == null || messages!!.isEmpty()) {
                            this@ForwardNewChatActivity.showToast("转发失败")
                            return@setOnClickListener
                        }
                        selectedList.add(item)
                        shareMore()
                    } else {
                        if (selectedList.contains(item)) {
                            selectedList.remove(item)
                        } else {
                            // The cap comes from the stored "forward_chat_count", default 20. With
                            // 20 already selected, a 21st tap only shows the limit toast and
                            // changes nothing.
                            if (selectedList.size >= SpUtils.getInt(
                                    this@ForwardNewChatActivity.getApplicationContext(),
                                    "forward_chat_count",
                                    20
                                )
                            ) {
                                this@ForwardNewChatActivity.showToast(
                                    "最多选择" +
                                            SpUtils.getInt(
                                                this@ForwardNewChatActivity.getApplicationContext(),
                                                "forward_chat_count",
                                                20
                                            ) + "条"
                                )
                                return@setOnClickListener
                            } else {
                                selectedList.add(item)
                                // Scrolls the strip to the friend just added at its end.
                                findViewById<RecyclerView>(R.id.selected_rv).smoothScrollToPosition(
                                    selectedList.size - 1
                                )
                            }
                        }
                        // The checked flag is flipped after the list changes, so isChecked stays
                        // aligned with membership in selectedList. The title button then shows the
                        // count, or the single-select label when nothing is picked.
                        item.setChecked(!item.isChecked())
                        holder.findView(R.id.select_v).isSelected = item.isChecked()
                        if (selectedList.isNotEmpty()) {
                            findViewById<TextView>(R.id.right_tv).text = "发送(" + selectedList.size + ")"
                        } else {
                            findViewById<TextView>(R.id.right_tv).text = "单选"
                        }
                        // Only the strip needs a full refresh; this row's indicator was already
                        // updated through its holder.
                        selectedAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)

        // Strip of picked friends. Tapping one unchecks it, removes it and refreshes both lists,
        // because the main row's indicator reads isChecked only when it is rebound.
        selectedAdapter = object : DefaultRecyclerAdapter<BaseUserBean>(this, R.layout.item_create_group, selectedList) {
            @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
            override fun bindItem(holder: CachedViewHolder?, item: BaseUserBean?) {
                Glide.with(this@ForwardNewChatActivity)
                    .load(item!!.avatar.replaceHost())
                    .apply(
                        RequestOptions()
                            .circleCrop()
                            .error(R.mipmap.empty)
                    )
                    .into(holder!!.findImageView(R.id.head_iv))

                holder.itemView.setOnClickListener {
                    item.setChecked(false)
                    selectedList.remove(item)

                    selectedAdapter.notifyDataSetChanged()
                    adapter.notifyDataSetChanged()

                    if (selectedList.isNotEmpty()) {
                        findViewById<TextView>(R.id.right_tv).text = "发送(" + selectedList.size + ")"
                    } else {
                        findViewById<TextView>(R.id.right_tv).text = "单选"
                    }

                }
            }
        }
        findViewById<RecyclerView>(R.id.selected_rv).setLayoutManager(
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        )
        findViewById<RecyclerView>(R.id.selected_rv).setAdapter(selectedAdapter)
        // Starts loading contacts.
        fetchOrForward(0)
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun initData() {
        findViewById<RelativeLayout>(R.id.title_back_rl).setOnClickListener {
            onBackClicked(it)
        }
        findViewById<RelativeLayout>(R.id.both_forward_rl).setOnClickListener {
            onGroupForwardClicked(it)
        }
        findViewById<TextView>(R.id.right_tv).setOnClickListener {
            onSelectModeClicked(it)
        }

        findViewById<EditText>(R.id.etContent)
            .setOnEditorActionListener { v, actionId, event ->
                onSearchAction(v, actionId, event)
            }

        findViewById<EditText>(R.id.etContent)
            .addTextChangedListener(object : SimpleTextWatcher() {
                // The clear icon is shown only while there is text. Only emptied text restores the
                // full list; typed text filters nothing until the keyboard's search action.
                override fun afterTextChanged(s: Editable?) {
                    try {
                        findViewById<ImageView>(R.id.clear_iv).visibility =
                            if (s!!.isEmpty()) View.GONE else View.VISIBLE
                        if (s.isEmpty()) {
                            mData.clear()
                            mData.addAll(originalRes)
                            findViewById<TextView>(R.id.empty_tv).visibility = View.GONE
                            adapter.notifyDataSetChanged()
                        }
                    } catch (e: java.lang.Exception) {

                    }

                }
            })                  // 搜索

        findViewById<ImageView>(R.id.clear_iv).setOnClickListener {
            onClearSearchClicked(it)
        }                       // 清空搜索

        findViewById<SideBar>(R.id.side_bar)
            .setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
                // Jumps at once to the first mData item with the touched letter. Its index is
                // shifted by one, e.g. the first "C" at index 4 scrolls to position 5.
                override fun onTouchingLetterChanged(letter: String) {
                    try {
                        if (mData.isNotEmpty()) {
                            val letterBean = mData.findFirst { it.letter == letter }
                            if (letterBean != null) {
                                var selectPosition = mData.indexOf(letterBean)
                                selectPosition += 1
                                findViewById<RecyclerView>(R.id.recyclerView)
                                    .layoutManager
                                    ?.scrollToPosition(selectPosition)
                            }
                        }
                    } catch (e: java.lang.Exception) {

                    }
                }

                // After 100 ms, smooth-scrolls to the same shifted position with
                // TopSmoothScroller.
                override fun onTouchingLetterReleased(letter: String?) {
                    mainHandler.postDelayed({
                        try {
                            if (mData.isNotEmpty()) {
                                val letterBean = mData.findFirst { it.letter == letter }
                                if (letterBean != null) {
                                    var selectPosition = mData.indexOf(letterBean)
                                    selectPosition += 1
                                    val layoutManager = findViewById<RecyclerView>(R.id.recyclerView)
                                        .layoutManager
                                    if (layoutManager != null) {
                                        val smoothScroller: RecyclerView.SmoothScroller =
                                            TopSmoothScroller(this@ForwardNewChatActivity)
                                        smoothScroller.targetPosition = selectPosition
                                        layoutManager.startSmoothScroll(smoothScroller)
                                    }
                                }
                            }
                        } catch (e: java.lang.Exception) {

                        }
                    }, 100L)
                }
            })
    }

    /**
     * Property initializers run at construction, so this handler exists before initData's
     * callbacks can fire even though it is declared after them.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun onBackClicked(view: View) {
        finish()
    }

    /**
     * Returns to normal mode, unchecks everyone, clears and hides the strip, then opens
     * ForwardGroupActivity with the same source extra this page received: "data" messages or
     * "forwards" ids.
     */
    fun onGroupForwardClicked(view: View) {
        normalMode = true
        findViewById<TextView>(R.id.right_tv).text = "多选"
        for (bean in mData) {
            bean.setChecked(false)
        }
        selectedList.clear()
        selectedAdapter.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.selected_rv).visibility = View.GONE
        adapter.notifyDataSetChanged()
        val extra: Pair<String, Any?> = if (forwardIds.isNullOrEmpty()) {
            Pair<String, Any?>("data", messages)
        } else {
            Pair<String, Any?>("forwards", forwardIds)
        }
        startActivity<ForwardGroupActivity>(extra)
    }

    /**
     * In multi-select, an empty selection returns to normal mode and a non-empty one opens the
     * preview once messages is checked. In normal mode it enters multi-select and shows the strip.
     * The final notify rebinds rows so each indicator follows the mode.
     */
    fun onSelectModeClicked(view: View) {
        if (!normalMode) {
            if (selectedList.isEmpty()) {
                for (bean in mData) {
                    bean.setChecked(false)
                }
                normalMode = true
                findViewById<TextView>(R.id.right_tv).text = "多选"
                findViewById<RecyclerView>(R.id.selected_rv).visibility = View.GONE
            } else {
                if (messages == null || messages!!.isEmpty()) {
                    showToast("分享失败")
                    return
                }
                shareMore()
            }
        } else {
            findViewById<RecyclerView>(R.id.selected_rv).visibility = View.VISIBLE
            selectedList.clear()
            selectedAdapter.notifyDataSetChanged()
            findViewById<TextView>(R.id.right_tv).text = "单选"
            // This branch runs only while normalMode is true, so the line sets it to false.
            normalMode = !normalMode
        }

        adapter.notifyDataSetChanged()
    }

    /**
     * Filters with the trimmed text and returns true only for the search action when
     * DisplayUtils.isEmpty reports the field as not empty. Otherwise it returns false and leaves
     * the action to default handling.
     */
    fun onSearchAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!DisplayUtils.isEmpty(findViewById<EditText>(R.id.etContent), 0)) {
                filterContacts(
                    findViewById<EditText>(R.id.etContent).text.toString()
                        .trim()
                )
                return true
            }
        }
        return false
    }

    fun onClearSearchClicked(view: View) {
        // setText("") also fires afterTextChanged, which restores the list as well; repeating it
        // here gives the same result.
        findViewById<EditText>(R.id.etContent).setText("")
        mData.clear()
        mData.addAll(originalRes)
        findViewById<TextView>(R.id.empty_tv).visibility = View.GONE
        adapter.notifyDataSetChanged()
    }

    /**
     * Confirm handler for the preview dialog: passes messages to parseForwardMsg with a callback
     * that posts the forward. It is reached only after messages passed its null check.
     */
    fun onShareMoreClicked(view: View) {
        parseForwardMsg(messages!!) {
            fetchOrForward(1)
        }
    }

    /**
     * Kept so both forward callbacks can dismiss the preview.
     */
    var shareDialog: Dialog? = null

    /**
     * Unchecks every stored user so no earlier selection shows, then hands the list to the async
     * sort. showContent runs right away, before sorting finishes and even if loading threw.
     */
    private fun loadLocalContacts() {
        try {
            val dbDao = DbDao.getInstance(this)
            if (dbDao != null) {
                val list = dbDao.getBaseUsers()
                if (list != null) {
                    for (bean in list) {
                        bean.setChecked(false)
                    }
                    loadContactsAsync(list)
                }
            }
        } catch (e: Exception) {

        }

        findViewById<MultipleLayout>(R.id.recycler_ml).showContent()
    }

    /**
     * Each pick becomes one entry, e.g. two friends with uids 7 and 9 give
     * [{"id":7,"type":"friend"},{"id":9,"type":"friend"}].
     */
    private fun buildForwardToJson(): String {
        val toArray = JSONArray()
        for (item in selectedList) {
            val map = JSONObject()
            map["id"] = item.uid
            map["type"] = "friend"
            toArray.add(map)    // 构建发送列表集合
        }
        return toArray.toJSONString()
    }

    /**
     * 构建转发消息集合字符串
     */
    private fun buildMessagesJson(): String {
        // For video, voice, img and file messages, content is sent when it is a web URL, otherwise
        // localAudioPath is sent for all four types. A null remark becomes "", and null messages
        // yield "[]".
        val msgArray = JSONArray()
        if (messages != null) {
            for (msg in messages!!) {
                val map = JSONObject()
                if (msg.content_type == "video"
                    || msg.content_type == "voice"
                    || msg.content_type == "img"
                    || msg.content_type == "file"
                ) {
                    map.put(
                        "content",
                        if (UrlUtils.isWebUrl(msg.content)) msg.content else msg.localAudioPath
                    )
                } else {
                    map.put("content", msg.content)
                }
                map.put("content_type", msg.content_type)
                map.put("remark", msg.remark ?: "")
                msgArray.add(map)
            }
        }
        return msgArray.toJSONString()
    }

    /**
     * 过滤联系人
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun filterContacts(keyword: String) {
        // Case-insensitive substring match on nickname or remark, where null fields never match.
        // For example, "an" matches the nickname "Anna". The results keep originalRes order, so
        // letter headers still group.
        val list = originalRes.filter {
            var matched = false
            try {
                matched = it.nickname?.contains(keyword, ignoreCase = true) == true ||
                        it.remark?.contains(keyword, ignoreCase = true) == true
            } catch (e: Exception) {

            }
            matched
        }

        mData.clear()
        mData.addAll(list)
        adapter.notifyDataSetChanged()

        // With no matches, shows the no_better text formatted with the keyword and rendered as
        // HTML.
        if (mData.isEmpty()) {
            findViewById<TextView>(R.id.empty_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.empty_tv).text = Html.fromHtml(
                String.format(resources.getString(R.string.no_better), keyword)
            )
        } else {
            findViewById<TextView>(R.id.empty_tv).visibility = View.GONE
        }
    }

    /**
     * Mode 0 loads contacts and mode 1 posts the forward; any other value does nothing.
     */
    private fun fetchOrForward(mode: Int) {
        if (mode == 0) {
            OkClientHelper.get(
                this@ForwardNewChatActivity,
                "get_friend_list",
                FriendArraysData::class.java,
                object : ResultCallback {
                    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
                    override fun onError(data: Any?) {
                        val baseResData = data as FriendArraysData
                        if (baseResData.data != null) {
                            val list = baseResData.data!!.list
                            mData.addAll(list)
                            originalRes.addAll(mData)
                            adapter.notifyDataSetChanged()
                        }
                    }

                    // Reads the local contacts, whose async load clears mData before adding the
                    // sorted list.
                    override fun onSuccess(data: Any?) {
                        loadLocalContacts()
                    }
                })
        } else if (mode == 1) {    // 分享
            // The body carries the messages JSON and recipients JSON, with uniqueId and verify
            // sent empty.
            val requestBody = FormBody.Builder()
                .add("message", buildMessagesJson())
                .add("uniqueId", "")
                .add("verify", "")
                .add("to", buildForwardToJson())
                .build()
            OkClientHelper.post(this,
                "message/forward",
                requestBody,
                BaseResData::class.java,
                object : ResultCallback {
                    // Dismisses the preview. On code 200 it finishes the tracked "ForwardActivity"
                    // instances and this page; otherwise it toasts the server message.
                    override fun onError(data: Any?) {
                        shareDialog?.dismiss()
                        val baseResData = data as BaseResData
                        if (baseResData.code == 200) {
                            ActivityTracker.getInstance()
                                .finishActivitiesByName("ForwardActivity")
                            finish()
                        } else {
                            this@ForwardNewChatActivity.showToast(baseResData.msg)
                        }
                    }

                    // Only dismisses the preview.
                    override fun onSuccess(data: Any?) {
                        shareDialog?.dismiss()
                    }
                })

        }
    }

    /**
     * Needs a non-null messages and a non-empty selectedList. It passes the single message when
     * there is exactly one (otherwise null), all selected avatars, the first friend's nickname and
     * the message count. Confirming runs onShareMoreClicked.
     */
    fun shareMore() {
        shareDialog = MessagePreviewDialog(this)
            .setData(
                if (messages!!.size == 1) messages!![0] else null,
                selectedList.map { it.avatar }.toTypedArray(),
                selectedList[0].nickname,
                messages!!.size,
                null,
                "friend"
            )
            .setOnClickListener { view: View -> onShareMoreClicked(view) }
        shareDialog?.show()
    }

    /**
     * Synchronized on this activity, which covers only clearing mData and starting the thread.
     */
    @Synchronized
    @SuppressLint("NotifyDataSetChanged")
    private fun loadContactsAsync(list: List<BaseUserBean>) {
        mData.clear()
        // mData is cleared here on the calling thread and sorting happens on a new thread; the
        // sorted list fills mData on the UI thread, which the adapter reads it on.
        Thread(Runnable { sortContacts(list) }).start()
    }

    /**
     * Sorts the passed list in place by letter on the worker thread, then appends it to mData and
     * originalRes on the UI thread. Exceptions are swallowed, and mData stays as cleared.
     */
    private fun sortContacts(list: List<BaseUserBean>) {
        try {
            Collections.sort(list, LetterComparator())
            runOnUiThread(Runnable {
                // The page may have closed while sorting, so the list, search source and adapter
                // are not touched then.
                if (isDestroyed()) { //当前页面已被销毁
                    return@Runnable
                }
                mData.addAll(list)
                originalRes.addAll(mData)
                adapter.notifyDataSetChanged()
            })
        } catch (ignored: Exception) {

        }
    }
}
