/*
 * Searches the user's saved collection entries by keyword and lists the matches. initView reads
 * the launch extras and builds the list adapter. Each row is reset to hidden and then shows only
 * the views for its content type. initData wires up the search key, the cancel button and item
 * taps, and it uses the lateinit adapter, so initView must run before it. A search clears the
 * list, queries the local database inside the listener, and switches the TransLayout between its
 * loading, content and empty states.
 */
package com.meltabex.station01.module.user.collection

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.colorful.library.widget.TransLayout
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.widget.EmojiTextView
import common.util.DisplayUtils
import app.AppDrawables
import app.DrawableRes
import app.LayoutIds
import app.StringRes
import app.ViewIds
import app.dialog.MessagePreviewDialog2
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.UrlUtils
import app.util.time.TimeFormatUtils
import org.jetbrains.anko.startActivity

class CollectionSearchActivity : BaseAct() {

    override fun getLayoutResId(): Int = LayoutIds.activity_collection_search

    /**
     * Decides what an item tap does; the other three extras below are only passed through to the
     * preview dialog.
     */
    private var isSendMode = false
    private var avatarUrl: String? = null
    private var userName: String? = null
    private var msgType: String? = null

    override fun initParams() {

    }

    override fun initView() {
        // Each extra falls back to false or null when the launching intent leaves it out.
        isSendMode = intent.getBooleanExtra("isSend", false)
        avatarUrl = intent.getStringExtra("avatar")
        userName = intent.getStringExtra("name")
        msgType = intent.getStringExtra("type")
        // mData is handed to the adapter here and later changed in place, each time followed by
        // notifyDataSetChanged.
        adapter = object : DefaultRecyclerAdapter<MsgBean>(
            this,
            LayoutIds.item_collection_msg,
            mData
        ) {
            @SuppressLint("SetTextI18n")
            override fun bindItem(
                holder: CachedViewHolder?,
                item: MsgBean?
            ) {
                // Name and formatted time share one text view, separated by two spaces.
                val tvUserName = holder!!.findTextView(ViewIds.tvNameTime)
                tvUserName.text = item!!.nickname + "  " + TimeFormatUtils.formatTimestamp(item.timestamp)

                // A recycled holder keeps the visibility from its previous item, so every optional
                // view is hidden first and each branch shows only its own views again; a
                // content_type outside the five cases leaves just the name line visible.
                hideUnusedViews(holder)

                when (item.content_type) {
                    "img" -> {
                        holder.findView(ViewIds.flImage).visibility = View.VISIBLE
                        // localAudioPath is used only when it is non-empty and a web URL;
                        // otherwise content is loaded. For example, an empty localAudioPath loads
                        // content.
                        Glide.with(this@CollectionSearchActivity)
                            .applyDefaultRequestOptions(
                                RequestOptions().placeholder(AppDrawables.default_image).error(
                                    AppDrawables.default_image
                                )
                            )
                            .load(
                                if (item.localAudioPath.isNullOrEmpty() || !UrlUtils.isWebUrl(
                                        item.localAudioPath
                                    )
                                ) item.content else item.localAudioPath
                            )
                            .into(holder.findImageView(ViewIds.ivImage))
                    }
                    "txt" -> {
                        holder.findView(ViewIds.tvContent).visibility = View.VISIBLE
                        (holder.findTextView(ViewIds.tvContent) as EmojiTextView).setEmojiText(
                            item.content
                        )
                    }
                    "voice" -> {
                        holder.findView(ViewIds.llVoice).visibility = View.VISIBLE
                        // remark holds the seconds. "5" becomes "00:05", "12" becomes "00:12", and
                        // an empty or null remark shows "00:01"; a value of two or more characters
                        // is appended unchanged.
                        holder.findTextView(ViewIds.tvVoiceTime).text = if (item.remark.isNullOrEmpty()) "00:01" else {
                            val l = item.remark.length
                            if (l == 1) {
                                "00:0${item.remark}"
                            } else {
                                "00:${item.remark}"
                            }
                        }
                    }
                    "file" -> {
                        holder.findView(ViewIds.llFile).visibility = View.VISIBLE
                        try {
                            // remark is expected to be a JSON object with fileName, fileSize and
                            // fileType keys; an absent key prints as the text "null", because
                            // toString on a null Any? returns that.
                            val map = JSON.parseObject(item.remark)
                            holder.findTextView(ViewIds.tvFileName).text = map["fileName"].toString()
                            holder.findTextView(ViewIds.tvFileSize).text = map["fileSize"].toString()
                            // fileType is matched against six fixed names; any other value,
                            // including an absent key, gets the unknown-file icon.
                            holder.findImageView(ViewIds.ivFileType).setImageResource(when (map["fileType"]) {
                                "word" -> DrawableRes.ic_file_word
                                "excel" -> DrawableRes.ic_file_excel
                                "ppt" -> DrawableRes.ic_file_ppt
                                "pdf" -> DrawableRes.ic_file_pdf
                                "zip" -> DrawableRes.ic_file_zip
                                "txt" -> DrawableRes.ic_file_txt
                                else -> DrawableRes.ic_file_unknown
                            })
                        } catch (e: Exception) {
                            // remark is not valid file info, leave the file views as they are
                        }
                    }
                    "video" -> {
                        holder.findView(ViewIds.flImage).visibility = View.VISIBLE
                        // A video row reuses the image frame for a thumbnail loaded from remark,
                        // then lays the play icon and mask over it.
                        Glide.with(this@CollectionSearchActivity)
                            .applyDefaultRequestOptions(
                                RequestOptions().placeholder(AppDrawables.default_image).error(
                                    AppDrawables.default_image
                                )
                            )
                            .load(item.remark)
                            .into(holder.findImageView(ViewIds.ivImage))
                        holder.findView(ViewIds.ivVideoPlay).visibility = View.VISIBLE
                        holder.findView(ViewIds.vVideoMask).visibility = View.VISIBLE
                    }
                }
            }

            // Lists every optional view that bindItem can show, so a new content type's views must
            // be added here too or they will leak between recycled rows.
            private fun hideUnusedViews(holder: CachedViewHolder) {
                holder.findView(ViewIds.flImage).visibility = View.GONE
                holder.findView(ViewIds.tvContent).visibility = View.GONE
                holder.findView(ViewIds.llVoice).visibility = View.GONE
                holder.findView(ViewIds.llFile).visibility = View.GONE
                holder.findView(ViewIds.ivVideoPlay).visibility = View.GONE
                holder.findView(ViewIds.vVideoMask).visibility = View.GONE
            }
        }
        (findViewCached(ViewIds.recyclerView) as RecyclerView).layoutManager = LinearLayoutManager(this)
        (findViewCached(ViewIds.recyclerView) as RecyclerView).adapter = adapter
    }

