/*
 * Shows a group's members as a letter-grouped list, lets the user filter it by typing, and opens a
 * per-member chat search on tap. initView builds the adapter and the letter decoration over the
 * shared mData list, then calls request. The request callback stores the fetched members in the
 * local database, refills mData and sorts it by letter. Typing runs searchByTag, which queries the
 * database instead of the network, so it depends on members saved earlier. The side bar and item
 * clicks both index into mData, so the list must stay sorted and in step with the adapter after
 * every change.
 */
package com.meltabex.station01.module.chat.chatHistory

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.colorful.library.widget.TransLayout
import com.base.util.file.FileNameUtils
import com.meltabex.station01.R
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResultCallback
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.db.GroupUserTable
import app.widget.LetterDecoration
import com.meltabex.station01.listener.SimpleTextWatcher
import com.meltabex.station01.decoration.SortComparator
import com.meltabex.station01.entity.group.GroupUserTableData
import com.meltabex.station01.module.chat.findFirst
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.support.replaceHost
import app.util.TimeFormatter
import com.meltabex.station01.widget.SideBar
import com.meltabex.station01.widget.SpanTextView
import java.util.Collections
import org.jetbrains.anko.startActivity

class SearchGroupChatActivity : BaseAct() {

    var groupId: String? = null
    /**
     * Backing list shared by the adapter, the letter decoration, the side bar and the click
     * handler. It is cleared and refilled in place rather than reassigned, so all of them keep
     * seeing the same instance.
     */
    private val mData: ArrayList<GroupUserTable> by lazy { arrayListOf<GroupUserTable>() }
    lateinit var adapter: DefaultRecyclerAdapter<GroupUserTable>

    override fun getLayoutResId(): Int {
        return R.layout.activity_search_group_chat
    }

    override fun initView() {
        groupId = intent.getStringExtra("gid")

        val itemLayout = R.layout.item_search_group_member
        val data = mData
        adapter = object : DefaultRecyclerAdapter<GroupUserTable>(this, itemLayout, data) {
            @SuppressLint("SetTextI18n")
            override fun bindItem(helper: CachedViewHolder?, item: GroupUserTable?) {
                Glide.with(this@SearchGroupChatActivity)
                    .asBitmap()
                    .load(replaceHost(item!!.avatar))
                    .apply(RequestOptions().circleCrop().error(R.drawable.ic_default_avatar))
                    .into(helper!!.findImageView(R.id.iv_avatar))

                try {
                    // Display name falls back from remarks to user_remark to nickname, taking the
                    // first non-empty one, and the part matching searchKey is highlighted. Any
                    // exception here is swallowed and leaves the name view as it was.
                    val showName = if (!TextUtils.isEmpty(item.remarks)) item.remarks else if (!TextUtils.isEmpty(item.user_remark)) item.user_remark else item.nickname
                    val span = helper.findTextView(R.id.tv_name) as SpanTextView
                    span.setTextWithHighlight(showName, searchKey)
                } catch (e: Exception) {
                }


                helper.findTextView(R.id.tv_user_online_state).text =
                    if (item.state == "online") "在线" else TimeFormatter.formatElapsed(System.currentTimeMillis() / 1000 - item.logout_timestamp)
                // The offline indicator and the selected state of the avatar cover both flip on
                // the same "online" check.
                helper.findView(R.id.ic_online).visibility =
                    if (item.state == "online") View.GONE else View.VISIBLE
                helper.findView(R.id.iv_myhead_cover).isSelected = item.state != "online"




                // itemView 的 tag 为当前位置，首字母与上一项不同时显示分组标题
                try {
                    // The title shows at position 0 and wherever the letter differs from the
                    // previous item. For example, letters A, A, B show titles on items 0 and 2. A
                    // missing or non-Int tag hides the title.
                    val index = helper.itemView.tag as Int
                    if (index == 0) {
                        helper.findView(R.id.tv_group_title).visibility = View.VISIBLE
                    } else if (mData[index - 1].letter != item.letter) {
                        helper.findView(R.id.tv_group_title).visibility = View.VISIBLE
                    } else {
                        helper.findView(R.id.tv_group_title).visibility = View.GONE
                    }
                } catch (e: Exception) {
                    helper.findView(R.id.tv_group_title).visibility = View.GONE
                }
            }
        }


        findViewById<RecyclerView>(R.id.rv_content).layoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_content).adapter = adapter

