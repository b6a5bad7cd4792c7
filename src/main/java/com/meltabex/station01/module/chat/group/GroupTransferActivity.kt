/*
 * Shows a group's members in two sections, with the owner and admins first and ordinary members
 * after. The user can pick a member who is not the owner to receive group ownership. fetchMembers
 * loads the list into both mData, which the adapter displays, and originalRes, the full copy that
 * search filters against and that clearing the search restores. managerCount, set while loading,
 * marks where the first section ends and is read by both the row binder and the section-header
 * decoration. initData registers listeners on the adapter that initView assigns, so initView must
 * run first.
 */
package com.meltabex.station01.module.chat.group

import android.annotation.SuppressLint
import android.app.Activity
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
import app.R
import app.dialog.ChoiceDialog
import app.event.GroupOwnerChangedEvent
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResultCallback
import com.meltabex.station01.support.replaceHost
import app.util.TimeFormatter
import app.widget.LetterDecoration
import com.meltabex.station01.listener.SimpleTextWatcher
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.colorful.library.widget.TransLayout
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.group.AllGroupUserData
import com.meltabex.station01.entity.user.ExtUserBean
import com.meltabex.station01.net.OkClientHelper
import common.util.DisplayUtils
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus

class GroupTransferActivity : BaseAct() {

    /**
     * Holds views found by findCachedView, keyed by resource id, so repeated lookups skip
     * findViewById.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private var groupId: String? = null
    /**
     * Number of owner and admin rows at the head of the loaded list; positions below it belong to
     * the first section.
     */
    private var managerCount = 0
    /**
     * List the adapter shows; its contents are replaced in place, so the adapter keeps the same
     * reference.
     */
    private val mData: ArrayList<ExtUserBean> by lazy { arrayListOf() }
    /**
     * Full list as loaded, kept so search results can be rebuilt and reset without another
     * request.
     */
    private val originalRes: ArrayList<ExtUserBean> by lazy { arrayListOf() }
    private lateinit var adapter: DefaultRecyclerAdapter<ExtUserBean>

    override fun getLayoutResId(): Int = R.layout.activity_group_transfer

    override fun initView() {
        groupId = intent.getStringExtra("gid")
        adapter = object :
            DefaultRecyclerAdapter<ExtUserBean>(this, R.layout.item_group_member, mData) {
            @SuppressLint("SetTextI18n")
            override fun bindItem(holder: CachedViewHolder?, item: ExtUserBean?) {
                Glide.with(this@GroupTransferActivity)
                    .asBitmap()
                    .load(replaceHost(item!!.avatar))
                    .apply(
                        RequestOptions()
                            .circleCrop()
                            .error(R.drawable.placeholder_avatar)
                    )
                    .into(holder!!.findImageView(R.id.iv_avatar))

                // The display name falls back in order through name, remarks, user_remark and
                // finally nickname, taking the first non-empty one.
                holder.findTextView(R.id.tv_name).text =
                    if (!TextUtils.isEmpty(item.name)) item.name
                    else if (!TextUtils.isEmpty(item.remarks)) item.remarks
                    else if (!TextUtils.isEmpty(item.user_remark)) item.user_remark
                    else item.nickname

                holder.findView(R.id.iv_offline).visibility =
                    if (item.state == "online") View.GONE else View.VISIBLE

                holder.findView(R.id.iv_status_dot).isSelected = item.state != "online"
                holder.findView(R.id.iv_status_dot).visibility = View.VISIBLE

                holder.findTextView(R.id.tv_status).visibility = View.VISIBLE
                holder.findTextView(R.id.tv_status).text =
                    if (item.state == "online") {
                        "在线"
                    } else {
                        // Seconds since logout, from the current time in seconds minus
                        // logout_timestamp; for example 1,000,000 minus 999,400 gives 600.
                        val offSeconds = System.currentTimeMillis() / 1000 - item.logout_timestamp
                        TimeFormatter.formatElapsed(offSeconds)
                    }

                // The owner/admin section spans positions 0 until managerCount
                try {
                    // Reads the row position from the item view's tag; if the tag isn't an Int the
                    // cast throws, and the catch leaves both tags as they were.
                    val position = holder.itemView.tag as Int
                    // With one owner and two admins, managerCount is 3: the owner tag shows at
                    // position 0 and at position 3 (the first ordinary member), and the last tag
                    // shows at position 2.
                    if (position == 0) {
                        holder.findView(R.id.iv_owner_tag).visibility = View.VISIBLE
                    } else if (managerCount == position) {
                        holder.findView(R.id.iv_owner_tag).visibility = View.VISIBLE
                    } else {
                        holder.findView(R.id.iv_owner_tag).visibility = View.GONE
                    }
                    // When managerCount is 0 this compares against -1, so no row gets the last
                    // tag.
                    if (position == managerCount - 1) {
                        holder.findView(R.id.iv_last_tag).visibility = View.VISIBLE
                    } else {
                        holder.findView(R.id.iv_last_tag).visibility = View.GONE
                    }
                } catch (_: Exception) {
                }

                holder.findTextView(R.id.tv_identity).text =
                    if (item.identity == 1) "群主" else if (item.identity == 2) "管理员" else ""
            }
        }
        (findCachedView(R.id.rv_members) as RecyclerView).layoutManager = LinearLayoutManager(this)
        val decoration = object : LetterDecoration(this) {
            override fun getGroupName(position: Int): String? {
                var letter: String? = null
                try {
                    // The header depends only on whether the position falls before managerCount,
                    // so the section changes exactly at that boundary.
                    letter = if (position < managerCount) "群主、管理员" else "群成员"
                } catch (_: Exception) {
                }
                return letter
            }
        }.apply {
            setBackgroundColor(ContextCompat.getColor(this@GroupTransferActivity, R.color.color_letter_background))
            setTextColor(ContextCompat.getColor(this@GroupTransferActivity, R.color.color_letter_text))
        }
        (findCachedView(R.id.rv_members) as RecyclerView).adapter = adapter
        (findCachedView(R.id.rv_members) as RecyclerView).addItemDecoration(decoration)
        fetchMembers(0)
    }