    private lateinit var adapter: DefaultRecyclerAdapter<MsgBean>
    /**
     * The list is backed by this one instance, which is filled again on each search.
     */
    private val mData: ArrayList<MsgBean> by lazy { ArrayList<MsgBean>() }

    /**
     * Holds the last submitted trimmed text; it is used both for the query and for the
     * empty-result message.
     */
    private var keyword: String? = null

    override fun initData() {
        (findViewCached(ViewIds.etContent) as EditText).setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                // Only the keyboard's search action triggers a query; every other action returns
                // false.
                EditorInfo.IME_ACTION_SEARCH -> {
                    val isEmpty = DisplayUtils.isEmpty(findViewCached(ViewIds.etContent) as EditText, 0)
                    // Returning true consumes the action, so an input the check reports as empty
                    // starts no search and leaves the current list untouched.
                    if (isEmpty) return@setOnEditorActionListener true
                    (findViewCached(ViewIds.transLayout) as TransLayout).showLoading()
                    // Old results are cleared before the query so they do not stay on screen
                    // behind the loading state.
                    mData.clear()
                    adapter.notifyDataSetChanged()
                    keyword = (findViewCached(ViewIds.etContent) as EditText).text.toString().trim()
                    hideKeyboard()
                    DbDao.getInstance(applicationContext)?.let {
                        // The query runs directly in the listener, so its results are ready when
                        // the next lines run; only each result's bean is shown.
                        val ret = it.searchCollections(keyword!!)
                        ret?.let {
                            (findViewCached(ViewIds.transLayout) as TransLayout).showContent()
                            // The results are added to the same list the adapter was given, and
                            // the following notifyDataSetChanged redraws it.
                            mData.addAll(ret.map { m -> m.bean })
                            adapter.notifyDataSetChanged()
                            if (mData.isEmpty()) {
                                (findViewCached(ViewIds.transLayout) as TransLayout).showEmpty()
                                val tvMsg = (findViewCached(ViewIds.transLayout) as TransLayout).findViewById<TextView>(
                                    ViewIds.tvEmptyMsg
                                )
                                val info = resources.getString(StringRes.search_empty_user_regex)
                                // The keyword is HTML-escaped before it goes into the format
                                // string, which is then parsed as HTML, so input such as "<b>" is
                                // shown literally and not read as markup.
                                tvMsg.text = Html.fromHtml(String.format(info, TextUtils.htmlEncode(keyword)))
                            } else {
                                (findViewCached(ViewIds.transLayout) as TransLayout).showContent()
                            }
                        }
                    }

                    // Returning false after a search lets the editor's default handling of the
                    // action go on.
                    false
                }
                else -> false
            }
        }

        (findViewCached(ViewIds.tvCancel) as TextView).setOnClickListener {
            finish()
        }

        // itemPosition indexes mData directly, so it relies on the adapter showing mData in the
        // same order.
        adapter.setOnItemClickListener { itemView, itemPosition ->
            if (isSendMode) {
                MessagePreviewDialog2(this)
                    .setData(mData[itemPosition], avatarUrl, userName, msgType)
                    .setOnClickListener {
                        // The chosen MsgBean goes back to the caller under "data" with RESULT_OK;
                        // to travel in an Intent it has to be Serializable or Parcelable.
                        setResult(Activity.RESULT_OK, Intent().putExtra("data", mData[itemPosition]))
                        finish()
                    }
                    .show()
            } else {
                // Outside send mode the entry is passed to the detail screen as the "data" extra.
                startActivity<CollectionDetailsActivity>("data" to mData[itemPosition])
            }
        }
    }

    /**
     * Uses the search field's window token, so the field must already be attached to the window.
     */
    private fun hideKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            (findViewCached(ViewIds.etContent) as EditText).windowToken,
            0
        )
    }

    private val viewCache: MutableMap<Int, View?> = mutableMapOf()
    /**
     * Only successful lookups are stored, so an id that is not found is looked up again on every
     * call; the cache is never cleared while the activity lives.
     */
    fun findViewCached(vid: Int): View? {
        var view = viewCache[vid]
        if (view == null) {
            view = findViewById(vid)
            view?.let {
                viewCache[vid] = it
            }
        }
        return view
    }
}