        // Group headers come from each item's letter by position, so this assumes the adapter
        // shows mData in the same order.
        val myDecor = object : LetterDecoration(this@SearchGroupChatActivity) {
            override fun getGroupName(pos: Int): String {
                return mData[pos].letter
            }
        }
        myDecor.setTitleHeight(FileNameUtils.dp2px(this@SearchGroupChatActivity, 29f).toInt())
        myDecor.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.group_title_text_color
            )
        )
        findViewById<RecyclerView>(R.id.rv_content).addItemDecoration(myDecor)


        // Runs only after the adapter exists, because the callback calls
        // adapter.notifyDataSetChanged.
        request(0)
    }

    override fun initData() {
        findViewById<RelativeLayout>(R.id.rl_layout_back)
            .setOnClickListener { finish() }

        findViewById<SideBar>(R.id.sidebar).setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String?) {
                // Scrolls to the first member whose letter equals the touched one; when none
                // matches, nothing happens.
                mData.findFirst { it.letter == s }?.also {
                    findViewById<RecyclerView>(R.id.rv_content).smoothScrollToPosition(mData.indexOf(it))
                }
            }

            override fun onTouchingLetterReleased(s: String?) {

            }
        })

        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                editable?.apply {
                    // Every text change re-runs the search, including when the field is cleared.
                    searchByTag(this.toString())
                }
            }
        })

        adapter.setOnItemClickListener { view, i ->
            startActivity<SearchChatByMemberActivity>("key" to "group$groupId", "uid" to mData[i].uid)

        }
    }

    override fun initParams() {
        findViewById<SideBar>(R.id.sidebar).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_temp_layout).visibility = View.GONE
        findViewById<SideBar>(R.id.sidebar).setTextView(findViewById<TextView>(R.id.tv_summary))
        findViewById<TextView>(R.id.tv_title).text = "按群成员查找"
    }

    fun request(i: Int) {
        OkClientHelper.request(this,"lists_member_group/$groupId",GroupUserTableData::class.java,object :ResultCallback{
            override fun onSuccess(data: Any?)
            {
                findViewById<TransLayout>(R.id.loading_container).showContent()
            }
            @SuppressLint("SetTextI18n")
            override fun onError(data: Any?) {
                data as GroupUserTableData
                data.data?.apply {
                    // Saves the fetched members under groupId before replacing the list, so later
                    // searchByTag queries can find them. groupId must be non-null here.
                    DbDao.getInstance(this@SearchGroupChatActivity.applicationContext)?.saveGroupMembers(groupId!!,lists)
                    mData.clear()
                    mData.addAll(lists)
                    // Equal letters give 0. "@" on the left or "#" on the right gives -1. "#" on
                    // the left or "@" on the right gives 1. Otherwise plain string order applies.
                    // E.g. ("@","B") gives -1, ("#","B") gives 1, and ("A","C") is negative.
                    Collections.sort(mData, SortComparator { t1, t2 -> //按首字母排序，"@"在最前，"#"在最后
                        var flag = 0
                        try {
                            flag =
                                if (t1.letter == t2.letter) 0 else if (t1.letter != "@" && t2.letter != "#") {
                                    if (t1.letter == "#" || t2.letter == "@") 1
                                    else t1.letter.compareTo(t2.letter)
                                } else -1
                        } catch (e: Exception) {
                        }

                        flag
                    })
                    // Notified after sorting, so headers computed from neighbouring letters match
                    // the new order.
                    adapter.notifyDataSetChanged()
                }
                findViewById<TransLayout>(R.id.loading_container).showContent()

            }
        })

    }

    /**
     * Current filter text, read by bindItem to highlight names. It is set before the list refresh,
     * so rebinding uses the new value.
     */
    private var searchKey = ""

    private fun searchByTag(tag: String) {
        searchKey = tag
        // Searches only the local database; the current user and entries with a blank uid are then
        // dropped.
        val list = DbDao.getInstance(applicationContext)?.searchGroupMembers(groupId!!, searchKey)
        list?.filter {
            (it.uid == App.userId ||it.uid.isNullOrBlank()).not()
        }
            ?.apply {
                // Only the clear is conditional. An empty result leaves the previous entries in
                // mData, while a non-empty one replaces them.
                if (this.isNotEmpty())
                mData.clear()
                mData.addAll(this)
                // Uses the same letter order as request, so the side bar and headers keep working
                // after a search.
                Collections.sort(mData, SortComparator { t1, t2 -> //按首字母排序，"@"在最前，"#"在最后
                    var flag = 0

            try {
                flag =
                    if (t1.letter == t2.letter) 0 else if (t1.letter != "@" && t2.letter != "#") {
                        if (t1.letter == "#" || t2.letter == "@") 1
                        else t1.letter.compareTo(t2.letter)
                    } else -1
            } catch (e: Exception) {
            }

                flag
            })

            adapter.notifyDataSetChanged()
        }

    }

}
