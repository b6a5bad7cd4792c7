/*
 * Lets the user pick one or more groups and forwards a set of chat messages to them. The messages
 * come either from the database, by the comma-separated ids in the "forwards" extra, or from the
 * "data" extra as a list. The groups come from the database once the "lists_group" request
 * returns. In single mode a tap on a group opens the preview dialog at once. In multi mode taps
 * collect groups into selectedList, and the mode button sends them. The dialog's confirm action
 * calls loadOrForward(1), which posts the messages and targets as JSON and closes the forwarding
 * screens.
 */
package com.meltabex.station01.module.chat

import android.annotation.SuppressLint
import android.app.Dialog
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.dialog.MessagePreviewDialog
import com.meltabex.station01.listener.SimpleTextWatcher
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResultCallback
import app.net.UrlUtils
import com.meltabex.station01.support.replaceHost
import app.util.ActivityTracker
import app.util.SpUtils
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.db.GroupDetailsBean
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.group.GroupListData
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.net.OkClientHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import common.util.DisplayUtils
import okhttp3.FormBody

/**
 * 转发群组
 */
class ForwardGroupActivity : BaseAct() {

    //转发消息的id
    private var forwardIds: String? = null
    //转发的消息
    private var forwardMsgs: List<MsgBean>? = null


    override fun getLayoutResId(): Int {
        return R.layout.activity_forward_group
    }


    /**
     * Backs the group adapter and holds what is shown now: either every loaded group or the
     * current search result.
     */
    private val mData: ArrayList<GroupDetailsBean> by lazy { arrayListOf() }
    //搜索用
    private val originalRes: ArrayList<GroupDetailsBean> by lazy { arrayListOf() }
    /**
     * When true, a tap on a group opens the preview for that group alone. When false, taps toggle
     * the group in selectedList.
     */
    private var singleMode = true
    private lateinit var adapter: DefaultRecyclerAdapter<GroupDetailsBean>
    private lateinit var selectedAdapter: DefaultRecyclerAdapter<GroupDetailsBean>
    /**
     * Backs selectedAdapter and holds the same bean objects as mData, so clearing isSelected here
     * also clears the check mark in the group list.
     */
    private val selectedList: ArrayList<GroupDetailsBean> by lazy { arrayListOf() }
    private var shareDialog: Dialog? = null


