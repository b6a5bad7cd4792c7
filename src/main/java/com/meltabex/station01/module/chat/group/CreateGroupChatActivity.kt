/*
 * Lets the user pick friends from a loaded friend list and create a group chat with them. The
 * friend list from "get_friend_list" fills both originalRes (the full set) and mData (what the
 * main list shows), and a search rebuilds mData from originalRes. Tapping a row adds or removes
 * that friend in topData, which a horizontal avatar strip renders, and the confirm button posts
 * their uids to "create_group". The three lists share the same ExtUserBean objects, so the
 * isSelected flag survives searches. initData uses adapter and topAdapter, so it must run after
 * initView has assigned them.
 */
package com.meltabex.station01.module.chat.group

import android.annotation.SuppressLint
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONArray
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.colorful.library.widget.TransLayout
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.entity.CreateGroupData
import com.meltabex.station01.entity.FriendArraysData
import com.meltabex.station01.entity.user.ExtUserBean
import com.meltabex.station01.module.chat.TeamChatActivity
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.StatusTextView

import app.R
import app.event.BindGroupEvent
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import com.meltabex.station01.support.replaceHost
import app.util.SpUtils
import app.util.TimeFormatter
import app.widget.LetterDecoration
import com.meltabex.station01.listener.SimpleTextWatcher

import common.util.DisplayUtils

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

import okhttp3.FormBody

/**
 * 创建群聊
 */
class CreateGroupChatActivity : BaseAct() {
    /**
     * Renders mData in the vertical friend list; each row toggles membership in topData.
     */
    private lateinit var adapter: DefaultRecyclerAdapter<ExtUserBean>
    /**
     * Renders topData as the avatar strip; tapping an avatar deselects that friend.
     */
    private lateinit var topAdapter: DefaultRecyclerAdapter<ExtUserBean>
    /**
     * Currently visible friends: either all of originalRes or a search result. LetterDecoration
     * reads positions from it, so it must stay in step with adapter.
     */
    private val mData by lazy { ArrayList<ExtUserBean>() }
    /**
     * Selected friends in the order they were picked, which is also the order of uids sent to the
     * server.
     */
    private val topData by lazy { ArrayList<ExtUserBean>() }
    /**
     * Unfiltered friend list, used to restore mData when the search box is cleared and as the
     * source for filterUsers.
     */
    private val originalRes by lazy { ArrayList<ExtUserBean>() }

