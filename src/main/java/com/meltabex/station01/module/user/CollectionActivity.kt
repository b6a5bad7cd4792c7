/*
 * Shows saved chat messages from the local database in a paged, filterable list, and in send mode
 * lets the user pick one to return to the caller. initView reads the intent extras, looks up the
 * chat partner's avatar and name, registers for EventBus, builds the adapter and runs the first
 * load. initData wires the tabs, search box, item clicks and load-more so that each one changes
 * page, msgType, mediaType or keyword and then calls loadData. initData uses the lateinit adapter,
 * so it must run after initView has assigned it. loadData either replaces msgList (page 0) or
 * appends to it, and MsgCollectionEvent handlers later edit that same list in place.
 */
package com.meltabex.station01.module.user

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import com.meltabex.station01.R
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.util.time.TimeFormatUtils
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.core.adapter.ELoadState
import com.meltabex.station01.db.DbDao
import app.dialog.MessagePreviewDialog2
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.event.MsgCollectionEvent
import com.meltabex.station01.helper.RecentChatHelper
import com.meltabex.station01.module.chat.findFirst
import com.meltabex.station01.module.user.collection.CollectionDetailsActivity
import com.meltabex.station01.support.replaceHost
import app.net.UrlUtils
import com.meltabex.station01.widget.EmojiTextView
import com.meltabex.station01.widget.MultipleLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class CollectionActivity : BaseAct() {
    /**
     * Single list shared by the adapter, the click handlers and the event handler; adapter
     * positions index straight into it.
     */
    private val msgList by lazy { ArrayList<MsgBean>() }
    private lateinit var adapter: DefaultRecyclerAdapter<MsgBean>
    private var msgType: String? = ""
    /**
     * Starts null, so the first load passes a null otherType until a tab is selected and sets it
     * to an empty string or "video".
     */
    private var mediaType: String? = null
    /**
     * Zero-based page index; page 0 makes loadData clear msgList before adding results, and higher
     * pages append.
     */
    private var page: Int = 0
    /**
     * Null or empty means no search; it also decides whether an empty list shows the empty layout
     * or the no-result hint.
     */
    private var keyword: String? = null
    private var isSendMode: Boolean = false
    private var pendingRequestCode: Int = 0// 带回结果页面的请求码
    /**
     * type, avatar and name are only read when building the preview dialog in send mode.
     */
    private var type: String? = null
    private var avatar: String? = null
    private var name: String? = null

    override fun getLayoutResId(): Int = R.layout.act_collection

    override fun initParams() {
        setStatusBarDarkMode(true)
        // Tab order here must match the positions handled in onTabSelected: 0 all, 1 text, 2
        // picture, 3 audio, 4 file.
        val msgTypeTabs = arrayOf(
            getString(R.string.all),
            getString(R.string.text),
            getString(R.string.picture),
            getString(R.string.audio),
            getString(R.string.file)
        )
        for (tab in msgTypeTabs) {
            findViewById<TabLayout>(R.id.tl_msg_type).addTab(findViewById<TabLayout>(R.id.tl_msg_type).newTab().setText(tab))
        }
    }

    override fun initData() {
        findViewById<TabLayout>(R.id.tl_msg_type).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Maps the tab position to the query filters; the picture tab queries "img" with
                // otherType "video", so it can also list videos. A null or unknown position leaves
                // the previous filters in place.
                when (tab?.position) {
                    0 -> {
                        msgType = ""
                        mediaType = ""
                    }
                    1 -> {
                        msgType = "txt"
                        mediaType = ""
                    }
                    2 -> {
                        msgType = "img"
                        mediaType = "video"
                    }
                    3 -> {
                        msgType = "voice"
                        mediaType = ""
                    }
                    4 -> {
                        msgType = "file"
                        mediaType = ""
                    }
                }
                // Any filter change restarts from page 0 so the old results are replaced, not
                // appended to.
                page = 0
                loadData()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })

        findViewById<RelativeLayout>(R.id.rl_back).setOnClickListener {
            finish()
        }
        adapter.setOnItemClickListener { _, position ->
            if (isSendMode) {
                // In send mode a tap opens a preview, and only confirming it returns the message
                // as the "data" extra and closes this screen.
                MessagePreviewDialog2(this)
                    .setData(msgList[position], avatar, name, type)
                    .setOnClickListener {
                        setResult(Activity.RESULT_OK, Intent().putExtra("data", msgList[position]))
                        this@CollectionActivity.finish()
                    }
                    .show()
            } else {
                startActivity<CollectionDetailsActivity>("data" to msgList[position])
            }
        }

        adapter.setOnLoadMoreListener {
            // Advances the page before loading, so loadData appends the next batch to msgList.
            page++
            loadData()
        }

        findViewById<ImageView>(R.id.iv_search).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rl_search).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_clear).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_clear).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rl_search).visibility = View.GONE
            findViewById<TextView>(R.id.tv_clear).visibility = View.GONE
            // Clearing the search resets the page and keyword and reloads the unfiltered list for
            // the current tab.
            page = 0
            keyword = ""
            findViewById<EditText>(R.id.et_keyword).setText(keyword)
            loadData()
        }
        findViewById<EditText>(R.id.et_keyword).setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) { //点击搜索的时候隐藏软键盘
                page = 0
                // The keyword is trimmed, so input made only of spaces becomes an empty search.
                keyword = findViewById<EditText>(R.id.et_keyword).text.toString().trim()
                loadData()
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    findViewById<EditText>(
                        R.id.et_keyword
                    ).windowToken, 0
                )
            }
            false
        }
    }

    override fun initView() {
        // When isSend is true, taps return a message instead of opening its details.
        isSendMode = intent.getBooleanExtra("isSend", false)
        if (isSendMode) findViewById<TextView>(R.id.tv_title).text = "发送收藏内容"

        type = intent.getStringExtra("type")
        val id = intent.getStringExtra("id")//当前聊天对象id

        // 获取用户/群聊头像以及名称
        if (null != type && null != id) {
            if (type == "friend") {
                val user = DbDao.getInstance(applicationContext)?.getUserFromCache(id)
                if (null != user) {
                    avatar = user.avatar
                    // A non-empty remark takes priority over the user's own name.
                    name = if (!TextUtils.isEmpty(user.remark)) user.remark else user.name
                }
            } else {
                val group = DbDao.getInstance(applicationContext)?.getGroupDetail(id)
                if (null != group) {
                    avatar = group.avatar
                    name = group.groupname
                }
            }
        }

        // Must be paired with the unregister in onDestroy, which keeps onDeleteEvent receiving
        // events only while this screen exists.
        EventBus.getDefault().register(this)

        adapter = object : DefaultRecyclerAdapter<MsgBean>(this, R.layout.item_collections, msgList) {
            // Row views are reused, so every optional part is hidden first and bindItem then shows
            // only the parts for the current content_type.
            private fun hideOptionalViews(holder: CachedViewHolder) {
                holder.findView(R.id.item_icon).visibility = View.GONE
                holder.findView(R.id.item_txt).visibility = View.GONE
                holder.findView(R.id.item_audio).visibility = View.GONE
                holder.findView(R.id.item_card).visibility = View.GONE
                holder.findView(R.id.iv_video).visibility = View.GONE
                holder.findView(R.id.tv_video_dur).visibility = View.GONE
            }

            @SuppressLint("SetTextI18n")
            override fun bindItem(holder: CachedViewHolder?, bean: MsgBean?) {
                holder!!.findTextView(R.id.item_title)
                    .text = "${bean!!.nickname}  ${TimeFormatUtils.formatTime(bean.timestamp)}"
                hideOptionalViews(holder)
                // A content_type not listed here leaves only the title row visible.
                when (bean.content_type) {
                    "img" -> { // 图片
                        holder.findView(R.id.item_icon).visibility = View.VISIBLE
                        // Loads localAudioPath when it is non-empty and, after replaceHost, is a
                        // web URL; otherwise it loads content.
                        Glide.with(this@CollectionActivity)
                            .applyDefaultRequestOptions(
                                RequestOptions().error(R.drawable.default_pic)
                                    .placeholder(R.drawable.default_pic)
                            )
                            .load(replaceHost(if (!TextUtils.isEmpty(bean.localAudioPath) && UrlUtils.isWebUrl(
                                    replaceHost(bean.localAudioPath)
                                )
                            ) bean.localAudioPath else bean.content)).into(holder.findImageView(R.id.iv_icon))
                    }
                    "txt" -> { // 文字
                        holder.findView(R.id.item_txt).visibility = View.VISIBLE
                        (holder.findTextView(R.id.item_txt) as EmojiTextView)
                            .setEmojiText(bean.content)
                    }
                    "voice" -> {
                        holder.findView(R.id.item_audio).visibility = View.VISIBLE
                        // remark holds seconds: null or empty shows "00:01", "5" becomes "00:05"
                        // and "12" stays "00:12"; longer values are appended as is, so "75" shows
                        // "00:75".
                        holder.findTextView(R.id.tv_audio_info)
                            .text =
                            if (null == bean.remark || bean.remark.isEmpty()) "00:01" else "00:" + if (bean.remark.length == 1) "0${bean.remark}" else bean.remark
                    }
                    "file" -> {
                        holder.findView(R.id.item_card).visibility = View.VISIBLE
                        // remark is parsed as a JSON object with fileName, fileSize and fileType;
                        // a missing key is shown as the text "null" by the string templates.
                        val fileObject = JSON.parseObject(bean.remark)
                        holder.findTextView(R.id.item_fname).text = "${fileObject.get("fileName")}"
                        holder.findTextView(R.id.item_fsize).text = "${fileObject.get("fileSize")}"
                        holder.findImageView(R.id.iv_file_icon)
                            .setImageResource(
                                when (fileObject.get("fileType")) {
                                    "word" -> R.mipmap.icon_file_word
                                    "excel" -> R.mipmap.icon_file_excel
                                    "ppt" -> R.mipmap.icon_file_ppt
                                    "pdf" -> R.mipmap.icon_file_pdf
                                    "zip" -> R.mipmap.icon_file_zip
                                    "txt" -> R.mipmap.icon_file_txt
                                    else -> R.mipmap.icon_file_unknown
                                }
                            )
                    }
                    "video" -> {
                        holder.findView(R.id.item_icon).visibility = View.VISIBLE
                        // Videos show a thumbnail loaded from remark, plus the play icon and the
                        // duration view.
                        Glide.with(this@CollectionActivity).applyDefaultRequestOptions(RequestOptions().error(R.drawable.default_pic).placeholder(R.drawable.default_pic)).load(replaceHost(bean.remark)).into(holder.findImageView(R.id.iv_icon))
                        holder.findView(R.id.iv_video).visibility = View.VISIBLE
                        holder.findView(R.id.tv_video_dur).visibility = View.VISIBLE
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_fves).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_fves).adapter = adapter
        // Load-more is driven by the adapter, with item_loading inflated as its footer view.
        adapter.attachLoadMore(findViewById<RecyclerView>(R.id.rv_fves),
            findViewById<RecyclerView>(R.id.rv_fves).layoutManager,
            LayoutInflater.from(this).inflate(R.layout.item_loading, findViewById<RecyclerView>(R.id.rv_fves), false))
        // EMPTY is the load state before the first query; loadData switches it to GONE once
        // results arrive.
        adapter.loadState = ELoadState.EMPTY
        loadData()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun loadData() {
        // If the database instance or the query result is null, nothing in the list changes, but
        // the empty or content view below is still updated.
        DbDao.getInstance(applicationContext)?.let { db ->
            db.getChatRelationList(
                type = msgType,
                otherType = mediaType,
                page = page,
                keyword = keyword
            )?.let { messages ->
                adapter.loadState = ELoadState.GONE
                val list = ArrayList<MsgBean>(10)
                messages.forEach {
                    list.add(it.bean)
                }
                // page 0 replaces the whole list; later pages append to it.
                if (page == 0) msgList.clear()
                msgList.addAll(list)
                adapter.notifyDataSetChanged()
                // Load-more is re-armed only when a full batch arrives: 20 rows sets READY, while
                // 7 rows leaves it GONE so no further pages are requested.
                if (list.size >= 20) adapter.loadState = ELoadState.READY
                // The no-result hint only appears when a keyword search returns nothing; an empty
                // list without a keyword uses the empty layout instead.
                findViewById<TextView>(R.id.tv_no_result).visibility =
                    if (msgList.isEmpty() && !keyword.isNullOrEmpty()) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.tv_no_result).text =
                    if (RecentChatHelper.isUserSearch()) {
                        Html.fromHtml(String.format(resources.getString(R.string.search_no_result_hint), keyword), Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        Html.fromHtml(String.format(resources.getString(R.string.search_no_result_hint), keyword))
                    }
            }
        }

        // Runs after every load, even when the query above returned nothing.
        if (msgList.isEmpty() && (keyword.isNullOrEmpty())) {
            findViewById<MultipleLayout>(R.id.ml_layout).showEmpty()
        } else {
            findViewById<MultipleLayout>(R.id.ml_layout).showContent()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful result that matches pendingRequestCode is passed unchanged to this
        // activity's caller, and the screen closes.
        if (resultCode == Activity.RESULT_OK && pendingRequestCode == requestCode && data != null) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    //消息删除事件
    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteEvent(event: MsgCollectionEvent) {
        // Only the first message with a matching mid is affected. Type 0 removes it, and any other
        // type replaces its content in place.
        msgList.findFirst { msg -> msg.mid == event.mid }?.let {
            // event.type 0 is a deletion and any other value is a content update.
            when (event.type) {
                0 -> {// 删除本地消息
                    msgList.remove(it)
                    // A removal shifts all later positions, so the whole list is refreshed rather
                    // than a single row.
                    adapter.notifyDataSetChanged()
                }
                else -> {// 更新本地消息内容
                    it.content = event.content
                    // The position is looked up after the edit; the list is unchanged in size, so
                    // only that row is rebound.
                    adapter.notifyItemChanged(msgList.indexOf(it))
                }
            }
        }
        // Checked even when no message matched, so an already empty list still shows the empty
        // layout.
        if (msgList.isEmpty()) findViewById<MultipleLayout>(R.id.ml_layout).showEmpty()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters after the parent's onDestroy so no further events reach this finished
        // screen.
        EventBus.getDefault().unregister(this)
    }
}
