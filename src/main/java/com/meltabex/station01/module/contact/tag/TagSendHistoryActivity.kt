/*
 * Shows a paged list of previously sent tag messages and lets the user resend one, view its
 * recipients or open its content. initView builds the adapter over the shared list, wires
 * load-more and requests the first page. loadHistory fetches from the server with lastId as a
 * cursor, and its callback merges each page into the list and updates lastId and the load state. A
 * RefreshTagEvent resets the cursor to "0", so the next response replaces the list instead of
 * appending to it.
 */
package com.meltabex.station01.module.contact.tag

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.meltabex.station01.R
import com.meltabex.station01.core.BaseAct
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import com.meltabex.station01.core.adapter.ELoadState
import app.dialog.MessageDialog
import com.meltabex.station01.entity.TagHistoryData
import com.meltabex.station01.entity.TagHistoryData.TagHistoryBean
import com.meltabex.station01.event.RefreshTagEvent
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import com.meltabex.station01.module.chat.FileBrowserActivity
import com.meltabex.station01.module.chat.ShowPicActivity
import com.meltabex.station01.module.chat.ShowVideoActivity
import com.meltabex.station01.module.other.QuoteVoiceActivity
import com.meltabex.station01.module.other.ShowQuoteTxtAct
import com.meltabex.station01.net.OkClientHelper
import app.util.TimeFormatter
import com.meltabex.station01.widget.MultipleLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Holds the list and cursor state across pages; the adapter reads list directly, so each change to
 * it is followed by notifyDataSetChanged.
 */
class TagSendHistoryActivity : BaseAct() {

    override fun getLayoutResId() = R.layout.activity_tag_send_history

    lateinit var adapter: DefaultRecyclerAdapter<TagHistoryBean>
    /**
     * Pagination cursor sent as last_id; "0" marks a first-page request, and after each non-empty
     * page it becomes the id of that page's last item.
     */
    var lastId = "0"
    /**
     * Backing list handed to the adapter, which renders whatever it contains.
     */
    private val list by lazy {
        mutableListOf<TagHistoryBean>()
    }

    override fun initView() {
        // Registered here and unregistered in onDestroy; onRefreshTagEvent is delivered on the
        // main thread.
        EventBus.getDefault().register(this)
        adapter = object : DefaultRecyclerAdapter<TagHistoryBean>(
            this,
            R.layout.item_tag_history,
            list
        ) {
            @SuppressLint("SetTextI18n")
            override fun bindItem(helper: CachedViewHolder, item: TagHistoryBean) {
                helper.findTextView(R.id.item_tag_history_size).text =
                    "共${item.user_count}位接收人"
                helper.findTextView(R.id.item_tag_history_name).text =
                    item.usernames
                // Image and video rows show a fixed bracketed label, file and voice rows a
                // bracketed string resource, and any other type shows content itself.
                helper.findTextView(R.id.item_tag_history_content).text = when (item.content_type) {
                    "img" -> "[图片]"
                    "video" -> "[视频]"
                    "file" -> "[${getString(R.string.file)}]"
                    "voice" -> "[${getString(R.string.voice)}]"
                    else -> item.content
                }

                // created_at is in seconds, as formatTime takes it.
                helper.findTextView(R.id.item_tag_history_time)
                    .text = TimeFormatter.formatTime(item.created_at)


                //再发送一次
                helper.findView(R.id.item_tag_send_again).setOnClickListener {
                    // Opens the send screen for the same tag, passing tag_id under the "id" extra.
                    AnkoInternals.internalStartActivity(this@TagSendHistoryActivity, TagSendActivity::class.java,
                        arrayOf("id" to item.tag_id))
                }

                helper.findView(R.id.item_tag_history_users).setOnClickListener {
                    // Shows the full usernames string in a message dialog.
                    MessageDialog(this@TagSendHistoryActivity).setContent(item.usernames, null)
                        .show()
                }

                helper.itemView.setOnClickListener {
                    try {
                        // Each media type opens its own viewer and returns early; unmatched types
                        // fall through to the text viewer below. For file the remark goes in as
                        // "remark", and for voice the same remark goes in as "length".
                        when (item.content_type) {
                            "img" -> {
                                AnkoInternals.internalStartActivity(
                                    this@TagSendHistoryActivity,
                                    ShowPicActivity::class.java,
                                    arrayOf("path" to item.content)
                                )
                                // Replaces the default enter transition of the activity just
                                // started with the picture-viewer animation.
                                overridePendingTransition(R.anim.show_pic_enter, 0)
                                return@setOnClickListener
                            }
                            "video" -> {
                                AnkoInternals.internalStartActivity(
                                    this@TagSendHistoryActivity,
                                    ShowVideoActivity::class.java,
                                    arrayOf("video" to item.content)
                                )
                                overridePendingTransition(R.anim.show_pic_enter, 0)
                                return@setOnClickListener
                            }
                            "file" -> {
                                AnkoInternals.internalStartActivity(
                                    this@TagSendHistoryActivity,
                                    FileBrowserActivity::class.java,
                                    arrayOf("path" to item.content, "remark" to item.remark)
                                )
                                return@setOnClickListener
                            }
                            "voice" -> {
                                AnkoInternals.internalStartActivity(
                                    this@TagSendHistoryActivity,
                                    QuoteVoiceActivity::class.java,
                                    arrayOf("path" to item.content, "length" to item.remark)
                                )
                                return@setOnClickListener
                            }
                        }
                        AnkoInternals.internalStartActivity(
                            this@TagSendHistoryActivity,
                            ShowQuoteTxtAct::class.java,
                            arrayOf("content" to item.content)
                        )
                    } catch (e: Exception) {
                    }
                }
            }
        }

        // The load-more footer is inflated with this RecyclerView as parent for its layout params
        // but is not attached to it.
        findViewById<RecyclerView>(R.id.activity_friend_list2_recycler).apply {
            adapter = this@TagSendHistoryActivity.adapter
            this@TagSendHistoryActivity.adapter.attachLoadMore(
                this,
                layoutManager,
                LayoutInflater.from(this@TagSendHistoryActivity)
                    .inflate(R.layout.footer_load_more, this, false)
            )
            // Load state starts as EMPTY; the first response decides whether it becomes READY.
            this@TagSendHistoryActivity.adapter.setLoadState(ELoadState.EMPTY)
            // Load-more reuses loadHistory, which reads lastId, so it continues after the last
            // item of the previous page.
            this@TagSendHistoryActivity.adapter.setOnLoadMoreListener {
                loadHistory(0)
            }
        }
        loadHistory(0)
    }

