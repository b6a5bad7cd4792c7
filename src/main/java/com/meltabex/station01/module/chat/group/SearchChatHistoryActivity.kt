/*
 * Searches the local message store of one chat for a typed keyword and lists the matching messages
 * with the keyword highlighted. initView reads the chat id and builds the adapter over the shared
 * mData list, and initData wires the search box, clear button and navigation. mData and keyword
 * are shared between the search handler and the adapter: each search empties mData, sets keyword,
 * then refills mData from DbDao, and binding reads keyword. Tapping a result opens its context, a
 * long press copies its text, and other buttons open file, image or group searches keyed by the
 * same chat id.
 */
package com.meltabex.station01.module.chat.group

import android.content.ClipData
import android.content.ClipboardManager
import android.text.Editable
import android.text.Html
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.dialog.TitleMessageDialog
import com.meltabex.station01.listener.SimpleTextWatcher
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.util.time.TimeFormatUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.module.chat.chatHistory.SearchFilesActivity
import com.meltabex.station01.module.chat.chatHistory.SearchGroupChatActivity
import com.meltabex.station01.module.chat.chatHistory.SearchImageActivity
import com.meltabex.station01.module.chat.saerchResult.SearchChatListActivity
import com.meltabex.station01.widget.SpanTextView
import common.util.DisplayUtils
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 查询聊天记录. 使用本地数据
 *
 */
class SearchChatHistoryActivity : BaseAct() {

    /**
     * Chat id taken from the "id" extra; group chats carry "group" inside it, which the group-chat
     * button strips to get the group id.
     */
    private var chatId: String? = null
    /**
     * Trimmed search text of the last search, read by bindItem for highlighting; it is assigned
     * before any rows are added, so bound rows see it non-null.
     */
    private var keyword: String? = null
    /**
     * Backing list handed to the adapter, so every clear or addAll must be followed by
     * notifyDataSetChanged.
     */
    val mData by lazy {
        ArrayList<MsgBean>()
    }
    lateinit var adapter: DefaultRecyclerAdapter<MsgBean>

    override fun getLayoutResId(): Int = R.layout.activity_search_chat_history

