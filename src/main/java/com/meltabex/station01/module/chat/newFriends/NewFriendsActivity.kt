/*
 * Runs a user search screen: each non-empty edit of the search field posts the trimmed keyword to
 * the "search" endpoint. A FriendsRequestData result with code 200 replaces the rows of the
 * recycler adapter. The adapter wraps mData directly, so callbacks change that list in place and
 * then call notifyDataSetChanged. The TransLayout switches between content, empty and error
 * states. Tapping a row opens user details for that row's uid, and the clear icon empties both the
 * field and the list.
 */
package com.meltabex.station01.module.chat.newFriends

import android.annotation.SuppressLint
import android.text.Editable
import android.text.Html
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.colorful.library.widget.TransLayout
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.entity.user.BaseUserBean
import com.meltabex.station01.entity.user.FriendsRequestData
import com.meltabex.station01.module.contact.UserDetailsActivity
import com.meltabex.station01.net.OkClientHelper
import lib.core.app.R
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import com.meltabex.station01.listener.SimpleTextWatcher
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import common.util.DisplayUtils
import okhttp3.FormBody
import org.jetbrains.anko.startActivity

class NewFriendsActivity : BaseAct() {
    /**
     * This is the adapter's backing list, so it is cleared and refilled in place and never
     * reassigned.
     */
    private val mData: ArrayList<BaseUserBean> by lazy {  ArrayList() }
    /**
     * initData sets a click listener on this, so initView must have assigned it first.
     */
    private lateinit var adapter: DefaultRecyclerAdapter<BaseUserBean>

    override fun getLayoutResId(): Int {
        return R.layout.activity_new_friends
    }

    override fun initView() {
        adapter = object : DefaultRecyclerAdapter<BaseUserBean>(
            this, R.layout.item_new_friend, mData) {
            override fun bindItem(holder: CachedViewHolder?, bean: BaseUserBean?) {
                Glide.with(this@NewFriendsActivity)
                    .asBitmap()
                    .load(bean!!.avatar)
                    .apply(RequestOptions().placeholder(R.drawable.avatar_placeholder))
                    .into(holder!!.findImageView(R.id.ivAvatar))
                holder.findTextView(R.id.tvNickname).text = bean.nickname
                // The tag is cast to Int and read as the row position. Only the first row shows
                // tagView: position 0 is visible and position 1 is gone.
                val pos = holder.itemView.tag as Int
                holder.findView(R.id.tagView).visibility = if (pos == 0) View.VISIBLE else View.GONE
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        findViewById<RelativeLayout>(R.id.backLayout).setOnClickListener { finish() }
        //搜索
        findViewById<EditText>(R.id.etContent).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // For the search action, the result of DisplayUtils.isEmpty tells the editor
                // whether the action was handled. Any other action returns false and gets default
                // handling.
                return@setOnEditorActionListener DisplayUtils.isEmpty(findViewById<EditText>(R.id.etContent), 0)
            }
            false
        }
        //选择好友
        adapter.setOnItemClickListener { _, position ->
            startActivity<UserDetailsActivity>("type" to 1, "uid" to mData[position].uid)
        }
        //搜索文本变化
        findViewById<EditText>(R.id.etContent).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                try {
                    // Each non-empty edit starts a new request, so typing "abc" sends three
                    // searches.
                    if (s!!.isNotEmpty()) {
                        // The string resource is used as a format pattern that takes the typed
                        // text, and the result is rendered as HTML.
                        findViewById<TextView>(R.id.tvSearchTip).text = Html.fromHtml(String.format(resources.getString(
                            R.string.string_search_empty_content), s))
                        searchUsers(0)
                    }else{
                        // Empty text returns to the content state but leaves mData as it was.
                        findViewById<TransLayout>(R.id.transLayout).showContent()
                    }
                    findViewById<ImageView>(R.id.ivClear).visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
                } catch (e: Exception) { }
            }
        })
        //清空
        findViewById<ImageView>(R.id.ivClear).setOnClickListener {
            // setText("") fires afterTextChanged with empty text, which shows content and hides
            // this icon before the list is emptied.
            findViewById<EditText>(R.id.etContent).setText("")
            mData.clear()
            adapter.notifyDataSetChanged()
        }
    }

    override fun initParams() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<EditText>(R.id.etContent).hint = getString(R.string.searchHint)+"号/手机号"
    }
    fun searchUsers(int: Int) {
        OkClientHelper.postRequest(this,"search", FormBody.Builder()
            .add("keyword", findViewById<EditText>(R.id.etContent).text.toString().trim()).build(), FriendsRequestData::class.java
            ,object : ResultCallback {
                // This path always shows the empty state and a toast with the message taken from
                // the result.
                override fun onSuccess(result: Any?) {
                    findViewById<TransLayout>(R.id.transLayout).showEmpty()
                    showToast(ResponseMessageUtils.getMessage(result))
                }
                @SuppressLint("NotifyDataSetChanged")
                override fun onError(result: Any?) {
                    // The result is cast to FriendsRequestData. Code 200 fills the list, and any
                    // other code shows msg as a toast and switches to the error state.
                    val bean = result as FriendsRequestData
                    if (bean.code == 200) {
                        val items = bean.data;
                        // A non-null list replaces mData. A null or empty list then ends in the
                        // empty state, so an empty list briefly shows content before switching to
                        // empty.
                        items?.run {
                            findViewById<TransLayout>(R.id.transLayout).showContent()
                            mData.clear()
                            mData.addAll(items)
                            adapter.notifyDataSetChanged()
                        }
                        if (items.isNullOrEmpty()) { findViewById<TransLayout>(R.id.transLayout).showEmpty() }
                    }else{ showToast(bean.msg); findViewById<TransLayout>(R.id.transLayout).showError() }
                }})
    }
}
