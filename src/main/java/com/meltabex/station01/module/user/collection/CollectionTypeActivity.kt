/*
 * Shows saved chat messages of one kind (images together with videos, text, files or voice), read
 * page by page from the local database, either for browsing or for picking one to send into a
 * chat. initView reads the intent extras to set the type filter and title, builds the row adapter,
 * attaches it to the list with a load-more footer and loads page 0. initData wires listeners onto
 * that adapter, so it must run after initView or the lateinit adapter is not yet set. mData is the
 * one list shared by the adapter, the click handlers, loadData and the EventBus handler that keeps
 * rows in step with deletions and edits made elsewhere.
 */
package com.meltabex.station01.module.user.collection

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.AppDrawables
import app.DrawableRes
import app.LayoutIds
import app.ViewIds
import app.dialog.MessagePreviewDialog2
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.util.time.TimeFormatUtils
import com.alibaba.fastjson.JSON
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.core.adapter.ELoadState
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.module.chat.findFirst
import com.meltabex.station01.widget.EmojiTextView
import com.meltabex.station01.widget.MultipleLayout
import com.meltabex.station01.event.MsgCollectionEvent
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.jetbrains.anko.startActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 按类型展示收藏内容的界面
 */
class CollectionTypeActivity : BaseAct() {

    /**
     * Primary content_type filter passed to the database query; it stays null when the "type"
     * extra matches none of the four cases below.
     */
    private var type: String? = null
    /**
     * Second content_type included in the same query; only the image screen sets it, so videos
     * appear next to images, and it is null otherwise.
     */
    private var secondType: String? = null
    /**
     * Set from the "isSend" extra; it changes the title and turns an item click into a
     * confirm-and-return flow instead of opening the detail screen.
     */
    private var isSendMode = false
    /**
     * This field and the two after it are read only by the preview dialog shown in send mode.
     */
    private var avatar: String? = null
    private var chatName: String? = null
    private var chatType: String? = null

    override fun getLayoutResId(): Int = LayoutIds.activity_collection_type

    /**
     * Backing list handed to the adapter; loadData fills it and the click and event handlers index
     * into it, so adapter positions equal indices here.
     */
    private val mData by lazy {
        arrayListOf<MsgBean>()
    }
    /**
     * Zero-based page index for getChatRelationList; 0 means the list is replaced, and each
     * load-more request increments it before loading.
     */
    private var page = 0
    private lateinit var adapter: DefaultRecyclerAdapter<MsgBean>