    override fun initData() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }

    }

    override fun initParams() {}

    /**
     * Requests the page following lastId; the list, cursor and load state change only inside the
     * callback.
     */
    fun loadHistory(one: Int) {
        OkClientHelper.get(this, "tag/get_message_history_list?last_id=$lastId",
            TagHistoryData::class.java, object : ResultCallback {
                override fun onSuccess(data: Any?) {
                    // On this path the list is left unchanged; the load state is set to READY and
                    // the server message is shown as a toast.
                    adapter.setLoadState(ELoadState.READY)
                    showToast(ResponseMessageUtils.getMessage(data))
                    findViewById<MultipleLayout>(R.id.item_other_header_multiple)
                        .showContent()
                }

                override fun onError(error: Any?) {
                    // The callback value is cast to TagHistoryData, and list data is read from it
                    // only when its code is 200.
                    val t = error as TagHistoryData
                    if (t.code == 200) {
                        // b records whether this was a first-page request, so the old rows are
                        // cleared before the new page is added.
                        val b = lastId == "0"
                        if (b)
                            list.clear()
                        if (b)
                            adapter.notifyDataSetChanged()
                        t.data.list?.let {
                            list.addAll(it)
                            adapter.notifyDataSetChanged()
                            try {
                                // With an empty page, it.size - 1 is -1 and the lookup throws; the
                                // catch leaves lastId unchanged.
                                lastId = it[it.size - 1].id
                            } catch (e: Exception) {
                            }
                        }

                        // Page size is judged against 10: a page of 10 or more sets READY so
                        // another load can follow, fewer sets EMPTY. For example, 10 items give
                        // READY and 7 give EMPTY; a missing list counts as 0.
                        if ((t.data.list?.size ?: 0) >= 10) {
                            adapter.setLoadState(ELoadState.READY)
                        } else {
                            adapter.setLoadState(ELoadState.EMPTY)
                        }
                    }
                    // The content view is shown even for codes other than 200, then swapped for
                    // the empty view if no rows remain.
                    findViewById<MultipleLayout>(R.id.item_other_header_multiple)
                        .showContent()

                    if (list.isEmpty()) {
                        findViewById<MultipleLayout>(R.id.item_other_header_multiple)
                            .showEmpty()
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshTagEvent(event: RefreshTagEvent) {
        // Resetting the cursor makes the next response clear the list; until it arrives the old
        // rows stay visible.
        lastId = "0"
        loadHistory(0)
    }
}
