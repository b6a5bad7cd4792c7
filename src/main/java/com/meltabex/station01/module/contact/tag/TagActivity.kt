/*
 * Shows the user's tags as a list loaded from tag/get, each row reading the tag title followed by
 * its member count in brackets. Creating a tag is a chain of steps. CreateTagActivity returns
 * comma-joined uids, then a RemarkInputDialog asks for the name, then tag/create_title makes the
 * tag, and tag/save puts the uids into it under the returned id, after which the list reloads. The
 * activity is on EventBus from initParams until onDestroy, and a "refresh" message reloads the
 * list. initData needs initView to have run first, because it sets the item listener on the
 * lateinit adapter that initView builds.
 */
package com.meltabex.station01.module.contact.tag

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.RemarkInputDialog
import app.event.MessageEvent
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import com.meltabex.station01.R
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.SingleTagData
import com.meltabex.station01.entity.TagBean
import com.meltabex.station01.entity.TagsData
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.MultipleLayout
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * The Contact tab's tag list (tag/get). A tag opens TagDetailAct; a new tag takes its friends from
 * CreateTagActivity and then its name, and is made with tag/create_title and filled with tag/save.
 * The send history opens TagSendHistoryActivity. A MessageEvent "refresh" reloads the list.
 */
class TagActivity : BaseAct() {
    /**
     * loadTags empties and refills this one list rather than replacing it, and item clicks index
     * into it by adapter position.
     */
    private val tags by lazy { arrayListOf<TagBean>() }
    private lateinit var adapter: DefaultRecyclerAdapter<TagBean>

    override fun getLayoutResId(): Int = R.layout.activity_tag

    override fun initParams() {
        EventBus.getDefault().register(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
    }

    override fun initView() {
        adapter = object : DefaultRecyclerAdapter<TagBean>(this, R.layout.item_tag_title, tags) {
            override fun bindItem(holder: CachedViewHolder, item: TagBean) {
                // A tag titled "Family" with three users reads "Family(3)", and a tag whose users
                // is null reads "Family(0)".
                holder.findTextView(R.id.tvTitle).text = "${item.title}(${item.users?.size ?: 0})"
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The first load happens as soon as the adapter is attached, so a reply always finds the
        // adapter built.
        loadTags()
    }

    override fun initData() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        // The clicked position indexes tags directly, so row order and list order must stay the
        // same.
        adapter.setOnItemClickListener { _, position -> startActivity<TagDetailAct>("id" to tags[position].id) }
        // The CREATE request code is what lets onActivityResult tell this result from any other.
        findViewById<TextView>(R.id.tvCreate).setOnClickListener { startActivityForResult<CreateTagActivity>(CREATE) }
        findViewById<TextView>(R.id.tvHistory).setOnClickListener { startActivity<TagSendHistoryActivity>() }
    }

    private fun loadTags() {
        OkClientHelper.get(this, "tag/get", TagsData::class.java, object : ResultCallback {
            override fun onSuccess(result: Any?) {
                showToast(ResponseMessageUtils.getMessage(result))
            }

            override fun onError(result: Any?) {
                val data = result as TagsData
                // Any code other than 200 shows the server message and leaves the list and its
                // empty or content state as they were.
                if (data.code != 200) return showToast(data.msg)
                tags.clear()
                data.data?.let { tags.addAll(it) }
                adapter.notifyDataSetChanged()
                // An empty or null data array ends in the empty view, and anything else shows the
                // list.
                findViewById<MultipleLayout>(R.id.multipleLayout).run { if (tags.isEmpty()) showEmpty() else showContent() }
            }
        })
    }

    /** The picked friends, comma-joined uids, become a new tag under the name the user gives. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uids = data?.getStringExtra("uid")
        // Other request codes, a cancelled pick, or no returned uids end here without asking for a
        // name.
        if (requestCode != CREATE || resultCode != Activity.RESULT_OK || uids.isNullOrEmpty()) return
        // The name typed into this dialog goes to createTag together with the uids captured above.
        RemarkInputDialog(this)
            .setData(getString(R.string.string_create_new_tag), true, 20)
            .setRemarkListener { title -> createTag(title, uids) }
            .show()
    }

    private fun createTag(title: String, uids: String) {
        OkClientHelper.post(this, "tag/create_title", FormBody.Builder().add("title", title).build(),
            SingleTagData::class.java, object : ResultCallback {
                override fun onSuccess(result: Any?) {
                    showToast(ResponseMessageUtils.getMessage(result))
                }

                override fun onError(result: Any?) {
                    val tag = result as SingleTagData
                    // tag/save needs the tag id that tag/create_title returns, so the save is sent
                    // only after a 200 from the create call.
                    if (tag.code != 200) return showToast(tag.msg)
                    OkClientHelper.post(this@TagActivity, "tag/save",
                        FormBody.Builder().add("user_ids", uids).add("title", title).add("tag_id", tag.data.id).build(),
                        BaseResData::class.java, object : ResultCallback {
                            override fun onSuccess(saved: Any?) {
                                showToast(ResponseMessageUtils.getMessage(saved))
                            }

                            override fun onError(saved: Any?) {
                                // A failed save still shows its message, and the list reloads
                                // whichever way the save went.
                                if ((saved as BaseResData).code != 200) showToast(saved.msg)
                                loadTags()
                            }
                        })
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // Any other message text is ignored.
        if (event.message == "refresh") loadTags()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initParams.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        private const val CREATE = 1
    }
}