    override fun initView() {
        chatId = intent.getStringExtra("id")
        // Without a chat id there is nothing to search, so the screen closes before the adapter is
        // created.
        if (chatId.isNullOrEmpty()) {
            finish()
            return
        }
        if (chatId!!.contains("group")) {
            //是群消息,
            findViewById<TextView>(R.id.tv_group_chat).visibility = View.VISIBLE
        }
        adapter = object :
            DefaultRecyclerAdapter<MsgBean>(this, R.layout.item_chat_message, mData) {
            override fun bindItem(holder: CachedViewHolder?, bean: MsgBean?) {
                Glide.with(this@SearchChatHistoryActivity)
                    .asBitmap()
                    .load(bean!!.avatar)
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_default))
                    .into(holder!!.findImageView(R.id.iv_avatar))
                holder.findTextView(R.id.tv_nickname).text = bean.nickname
                // Cleared first so a recycled row does not briefly show the previous message
                // before the highlighted text is set.
                holder.findTextView(R.id.tv_message).text = ""
                (holder.findView(R.id.tv_message) as SpanTextView).setTextWithHighlight(
                    bean.content,
                    keyword!!
                )
                holder.findTextView(R.id.tv_date).text =
                    TimeFormatUtils.formatTime(bean.timestamp)
            }
        }
        findViewById<RecyclerView>(R.id.rv_message).adapter = adapter
    }

    override fun initData() {
        // initView returns before creating the adapter when the id is missing, and this guard
        // keeps the listeners below from touching an uninitialized adapter.
        if (!::adapter.isInitialized) {
            return
        }
        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            finish()
        }
        // Only the IME search action runs a query, and the handler always returns false except for
        // empty input.
        findViewById<EditText>(R.id.etContent).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //根据keyword 搜索聊天记录
                if (DisplayUtils.isEmpty(
                        findViewById<EditText>(R.id.etContent),
                        0
                    )
                ) {
                    //为空
                    return@setOnEditorActionListener true
                }
                // Old results are removed and shown as gone before the query, so a failed lookup
                // leaves an empty list rather than stale rows.
                mData.clear()
                adapter.notifyDataSetChanged()
                keyword = findViewById<EditText>(R.id.etContent).text.toString().trim()
                //查找数据库内容
                val dao = DbDao.getInstance(applicationContext)
                // A missing DbDao and a null search result are treated alike: the handler stops
                // before filling the list or changing the result views.
                val searchChatData = if (dao == null) null else dao.searchTextInChat(
                    chatId!!,
                    findViewById<EditText>(R.id.etContent).text.toString().trim()
                )
                if (searchChatData == null) {
                    return@setOnEditorActionListener false
                }
                mData.addAll(searchChatData)
                adapter.notifyDataSetChanged()
                //判断search 数据
                if (mData.isEmpty()) {
                    findViewById<TextView>(R.id.tv_result).apply {
                        visibility = View.VISIBLE
                        text = Html.fromHtml(
                            String.format(
                                resources.getString(R.string.search_history_no_data),
                                keyword
                            )
                        )
                    }
                } else {
                    findViewById<TextView>(R.id.tv_result).visibility = View.GONE
                }
                // The first-page panel is hidden after any completed search, whether or not it
                // found results.
                findViewById<ConstraintLayout>(R.id.cl_first_page).visibility = View.GONE
            }
            false
        }

        // The clicked message is passed with the chat id so the next screen can show the
        // surrounding conversation.
        adapter.setOnItemClickListener { _, position ->
            //消息item 点击 跳转搜索上下文
            AnkoInternals.internalStartActivity(
                this,
                SearchChatListActivity::class.java,
                arrayOf(
                    "key" to chatId,
                    "data" to mData[position]
                )
            )
        }

        findViewById<EditText>(R.id.etContent).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                try {
                    // The clear icon is shown only while the box holds at least one character.
                    findViewById<ImageView>(R.id.iv_clear).visibility =
                        if (editable!!.length > 0) View.VISIBLE else View.GONE
                } catch (e: Exception) {
                }
            }
        })
        // Restores the start state: empty box and list, first-page panel visible, no-result text
        // hidden.
        findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            findViewById<EditText>(R.id.etContent).setText("")
            mData.clear()
            adapter.notifyDataSetChanged()
            findViewById<ConstraintLayout>(R.id.cl_first_page).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_result).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_file).setOnClickListener {
            AnkoInternals.internalStartActivity(
                this,
                SearchFilesActivity::class.java,
                arrayOf("key" to chatId)
            )
        }
        findViewById<TextView>(R.id.tv_image).setOnClickListener {
            AnkoInternals.internalStartActivity(
                this,
                SearchImageActivity::class.java,
                arrayOf("key" to chatId)
            )
        }
        // A long press offers a copy dialog; confirming puts that message's content on the
        // clipboard as plain text.
        adapter.setOnItemLongClickListener { _, position ->
            TitleMessageDialog(this)
                .setTitle("复制")
                .setOnClickListener {
                    val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    val clipdata =
                        ClipData.newPlainText(
                            "Label",
                            mData[position].content
                        )
                    clipboardManager.setPrimaryClip(clipdata)
                    showToast("复制成功")
                }
                .show()
        }
        findViewById<TextView>(R.id.tv_group_chat).setOnClickListener {
            AnkoInternals.internalStartActivity(
                this,
                SearchGroupChatActivity::class.java,
                arrayOf("gid" to chatId!!.replace("group", ""))
            )
        }
    }

    override fun initParams() {
        findViewById<RecyclerView>(R.id.rv_message).layoutManager =
            LinearLayoutManager(this)
    }
}