    override fun initView() {

        forwardIds = intent.getStringExtra("forwards")

        //没有消息id时直接使用传入的消息
        if (forwardIds.isNullOrEmpty()) {
            // Used when no ids are given. The cast is unchecked, and a missing extra makes it
            // throw.
            forwardMsgs = (intent.getSerializableExtra("data") as ArrayList<MsgBean>)
        } else {
            //按逗号分隔的消息id从数据库读取消息
            val tokens = forwardIds!!.split(",")

            // Splitting keeps empty tokens, so "a,,b," becomes ["a", "", "b", ""], and this filter
            // leaves ["a", "b"] for the database lookup.
            val result = tokens.filter { it.isNotEmpty() && it != "," }
            forwardMsgs = DbDao.getInstance(applicationContext)?.getBaseUsersByIds(result)
        }

        //群列表
        adapter = object : DefaultRecyclerAdapter<GroupDetailsBean>(this, R.layout.item_forward_group, mData) {
            @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
            override fun bindItem(holder: CachedViewHolder?, bean: GroupDetailsBean?) {
                // The check mark is shown only in multi mode, and it is disabled so the whole row
                // takes the tap.
                holder!!.getCachedView<View>(R.id.ivCheck).visibility =
                    if (singleMode) View.GONE else View.VISIBLE
                holder.getCachedView<View>(R.id.ivCheck).isEnabled = false

                Glide.with(this@ForwardGroupActivity).asBitmap()
                    .load(replaceHost(bean!!.avatar))
                    .apply(RequestOptions().error(R.drawable.ic_default_avatar))
                    .into(holder.findImageView(R.id.ivAvatar))

                holder.findTextView(R.id.tvGroupName).text = bean.groupname + " (" + bean.total + ")"
                holder.getCachedView<View>(R.id.ivCheck).isSelected = bean.isSelected

                holder.itemView.setOnClickListener {
                    if (singleMode) {
                        selectedList.clear()
                        // Stops here when there is nothing to forward, so shareMore is never
                        // reached with a null or empty message list.
                        if (forwardMsgs.isNullOrEmpty()) {
                            showToast("转发失败")
                            return@setOnClickListener
                        }
                        selectedList.add(bean)
                        shareMore()
                    } else {
                        // contains and remove use GroupDetailsBean equality, so a second tap on
                        // the same group takes it out of the selection.
                        if (selectedList.contains(bean)) {
                            selectedList.remove(bean)
                        } else {
                            // The cap comes from preferences and is 20 by default. With 20 groups
                            // selected, a tap on a 21st only shows the toast and returns before
                            // isSelected is toggled.
                            if (selectedList.size >= SpUtils.getInt(applicationContext, "forward_chat_count", 20)) {
                                showToast(
                                    "最多选择${SpUtils.getInt(applicationContext, "forward_chat_count", 20)}条"
                                )
                                return@setOnClickListener
                            }
                            selectedList.add(bean)
                            // Scrolls the horizontal strip to the group just added, which is last
                            // in selectedList.
                            findViewById<RecyclerView>(R.id.rvSelected).smoothScrollToPosition(selectedList.size - 1)
                        }

                        // The flag is flipped only after the list has changed, so isSelected stays
                        // in step with whether the bean is in selectedList.
                        bean.isSelected = !bean.isSelected
                        holder.getCachedView<View>(R.id.ivCheck).isSelected = bean.isSelected
                        if (selectedList.isNotEmpty()) {
                            // In multi mode the button reads "发送(n)" while anything is selected,
                            // and "单选" (back to single mode) when nothing is.
                            findViewById<TextView>(R.id.tvSelectMode).text = "发送(${selectedList.size})"
                        } else {
                            findViewById<TextView>(R.id.tvSelectMode).text = "单选"
                        }
                        selectedAdapter.notifyDataSetChanged()
                    }

                }

            }
        }
        findViewById<RecyclerView>(R.id.rvGroups).adapter = adapter


        //已选择的对象
        selectedAdapter = object : DefaultRecyclerAdapter<GroupDetailsBean>(this, R.layout.item_forward_selected, selectedList) {
            @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
            override fun bindItem(holder: CachedViewHolder?, bean: GroupDetailsBean?) {
                Glide.with(this@ForwardGroupActivity)
                    .load(replaceHost(bean!!.avatar))
                    .apply(RequestOptions().circleCrop().error(R.drawable.ic_default_avatar))
                    .into(holder!!.findImageView(R.id.ivAvatar))

                // Removing a chip also clears its flag and redraws both lists, so the group's
                // check mark goes off in the main list too.
                holder.itemView.setOnClickListener {
                    bean.isSelected = false
                    selectedList.remove(bean)
                    selectedAdapter.notifyDataSetChanged()
                    adapter.notifyDataSetChanged()
                    if (selectedList.isNotEmpty()) {
                        findViewById<TextView>(R.id.tvSelectMode).text = "发送(${selectedList.size})"
                    } else {
                        findViewById<TextView>(R.id.tvSelectMode).text = "单选"
                    }
                }
            }
        }

        findViewById<RecyclerView>(R.id.rvSelected).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvSelected).adapter = selectedAdapter