    override fun initData() {
        adapter.setOnItemClickListener { view, position ->
            if (mData[position].identity != 1) {
                ChoiceDialog(this)
                    .setContent(mData[position].name)
                    .setOnConfirmListener { view ->
                        val targetUid = mData[position].uid
                        transferOwner(targetUid)
                    }
                    .show()
            }
        }
        (findCachedView(R.id.rl_search) as RelativeLayout).setOnClickListener {
            // Tapping the search bar area closes the screen.
            finish()
        }
        (findCachedView(R.id.trans_layout) as TransLayout).findViewById<View>(R.id.btn_reload).setOnClickListener {
            fetchMembers(0)
        }
        (findCachedView(R.id.etContent) as EditText).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Search runs only for the search action on a non-empty field; returning false
                // otherwise leaves the key to default editor handling.
                if (!DisplayUtils.isEmpty(
                        findCachedView(R.id.etContent) as EditText, 0
                    )
                ) {
                    val keyword = (findCachedView(R.id.etContent) as EditText).text.toString().trim()
                    filterMembers(keyword)
                    return@setOnEditorActionListener true
                }
            }
            false
        }
        (findCachedView(R.id.etContent) as EditText).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                try {
                    (findCachedView(R.id.iv_clear) as ImageView).visibility =
                        if (s!!.isEmpty()) View.GONE else View.VISIBLE
                    // Emptying the field by any means restores the full list; the clear icon is
                    // hidden while there is no text.
                    if (s.isEmpty()) {
                        mData.clear()
                        mData.addAll(originalRes)
                        adapter.notifyDataSetChanged()
                    }
                } catch (_: Exception) {
                }
            }
        })
        (findCachedView(R.id.iv_clear) as ImageView).setOnClickListener {
            (findCachedView(R.id.etContent) as EditText).setText("")
            (findCachedView(R.id.tv_search_empty) as TextView).visibility = View.GONE
            // setText above already fires afterTextChanged, which performs this same reset.
            mData.clear()
            mData.addAll(originalRes)
            adapter.notifyDataSetChanged()
        }
    }

    override fun initParams() {
        (findCachedView(R.id.tv_tips) as TextView).visibility = View.GONE
    }

    /**
     * Filters the full list rather than the current view, so each search starts from every loaded
     * member; matching is case-insensitive on nickname, remarks and user_remark, and name is not
     * checked.
     */
    private fun filterMembers(keyword: String) {
        val filtered = originalRes.filter { user ->
            try {
                user.nickname?.contains(keyword, ignoreCase = true) == true ||
                        user.remarks?.contains(keyword, ignoreCase = true) == true ||
                        user.user_remark?.contains(keyword, ignoreCase = true) == true
            } catch (_: Exception) {
                // A member whose fields throw during matching is left out rather than stopping the
                // search.
                false
            }
        }
        mData.clear()
        mData.addAll(filtered)
        adapter.notifyDataSetChanged()
        // With no matches, the empty-result text is built by formatting the keyword into a string
        // resource and parsing the result as HTML.
        if (mData.isEmpty()) {
            (findCachedView(R.id.tv_search_empty) as TextView).visibility = View.VISIBLE
            (findCachedView(R.id.tv_search_empty) as TextView).text =
                Html.fromHtml(String.format(resources.getString(R.string.search_empty_user_regex), keyword))
        } else {
            (findCachedView(R.id.tv_search_empty) as TextView).visibility = View.GONE
        }
    }

    /**
     * Requests the group's member list; rows from the response are appended to mData, and then all
     * of mData is appended to originalRes.
     */
    fun fetchMembers(since: Int) {
        OkClientHelper.get(
            this,
            "lists_member_group/${groupId}",
            AllGroupUserData::class.java,
            object : ResultCallback {
                // This callback switches the container to its error state while the activity is
                // alive; member data is processed in onError below.
                override fun onSuccess(data: Any?) {
                    if (!DisplayUtils.isActivityDestroyed(this@GroupTransferActivity)) {
                        (findCachedView(R.id.trans_layout) as TransLayout).showError()
                    }
                }

                @SuppressLint("SetTextI18n")
                override fun onError(data: Any?) {
                    // The response is cast to AllGroupUserData; if its data field is null, the
                    // method returns after showing content, leaving the list unchanged.
                    val rsp = data as AllGroupUserData
                    (findCachedView(R.id.trans_layout) as TransLayout).showContent()
                    val itemData = rsp.data ?: return
                    try {
                        // Owners come first with identity 1, then admins with identity 2;
                        // managerCount is set to mData's size after each group, so one manager and
                        // two supervise entries end at 3.
                        if (itemData.manager != null) {
                            itemData.manager!!.forEach { it.identity = 1 }
                            mData.addAll(itemData.manager!!)
                            managerCount = mData.size
                        }
                        if (itemData.supervise != null) {
                            itemData.supervise!!.forEach { it.identity = 2 }
                            mData.addAll(itemData.supervise!!)
                            managerCount = mData.size
                        }
                        (findCachedView(R.id.tv_name) as TextView).text =
                            "群组成员(${itemData.total})"
                        if (itemData.lists != null) {
                            // Members already listed as owner or admin are skipped
                            val managers = itemData.manager?.map { inner -> inner.uid }
                            val admins = itemData.supervise?.map { inner -> inner.uid }
                            // Combines owner and admin uids; if managers is null the result is
                            // null even when admins exist, and ordinary members are then added
                            // unfiltered.
                            val combined = if (!admins.isNullOrEmpty()) managers?.plus(admins) else managers
                            if (combined == null || combined.isEmpty()) {
                                mData.addAll(itemData.lists!!)
                            } else {
                                // For example, manager A, admin B and list entries A, B and C
                                // leave only C appended.
                                mData.addAll(
                                    itemData.lists!!.filter { !combined.contains(it.uid) }
                                )
                            }
                        }
                    } catch (_: Exception) {
                    }
                    // Runs even if parsing threw midway, so originalRes receives whatever rows
                    // were added before the failure.
                    originalRes.addAll(mData)
                    adapter.notifyDataSetChanged()
                }
            }
        )
    }

    /**
     * Shows the loading state and posts the group id with the chosen uid; groupId!! throws if the
     * intent carried no "gid".
     */
    private fun transferOwner(targetUid: String) {
        (findCachedView(R.id.trans_layout) as TransLayout).showLoading()
        OkClientHelper.post(
            this,
            "transfer",
            FormBody.Builder()
                .add("gid", groupId!!)
                .add("uid", targetUid)
                .build(),
            BaseResData::class.java,
            object : ResultCallback {
                override fun onSuccess(data: Any?) {
                    (findCachedView(R.id.trans_layout) as TransLayout).showContent()
                }

                override fun onError(data: Any?) {
                    (findCachedView(R.id.trans_layout) as TransLayout).showContent()
                    val rsp = data as BaseResData
                    // Code 200 shows a toast, posts GroupOwnerChangedEvent, sets RESULT_OK and
                    // closes the screen; any other code shows the server's message.
                    if (rsp.code == 200) {
                        showToast("群主转让成功")
                        EventBus.getDefault().post(GroupOwnerChangedEvent())
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        showToast(rsp.msg)
                    }
                }
            }
        )
    }

    /**
     * Returns a view by id, caching it after the first successful lookup; a null result isn't
     * stored, so missing ids are looked up again on each call.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
