/*
 * Searches groups by keyword when the keyboard's search action is pressed, lists them, and opens a
 * group's chat on tap. The IME action handler calls searchGroups, which posts the trimmed keyword
 * to "search_group" through OkClientHelper. The parsed GroupListData reaches the callback's
 * onError, which either replaces _data and redraws _adapter or shows tv_error_description with the
 * escaped keyword. _data is the list the adapter reads, so any change to it goes with
 * notifyDataSetChanged. initView must run before initData, which registers a click listener on the
 * lateinit _adapter.
 */
package com.meltabex.station01.module.contact

import android.content.Context
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import common.util.DisplayUtils
import com.meltabex.station01.R
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.GroupDetailsBean
import com.meltabex.station01.entity.group.GroupListData
import com.meltabex.station01.module.chat.TeamChatActivity
import com.meltabex.station01.net.OkClientHelper
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import com.meltabex.station01.listener.SimpleTextWatcher
import kotlinx.android.synthetic.main.activity_search_group.*
import okhttp3.FormBody
import org.jetbrains.anko.startActivity

class SearchGroupActivity : BaseAct() {
    private lateinit var _adapter: DefaultRecyclerAdapter<GroupDetailsBean>
    private val _data by lazy { arrayListOf<GroupDetailsBean>() }
    override fun getLayoutResId(): Int = R.layout.activity_search_group

    override fun initView() {
        _adapter = object : DefaultRecyclerAdapter<GroupDetailsBean>(
            this, R.layout.item_group_chat_view, _data
        ) {
            // Loads the avatar, falls back to the default group image if loading fails, and shows
            // the group name.
            override fun bindItem(helper: CachedViewHolder, item: GroupDetailsBean) {
                val requestManager = Glide.with(this@SearchGroupActivity)
                val builder = requestManager.load(item.avatar)
                val requestOptions = RequestOptions().error(R.drawable.default_group_avatar)
                builder.apply(requestOptions).into(helper.findImageView(R.id.iv_avatar))
                helper.findTextView(R.id.tv_name).text = item.groupname
            }
        }
        mRecyclerView.adapter = _adapter
    }

    override fun initData() {
        tv_cancel_btn.setOnClickListener {
            finish()
        }
        // Returning true consumes the search action; any other action returns false and keeps its
        // default handling.
        etContent.setOnEditorActionListener { _, actionId, _ ->
            //如果是搜索事件
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val displayDpConverter = DisplayUtils
                // A search is sent only when isEmpty returns false for etContent.
                if (!displayDpConverter.isEmpty(etContent, 0))
                {
                    searchGroups(flag = 0)

                    // The keyboard is hidden only after a search has been sent.
                    hideKeyboard()
                }
                true
            } else {
                false
            }
        }
        etContent.addTextChangedListener(object : SimpleTextWatcher() {

            // This only toggles the clear button, so typing alone never searches; exceptions,
            // including from a null s, are swallowed.
            override fun afterTextChanged(s: Editable?) {
                try {
                    iv_scan.visibility = if (s!!.isNotEmpty()) View.VISIBLE else View.GONE
                } catch (e1: Exception) {
                }
            }
        })
        // Resets the field and hides the error text but leaves _data alone, so the previous
        // results stay listed.
        iv_scan.setOnClickListener {
            tv_error_description.visibility = View.GONE
            etContent.setText("")
            hideKeyboard()
        }
        // Opens the tapped group's chat, passing its gid and group name as extras.
        _adapter.setOnItemClickListener { _, position ->
            startActivity<TeamChatActivity>(
                "gid" to _data[position].gid,
                "name" to _data[position].groupname
            )
        }
    }

    override fun initParams() {
        // The adapter is attached in initView and the layout manager here, and RecyclerView lays
        // out no rows until both are set.
        mRecyclerView.layoutManager = LinearLayoutManager(this)
    }

    /**
     * Each call builds the request from the current trimmed text; onSuccess only shows a toast
     * with the response message.
     */
    fun searchGroups(flag: Int) {
        val body = FormBody.Builder().add("keyword", etContent.text.toString().trim()).build()
        OkClientHelper.setParams(
            this,
            "search_group",
            body,
            GroupListData::class.java,
            object : ResultCallback {
                override fun onSuccess(any: Any?) {
                    showToast(ResponseMessageUtils.getMessage(any))
                }

                override fun onError(any: Any?) {
                    kotlin.run {
                        // The cast throws for any other type. Null or empty data shows the
                        // not-found text but keeps earlier results in _data and on screen;
                        // otherwise the list is cleared, refilled and redrawn. The keyword is
                        // HTML-escaped before formatting so user input shows as plain text.
                        val groupListData = any as GroupListData
                        val data = groupListData.data
                        if (data.isNullOrEmpty()) {
                            tv_error_description.visibility = View.VISIBLE
                            tv_error_description.text = Html.fromHtml(
                                String.format(
                                    resources.getString(R.string.search_empty_user_regex),
                                    TextUtils.htmlEncode(etContent.text.toString().trim())
                                )
                            )
                        } else {
                            _data.clear()
                            tv_error_description.visibility = View.GONE
                            _data.addAll(groupListData.data)
                            _adapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        )
    }

    /**
     * Used after a search and by the clear button. etContent's window token tells the input method
     * which window's keyboard to hide.
     */
    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(etContent.windowToken, 0)
    }
}
