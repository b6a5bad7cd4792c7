/*
 * Lists the messages one member sent that match a keyword, read page by page from the local
 * database into a recycler list with load-more. initView takes the "key" and "uid" extras, closes
 * the screen when either is missing or empty, builds the adapter over mData and asks for the first
 * page. Each load-more request advances pageIndex and lastMsgId and queries again, and every
 * result is appended to mData. Tapping a row opens SearchChatListActivity with the keyword and
 * that message.
 */
package com.meltabex.station01.module.chat.chatHistory

import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.DrawableRes
import app.LayoutIds
import app.ViewIds
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import com.meltabex.station01.support.replaceHost
import app.util.time.TimeFormatUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.colorful.library.widget.TransLayout
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.core.adapter.ELoadState
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.module.chat.saerchResult.SearchChatListActivity
import com.meltabex.station01.widget.SpanTextView
import org.jetbrains.anko.internals.AnkoInternals
import rx.android.schedulers.AndroidSchedulers

/**
 * 按成员查找来自某人的聊天记录搜索列表
 */
class SearchChatByMemberActivity : BaseAct() {

    private lateinit var adapter: DefaultRecyclerAdapter<MsgBean>
    /**
     * Rows shared by the adapter, the click and load-more listeners and queryMessages; the code
     * here only appends to it and never clears it.
     */
    private val mDataLazy: Lazy<ArrayList<MsgBean>> = lazy { ArrayList<MsgBean>() }
    private var keyword: String? = ""
    private var memberUid: String? = ""
    /**
     * Page counter passed to the query; it starts at 0 and grows by one per load-more request.
     */
    private var pageIndex = 0
    /**
     * Id of the last row held when the next page is requested; null on the first query.
     */
    private var lastMsgId: Long? = null


    override fun getLayoutResId(): Int {
        return LayoutIds.layout_search_chat_result
    }

    override fun initView() {
        keyword = this.intent.getStringExtra("key")
        memberUid = this.intent.getStringExtra("uid")
        if (keyword.isNullOrEmpty() || memberUid.isNullOrEmpty()) {
            finish()
            return
        }
        adapter = object : DefaultRecyclerAdapter<MsgBean>(
            this,
            LayoutIds.item_searchrecord_chat,
            mData
        ) {
            // Loads the avatar through replaceHost with the default avatar on failure. For img,
            // file, video and voice messages a bracketed label replaces the content, so a voice
            // message shows [语音]; any other type shows its content text.
            override fun bindItem(holder: CachedViewHolder?, bean: MsgBean?) {
                Glide.with(this@SearchChatByMemberActivity)
                    .asBitmap()
                    .load(replaceHost(bean!!.avatar))
                    .apply(RequestOptions.errorOf(DrawableRes.ic_default_avatar))
                    .into(holder!!.findImageView(ViewIds.iv_avatar))
                holder.findTextView(ViewIds.tv_name).text = bean.nickname
                holder.findTextView(ViewIds.tv_content).text = ""
                (holder.findTextView(ViewIds.tv_content) as SpanTextView).setTextWithHighlight(
                    when (bean.content_type) {
                        "img" -> "[图片]"
                        "file" -> "[文件]"
                        "video" -> "[视频]"
                        "voice" -> "[语音]"
                        else -> bean.content
                    }, ""
                )
                holder.findTextView(ViewIds.tv_time).text = TimeFormatUtils.format(bean.timestamp)
            }
        }
        findViewById<RecyclerView>(ViewIds.recycler_view).adapter = adapter
        // Reads the layout manager back from the recycler view, so initParams must already have
        // installed the LinearLayoutManager when this runs.
        adapter.attachLoadMore(
            findViewById(ViewIds.recycler_view),
            findViewById<RecyclerView>(ViewIds.recycler_view).layoutManager,
            LayoutInflater.from(this).inflate(
                LayoutIds.layout_load_more,
                findViewById<RecyclerView>(ViewIds.recycler_view),
                false
            )
        )
        adapter.loadState = ELoadState.EMPTY
        queryMessages(0)
    }

    override fun initData() {
        // Same guard as initView: when that method returned early, the lateinit adapter was never
        // set, and the listeners below would throw on it.
        if (keyword.isNullOrEmpty() || memberUid.isNullOrEmpty()) {
            finish()
            return
        }
        this@SearchChatByMemberActivity.findViewById<RelativeLayout>(ViewIds.rl_back)
            .setOnClickListener {
                finish()
            }
        adapter.setOnItemClickListener { _, position ->
            AnkoInternals.internalStartActivity(
                this@SearchChatByMemberActivity,
                SearchChatListActivity::class.java,
                arrayOf(
                    Pair("key", keyword),
                    Pair("data", mData[position])
                )
            )
        }
        adapter.setOnLoadMoreListener {
            pageIndex += 1
            // Taken from the tail of mData, so the next query receives the last message already
            // shown.
            lastMsgId = mData[mData.size - 1].id
            queryMessages(0)
        }
    }

    override fun initParams() {
        findViewById<TextView>(ViewIds.tv_title).text = "按群成员查找"
        findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh).isEnabled = false
        findViewById<RecyclerView>(ViewIds.recycler_view).layoutManager = LinearLayoutManager(this)
    }

    fun queryMessages(pageSize: Int) {
        DbDao.getInstance(this)
            ?.getMsgsByFromRx(keyword!!, memberUid!!, pageIndex, lastMsgId)
            ?.list()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe {
                // Rows are appended, not replaced: a full first page of 20 sets READY, and a
                // second page of 7 leaves 27 rows and sets EMPTY.
                mData.addAll(it)
                adapter.notifyDataSetChanged()
                // a short page means there is nothing more to load
                if (it.size < 20) {
                    adapter.loadState = ELoadState.EMPTY
                } else {
                    adapter.loadState = ELoadState.READY
                }
                // Since rows only accumulate, the empty view can appear only when the first page
                // comes back with no rows.
                if (mData.isEmpty()) {
                    this.findViewById<TransLayout>(ViewIds.trans_layout).showEmpty()
                }
            }
    }

    private val mData: ArrayList<MsgBean>
        get() = mDataLazy.value
}
