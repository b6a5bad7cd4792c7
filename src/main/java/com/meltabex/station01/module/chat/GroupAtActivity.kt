/*
 * Lets the user pick a group member to mention and returns the choice to the caller as "uid" and
 * "name" extras on a RESULT_OK intent. The header row is the mention-everyone entry: it returns
 * uid "0" and is shown only to managers. Members come from the server through loadMembers and are
 * saved to the local database. Typing in the search box runs filterMembers, which fills the list
 * again from that database. mData is the one backing list for the adapter, the letter decoration,
 * the side bar and the click handlers, and it is always kept sorted by LetterComparator.
 */
package com.meltabex.station01.module.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ColorIds
import app.DrawableRes
import app.LayoutIds
import app.StringRes
import app.ViewIds
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResultCallback
import app.widget.LetterDecoration
import com.meltabex.station01.listener.SimpleTextWatcher
import app.util.TimeFormatter
import com.colorful.library.widget.TransLayout
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.db.GroupUserTable
import com.meltabex.station01.entity.group.GroupUserTableData
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.SideBar
import com.meltabex.station01.widget.SpanTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import common.util.DisplayUtils
import java.util.Collections

class GroupAtActivity : BaseAct() {

    /**
     * Read from the "gid" extra in initView; filterMembers and the member save dereference it with
     * !!, so a missing extra throws there.
     */
    var groupId: String? = null
    /**
     * Built in initView with headView as its header, so initParams must inflate headView first;
     * reading the lateinit field earlier throws.
     */
    lateinit var adapter: DefaultRecyclerAdapter<GroupUserTable>
    /**
     * Always excludes the current user and members with a blank uid, and is sorted by letter
     * before each notify.
     */
    private val mData by lazy {
        arrayListOf<GroupUserTable>()
    }

    /**
     * True when the current user's uid appears among the manager or supervise uids of the last
     * fetched member list.
     */
    var isManager = false

    override fun getLayoutResId() = LayoutIds.activity_group_at

    override fun initView() {
        groupId = intent.getStringExtra("gid")
        adapter = object : DefaultRecyclerAdapter<GroupUserTable>(
            this,
            LayoutIds.item_group_at_member, mData, headView
        ) {
            @SuppressLint("SetTextI18n")
            override fun bindItem(holder: CachedViewHolder?, data: GroupUserTable?) {
                // If the avatar load fails, the default avatar is shown, cropped to a circle.
                Glide.with(this@GroupAtActivity).asBitmap()
                    .load(data!!.avatar)
                    .apply(RequestOptions().circleCrop().error(DrawableRes.default_avatar))
                    .into(holder!!.findImageView(ViewIds.iv_avatar))
                val tvName = holder.findTextView(ViewIds.tv_name) as SpanTextView
                // Display name priority is name, then remarks, then user_remark, then nickname;
                // the click handler returns only user_remark or nickname.
                val name = if (!data.name.isNullOrEmpty()) {
                    data.name
                } else if (!data.remarks.isNullOrEmpty()) data.remarks
                else if (!data.user_remark.isNullOrEmpty()) data.user_remark
                else data.nickname
                tvName.setTextWithHighlight(name, keyword)
                // Offline members show the time since logout in seconds, e.g. now 1000 and
                // logout_timestamp 880 gives TimeFormatter.format(120).
                holder.findTextView(ViewIds.tv_state).text =
                    if (data.state == "online") "在线" else TimeFormatter.format(System.currentTimeMillis() / 1000 - data.logout_timestamp)
                holder.getCachedView<View>(ViewIds.offline_cover).visibility =
                    if (data.state == "online") View.GONE else View.VISIBLE
                holder.getCachedView<View>(ViewIds.state_indicator).isSelected = data.state != "online"

                // The letter header is shown only on the first member of each letter group
                try {
                    // A missing or non-Int tag throws and falls through to the catch, which hides
                    // the header.
                    val itemPosition: Int = holder.itemView.tag as Int
                    if (itemPosition == 0) {
                        holder.getCachedView<View>(ViewIds.letter_header).visibility = View.VISIBLE
                    } else {
                        // Compares with the previous entry in the sorted list, so only the first
                        // member of each letter run gets a visible header.
                        if (this@GroupAtActivity.mData[itemPosition - 1].letter != data.letter) {
                            holder.getCachedView<View>(ViewIds.letter_header).visibility = View.VISIBLE
                        } else {
                            holder.getCachedView<View>(ViewIds.letter_header).visibility = View.GONE
                        }
                    }
                } catch (e: Exception) {
                    holder.getCachedView<View>(ViewIds.letter_header).visibility = View.GONE
                }
            }
        }
        val gv = findViewById<RecyclerView>(ViewIds.recycler_view)
        gv.adapter = adapter
        // With an empty keyword this shows the locally cached members before the network load
        // finishes.
        filterMembers("")

        val letterDecoration = object : LetterDecoration(this) {
            // Returns null for the header row, so it gets no letter title; any index error also
            // yields null instead of crashing the decoration.
            override fun getGroupName(position: Int): String? {
                try {
                    if (adapter.headerEnabled && adapter.isHeaderPosition(position)) return null
                    // While the header is shown it is adapter position 0, so member positions are
                    // shifted down by one into mData.
                    return mData[position - adapter.headerCount].letter
                } catch (e: Exception) {

                }
                return null
            }
        }

        letterDecoration.setTitleHeight(DisplayUtils.dp2px(this, 29f).toInt())
        letterDecoration.setTextColor(androidx.core.content.ContextCompat.getColor(this, ColorIds.letter_text))
        gv.addItemDecoration(letterDecoration)

        // Fetches the full member list from the server, replacing what filterMembers loaded from
        // the cache.
        loadMembers(0)
    }