    override fun initView() {
        // Paired with the unregister in onDestroy; without this registration onDeleteEvent would
        // never be called.
        EventBus.getDefault().register(this)
        
        // 检查是否是发送模式
        isSendMode = intent.getBooleanExtra("isSend", false)
        if (isSendMode) {
            val tvTitle = findViewCached(ViewIds.tv_title) as TextView
            tvTitle.text = "发送收藏的内容"
        }
        
        // 获取更多参数
        avatar = intent.getStringExtra("avatar")
        chatName = intent.getStringExtra("name")
        chatType = intent.getStringExtra("typeChat")

        // This local val shadows the Activity's intent property for the rest of the method and
        // holds only the "type" extra.
        val intent = intent.getStringExtra("type")
        when (intent) {
            "img" -> {
                type = "img"
                secondType = "video"
                val vbTvTitle = findViewCached(ViewIds.tv_title) as TextView
                vbTvTitle.text = "图片和视频"
            }

            "txt" -> {
                type = "txt"
                val vb_tv_title1 = findViewCached(ViewIds.tv_title) as TextView
                vb_tv_title1.text = "文字"

            }

            "file" -> {
                type = "file"
                val vb_tv_title1 = findViewCached(ViewIds.tv_title) as TextView
                vb_tv_title1.text = "文件"

            }

            "voice" -> {
                type = "voice"
                val vb_tv_title1 = findViewCached(ViewIds.tv_title) as TextView
                vb_tv_title1.text = "语音"

            }
        }

        // Each bind hides every content container and then shows only the one for the row's
        // content_type, because a recycled holder keeps whatever visibility its previous row left
        // behind.
        adapter =
            object : DefaultRecyclerAdapter<MsgBean>(this, LayoutIds.item_collection_msg, mData) {
                // Without this reset, a holder that last showed a video row would keep its play
                // icon and overlay when rebound to a text row.
                fun hideContentViews(holder: CachedViewHolder) {
                    holder.findView(ViewIds.ll_chat_content).visibility = View.GONE
                    holder.findView(ViewIds.tv_chat_text).visibility = View.GONE
                    holder.findView(ViewIds.ll_chat_voice).visibility = View.GONE
                    holder.findView(ViewIds.ll_chat_file).visibility = View.GONE
                    holder.findView(ViewIds.video_play_icon).visibility = View.GONE
                    holder.findView(ViewIds.video_overlay).visibility = View.GONE
                }

                @SuppressLint("SetTextI18n")
                override fun bindItem(holder: CachedViewHolder?, bean: MsgBean?) {
                    // 设置标题
                    val dataTvTitle = holder!!.findTextView(ViewIds.tv_item_title)
                    val timeString = TimeFormatUtils.formatTime(bean!!.timestamp)
                    dataTvTitle.text = bean.nickname+"  "+timeString
                    hideContentViews(holder)
                    // A content_type outside these five cases leaves only the title line visible,
                    // since everything else was hidden just above.
                    when (bean.content_type) {
                        "img" -> {
                            val llDataChatContent = holder.findView(ViewIds.ll_chat_content)
                            llDataChatContent.visibility = View.VISIBLE
                            val ivDataChatImg = holder.findImageView(ViewIds.iv_chat_img)
                            // For images the picture comes from content, whereas the video branch
                            // below loads its thumbnail from remark.
                            Glide.with(this@CollectionTypeActivity).applyDefaultRequestOptions(
                                RequestOptions().placeholder(AppDrawables.default_image)
                                    .error(AppDrawables.default_image)
                            ).load(bean.content)
                                .into(ivDataChatImg)
                        }

                        "txt" -> {
                            val tvDataChatText = holder.findView(ViewIds.tv_chat_text)
                            tvDataChatText.visibility = View.VISIBLE
                            // The text view is cast to EmojiTextView so the content goes through
                            // setEmojiText rather than being set as plain text.
                            val emojiTextView = holder.findTextView(ViewIds.tv_chat_text) as EmojiTextView
                            emojiTextView.setEmojiText(bean.content)
                        }

                        "video" -> {
                            val llDataChatContent = holder.findView(ViewIds.ll_chat_content)
                            llDataChatContent.visibility = View.VISIBLE
                            val ivDataChatImg = holder.findImageView (ViewIds.iv_chat_img)
                            Glide.with(this@CollectionTypeActivity).applyDefaultRequestOptions(
                                RequestOptions()
                                    .placeholder(AppDrawables.default_image)
                                    .error(AppDrawables.default_image)
                            ).load(bean.remark)
                                .into(ivDataChatImg)
                            holder.findView(ViewIds.video_play_icon).visibility =
                                View.VISIBLE
                            holder.findView(ViewIds.video_overlay).visibility =
                                View.VISIBLE
                        }

                        "voice" -> {
                            val llDataChatVoice = holder.findView(ViewIds.ll_chat_voice)
                            llDataChatVoice.visibility = View.VISIBLE
                            val tvDataChatVoiceTime = holder.findTextView(ViewIds.tv_voice_time)
                            // remark holds the voice length in seconds as a string: one digit is
                            // zero-padded, so "7" gives "00:07" and "42" gives "00:42", while null
                            // or empty falls back to "00:01".
                            val remark = bean.remark
                            val time = if (remark == null || remark.isEmpty()) {
                                "00:01"
                            } else {
                                val size = remark.length
                                if (size == 1) {
                                    "00:0$remark"
                                } else {
                                    "00:$remark"
                                }
                            }
                            
                            tvDataChatVoiceTime.text = time
                        }

                        "file" -> {
                            // Name, size and icon are cleared before parsing, so a recycled row
                            // never keeps the previous file's details when the remark fails to
                            // parse.
                            val llDataChatFile = holder.findView(ViewIds.ll_chat_file)
                            llDataChatFile.visibility = View.VISIBLE
                            holder.findTextView(ViewIds.tv_file_name).text = ""
                            holder.findTextView(ViewIds.tv_file_size).text = ""
                            holder.findImageView(ViewIds.iv_file_type)
                                .setImageResource(DrawableRes.ic_file_other)
                            try {
                                // A missing or malformed remark ends in the catch, so name and
                                // size stay blank and the icon stays generic.
                                val jsonObject = JSON.parseObject(bean.remark)
                                val dataTvChatFileName = holder.findTextView(ViewIds.tv_file_name)
                                // Because of the string template, a key missing from the JSON
                                // shows as the text "null" rather than staying blank.
                                dataTvChatFileName.text = "${jsonObject.get("fileName")}"
                                val dataTvChatFileSize = holder.findTextView(ViewIds.tv_file_size)
                                dataTvChatFileSize.text = "${jsonObject.get("fileSize")}"
                                val fileType = jsonObject.get("fileType")
                                // Maps the fileType string to an icon; any other value, including
                                // a missing key, keeps the generic file icon.
                                val fileTypeRes = when (fileType) {
                                    "word" -> DrawableRes.ic_file_word
                                    "excel" -> DrawableRes.ic_file_excel
                                    "ppt" -> DrawableRes.ic_file_ppt
                                    "pdf" -> DrawableRes.ic_file_pdf
                                    "zip" -> DrawableRes.ic_file_zip
                                    "txt" -> DrawableRes.ic_file_txt
                                    else -> DrawableRes.ic_file_other
                                }
                                holder.findImageView(ViewIds.iv_file_type)
                                    .setImageResource(fileTypeRes)
                            } catch (e: Exception) {
                                // 文件信息解析失败时不显示详情
                            }
                        }
                    }
                }

            }

        (findViewCached(ViewIds.recycler_view) as RecyclerView).let {
            val layoutManager = LinearLayoutManager(this)
            it.layoutManager = layoutManager
            it.adapter = adapter
            // The footer is inflated against the list but not attached to it, leaving its
            // placement to the adapter.
            adapter.attachLoadMore(
                it,
                layoutManager,
                LayoutInflater.from(this)
                    .inflate(LayoutIds.layout_load_more, it, false)
            )
            // The list starts in the EMPTY load state; loadData then sets GONE and moves to READY
            // only when a full page came back.
            adapter.setLoadState(ELoadState.EMPTY)
            loadData()
        }
    }

