/*
 * Shows the messages of one conversation that match a search text, with that conversation's avatar
 * and name in the header. initView reads the search text and a MsgBean from the intent, fills the
 * header, binds the list adapter to mData and runs a first search. initData then wires the back
 * button, row clicks, the keyboard search action and the clear button. search() asks DbDao for
 * matches inside the conversation key, refills mData in place and refreshes the adapter, which
 * highlights searchText in each row.
 */
package com.meltabex.station01.module.chat.search

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import common.util.DisplayUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.meltabex.station01.R
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.listener.SimpleTextWatcher
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import com.meltabex.station01.module.chat.P2PActivity
import com.meltabex.station01.module.chat.TeamChatActivity
import app.util.time.TimeFormatUtils
import com.meltabex.station01.widget.SpanTextView
import org.jetbrains.anko.startActivity

class SearchChatResultActivity : BaseAct() {
    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place, never
     * replaced, and changes show only after notifyDataSetChanged.
     */
    private val mData: ArrayList<MsgBean> by lazy { arrayListOf() }
    /**
     * Starts as the intent's "tag" extra and is overwritten by every search; bindItem reads it, so
     * rows always highlight the latest query.
     */
    private var searchText: String? = null

    // Key of the conversation whose messages are searched
    private var key: String? = null
    /**
     * Assigned in initView; initData and search dereference it, so both must run after initView
     * has built it.
     */
    private lateinit var adapter: DefaultRecyclerAdapter<MsgBean>

    override fun getLayoutResId(): Int = R.layout.activity_search

    @SuppressLint("SetTextI18n")
    override fun initView() {
        searchText = intent.getStringExtra("tag")
        val data = intent.getParcelableExtra<MsgBean>("data")
        try {
            // Taken first inside the try, so the key is kept even if the avatar or title setup
            // below throws and is swallowed.
            key = data?.key
            // For a message that is not a group message and not sent by the current user, the
            // sender's avatar is shown; otherwise to_avatar. A failed load falls back to
            // default_avatar for "friend" and group_avatar for any other type.
            Glide.with(this)
                .load(if (data?.type != "group" && data?.from != App.userId)
                    data?.avatar else data?.to_avatar)
                .apply(
                    RequestOptions().error(if (data?.type == "friend")
                        R.drawable.default_avatar else R.drawable.group_avatar)
                )
                .into(findViewById<ImageView>(R.id.avatarView))
            // The same condition picks the name: nickname, falling back to from_name, else
            // to_name; it is wrapped in quotes and followed by a fixed suffix.
            findViewById<TextView>(R.id.titleView).text = "\"" +
                    (if (data?.type != "group" && data?.from != App.userId)
                        data?.nickname ?: data?.from_name else data?.to_name) + "\"的聊天记录"
        } catch (ignored: Exception) {
        }
        findViewById<EditText>(R.id.searchInput).setText(searchText)
        try {
            // Places the cursor after the prefilled text; a null searchText gives position 0.
            findViewById<EditText>(R.id.searchInput).setSelection(searchText?.length ?: 0)
        } catch (ignored: Exception) {
        }
        adapter = object : DefaultRecyclerAdapter<MsgBean>(this, R.layout.search_item, mData) {
            override fun bindItem(holder: CachedViewHolder?, item: MsgBean?) {
                Glide.with(this@SearchChatResultActivity)
                    .asBitmap()
                    .load(item!!.avatar)
                    .apply(RequestOptions().error(R.drawable.default_avatar))
                    .into(holder!!.findImageView(R.id.avatarView))
                (holder.findView(R.id.contentView) as SpanTextView)
                    .setTextWithHighlight(item.content, searchText)
                // Rows here show a time instead of a subtitle.
                holder.findTextView(R.id.subtitleView).visibility = View.GONE
                holder.findView(R.id.timeView).visibility = View.VISIBLE
                holder.findTextView(R.id.timeView).text =
                    TimeFormatUtils.format(item.timestamp)
            }

        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The first search runs on the trimmed input; search uses key!!, so the "data" extra must
        // carry a key by this point.
        search(findViewById<EditText>(R.id.searchInput).text.toString().trim())
    }

    override fun initData() {
        findViewById<TextView>(R.id.backButton).setOnClickListener { finish() }
        // The conversation id is the key with its type word removed, e.g. key "friend42" gives uid
        // "42"; "geId" passes the tapped message's id to the chat screen.
        adapter.setOnItemClickListener { _, position ->
            if (mData[position].type == "friend")
                startActivity<P2PActivity>(
                    "uid" to mData[position].key.replace("friend", ""),
                    "geId" to mData[position].id,
                    "name" to (mData[position].to_name)
                )
            else
                startActivity<TeamChatActivity>(
                    "gid" to mData[position].key.replace("group", ""),
                    "geId" to mData[position].id,
                    "name" to (mData[position].to_name)
                )
        }
        // The search action runs only when DisplayUtils reports the input as not empty, and
        // returns true so the action is consumed; any other action returns false.
        findViewById<EditText>(R.id.searchInput).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH &&
                !DisplayUtils.isEmpty(
                    findViewById<EditText>(R.id.searchInput),
                    0
                )
            ) {
                search(findViewById<EditText>(R.id.searchInput).text.toString().trim())
                hideKeyboard()
                true
            } else false
        }
        findViewById<EditText>(R.id.searchInput)
            .addTextChangedListener(object : SimpleTextWatcher() {
                // Keeps the clear button visible only while the input holds text.
                override fun afterTextChanged(editable: Editable?) {
                    try {
                        findViewById<ImageView>(R.id.clearButton).visibility =
                            if (editable!!.isNotEmpty()) View.VISIBLE else View.GONE
                    } catch (ignored: Exception) {
                    }
                }
            })
        findViewById<ImageView>(R.id.clearButton).setOnClickListener {
            // The input text is cleared and the result list emptied.
            findViewById<EditText>(R.id.searchInput).setText("")
            // The setText("") above also triggers afterTextChanged, which hides the clear button.
            mData.clear()
            adapter.notifyDataSetChanged()
        }
    }

    override fun initParams() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this)
        // The hint layout is made visible during setup.
        findViewById<LinearLayout>(R.id.hintLayout).visibility = View.VISIBLE
    }

    private fun hideKeyboard() {
        val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        im.hideSoftInputFromWindow(findViewById<EditText>(R.id.searchInput).windowToken, 0)
    }

    private fun search(text: String) {
        searchText = text
        // If DbDao has no instance or the query returns null, the list keeps its old rows, though
        // searchText has already changed.
        DbDao.getInstance(applicationContext)?.searchTextInChat(key!!, text).let { it ->
            if (it != null) {
                mData.clear()
                mData.addAll(it)
                adapter.notifyDataSetChanged()
            }
        }
    }
}
