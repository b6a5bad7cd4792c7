/*
 * Lets the user pick friends to start a group chat with the user whose uid comes in the launching
 * intent. The friend list is fetched into two lists: originalRes keeps the full result, and mData
 * backs the lower RecyclerView. Search filtering replaces mData, and clearing the search box
 * restores it. Tapping a row toggles that friend in selectedList, which backs the horizontal
 * avatar strip and sets the Done button's label and selected state. Done acts only while selected:
 * it posts the target uid plus the picks to create_group and, on code 200, opens the new team chat
 * and closes this screen and the P2P screens.
 */
package com.meltabex.station01.module.chat.newFriends

import android.annotation.SuppressLint
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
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
import common.util.DisplayUtils
import com.station.app.R
import app.event.BindGroupEvent
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import app.widget.LetterDecoration
import com.meltabex.station01.listener.SimpleTextWatcher
import app.util.SpUtils
import app.util.TimeFormatter
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.entity.CreateGroupData
import com.meltabex.station01.entity.FriendArraysData
import com.meltabex.station01.entity.user.ExtUserBean
import com.meltabex.station01.module.chat.P2PActivity
import com.meltabex.station01.module.chat.P2PDetailsActivity
import com.meltabex.station01.module.chat.TeamChatActivity
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.CustomCheckImageView
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class SelectFriendsActivity : BaseAct() {


    /**
     * Read from the "uid" intent extra. Rows with this uid are marked as already in the group, and
     * it is always the first entry of the members JSON.
     */
    private var targetUid: String? = null
    /**
     * Backing list of the friend RecyclerView and the source the letter decoration indexes into,
     * so group headers always match the rows currently shown, filtered or not.
     */
    val mData by lazy { ArrayList<ExtUserBean>() }
    /**
     * Unfiltered copy of the fetched friends; filtering reads from it and clearing the search
     * copies it back into mData.
     */
    private val originalRes by lazy { ArrayList<ExtUserBean>() }
    /**
     * Same list instance is handed to topAdapter, so adding or removing here changes the avatar
     * strip once it is notified.
     */
    private val selectedList by lazy { ArrayList<ExtUserBean>() }
    lateinit var adapter: DefaultRecyclerAdapter<ExtUserBean>
    lateinit var topAdapter: DefaultRecyclerAdapter<ExtUserBean>


    /**
     * Builds the array in pick order after the target. For example, target "a" with picks "b" then
     * "c" gives ["a","b","c"].
     */
    fun buildMembersJson(): String {
        val array = JSONArray().apply {
            add(targetUid)
            selectedList.forEach {
                add(it.uid)
            }
        }
        return array.toJSONString()
    }

    override fun getLayoutResId() = R.layout.activity_select_friends

    override fun initData() {
        view<TextView>(R.id.tvDone).setOnClickListener(::onDoneClick)
        view<RelativeLayout>(R.id.rlBack).setOnClickListener(::onBackClick)
        // 点击搜索好友
        view<EditText>(R.id.etContent).setOnEditorActionListener(::onSearchEditorAction)
        // Emptying the box restores the full list. Clear then addAll means repeated restores never
        // duplicate rows. Any exception, including a null Editable hitting s!!, is swallowed.
        view<EditText>(R.id.etContent).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                try {
                    view<ImageView>(R.id.ivClear).visibility =
                        if (s!!.isEmpty()) View.GONE else View.VISIBLE
                    if (s.isEmpty()) {
                        mData.clear()
                        mData.addAll(originalRes)
                        adapter.notifyDataSetChanged()
                        view<TextView>(R.id.tvSearchEmpty).visibility = View.GONE
                    }
                } catch (e: Exception) {
                    // 忽略任何异常
                }
            }
        })

        view<ImageView>(R.id.ivClear).setOnClickListener(::onClearSearchClick)
    }

    override fun initParams() {
        targetUid = intent.getStringExtra("uid")
        // 创建顶部适配器
        topAdapter = object : DefaultRecyclerAdapter<ExtUserBean>(
            this,
            R.layout.item_select_top_avatar,
            selectedList
        ) {
            override fun bindItem(holder: CachedViewHolder?, item: ExtUserBean?) {
                Glide.with(this@SelectFriendsActivity)
                    .asBitmap()
                    .load(item!!.avatar)
                    .apply(RequestOptions().circleCrop().error(R.mipmap.static_chat_def_head))
                    .into(holder!!.findImageView(R.id.ivAvatar))
            }
        }
        view<RecyclerView>(R.id.rvSelected).adapter = topAdapter

        // 创建底部适配器
        adapter = object : DefaultRecyclerAdapter<ExtUserBean>(
            this,
            R.layout.item_select_friend,
            mData
        ) {
            @SuppressLint("SetTextI18n")
            override fun bindItem(holder: CachedViewHolder?, item: ExtUserBean?) {
                // The check icon is made non-clickable so taps fall through to the row's own click
                // listener below.
                holder!!.findView(R.id.ivCheck).visibility = View.VISIBLE
                holder.findView(R.id.ivCheck).isEnabled = false // 禁用子视图的点击事件
                // 设置图片
                Glide.with(this@SelectFriendsActivity)
                    .load(item!!.avatar)
                    .apply(RequestOptions().circleCrop().error(R.mipmap.static_chat_def_head))
                    .into(holder.findImageView(R.id.ivAvatar))
                // 设置名称
                holder.findTextView(R.id.tvTitle).text =
                    if (TextUtils.isEmpty(item.remark)) item.nickname else item.remark
                // 设置在线状态图标
                holder.findView(R.id.ivOffline).visibility =
                    if (TextUtils.equals("online", item.state)) View.GONE else View.VISIBLE
                // 设置在线状态
                holder.findView(R.id.ivState).isSelected =
                    !TextUtils.equals("online", item.state)
                holder.findView(R.id.ivState).visibility = View.VISIBLE
                // 设置在线时间
                holder.findTextView(R.id.tvOnlineTime).visibility = View.VISIBLE
                // logout_timestamp is subtracted from the current time in seconds. For example,
                // now 1000 and logout 400 pass 600 to TimeFormatter.
                holder.findTextView(R.id.tvOnlineTime).text = if (TextUtils.equals(
                        "online",
                        item.state
                    )
                ) "在线" else TimeFormatter.format(System.currentTimeMillis() / 1000 - item.logout_timestamp)

                // Rows flagged isGroupMenu (the target user) always show checked with uncheck
                // state 1. Other rows take their checked look from the bean.
                if (item.isGroupMenu) {
                    holder.findView(R.id.ivCheck).isSelected = true
                    (holder.findView(R.id.ivCheck) as CustomCheckImageView).setUnCheckState(1)
                } else {
                    (holder.findView(R.id.ivCheck) as CustomCheckImageView).setUnCheckState(0)
                    // Selection lives on the bean because holders are recycled, and each rebind
                    // must redraw the check from data rather than from old view state.
                    holder.findView(R.id.ivCheck).isSelected = item.isSelected
                }
                // 已在群中的成员不可点击
                holder.itemView.isEnabled = !item.isGroupMenu
                // 设置点击事件
                holder.itemView.setOnClickListener {
                    val isSelected = selectedList.contains(item)
                    if (!isSelected) {
                        val groupSizeLimit =
                            SpUtils.getInt(applicationContext, "group_member_limit", 999)
                        // One member slot is taken by targetUid in buildMembersJson, so picks stop
                        // one short of the limit. With a limit of 5, the fifth pick is refused and
                        // the array holds at most 5 uids.
                        if (selectedList.size >= groupSizeLimit - 1) {
                            showToast("群聊人数已达上限,无法添加新成员")
                            return@setOnClickListener
                        }
                        item.isSelected = true
                        selectedList.add(item)
                        holder.findView(R.id.ivCheck).isSelected = true
                        // A new pick is always appended, so it is announced as an insertion at the
                        // last slot of the top list.
                        topAdapter.notifyItemInserted(selectedList.size - 1)
                    } else {
                        item.isSelected = false
                        // The removed item's index in the strip is not tracked, so the whole strip
                        // is refreshed.
                        selectedList.remove(item)
                        holder.findView(R.id.ivCheck).isSelected = false
                        topAdapter.notifyDataSetChanged()
                    }
                    // 更新完成按钮
                    view<TextView>(R.id.tvDone).isSelected = selectedList.size != 0
                    // Shows the count, for example "完成(3)". With no picks the "(0)" is stripped,
                    // leaving "完成".
                    view<TextView>(R.id.tvDone).text =
                        "完成(${selectedList.size})".replace("(0)", "")
                }
            }
        }

        view<RecyclerView>(R.id.rvFriends).layoutManager = LinearLayoutManager(this)
        view<RecyclerView>(R.id.rvFriends).adapter = adapter

        // 按首字母分组的标题
        val decoration = object : LetterDecoration(this) {
            // Header text comes from each row's letter field, so rows are expected to arrive
            // already sorted by letter.
            override fun getGroupName(pos: Int): String {
                return mData[pos].letter
            }
        }
        decoration.setBackgroundColor(ContextCompat.getColor(this, R.color.letter_decoration))
        view<RecyclerView>(R.id.rvFriends).addItemDecoration(decoration)

        // Index 0 fetches the friend list. Done later calls index 1 to create the group.
        loadOrCreateGroup(0)


    }

    override fun initView() {
        view<RecyclerView>(R.id.rvSelected).visibility = View.VISIBLE
        view<RelativeLayout>(R.id.rlSelected).visibility = View.VISIBLE
        view<RecyclerView>(R.id.rvSelected).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // 设置标题
        view<TextView>(R.id.tvTitle).text = "发起群聊"
    }

    private fun onDoneClick(view: View) {
        // 判断是否选中
        val isSelected = view.isSelected
        // The button's selected state is set only while at least one friend is picked, so it
        // doubles as the enabled flag.
        if (!isSelected) return
        loadOrCreateGroup(1)

    }


    private fun onBackClick(view: View) {
        finish()
    }

    private fun onSearchEditorAction(
        textView: TextView, actionId: Int, event: KeyEvent?
    ): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // With an empty field the action returns false and is not consumed. A real query is
            // trimmed, filtered and consumed with true.
            if (DisplayUtils.isEmpty(view<EditText>(R.id.etContent), 0)) return false
            val searchText = view<EditText>(R.id.etContent).text.toString().trim()
            filterFriends(searchText)
            return true
        }
        return false
    }

    private fun onClearSearchClick(v: View) {
        // 清空搜索框
        view<EditText>(R.id.etContent).setText("")
        // setText("") above also fires the text watcher, which restores the list too. Both paths
        // clear before adding, so the result is the same.
        mData.clear()
        mData.addAll(originalRes)
        adapter.notifyDataSetChanged()
        // 更新搜索结果文本
        view<TextView>(R.id.tvSearchEmpty).visibility = View.GONE
    }


    @SuppressLint("NotifyDataSetChanged")
    fun filterFriends(query: String) {
        // Case-insensitive substring match on nickname or remark. A null field counts as no match,
        // and any exception drops the row.
        val filteredList = originalRes.filter {
            try {
                it.nickname?.contains(query, true) ?: false ||
                        it.remark?.contains(query, true) ?: false
            } catch (e: Exception) {
                false
            }

        }
        mData.clear()
        mData.addAll(filteredList)
        adapter.notifyDataSetChanged()
        // 更新搜索结果文本
        if (mData.isEmpty()) {
            view<TextView>(R.id.tvSearchEmpty).visibility = View.VISIBLE
            // The query is formatted into the string resource and rendered as HTML.
            view<TextView>(R.id.tvSearchEmpty).text =
                Html.fromHtml(resources.getString(R.string.text_search_empty_user_regex).format(query))
        } else {
            view<TextView>(R.id.tvSearchEmpty).visibility = View.GONE
        }
    }


    fun loadOrCreateGroup(index: Int) {
        val url: String
        when (index) {
            0 -> {
                url = "get_friend_list"

                OkClientHelper.get(
                    this@SelectFriendsActivity,
                    url,
                    FriendArraysData::class.java,
                    object : ResultCallback {

                        override fun onSuccess(response: Any?) {}

                        // The friend list is read from the response given to onError, while
                        // onSuccess does nothing. Rows are appended to mData without clearing
                        // first, and the target uid is flagged before originalRes takes the same
                        // list.
                        override fun onError(response: Any?) {
                            val friends = response as FriendArraysData
                            friends.data?.let { data ->
                                mData.addAll(data.list)
                                mData.forEach {
                                    if (it.uid == targetUid) {
                                        it.isGroupMenu = true
                                    }
                                }
                                originalRes.addAll(data.list)
                                adapter.notifyDataSetChanged()
                            }
                        }
                    })
            }

            1 -> {
                url = "create_group"
                // The loading view covers the screen until either callback restores the content.
                view<TransLayout>(R.id.transLayout).showLoading()
                val requestBody = FormBody.Builder()
                    .add("members", buildMembersJson())
                    .build()
                OkClientHelper.post(
                    this,
                    url,
                    requestBody,
                    CreateGroupData::class.java,
                    object : ResultCallback {
                        // Shows the server's message text and removes the loading view, with no
                        // navigation.
                        override fun onSuccess(response: Any?) {
                            val msg: String =
                                ResponseMessageUtils.getMessage(response)
                            showToast(msg)
                            view<TransLayout>(R.id.transLayout).showContent()

                        }

                        override fun onError(response: Any?) {
                            val response = response as CreateGroupData
                            view<TransLayout>(R.id.transLayout).showContent()
                            // On code 200 the P2P chat and details screens, if present, are closed
                            // so back navigation skips them. A new-group event with id
                            // "group-<gid>" is posted, and the team chat opens with the gid and
                            // group name. Any other code shows the server msg and leaves this
                            // screen open.
                            if (response.code == 200) {
                                P2PActivity.getInstance()?.finish()
                                P2PDetailsActivity.getActivity()?.finish()
                                showToast("创建成功")
                                EventBus.getDefault().post(BindGroupEvent("group-${response.data.gid}"))
                                this@SelectFriendsActivity.startActivity<TeamChatActivity>(
                                    "gid" to response.data.gid,
                                    "name" to response.data.groupname

                                )

                                finish()

                            } else {
                                showToast(response.msg)
                            }
                        }


                    })
            }
        }
    }

    // 查找布局中的控件
    private fun <T : View> view(id: Int): T = findViewById(id)


}