        // Starts the group load as soon as both adapters are set up.
        loadOrForward(0)
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun initData() {
        //返回
        findViewById<RelativeLayout>(R.id.rlBack).setOnClickListener {
            finish()
        }

        //多选
        findViewById<TextView>(R.id.tvSelectMode).setOnClickListener {
            // In multi mode the same button either leaves multi mode, when nothing is selected, or
            // sends to the selected groups.
            if (!singleMode) {
                if (selectedList.isEmpty()) {
                    //取消所有选择
                    for (model in mData) {
                        model.isSelected = false
                    }
                    // No groups are selected on this path, so only the flags and the layout need
                    // resetting before going back to single mode.
                    singleMode = true
                    findViewById<TextView>(R.id.tvSelectMode).text = "多选"
                    findViewById<RecyclerView>(R.id.rvSelected).visibility = View.GONE
                } else {
                    if (forwardMsgs.isNullOrEmpty()) {
                        showToast("分享失败")
                        return@setOnClickListener
                    }
                    shareMore()
                }
            } else {
                // Entering multi mode shows the strip of selected groups and starts with an empty
                // selection.
                findViewById<RecyclerView>(R.id.rvSelected).visibility = View.VISIBLE
                selectedList.clear()
                findViewById<TextView>(R.id.tvSelectMode).text = "单选"
                selectedAdapter.notifyDataSetChanged()
                singleMode = !singleMode
            }
            // Redraws every row so the check marks show or hide to match the new mode.
            adapter.notifyDataSetChanged()
        }


        //搜索
        findViewById<EditText>(R.id.etContent).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Filters only when DisplayUtils.isEmpty says the field has text. Returning true
                // consumes the search action, and false leaves it to the default handling.
                if (!DisplayUtils.isEmpty(findViewById<EditText>(R.id.etContent), 0)) {
                    filterGroups(findViewById<EditText>(R.id.etContent).text.toString().trim())
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }

        findViewById<EditText>(R.id.etContent).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                try {
                    // The clear icon shows only while there is text.
                    findViewById<ImageView>(R.id.ivClear).visibility = if (editable!!.isEmpty()) View.GONE else View.VISIBLE
                    // Deleting the text by hand restores the full list, just as the clear icon
                    // does.
                    if (editable.isEmpty()) {
                        //清空过滤
                        mData.clear()
                        mData.addAll(originalRes)
                        findViewById<TextView>(R.id.tvEmpty).visibility = View.GONE
                        adapter.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                }
            }
        })
        // Resets the text and restores the full list from originalRes, also hiding the
        // empty-result text.
        findViewById<ImageView>(R.id.ivClear).setOnClickListener {
            //清空
            findViewById<EditText>(R.id.etContent).setText("")
            //清空过滤
            mData.clear()
            mData.addAll(originalRes)
            findViewById<TextView>(R.id.tvEmpty).visibility = View.GONE
            adapter.notifyDataSetChanged()
        }
    }

    override fun initParams() {

        findViewById<RecyclerView>(R.id.rvGroups).layoutManager = LinearLayoutManager(this)
        findViewById<TextView>(R.id.tvTitle).text = "选择群"
        findViewById<RelativeLayout>(R.id.rlRight).visibility = View.GONE
    }


    //转发的目标
    private fun buildTargetJson(): String {
        // Builds one entry per selected group. For groups g1 and g2 the result is
        // [{"id":"g1","type":"group"},{"id":"g2","type":"group"}].
        val toArray = JSONArray()
        selectedList.forEach {
            val tmp = JSONObject()
            tmp["id"] = it.gid
            tmp["type"] = "group"
            toArray.add(tmp)
        }
        return toArray.toJSONString()
    }

    //构建转发的消息
    private fun buildMsgJson(): String {
        val msgArray = JSONArray()
        forwardMsgs?.forEach {
            val tmp = JSONObject()
            // For media messages the content is sent as it is when it is a web URL, and otherwise
            // localAudioPath is sent in its place. So an image whose content is a local path goes
            // out with its localAudioPath value.
            if (it.content_type == "video" || it.content_type == "voice" || it.content_type == "img" ||  it.content_type == "file") {
                tmp["content"] =
                    if (UrlUtils.isWebUrl(it.content)) (it.content) else (it.localAudioPath)
            } else {
                tmp["content"] = it.content
            }

            tmp["content_type"] = it.content_type
            // A null remark is sent as an empty string, so every entry carries all three keys.
            tmp["remark"] = it.remark ?: ""
            msgArray.add(tmp)
        }
        return msgArray.toJSONString()
    }


    /**
     * 请求数据或者转发
     */
    fun loadOrForward(mode: Int) {
        // Mode 0 loads the groups, and mode 1 posts the forward. Any other value does nothing.
        when (mode) {
            0 -> {
                //请求数据
                OkClientHelper.get(this, "lists_group", GroupListData::class.java, object : ResultCallback {
                    @SuppressLint("NotifyDataSetChanged")
                    override fun onSuccess(data: Any?) {
                        // This path fills the list from the local database, not from the request
                        // result, and also copies it into originalRes.
                        try {
                            // Groups are appended without clearing first, so each call adds to
                            // what mData and originalRes already hold.
                            val apply = DbDao.getInstance(applicationContext)
                            apply?.getAllGroups()?.apply {
                                mData.addAll(this)
                                originalRes.addAll(this)
                                adapter.notifyDataSetChanged()
                            }
                        } catch (e: Exception) {
                        }
                    }

                    @SuppressLint("NotifyDataSetChanged")
                    override fun onError(data: Any?) {
                        // This path also copies the loaded groups into originalRes, which search
                        // filters against and which the clear actions restore.
                        val baseResData = data as GroupListData
                        // Appends the response's groups to mData, then copies all of mData into
                        // originalRes.
                        baseResData.data?.let {
                            mData.addAll(it)
                            originalRes.addAll(mData)
                            adapter.notifyDataSetChanged()
                        }
                    }

                })
            }

            // Sends the messages from buildMsgJson and the targets from buildTargetJson as form
            // fields. uniqueId and verify are sent empty.
            1 -> {
                //转发
                val formBody: FormBody = FormBody.Builder()
                    .add("message", buildMsgJson())
                    .add("uniqueId", "")
                    .add("verify", "")
                    .add("to", buildTargetJson())
                    .build()

                OkClientHelper.post(this, "message/forward", formBody, BaseResData::class.java, object : ResultCallback {
                    override fun onSuccess(data: Any?) {
                        // On this callback only the dialog is closed, and the screen stays open.
                        shareDialog?.dismiss()
                    }

                    override fun onError(data: Any?) {
                        shareDialog?.dismiss()
                        val baseResData = data as BaseResData
                        // Code 200 arriving on this callback is handled as a completed forward:
                        // the two forwarding screens are closed by name, and then this one. Any
                        // other code shows the server message.
                        if (baseResData.code == 200) {
                            //结束列表选择页面
                            ActivityTracker.getInstance().finishActivitiesByName("ForwardActivity")
                            ActivityTracker.getInstance().finishActivitiesByName("ForwardNewChatActivity")
                            //结束群组选择页面
                            finish()
                        } else {
                            showToast(baseResData.msg)
                        }
                    }
                })
            }
        }
    }


    /**
     * 过滤群名
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun filterGroups(keyword: String) {
        val filteredList = mutableListOf<GroupDetailsBean>()

        // Always searches originalRes rather than mData, so a new keyword is not limited by an
        // earlier filter.
        for (model in originalRes) {
            var name = false
            try {
                // Ignores case. A group whose name throws here, for example a null name, counts as
                // no match and is skipped.
                name = model.groupname.contains(keyword, true)
            } catch (e: Exception) {
            }

            if (name) {
                filteredList.add(model)
            }
        }

        mData.clear()
        mData.addAll(filteredList)
        adapter.notifyDataSetChanged()

        if (mData.isEmpty()) {
            findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
            // The keyword is HTML-encoded before it goes into the HTML template, so any markup in
            // it shows as plain text.
            val re = String.format(resources.getString(R.string.search_empty_user_regex), TextUtils.htmlEncode(keyword))
            @Suppress("DEPRECATION")
            findViewById<TextView>(R.id.tvEmpty).text = Html.fromHtml(re)
        } else {
            findViewById<TextView>(R.id.tvEmpty).visibility = View.GONE
        }
    }


    /**
     * 显示分享弹窗
     */
    private fun shareMore() {
        // The preview gets a single message to show only when exactly one is forwarded. Otherwise
        // it gets null and only the count.
        val bean = if (forwardMsgs!!.size == 1) forwardMsgs!![0] else null
        val avatars = selectedList.map { it.avatar }.toTypedArray()
        // Needs at least one selected group. The dialog shows the first group's name alongside all
        // the selected avatars.
        val toName = selectedList[0].groupname

        shareDialog = MessagePreviewDialog(this)
            .setData(bean, avatars, toName, forwardMsgs!!.size, null, "group")
            .setOnClickListener {
                // The forward request goes out only from the dialog's confirm action, after
                // parseForwardMsg runs.
                parseForwardMsg(forwardMsgs!!) {
                    loadOrForward(1)
                }
            }
        // Kept in shareDialog so that both forward callbacks can dismiss it.
        shareDialog?.show()
    }
}