    override fun initData() {
        (findViewCached(ViewIds.rl_back) as RelativeLayout).setOnClickListener {
            this.finish()
        }
        // Load-more appends the next page, relying on loadData clearing mData only when page is 0.
        adapter.setOnLoadMoreListener {
            page++
            loadData()
        }
        adapter.setOnItemClickListener { v, pos ->
            if (isSendMode) {
                // 发送模式 - 显示确认对话框
                MessagePreviewDialog2(this)
                    .setData(mData[pos], avatar, chatName, chatType)
                    .setOnClickListener {
                        // The chosen MsgBean is returned under the "data" key with RESULT_OK, and
                        // the screen closes once the dialog's button is pressed.
                        setResult(RESULT_OK, Intent().apply {
                            putExtra("data", mData[pos])
                        })
                        finish()
                    }.show()
            } else {
                // 普通模式 - 查看详情
                startActivity<CollectionDetailsActivity>("data" to mData[pos])
            }
        }

    }

    override fun initParams() {
        (findViewCached(ViewIds.iv_title_right) as ImageView).visibility = View.GONE
    }

     /**
      * Queries the database directly on the calling thread and converts each entity to its
      * MsgBean. If the DAO instance or the query result is null, it returns with the list and load
      * state unchanged. Page 0 replaces the list, later pages append to it, and the whole list is
      * then refreshed.
      */
     fun loadData() {
        val dao = DbDao.getInstance(applicationContext)
        dao?.let {
            val collections = it.getChatRelationList(type, secondType, page) ?: return
            val data: MutableList<MsgBean> = mutableListOf()
            for (collectionMsgEntity in collections) {
                data.add(collectionMsgEntity.bean)
            }
            adapter.setLoadState(ELoadState.GONE)
            if (page == 0) {
                mData.clear()
            }
            mData.addAll(data)
            adapter.notifyDataSetChanged()
            // A page of fewer than 20 rows is taken as the last one, so the state stays GONE and
            // no further load-more fires; for example, 20 rows set READY, while 7 rows end paging.
            if (data.size >= 20) {
                adapter.setLoadState(ELoadState.READY)
            }
            // Only checks the accumulated list, so the empty view appears when the first page
            // returns nothing, not when a later page does.
            if (mData.isEmpty()) {
                (findViewCached(ViewIds.multiple_layout) as MultipleLayout).showEmpty()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteEvent(event: MsgCollectionEvent) {
        // Matches by mid; an event for a message that is not in the loaded pages is ignored.
        val msgBean = mData.findFirst { it.mid == event.mid }
        msgBean?.let {
            // Type 0 removes the row; any other type replaces the content in place and refreshes
            // just that row.
            if (event.type == 0) {
                mData.remove(it)
                adapter.notifyDataSetChanged()
            } else {
                it.content = event.content
                adapter.notifyItemChanged(mData.indexOf(it))
            }
        }
    }

    /**
     * Memoises findViewById results by id for this Activity's lifetime.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Only successful lookups are cached, so an id missing from the layout is searched again on
     * every call, and the casts at the call sites assume the view exists.
     */
    fun findViewCached(id: Int): View? {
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
