/*
 * Lists contacts from the local database whose data matches a search text, and opens a one-to-one
 * chat when one is tapped. initView prefills the input from the intent, binds the adapter to mData
 * and runs a first search; initData wires row clicks, back, the keyboard search action and the
 * clear button. search() stores the query in searchText and replaces mData with DbDao's matches,
 * and each row highlights that query in the contact's remark or nickname.
 */
package com.meltabex.station01.module.chat.search

import android.annotation.SuppressLint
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
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.meltabex.station01.R
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.user.BaseUserBean
import com.meltabex.station01.listener.SimpleTextWatcher
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import com.meltabex.station01.module.chat.P2PActivity
import com.meltabex.station01.widget.SpanTextView
import org.jetbrains.anko.startActivity

class SearchMoreContactActivity : BaseAct() {
    /**
     * Shared by reference with the adapter; it is refilled in place so notifyDataSetChanged
     * reflects each result.
     */
    private val mData: ArrayList<BaseUserBean> by lazy { arrayListOf() }
    /**
     * Read with !! in bindItem, so it must be non-null before any row binds; search() sets it
     * before notifying.
     */
    private var searchText: String? = null
    private lateinit var adapter: DefaultRecyclerAdapter<BaseUserBean>

    override fun getLayoutResId(): Int = R.layout.activity_search

    override fun initView() {
        searchText = intent.getStringExtra("tag")
        findViewById<EditText>(R.id.searchInput).setText(searchText)
        try {
            // The cursor is moved to the end only when the intent supplied a search text.
            searchText?.let {
                findViewById<EditText>(R.id.searchInput).setSelection(it.length)
            }
        } catch (ignored: Exception) {
        }
        adapter =
            object : DefaultRecyclerAdapter<BaseUserBean>(this, R.layout.search_item, mData) {
                @SuppressLint("SetTextI18n")
                override fun bindItem(holder: CachedViewHolder?, item: BaseUserBean?) {
                    Glide.with(this@SearchMoreContactActivity)
                        .asBitmap()
                        .load(item!!.avatar)
                        .apply(RequestOptions().error(R.drawable.default_avatar))
                        .into(holder!!.findImageView(R.id.avatarView))
                    (holder.findTextView(R.id.contentView) as SpanTextView)
                        .setTextWithHighlight(
                            if (!TextUtils.isEmpty(item.remark) &&
                                item.remark.contains(searchText!!, true)
                            ) item.remark else item.nickname, searchText!!
                        )
                    // The subtitle is a label string plus a fixed suffix, then the username.
                    holder.findTextView(R.id.subtitleView).text =
                        getString(R.string.userIdLabel) + "号：" + item.username
                }
            }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The first search runs on the trimmed prefilled text, even when it is empty.
        search(findViewById<EditText>(R.id.searchInput).text.toString().trim())
    }

    override fun initData() {
        // The chat title is the remark, or the nickname only when remark is null; an empty remark
        // is passed as it is.
        adapter.setOnItemClickListener { _, position ->
            startActivity<P2PActivity>(
                "uid" to mData[position].uid,
                "name" to (mData[position].remark ?: mData[position].nickname)
            )
        }
        findViewById<TextView>(R.id.backButton).setOnClickListener { finish() }
        // Searches only when the trimmed input is non-empty; the listener always returns false, so
        // the action is never marked as consumed.
        findViewById<EditText>(R.id.searchInput).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH &&
                !TextUtils.isEmpty(
                    findViewById<EditText>(R.id.searchInput).text.toString().trim()
                )
            ) {
                hideKeyboard()
                search(findViewById<EditText>(R.id.searchInput).text.toString().trim())
            }
            false
        }
        findViewById<EditText>(R.id.searchInput)
            .addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(editable: Editable?) {
                    try {
                        findViewById<ImageView>(R.id.clearButton).visibility =
                            if (editable!!.isNotEmpty()) View.VISIBLE else View.GONE
                    } catch (ignored: Exception) {
                    }
                }
            })
        // Only the result list is emptied; the input text and the clear button stay as they are.
        findViewById<ImageView>(R.id.clearButton).setOnClickListener {
            mData.clear()
            adapter.notifyDataSetChanged()
        }
    }

    override fun initParams() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this)
        // The hint view is made visible during setup.
        findViewById<TextView>(R.id.hintView).visibility = View.VISIBLE
    }

    private fun hideKeyboard() {
        val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        im.hideSoftInputFromWindow(findViewById<EditText>(R.id.searchInput).windowToken, 0)
    }

    private fun search(text: String) {
        searchText = text
        // A null DbDao instance or null result leaves the previous rows in place.
        DbDao.getInstance(applicationContext)?.searchUsers(text).let {
            if (it != null) {
                mData.clear()
                mData.addAll(it)
                adapter.notifyDataSetChanged()
            }
        }
    }
}