    override fun initData() {
        findViewById<RelativeLayout>(ViewIds.rl_back).setOnClickListener { finish() }
        // position indexes mData directly; the returned name is user_remark when present,
        // otherwise nickname.
        adapter.setOnItemClickListener { view, position ->
            setResult(Activity.RESULT_OK, Intent().putExtra("uid", mData[position].uid)
                .putExtra("name", if (TextUtils.isEmpty(mData[position].user_remark)) mData[position].nickname else mData[position].user_remark)
            )
            finish()
        }
        findViewById<SideBar>(ViewIds.side_bar).setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String?) {
                // Scrolls to the first member with the touched letter, offset by headerCount so
                // the header row is skipped; letters with no members do nothing.
                val item = mData.findFirst { it.letter == s }
                if (item != null) {
                    findViewById<RecyclerView>(ViewIds.recycler_view).smoothScrollToPosition(mData.indexOf(item) + adapter.headerCount)
                }
            }

            override fun onTouchingLetterReleased(s: String?) {
            }
        })

        findViewById<EditText>(ViewIds.et_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Clearing the search hides the empty-result message at once; filterMembers only
                // turns it back on for a non-empty keyword.
                if (s == null || s.isEmpty()) {
                    findViewById<TextView>(ViewIds.tv_empty).visibility = View.GONE
                }
                filterMembers(s!!.toString())
            }
        })

        // The header entry mentions all members of the group
        headView.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("uid", "0")
                .putExtra("name", "所有人"))
            finish()
        }

    }

    override fun initParams() {
        findViewById<TextView>(ViewIds.tv_title).text = "选择要提醒的人"
        findViewById<SideBar>(ViewIds.side_bar).visibility = View.VISIBLE
        findViewById<SideBar>(ViewIds.side_bar).setTextView(findViewById<TextView>(ViewIds.tv_letter_dialog))
        findViewById<RecyclerView>(ViewIds.recycler_view)
            .layoutManager = LinearLayoutManager(this)
        // Inflated with the RecyclerView as parent only for layout params; attachToRoot is false
        // because the adapter adds it as a header.
        headView = LayoutInflater.from(this).inflate(LayoutIds.group_at_head, findViewById<RecyclerView>(ViewIds.recycler_view), false)
    }

    lateinit var headView: View

    /**
     * Read by bindItem to highlight matches in each name, so it must be set before
     * notifyDataSetChanged.
     */
    var keyword: String = ""

    @SuppressLint("NotifyDataSetChanged")
    private fun filterMembers(keyword: String) {
        this.keyword = keyword
        // Without a database instance the list and the empty message stay as they were.
        val dao = DbDao.getInstance(applicationContext) ?: return
        // A null result leaves mData unchanged; an empty list clears it and updates the empty
        // message.
        dao.searchGroupMembers(groupId!!, keyword).let {
            if (it != null) {
                mData.clear()
                mData.addAll(it.filter { user-> user.uid != App.userId && !user.uid.isNullOrBlank() })
                Collections.sort(mData, LetterComparator())
                adapter.notifyDataSetChanged()
                if (mData.isEmpty()) {
                    // The empty message is made visible only for a real search, but its text is
                    // always formatted with the current keyword.
                    if (keyword.isNotEmpty()) {
                        findViewById<TextView>(ViewIds.tv_empty).visibility = View.VISIBLE
                    }
                    findViewById<TextView>(ViewIds.tv_empty).text = Html.fromHtml(String.format(resources.getString(StringRes.search_empty_user_regex), keyword))
                } else {
                    findViewById<TextView>(ViewIds.tv_empty).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Orders members by their index letter, with "@" first and "#" last.
     */
    class LetterComparator : Comparator<GroupUserTable> {
        /**
         * Trace: "#" vs "A" fails the first three tests and hits o1 == "#", so it returns 1 and
         * "#" sorts last. "@" vs anything returns -1. A null member throws, is caught, and
         * compares as equal.
         */
        override fun compare(o1: GroupUserTable?, o2: GroupUserTable?): Int {
            try {
                if (o1!!.letter == o2!!.letter) {
                    return 0
                } else if (o1.letter == "@") {
                    return -1
                } else if (o2.letter == "#") {
                    return -1
                } else if (o1.letter == "#" || o2.letter == "@") {
                    return 1
                } else {
                    return o1.letter.compareTo(o2.letter)
                }
            } catch (e: Exception) {

            }
            return 0
        }
    }

    fun loadMembers(page: Int) {
        findViewById<TransLayout>(ViewIds.trans_layout).showLoading()
        // The group id is part of the request path; page is not sent.
        OkClientHelper.request(this, "lists_member_group/$groupId", GroupUserTableData::class.java, object : ResultCallback {

            // Only hides the loading view; this path does not touch mData.
            override fun onSuccess(result: Any?) {
                findViewById<TransLayout>(ViewIds.trans_layout).hideLoading()
            }

            @SuppressLint("SetTextI18n")
            override fun onError(result: Any?) {
                (result as GroupUserTableData).data?.let { data ->
                    // Persist the fetched members off the main thread
                    Thread {
                        // Saves the unfiltered list, including the current user, so later searches
                        // in filterMembers can find the fetched members.
                        DbDao.getInstance(applicationContext)?.saveGroupMembers(groupId!!, data.lists)
                    }.start()
                    mData.clear()
                    mData.addAll(data.lists.filter { it.uid != App.userId && !it.uid.isNullOrBlank() })
                    // userIds starts from manager, so when manager is null the result is false
                    // even if supervise has entries. Any exception also gives false.
                    isManager = try {
                        val userIds = data.manager?.map { it.uid }?.toMutableList()
                        if (!data.supervise.isNullOrEmpty())
                            userIds?.addAll(data.supervise.map { it.uid })
                        userIds?.contains(App.userId) ?: false
                    } catch (e: Exception) {
                        false
                    }
                    // Managers see the header row that mentions everyone; for everyone else the
                    // header is turned off in the adapter, so positions map straight onto mData.
                    if (isManager) {
                        headView.visibility = View.VISIBLE
                    } else {
                        adapter.setHeaderVisible(false)
                    }

                    // Sorted after the header change so the adapter and the letter decoration read
                    // the final order in one refresh.
                    Collections.sort(mData, LetterComparator())
                    adapter.notifyDataSetChanged()
                }

                findViewById<TransLayout>(ViewIds.trans_layout).hideLoading()
            }

        })

    }

}
