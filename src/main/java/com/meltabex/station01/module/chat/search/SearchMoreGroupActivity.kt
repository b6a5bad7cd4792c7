/*
 * Shows the results of a group search for a keyword passed in through the "tag" intent extra, and
 * lets the user search again from the same text box. initView fills the search box, builds the
 * adapter over mData and runs the first search. initData then wires the cancel, row, keyboard and
 * clear handlers, and these use that adapter, so initView has to run before initData.
 * requestSearch stores the keyword used for highlighting and posts it as a form field, and the
 * response replaces mData and redraws the list. Tapping a row opens TeamChatActivity with that
 * group's gid.
 */
package com.meltabex.station01.module.chat.search

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.DrawableRes
import app.LayoutIds
import app.ViewIds
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResultCallback
import com.meltabex.station01.listener.SimpleTextWatcher

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.GroupDetailsBean
import com.meltabex.station01.entity.group.GroupListData
import com.meltabex.station01.module.chat.TeamChatActivity
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.SpanTextView

import okhttp3.FormBody

import org.jetbrains.anko.startActivity

class SearchMoreGroupActivity: BaseAct(){

    override fun getLayoutResId(): Int = LayoutIds.activity_search_more_group

    /**
     * Holds the term last sent to the server, and bindItem reads it for highlighting. Because it
     * is set before the request goes out, rows redrawn before the response arrives show the old
     * results with the new term highlighted.
     */
    var keyword: String?=null
    private val mData by lazy { arrayListOf<GroupDetailsBean>() }
    lateinit var adapter: DefaultRecyclerAdapter<GroupDetailsBean>

    override fun initView() {
        keyword = intent.getStringExtra("tag")
        findViewById<EditText>(ViewIds.etSearch).setText(keyword)
        try {
            // Puts the cursor after the prefilled text, and a missing extra gives position 0. Any
            // exception here is swallowed.
            findViewById<EditText>(ViewIds.etSearch).setSelection(keyword?.length?:0)
        } catch (e: Exception) {
        }

        adapter = object : DefaultRecyclerAdapter<GroupDetailsBean>(this, LayoutIds.item_search_group, mData) {
            override fun bindItem(viewHolder: CachedViewHolder?, item: GroupDetailsBean?) {
                Glide.with(this@SearchMoreGroupActivity).load(item!!.avatar)
                    .apply(RequestOptions().circleCrop()).apply(RequestOptions().error(DrawableRes.default_group_avatar))
                    .into(viewHolder!!.findImageView(ViewIds.ivSearchAvatar))
                (viewHolder.findView(ViewIds.tvName) as SpanTextView).setTextWithHighlight(item.groupname, keyword ?: "")

                // A result with an empty name hides tvTitle and sets it to empty text. Otherwise
                // the name is shown after a fixed label, with the keyword highlighted in it.
                viewHolder.findTextView(ViewIds.tvTitle).visibility = if(TextUtils.isEmpty(item.name))View.GONE else View.VISIBLE
                (viewHolder.findView(ViewIds.tvTitle) as SpanTextView).setTextWithHighlight(if(TextUtils.isEmpty(item.name)) "" else  "包含：${item.name}", keyword ?: "")
            }
        }
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter

        // The first search runs with the trimmed prefilled text even when it is empty, while later
        // searches from the keyboard skip blank input.
        searchKeyword(findViewById<EditText>(ViewIds.etSearch).text.toString().trim())
    }

    override fun initData() {
        findViewById<TextView>(ViewIds.tvCancel).setOnClickListener { finish() }
        adapter.setOnItemClickListener { itemView, position ->
            startActivity<TeamChatActivity>("gid" to mData[position].gid)
        }
        findViewById<EditText>(ViewIds.etSearch).setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Only non-blank trimmed text hides the keyboard and searches. Returning false
                // leaves the editor's own handling of the action in place.
                if (!TextUtils.isEmpty(findViewById<EditText>(ViewIds.etSearch).text.toString().trim())){
                    hideKeyboard()
                    searchKeyword(findViewById<EditText>(ViewIds.etSearch).text.toString().trim())
                }
            }
            false
        })
        findViewById<EditText>(ViewIds.etSearch).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                try {
                    // The clear icon is visible only while the box holds at least one character.
                    findViewById<ImageView>(ViewIds.ivClear).visibility = if (s!!.length > 0) View.VISIBLE else View.GONE
                } catch (e: Exception) {
                }

            }
        })
        findViewById<ImageView>(ViewIds.ivClear).setOnClickListener {
            // Clearing empties only the result list and leaves the box text and keyword as they
            // are.
            mData.clear()
            adapter.notifyDataSetChanged()
        }
    }

    override fun initParams() {
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<TextView>(ViewIds.tvHeaderTitle).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.tvHeaderTitle).text = "群聊"
    }


    private fun hideKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(findViewById<EditText>(ViewIds.etSearch).windowToken, 0)
    }


    private fun searchKeyword(keyword: String){
        requestSearch(keyword)
    }
    // 搜索
    private fun requestSearch(keyword: String) {
        // Any request under the "search_group" tag is cancelled before a new one is posted under
        // the same tag.
        OkClientHelper.cancel("search_group")
        this@SearchMoreGroupActivity.keyword = keyword
        OkClientHelper.postForm(this, "search_group", FormBody.Builder().add("keyword", keyword).build(), GroupListData::class.java, object : ResultCallback {
            override fun onError(data: Any?) {
                // The callback that receives the GroupListData replaces mData rather than
                // extending it. A response whose data is null leaves the list empty.
                mData.clear()
                (data as GroupListData).data?.let { mData.addAll(it) }
                adapter.notifyDataSetChanged()
            }

            override fun onSuccess(error: Any?) {
            }
        })
    }
}