    override fun getLayoutResId(): Int {
        return R.layout.a_create_group_chat
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        //top adapter
        topAdapter = object : DefaultRecyclerAdapter<ExtUserBean>(this, R.layout.a_team_member_top_item, topData) {
            override fun bindItem(holder: CachedViewHolder?, bean: ExtUserBean?) {
                //user 头像
                Glide.with(this@CreateGroupChatActivity)
                        .load(bean!!.avatar.replaceHost())
                        .apply(RequestOptions().circleCrop().placeholder(R.drawable.ic_default_avatar_round))
                        .into(holder!!.findImageView(R.id.dp_avatar))

            }
        }
        (findCachedView(R.id.dp_bottom) as RecyclerView).adapter = topAdapter

        //user adapter
        adapter = object : DefaultRecyclerAdapter<ExtUserBean>(this, R.layout.a_team_member_item, mData) {
            // Rows are recycled, so every visible field is set from the bean here rather than kept
            // from a previous bind.
            override fun bindItem(holder: CachedViewHolder?, bean: ExtUserBean?) {

                // The status icon only shows selection through isSelected; selection is changed by
                // the row's click listener.
                holder!!.findView(R.id.dp_confirm_status).visibility = View.VISIBLE
                holder.findView(R.id.dp_confirm_status).isEnabled = false

                //user 头像
                Glide.with(this@CreateGroupChatActivity).asBitmap()
                        .load(bean!!.avatar)
                        .apply(RequestOptions().circleCrop().placeholder(R.drawable.ic_default_avatar_round))
                        .into(holder.findImageView(R.id.dp_avatar))

                // A non-empty remark becomes the main name, with the nickname on a second line;
                // otherwise only the nickname is shown.
                if (!TextUtils.isEmpty(bean.remark)) {
                    holder.findTextView(R.id.dp_team_member_name).text = bean.remark
                    holder.findTextView(R.id.dp_team_member_nick_name).text = "昵称: ${bean.nickname}"
                    holder.findTextView(R.id.dp_team_member_nick_name).visibility = View.VISIBLE
                } else {
                    holder.findTextView(R.id.dp_team_member_nick_name).visibility = View.GONE
                    holder.findTextView(R.id.dp_team_member_name).text = bean.nickname
                }

                // Restores the check state from the bean so a recycled or refiltered row shows the
                // right selection.
                holder.findView(R.id.dp_confirm_status).isSelected = bean.isSelected

                //状态离线
                holder.findView(R.id.dp_user_status_mask).visibility = if (bean.state != "online") View.VISIBLE else View.GONE
                // The same offline test drives the grey mask and the icon's selected state.
                holder.findView(R.id.dp_user_status_img).isSelected = bean.state != "online"
                holder.findView(R.id.dp_user_status_img).visibility = View.VISIBLE
                holder.findTextView(R.id.dp_user_status_txt).visibility = View.VISIBLE
                //userStatus
                holder.findTextView(R.id.dp_user_status_txt).text = if (bean.state == "online") "在线" else TimeFormatter.format(System.currentTimeMillis() / 1000 - bean.logout_timestamp)

                // Clicking an unselected friend appends them to topData. Clicking a selected one
                // removes them. Either way, the confirm button is updated: with 3 picks it reads
                // "确定(3)", and with none it reads "确定".
                holder.itemView.setOnClickListener {
                    if (!topData.contains(bean)) {
                        //最大人数限制
                        if (topData.size >= SpUtils.getInt(applicationContext, "group_member_limit", 999) - 1) {
                            showToast("群聊人数已达上限,无法添加新成员")
                            return@setOnClickListener
                        }
                        topData.add(bean)
                        bean.isSelected = true
                        holder.findView(R.id.dp_confirm_status).isSelected = true
                        // After add() the new friend is the last item, so only that position is
                        // reported as inserted.
                        topAdapter.notifyItemInserted(topAdapter.itemCount - 1)
                    } else {
                        // remove(bean) gives no index, so the whole strip is refreshed instead of
                        // a single position.
                        holder.findView(R.id.dp_confirm_status).isSelected = false
                        topData.remove(bean)
                        bean.isSelected = false
                        topAdapter.notifyDataSetChanged()
                    }
                    (findCachedView(R.id.dp_confirm_btn) as StatusTextView).isSelected = topData.size > 0
                    (findCachedView(R.id.dp_confirm_btn) as StatusTextView).text = "确定" + if (topData.size > 0) "(${topData.size})" else ""
                }
            }
        }
        (findCachedView(R.id.dp_recycler_content) as RecyclerView).adapter = adapter


        // Section headers are taken from each visible bean's letter, so a filtered list is grouped
        // by the letters of the remaining entries.
        val headerItemDecoration = object : LetterDecoration(this) {
            override fun getGroupName(pos: Int): String {

                var letter = mData[pos].letter

                return letter
            }

        }
        headerItemDecoration.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_F3F3F3))

        (findCachedView(R.id.dp_recycler_content) as RecyclerView).addItemDecoration(headerItemDecoration)

        // Called last, so the friend list arrives into adapters that are already attached.
        loadData(1)

    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        (findCachedView(R.id.dp_back_btn) as RelativeLayout).setOnClickListener {
            finish()
        }

        // Position comes from the strip, so it indexes topData; the matching row in the main list
        // is refreshed to clear its check mark.
        topAdapter.setOnItemClickListener { clickView, position ->
            //显示列表取消选中,移除头像列表指定用户
            val bean = topData[position]
            bean.isSelected = false

            adapter.notifyItemChanged(mData.indexOf(topData[position]))

            // Removing from topData after the bean has been cleared keeps the main row and the
            // strip consistent. The confirm button text then follows the same count rule as a row
            // click.
            topData.removeAt(position)
            topAdapter.notifyItemRemoved(position)
            topAdapter.notifyDataSetChanged()
            (findCachedView(R.id.dp_confirm_btn) as StatusTextView).isSelected = topData.size > 0
            (findCachedView(R.id.dp_confirm_btn) as StatusTextView).text = "确定" + if (topData.size > 0) "(${topData.size})" else ""
        }

        (findCachedView(R.id.dp_confirm_btn) as StatusTextView).setOnClickListener {
            // The loading view is shown before the request starts; loadData(0) shows it again.
            synchronized(this) {
                (findCachedView(R.id.dp_status_view) as TransLayout).showLoading()
                loadData(0)
            }
        }

        //空布局重试btn
        (findCachedView(R.id.dp_status_view) as TransLayout).findViewById<View>(R.id.dp_retry_btn).setOnClickListener {
            loadData(1)
        }

        (findCachedView(R.id.etContent) as EditText).setOnEditorActionListener { v, actionId, event ->

            if (actionId == EditorInfo.IME_ACTION_SEARCH && !DisplayUtils.isEmpty((findCachedView(R.id.etContent) as EditText), 0)) {

                filterUsers((findCachedView(R.id.etContent) as EditText).text.toString().trim())

                return@setOnEditorActionListener true
            }
            false
        }

        (findCachedView(R.id.etContent) as EditText).addTextChangedListener(object : SimpleTextWatcher() {
            // Clearing the text, whether by typing or by setText(""), puts the full list back and
            // hides the no-result tip. Any exception in here is swallowed.
            override fun afterTextChanged(s: Editable?) {
                try {
                    // The clear button is shown only while the field holds text.
                    val clearBtn = findCachedView(R.id.dp_no_found_btn) as ImageView
                    clearBtn.visibility = if (s!!.isEmpty()) View.GONE else View.VISIBLE
                    if (s.isEmpty()) {
                        mData.clear()
                        mData.addAll(originalRes)
                        adapter.notifyDataSetChanged()
                        (findCachedView(R.id.dp_search_tips) as TextView).visibility = View.GONE
                    }

                } catch (throwable: Exception) {
                }

            }
        })

        (findCachedView(R.id.dp_no_found_btn) as ImageView).setOnClickListener {
            (findCachedView(R.id.etContent) as EditText).setText("")
            mData.clear()
            mData.addAll(originalRes)
            adapter.notifyDataSetChanged()
            (findCachedView(R.id.dp_search_tips) as TextView).visibility = View.GONE
        }

    }

    /**
     * Vertical layout for the friend list and horizontal layout for the selected-avatar strip.
     */
    override fun initParams() {
        (findCachedView(R.id.dp_recycler_content) as RecyclerView).layoutManager = LinearLayoutManager(this)
        (findCachedView(R.id.dp_bottom) as RecyclerView).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
    }


    /**
     * Builds a JSON array of the selected uids in pick order with fastjson. With nothing selected
     * it yields "[]", since the confirm click does not check the count.
     */
    private fun buildMembersJson(): String {
        val array = JSONArray()
        topData.forEach {
            array.add(it.uid)
        }
        return array.toJSONString()
    }

    /**
     * Keeps friends whose nickname, or failing that remark, contains filterStr, ignoring case. For
     * example, "li" matches a nickname "Lily". A field that throws while being read counts as a
     * non-match.
     */
    private fun filterUsers(filterStr: String) {
        val find = originalRes.filter {
            var result: Boolean = try {
                it.nickname.contains(filterStr, true)
            } catch (throwable: Exception) {
                false
            }
            if (!result) {
                result = try {
                    it.remark.contains(filterStr, true)
                } catch (throwable: Exception) {
                    false
                }
            }
            return@filter result
        }
        // Replaces the visible list in place, because the adapter and the header decoration both
        // hold mData.
        mData.clear()
        mData.addAll(find)

        adapter.notifyDataSetChanged()

        // With no match, a tip built from a string resource is shown. filterStr is HTML-encoded
        // before Html.fromHtml, so markup in the query shows as plain text.
        if (mData.isEmpty()) {
            (findCachedView(R.id.dp_search_tips) as TextView).visibility = View.VISIBLE

            (findCachedView(R.id.dp_search_tips) as TextView).text = Html.fromHtml(String.format(resources.getString(R.string.dp_search_empty_user_regex), TextUtils.htmlEncode(filterStr)))
        } else {
            (findCachedView(R.id.dp_search_tips) as TextView).visibility = View.GONE
        }
    }

    //加载数据 mode[0:创建群聊,1:加载可添加好友]
    private fun loadData(mode: Int) {
        when (mode) {
            0 -> {
                (findCachedView(R.id.dp_status_view) as TransLayout).showLoading()
                // Sends the selected uids as the "members" form field.
                OkClientHelper.post(this, "create_group",
                        FormBody.Builder().add("members", buildMembersJson()).build(),
                        CreateGroupData::class.java, object : ResultCallback {
                    // Shows the server message extracted by ResponseMessageUtils and returns to
                    // the content view.
                    override fun onSuccess(data: Any?) {
                        showToast(ResponseMessageUtils.getMessage(data))
                        (findCachedView(R.id.dp_status_view) as TransLayout).showContent()
                    }

                    override fun onError(data: Any?) {

                        // The parsed CreateGroupData is handled in this callback, where a code of
                        // 200 means the group was made.
                        data as CreateGroupData

                        if (data.code == 200) {
                            showToast("创建成功")
                            // Posts a BindGroupEvent keyed "group-<gid>", opens TeamChatActivity
                            // with the gid and group name, and closes this screen. Any other code
                            // only shows the server's msg.
                            EventBus.getDefault().post(BindGroupEvent("group-${data.data.gid}"))
                            startActivity<TeamChatActivity>("gid" to data.data.gid, "name" to data.data.groupname)
                            finish()
                        } else {
                            showToast(data.msg)
                        }
                        (findCachedView(R.id.dp_status_view) as TransLayout).showContent()
                    }
                })
            }
            1 -> {
                // Loads the friend list, reached both at start and from the retry button.
                OkClientHelper.get(this, "get_friend_list", FriendArraysData::class.java, object : ResultCallback {
                    // Switches to the error view unless the activity is already destroyed.
                    override fun onSuccess(data: Any?) {
                        if (!DisplayUtils.isActivityDestroyed(this@CreateGroupChatActivity)) {
                            (findCachedView(R.id.dp_status_view) as TransLayout).showError()
                        }
                    }

                    override fun onError(data: Any?) {

                        // The parsed FriendArraysData is handled in this callback.
                        data as FriendArraysData
                        if (data.data != null) {
                            val list = data.data!!.list
                            // Entries are appended to whatever mData and originalRes already hold.
                            // Both lists receive the same bean objects.
                            mData.addAll(list)

                            adapter.notifyDataSetChanged()

                            originalRes.addAll(data.data!!.list)
                        }

                        // An empty result, including a null data field, shows the empty view;
                        // otherwise content is shown.
                        if (mData.isEmpty()) {
                            (findCachedView(R.id.dp_status_view) as TransLayout).showEmpty()
                        } else {
                            (findCachedView(R.id.dp_status_view) as TransLayout).showContent()
                        }
                    }
                })
            }
        }
    }

    /**
     * Per-activity cache of findViewById results keyed by resource id.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * Kotlin's getOrPut treats a null value as absent, so an id that resolved to null is looked up
     * again on the next call, while found views are returned from the cache.
     */
    fun findCachedView(resId: Int): View? {
        return viewCache.getOrPut(resId) {
            findViewById(resId)
        }
    }
}
