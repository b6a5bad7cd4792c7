/*
 * Lets the user pick recent chats and forward one or more messages to them. initView gathers the
 * messages into shareList, either one parcelled message or the rows looked up by the
 * comma-separated "forwards" ids, then builds the contact list over mData and a horizontal strip
 * over selectedList. Tapping a row in single mode, or the send label in multi mode, opens
 * MessagePreviewDialog through shareMore, and confirming it leads to sendForward, which posts both
 * lists as JSON. originalRes keeps the full loaded list so that search and clearing can rebuild
 * mData. initParams must assign headView before initView reads it, since a lateinit read before
 * assignment throws.
 */
package com.meltabex.station01.module.chat

import android.annotation.SuppressLint
import android.app.Dialog
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import common.util.DisplayUtils
import com.meltabex.station01.R
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import app.dialog.MessagePreviewDialog
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.entity.msg.RecentChatBean
import app.net.ResultCallback
import app.net.UrlUtils
import com.meltabex.station01.listener.SimpleTextWatcher
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.support.replaceHost
import app.util.SpUtils
import kotlinx.android.synthetic.main.activity_forward.*
import okhttp3.FormBody
import org.jetbrains.anko.internals.AnkoInternals

class ForwardActivity : BaseAct() {

    /**
     * Rows currently shown; search and restore replace its contents, so after loading it always
     * holds originalRes or a filtered subset of it.
     */
    private val mData by lazy { ArrayList<RecentChatBean>() }
    /**
     * Messages to forward, filled once in initView; its size decides whether the preview gets the
     * single message or only a count.
     */
    private val shareList by lazy { ArrayList<MsgBean>() }
    /**
     * Chosen targets in selection order; buildForwardToJson serialises them, and shareMore reads
     * the first entry's name.
     */
    private val selectedList by lazy { ArrayList<RecentChatBean>() }
    /**
     * Snapshot of every loaded chat, never filtered, used as the source for each search and for
     * restoring the list.
     */
    private val originalRes by lazy { ArrayList<RecentChatBean>() }
    private lateinit var adapter: DefaultRecyclerAdapter<RecentChatBean>
    private lateinit var headView: View
    private lateinit var selectedAdapter: DefaultRecyclerAdapter<RecentChatBean>
    // true 为单选模式，false 为多选模式
    private var normalMode = true
    /**
     * Raw id string from the intent, set only when no single message was passed; handed on to
     * ForwardNewChatActivity.
     */
    private var forwards: String? = null
    /**
     * Kept so that either request callback can dismiss the open preview.
     */
    private var shareDialog: Dialog? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_forward
    }

    override fun initView() {
        val msgBean = intent.getParcelableExtra<MsgBean>("data")
        if (msgBean != null) {
            shareList.add(msgBean)
        } else {
            forwards = intent.getStringExtra("forwards")
            // Splitting "a,,b" gives "a", "", "b"; the filter drops the empty piece so only
            // non-empty ids reach the lookup.
            val messageIds =
                ArrayList(forwards?.split(",")?.filter { it.isNotEmpty() && it != "," }
                    ?: emptyList())
            // With no ids there is nothing to forward, so the screen closes before any adapter is
            // built.
            if (messageIds.isEmpty()) {
                showToast("数据异常")
                finish()
                return
            }
            DbDao.getInstance(applicationContext)?.getBaseUsersByIds(messageIds)?.let {
                shareList.addAll(it)
            }
        }
        adapter = object :
            DefaultRecyclerAdapter<RecentChatBean>(this, R.layout.item_contact, mData, headView) {
            @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
            override fun bindItem(holder: CachedViewHolder?, t: RecentChatBean?) {
                holder!!.findView(R.id.ivCheck).visibility =
                    if (normalMode) View.GONE else View.VISIBLE
                // The check icon is disabled so taps reach the row listener, which owns all
                // selection changes.
                holder.findView(R.id.ivCheck).isEnabled = false
                Glide.with(this@ForwardActivity)
                    .asBitmap()
                    .load(replaceHost(t!!.avatar))
                    .apply(
                        RequestOptions()
                            .circleCrop()
                            .error(if (t.type == "friend") R.drawable.drawable_friend else R.drawable.drawable_group)
                    )
                    .into(holder.findImageView(R.id.ivAvatar))
                holder.findTextView(R.id.tvName).text = t.name
                holder.findView(R.id.ivCheck).isSelected = t.isSelected
                holder.itemView.setOnClickListener {
                    // Single mode: the tapped chat becomes the sole target and the preview opens
                    // at once.
                    if (normalMode) {
                        selectedList.clear()
                        if (shareList.isEmpty()) {
                            showToast("转发失败")
                            return@setOnClickListener
                        }
                        selectedList.add(t)
                        shareMore()
                    } else {
                        if (selectedList.contains(t)) {
                            selectedList.remove(t)
                        } else {
                            // The cap comes from the stored forward_chat_count, or 20 if unset;
                            // with 20 already chosen, a 21st tap only toasts and leaves the row
                            // unchanged.
                            if (selectedList.size >= SpUtils.getInt(
                                    applicationContext,
                                    "forward_chat_count",
                                    20
                                )
                            ) {
                                showToast("最多选择${SpUtils.getInt(applicationContext, "forward_chat_count", 20)}条")
                                return@setOnClickListener
                            } else {
                                selectedList.add(t)
                                // Scrolls the strip to the chip that was just appended.
                                rvSelected.smoothScrollToPosition(selectedList.size - 1)
                            }
                        }
                        // The flag flips only after the list changed, so both removal and addition
                        // keep isSelected in step with selectedList.
                        t.isSelected = !t.isSelected
                        holder.findView(R.id.ivCheck).isSelected = t.isSelected

                        // With targets chosen the label turns into a send button showing the
                        // count, e.g. 发送(3).
                        if (selectedList.isNotEmpty()) {
                            tvSelectMode.text = "发送(" + selectedList.size + ")"
                        } else {
                            tvSelectMode.text = "单选"
                        }
                        selectedAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

        recyclerView.adapter = adapter
        selectedAdapter =
            object : DefaultRecyclerAdapter<RecentChatBean>(this, R.layout.item_selected, selectedList) {
                @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
                override fun bindItem(holder: CachedViewHolder?, t: RecentChatBean?) {
                    Glide.with(this@ForwardActivity)
                        .load(replaceHost(t!!.avatar))
                        .apply(
                            RequestOptions()
                                .circleCrop()
                                .error(if (t.type == "friend") R.drawable.drawable_friend else R.drawable.drawable_group)
                        )
                        .into(holder!!.findImageView(R.id.ivAvatar))
                    // Removing a chip clears its selection and refreshes the main list too, so
                    // that chat's check icon goes off.
                    holder.itemView.setOnClickListener {
                        t.isSelected = false
                        selectedList.remove(t)
                        selectedAdapter.notifyDataSetChanged()
                        adapter.notifyDataSetChanged()
                        if (selectedList.isNotEmpty()) {
                            tvSelectMode.text = "发送(" + selectedList.size + ")"
                        } else {
                            tvSelectMode.text = "单选"
                        }
                    }
                }
            }
        rvSelected.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvSelected.adapter = selectedAdapter
        loadLocalContacts()
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun initData() {
        rlBack.setOnClickListener {
            finish()
        }
        // Leaves multi mode and drops any selection before opening the new-chat picker, so
        // returning shows a clean single-mode list.
        rlGroupForward.setOnClickListener {
            normalMode = true
            tvSelectMode.text = "多选"
            mData.forEach { it.isSelected = false }
            selectedList.clear()
            selectedAdapter.notifyDataSetChanged()
            rvSelected.visibility = View.GONE
            adapter.notifyDataSetChanged()
            // Passes the id string when one came in, otherwise the message list.
            AnkoInternals.internalStartActivity(
                this@ForwardActivity,
                ForwardNewChatActivity::class.java,
                arrayOf(if (forwards.isNullOrEmpty()) "data" to shareList else "forwards" to forwards)
            )
        }

        // The label names the action it offers: 多选 in single mode, 单选 or 发送(n) in multi mode.
        tvSelectMode.setOnClickListener {
            if (!normalMode) {
                if (selectedList.isEmpty()) {
                    mData.forEach { it.isSelected = false }
                    normalMode = true
                    tvSelectMode.text = "多选"
                    rvSelected.visibility = View.GONE
                } else {
                    // Multi mode with targets opens the preview; the mode stays multi.
                    shareMore()
                }
            } else {
                rvSelected.visibility = View.VISIBLE
                selectedList.clear()
                selectedAdapter.notifyDataSetChanged()
                tvSelectMode.text = "单选"
                normalMode = !normalMode
            }
            // Refresh so that each row's check icon follows the new normalMode.
            adapter.notifyDataSetChanged()
        }

        // Only the search key on a non-empty field filters; returning true consumes the key, false
        // leaves it to default handling.
        etContent.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!DisplayUtils.isEmpty(etContent, 0)) {
                    filterContacts(etContent.text.toString().trim())
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }
        // Typing alone never filters; only emptying the field restores the full list and hides the
        // empty notice.
        etContent.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                try {
                    ivClear.visibility = if (s!!.isEmpty()) View.GONE else View.VISIBLE
                    if (s.isEmpty()) {
                        mData.clear()
                        mData.addAll(originalRes)
                        tvSearchEmpty.visibility = View.GONE
                        adapter.notifyDataSetChanged()
                    }
                } catch (ignore: Exception) {
                }
            }
        })

        ivClear.setOnClickListener {
            // setText("") also reaches the text watcher above, which restores the same list.
            etContent.setText("")
            mData.clear()
            mData.addAll(originalRes)
            tvSearchEmpty.visibility = View.GONE
            adapter.notifyDataSetChanged()
        }
    }

    override fun initParams() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        headView = LayoutInflater.from(this)
            .inflate(R.layout.head_forward_chat, recyclerView, false)
    }

    private fun loadLocalContacts() {
        multipleLayout.showProgress()
        // A null DAO or result leaves the list empty but still switches to the content view.
        DbDao.getInstance(applicationContext)?.getRecentChats(null)?.let { localChats ->
            // 过滤掉自己，置顶的会话排在前面
            mData.addAll(localChats.filter { it.id != App.userId }
                .filter { it.is_top == 0 })
            // Pinned chats are inserted at the front, latest topTime first: pinned chats with
            // topTime 100 and 300 end up with the 300 one at index 0.
            mData.addAll(0, localChats.filter { it.id != App.userId }
                .filter { it.is_top != 0 }
                .sortedWith { o1, o2 -> (o2.topTime - o1.topTime).toInt() })

            mData.forEach { it.isSelected = false }
            // Taken after the selection reset so that restores never bring back stale checks.
            originalRes.addAll(mData)
        }
        multipleLayout.showContent()
    }

    /**
     * Serialises the targets, one object per selected chat, e.g. two picks give
     * [{"id":…,"type":"friend"},{"id":…,"type":…}].
     */
    private fun buildForwardToJson(): String {
        val toArray = JSONArray()
        selectedList.forEach {
            val json = JSONObject()
            json["id"] = it.id
            json["type"] = it.type
            toArray.add(json)
        }
        return toArray.toJSONString()
    }

    /**
     * Serialises shareList into an array of objects with content, content_type and remark, in list
     * order.
     */
    private fun buildMessagesJson(): String {
        val msgArray = JSONArray()
        shareList.forEach {
            val json = JSONObject()
            // 针对纯文本与附件做出处理
            if (it.content_type == "video"
                || it.content_type == "voice"
                || it.content_type == "img"
                || it.content_type == "file"
            ) {
                // 是网络资源（用于转发场景）
                json["content"] = if (UrlUtils.isWebUrl(it.content)) it.content else it.localAudioPath
            } else {
                // Text and other non-attachment types send their content unchanged.
                json["content"] = it.content
            }
            json["content_type"] = it.content_type
            // A null remark is sent as an empty string rather than omitted.
            json["remark"] = it.remark ?: ""
            msgArray.add(json)
        }
        return msgArray.toJSONString()
    }

    /**
     * Both callbacks dismiss the preview; the screen closes only from onError when the returned
     * BaseResData carries code 200, otherwise its msg is toasted.
     */
    fun sendForward(type: Int) {
        OkClientHelper.post(
            this,
            "message/forward",
            FormBody.Builder()
                .add("message", buildMessagesJson())
                .add("uniqueId", "")
                .add("verify", "")
                .add("to", buildForwardToJson())
                .build(),
            BaseResData::class.java,
            object : ResultCallback {
                override fun onSuccess(content: Any?) {
                    shareDialog?.dismiss()
                }

                override fun onError(content: Any?) {
                    shareDialog?.dismiss()
                    content as BaseResData
                    if (content.code == 200) {
                        finish()
                    } else {
                        showToast(content.msg)
                    }
                }
            }
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun filterContacts(text: String) {
        // Always filters originalRes, not mData, so each query starts from the full list; matching
        // ignores case, and a row whose name check throws is excluded.
        val friendFikters = originalRes.filter {
            try {
                it.name.contains(text, true)
            } catch (ignore: Exception) {
                false
            }
        }
        mData.clear()
        mData.addAll(friendFikters)
        adapter.notifyDataSetChanged()
        if (mData.isEmpty()) {
            tvSearchEmpty.visibility = View.VISIBLE
            // The query is HTML-escaped before formatting, so a query containing "<b>" shows as
            // literal text in the notice.
            tvSearchEmpty.text =
                Html.fromHtml(String.format(resources.getString(R.string.search_empty_user_regex), TextUtils.htmlEncode(text)))
        } else {
            tvSearchEmpty.visibility = View.GONE
        }

    }

    /**
     * Needs at least one target because it reads selectedList[0]; both callers guarantee this,
     * single mode by adding the tapped chat and the send label by checking the list first.
     */
    private fun shareMore() {
        (MessagePreviewDialog(this))
            .setData(
                if (shareList.size == 1) shareList[0] else null,
                selectedList.map { it.avatar }.toTypedArray(),
                selectedList[0].name,
                shareList.size,
                selectedList.map { if (it.type == "friend") R.drawable.drawable_friend else R.drawable.drawable_group },
                null
            )
            .setOnClickListener {
                // sendForward runs as the callback passed to parseForwardMsg.
                parseForwardMsg(shareList) {
                    sendForward(0)
                }
            }
            .also { shareDialog = it }
            ?.show()
    }
}
