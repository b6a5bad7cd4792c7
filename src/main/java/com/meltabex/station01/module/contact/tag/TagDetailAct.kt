/*
 * Shows the members of one contact tag in a list grouped by letter, and lets the user search them,
 * rename or delete the tag, add members, or remove checked members. Loading (requestTagAction(0))
 * stores the server result in tag, sorts its users and copies them into _list, which both the
 * adapter and the letter decoration read. Search rebuilds _list from tag.users, and so does
 * clearing the search. Edit mode is the editing flag plus each user's isChecked: row clicks toggle
 * the checks, updateEditState swaps the toolbar, and a save (type 2) posts only unchecked uids,
 * then removeCheckedUsers drops the checked users locally. Adding goes through CreateTagActivity
 * with request code 255, and the uid it returns is posted by type 3, which then reloads.
 */
package com.meltabex.station01.module.contact.tag

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.SingleTagData
import com.meltabex.station01.entity.TagBean
import com.meltabex.station01.entity.user.BaseUserBean
import com.meltabex.station01.module.contact.UserDetailsActivity
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.MultipleLayout
import com.meltabex.station01.widget.SideBar

import app.R
import app.dialog.ConfirmDialog2
import app.dialog.RemarkListener
import app.dialog.RemarkInputDialog
import app.dialog.TwoButtonDialog
import app.chat.recent.SdkUtils
import app.widget.LetterDecoration
import app.event.MessageEvent
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import app.util.LetterComparator
import app.util.TopSmoothScroller

import common.util.DisplayUtils

import com.bumptech.glide.load.resource.bitmap.CircleCrop

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import java.util.Collections

/**
 * Keeps two views of the members: tag.users is the full list from the last load, and _list is what
 * is shown, either all of them or a search result. Both hold the same BaseUserBean objects because
 * _list is filled with addAll, so a check toggled on a row is also visible through tag.users.
 */
class TagDetailAct : BaseAct() {
    override fun getLayoutResId(): Int = R.layout.activity_tag_detail
    /**
     * Read from the "id" extra in initView and sent as tag_id in every request, so it must be set
     * before requestTagAction runs.
     */
    var tagId: String? = null
    private lateinit var _adapter: DefaultRecyclerAdapter<BaseUserBean>

    /**
     * Assigned only when a load returns code 200; a rename writes the new title here before the
     * save request reads it.
     */
    private var tag: TagBean?= null

    /**
     * True while members are being picked for removal; it controls the row click action, the check
     * icon visibility and the toolbar layout.
     */
    private var editing: Boolean = false

    /**
     * Filled from the CreateTagActivity result and posted as user_ids by requestTagAction(3).
     */
    private var selectedUid: String? = null
    /**
     * The adapter and the decoration hold this same instance, so every update clears and refills
     * it in place and then notifies the adapter.
     */
    private val _list by lazy { ArrayList<BaseUserBean>() }
    override fun initView() {
        tagId = intent.getStringExtra("id")
        _adapter = object :
            DefaultRecyclerAdapter<BaseUserBean>(this, R.layout.item_tag_user, _list) {
            override fun bindItem(holder: CachedViewHolder?, bean: BaseUserBean?) {
                //set name: remark if present, otherwise nickname
                holder?.findTextView(R.id.tvTitle)?.text =  if (TextUtils.isEmpty(bean?.remark)) {
                    bean?.nickname
                } else {
                    bean?.remark
                }

                // Loads the avatar with a circle crop, showing the default avatar while loading
                // and on failure; holder!! throws if the adapter passes a null holder.
                Glide.with(this@TagDetailAct).asBitmap().load(bean?.avatar).apply(
                    RequestOptions.bitmapTransform(CircleCrop()).error(R.drawable.ic_default_avatar).placeholder(R.drawable.ic_default_avatar)
                ).into(holder!!.findImageView(R.id.ivAvatar))

                holder.findView(R.id.vDivider).visibility = View.VISIBLE

                //set select status
                holder.findView(R.id.ivCheck).visibility = if (editing)  View.VISIBLE else View.GONE

                //set select if it is in the checked list
                holder.findView(R.id.ivCheck).isSelected = bean?.isChecked == true

                // In edit mode a tap toggles the user's check and refreshes the Remove button;
                // otherwise it opens UserDetailsActivity with the user's uid.
                holder.itemView.setOnClickListener {
                    if (editing) {
                        bean!!.isChecked = !bean.isChecked
                        // Label is the remove string plus the count suffix, e.g. with two users
                        // checked the suffix is "(2)", and with none checked it is empty.
                        findViewById<TextView>(R.id.tvRemove).text = this@TagDetailAct.getString(R.string.string_remove) + getCheckedCountSuffix()
                        // The selected state is what onConfirmClick tests, so Remove only sends a
                        // request while at least one shown user is checked.
                        findViewById<TextView>(R.id.tvRemove).isSelected = getCheckedCountSuffix() != ""
                        holder.findView(R.id.ivCheck).isSelected = bean.isChecked
                    } else {
                        this@TagDetailAct.startActivity<UserDetailsActivity>("uid" to bean?.uid)
                    }
                }
            }
        }
        (findViewById<RecyclerView>(R.id.recyclerView) as RecyclerView).adapter = _adapter
        // Section headers come from each shown user's letter; an index outside _list returns null
        // instead of throwing.
        val decoration = object : LetterDecoration(this) {
            override fun getGroupName(position: Int): String? {
                try {
                    return _list[position].letter
                } catch (e: Exception) {
                    return null
                }
            }
        }
        decoration.setTextColor(Color.WHITE)
        // Header text size is 12dp converted to pixels for this screen.
        decoration.setTextSize(DisplayUtils.dp2px(this, 12f).toInt())
        (findViewById<RecyclerView>(R.id.recyclerView) as RecyclerView).addItemDecoration(decoration)

        // Starts the first load once the adapter and decoration are attached, so the result has a
        // list to fill.
        requestTagAction(0)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackClick(it) }

        findViewById<ImageView>(R.id.ivMore).setOnClickListener { onMoreClick(it) }

        findViewById<TextView>(R.id.tvSend).setOnClickListener { onSendClick(it) }

        findViewById<TextView>(R.id.tvAdd).setOnClickListener { onAddUserClick(it) }

        findViewById<TextView>(R.id.tvEdit).setOnClickListener { onEditClick(it) }

        findViewById<TextView>(R.id.tvRemove).setOnClickListener { onConfirmClick(it) }

        // The retry view reloads the tag details, the same request as the first load.
        findViewById<MultipleLayout>(R.id.transLayout).getRetryView()?.setOnClickListener { onRetryClick(it) }

        findViewById<MultipleLayout>(R.id.transLayout).findViewById<View>(R.id.tvEmptyAction).setOnClickListener { onAddUserFromEmptyClick(it) }

        findViewById<TextView>(R.id.tvCancel).setOnClickListener { onResetClick(it) }

        // The keyboard search action runs filterUsers; typing alone does not filter.
        findViewById<EditText>(R.id.etContent).setOnEditorActionListener { v, actionId, event -> onSearchEditorAction(v, actionId, event) }

        findViewById<TextView>(R.id.tvClear).setOnClickListener { onSearchClearClick(it) }

        findViewById<EditText>(R.id.etContent).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Only an emptied field restores the full member list and hides the no-result message;
            // non-empty text just shows the clear button. A null Editable throws at p0!! and is
            // caught here.
            override fun afterTextChanged(p0: Editable?) {
                try {
                    findViewById<TextView>(R.id.tvClear).visibility = if (p0!!.isEmpty()) View.GONE else View.VISIBLE
                    if (p0.isEmpty()) {
                        _list.clear()
                        tag?.users?.let { _list.addAll(it) }
                        findViewById<TextView>(R.id.tvSearchEmpty).visibility = View.GONE
                        _adapter.notifyDataSetChanged()
                    }
                } catch (exception: Exception) {

                }
            }

        })

        findViewById<SideBar>(R.id.sideBar).setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            // after a short delay, smoothly scrolls to the first user with the released letter
            override fun onTouchingLetterReleased(letter: String) {
                val self = this@TagDetailAct
                // Waits 100 ms off the main thread, then switches to Main because finding the user
                // and scrolling touch views and the shown list.
                lifecycleScope.launch(Dispatchers.Default) {
                    delay(100)
                    launch(Dispatchers.Main) {
                        try {
                            if (self._list.isNotEmpty()) {
                                val searchEntity: BaseUserBean? = self._list.find {
                                    it.letter == letter
                                }
                                searchEntity?.let {
                                    // Smooth scrolling on release targets the first user with
                                    // this letter. The drag handler below jumps to that
                                    // user's own index.
                                    val postToPosition = self._list.indexOf(searchEntity)
                                    val smoothScroller = TopSmoothScroller(self)
                                    smoothScroller.targetPosition = postToPosition
                                    self.findViewById<androidx.recyclerview.widget.RecyclerView>(
                                        R.id.recyclerView).layoutManager?.startSmoothScroll(
                                        smoothScroller)
                                }
                            }
                        } catch (exception: Exception) { }
                    }
                }
            }

            // While dragging, jumps without animation to the first shown user whose letter
            // matches; letters with no user do nothing.
            override fun onTouchingLetterChanged(letter: String) {
                val self = this@TagDetailAct
                try {
                    if (self._list.isNotEmpty()) {
                        val searchEntity: BaseUserBean? = self._list.find {
                            it.letter == letter
                        }
                        searchEntity?.let {
                            val postToPosition = self._list.indexOf(searchEntity)
                            self.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
                                .layoutManager?.scrollToPosition(postToPosition)
                        }
                    }
                } catch (exception: Exception) { }
            }
        })
    }

    override fun initParams() {
        // Sets the texts of the empty state; its action button is wired in initData to open the
        // add-member screen.
        findViewById<MultipleLayout>(R.id.transLayout).findViewById<TextView>(R.id.tvEmpty).text = getString(R.string.string_tag_empty)
        findViewById<MultipleLayout>(R.id.transLayout).findViewById<TextView>(R.id.tvEmptyAction).text = getString(R.string.string_add_member)
        // Gives the side bar the view it uses to show the current letter.
        findViewById<SideBar>(R.id.sideBar).setTextView(findViewById<TextView>(R.id.tvLetter))
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * Leaves edit mode and clears every shown user's check, so a later save posts all of them
     * again; updateEditState then resets the toolbar and redraws the rows.
     */
    private fun onResetClick(view: View) {
        editing = false
        _list.forEach {
            it.isChecked = false
        }
        updateEditState()
    }

    /**
     * Returns true only when a search key action ran on a field that DisplayUtils.isEmpty reports
     * as non-empty; otherwise false leaves the event to default handling.
     */
    private fun onSearchEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!DisplayUtils.isEmpty(findViewById<EditText>(R.id.etContent), 0)) {
                val keyWord = findViewById<EditText>(R.id.etContent).text.toString().trim()
                filterUsers(keyWord)
                return true
            }
        }
        return false
    }

    /**
     * Empties the field and restores the full member list right away, without waiting for the text
     * watcher.
     */
    private fun onSearchClearClick(view: View) {
        findViewById<EditText>(R.id.etContent).setText("")
        _list.clear()
        tag?.users?.let { _list.addAll(it) }
        findViewById<TextView>(R.id.tvSearchEmpty).visibility = View.GONE

        _adapter.notifyDataSetChanged()
    }

    /**
     * First dialog item renames the tag and the second deletes it, dispatched by view id in
     * onPopupItemClick.
     */
    private fun onMoreClick(view: View) {
        TwoButtonDialog(this)
            .setData(
                getString(R.string.string_change_tag_name),
                getString(R.string.string_delete_tag), false
            )
            .setOnClickListener { onPopupItemClick(it) }
            .show()
    }

    private fun onPopupItemClick(view: View) {
        if (view.id == R.id.tvFirst) {
            RemarkInputDialog(this)
                .setData(
                    getString(R.string.string_change_tag_name), true, 20
                )
                .setRemarkListener(object : RemarkListener {
                    override fun onRemark(input: String) {
                        // The new title is stored locally first because the type 2 save reads
                        // tag.title. That save also posts the uids of unchecked members, which
                        // after a cancel or a successful save is every member.
                        this@TagDetailAct.tag?.title = input
                        this@TagDetailAct.requestTagAction(2)
                    }
                })
                .show()
        } else if (view.id == R.id.tvSecond) {
            // Deletion only runs after the confirm dialog's listener fires.
            ConfirmDialog2(this)
                .setOnConfirmListener { onDeleteClick(it) }
                .show()
        }
    }

    /**
     * Type 1 posts tag/delete; on code 200 it sends a refresh event and closes this screen.
     */
    private fun onDeleteClick(view: View?) {
        requestTagAction(1)
    }

    /**
     * Hands the tag id to TagSendActivity under the same "id" key this screen reads.
     */
    private fun onSendClick(view: View) {
        startActivity<TagSendActivity>("id" to tagId)
    }

    private fun onAddUserClick(view: View) {
        // Passes the current members' uids with mode "add"; request code 255 is the one
        // onActivityResult checks.
        startActivityForResult<CreateTagActivity>(255, "uids" to getUids(), "mode" to "add")
    }

    /**
     * Both the range notify and updateEditState redraw the rows, so each row now shows its check
     * icon.
     */
    private fun onEditClick(view: View) {
        editing = true
        _adapter.notifyItemRangeChanged(0, _list.size)
        updateEditState()
    }

    /**
     * Does nothing unless the button was marked selected by a checked row. It is disabled before
     * posting so repeated taps do not send again, and both save callbacks re-enable it.
     */
    private fun onConfirmClick(view: View) {
        if (view.isSelected) {
            view.isEnabled = false
            requestTagAction(2)
        }
    }

    /**
     * Same request as the initial load.
     */
    private fun onRetryClick(view: View) {
        requestTagAction(0)
    }

    /**
     * Same launch as the toolbar add button, used from the empty state.
     */
    private fun onAddUserFromEmptyClick(view: View) {
        startActivityForResult<CreateTagActivity>(255, "uids" to getUids(), "mode" to "add")
    }

    @SuppressLint("NotifyDataSetChanged")
    fun filterUsers(keyWord: String?) {
        // Uses the flag-taking fromHtml overload when SdkUtils.isAtLeastN() allows it, and the
        // single-argument form otherwise.
        findViewById<TextView>(R.id.tvSearchEmpty).text = if (SdkUtils.isAtLeastN())
            Html.fromHtml(String.format(resources.getString(R.string.search_empty_user_regex), keyWord), Html.FROM_HTML_MODE_LEGACY)
        else
            Html.fromHtml(String.format(resources.getString(R.string.search_empty_user_regex), keyWord))

        val users: List<BaseUserBean>? = tag?.users?.filter {
            it.nickname?.contains(keyWord!!) == true
        }
        if (users == null || users.isEmpty()) {
            findViewById<TextView>(R.id.tvSearchEmpty).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvSearchEmpty).visibility = View.GONE
            _list.clear()
            _list.addAll(users)

            _adapter.notifyDataSetChanged()
        }
    }

    /**
     * 0: load tag details, 1: delete tag, 2: save tag without checked users, 3: save tag with the selected users
     */
    @SuppressLint("NotifyDataSetChanged")
    fun requestTagAction(type: Int) {
        // The type values form a small protocol: 0 loads, 1 deletes, 2 and 3 both post tag/save
        // with different user_ids.
        if (type == 0) {
            OkClientHelper.get(
                this,"tag/detail?tag_id=$tagId",
                SingleTagData::class.java,
                object : ResultCallback {
                    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
                    override fun onError(any: Any?) {
                        val baseResData = any as SingleTagData
                        findViewById<MultipleLayout>(R.id.transLayout).showContent()
                        if (baseResData.code == 200) {
                            tag = baseResData.data

                            // Title shows name and member count, e.g. a tag titled Friends with 3
                            // users reads "Friends(3)"; missing users count as 0.
                            findViewById<TextView>(R.id.tvTitle).text = "" + baseResData.data.title + "(" + ((baseResData.data?.users?.size)?: 0) + ")"

                            if (baseResData.data.users.isNullOrEmpty()) {
                                findViewById<MultipleLayout>(R.id.transLayout).showEmpty()
                            }

                            _list.clear()
                            try {
                                // Sorting tag.users in place keeps it and _list in the same order.
                                // If sorting or copying throws, _list stays empty and the empty
                                // state is shown below.
                                Collections.sort(baseResData.data.users, LetterComparator())
                                _list.addAll(baseResData.data.users)
                            } catch (e: Exception) {

                            }
                            _adapter.notifyDataSetChanged()
                        }
                        // Runs even when code is not 200; then _list keeps its earlier contents
                        // and decides between the empty view and showing search, header, send and
                        // side bar.
                        if (_list.isEmpty()) {
                            findViewById<MultipleLayout>(R.id.transLayout).showEmpty()
                            findViewById<SideBar>(R.id.sideBar).visibility = View.GONE
                        } else {
                            findViewById<RelativeLayout>(R.id.rlSearch).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.rlHeader).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvSend).visibility = View.VISIBLE
                            findViewById<SideBar>(R.id.sideBar).visibility = View.VISIBLE
                        }
                    }

                    override fun onSuccess(any: Any?) {
                        findViewById<MultipleLayout>(R.id.transLayout).showOffline()
                    }
                }
            )
        } else if (type == 1) {
            // Posts tag/delete with the tag id; a code 200 result arrives in onError, and
            // onSuccess shows a message and the content.
            OkClientHelper.post(
                this, "tag/delete",
                FormBody.Builder().add("tag_id", tagId.toString()).build(),
                BaseResData::class.java,
                object : ResultCallback {
                    override fun onError(any: Any?) {
                        val baseResData = any as BaseResData
                        findViewById<MultipleLayout>(R.id.transLayout).showContent()
                        if (baseResData.code == 200) {
                            // The refresh event goes out before finish so other screens can update
                            // their tag data.
                            EventBus.getDefault().post(MessageEvent("refresh"))
                            finish()
                        } else {
                            showToast(baseResData.msg)
                        }
                    }

                    override fun onSuccess(any: Any?) {
                        showToast(ResponseMessageUtils.getMessage(any))
                        findViewById<MultipleLayout>(R.id.transLayout).showContent()
                    }
                }
            )
        } else if (type == 2) {
            // Progress is shown before posting; the callbacks switch to the empty or content view.
            findViewById<MultipleLayout>(R.id.transLayout).showProgress()
            OkClientHelper.post(
                this,"tag/save",
                FormBody.Builder().add("user_ids", getUids()).add("title", tag?.title.toString()).add("tag_id", tagId.toString()).build(),
                BaseResData::class.java,
                object : ResultCallback {
                    @SuppressLint("SetTextI18n")
                    override fun onError(any: Any?) {
                        val baseResData = any as BaseResData
                        if (baseResData.code == 200) {
                            // Order matters: editing is cleared so updateEditState resets the
                            // Remove label, and removeCheckedUsers runs before it so the title
                            // count uses the shrunk _list.
                            editing = false
                            removeCheckedUsers()
                            updateEditState()
                            EventBus.getDefault().post(MessageEvent("refresh"))
                            showToast("修改成功")
                        } else {
                            showToast(baseResData.msg)
                        }

                        // If removal emptied the shown list, for example a search result, the
                        // no-result message is shown.
                        if (_list.isEmpty()) {
                            findViewById<TextView>(R.id.tvSearchEmpty).visibility = View.VISIBLE
                        }

                        // The empty view depends on the full member list, not on the shown subset.
                        if (tag?.users.isNullOrEmpty()) {
                            findViewById<MultipleLayout>(R.id.transLayout).showEmpty()
                        } else {
                            findViewById<MultipleLayout>(R.id.transLayout).showContent()
                        }
                        // Re-enabled on every outcome so Remove can be used again after a failure.
                        findViewById<TextView>(R.id.tvRemove).isEnabled = true
                    }

                    override fun onSuccess(any: Any?) {
                        findViewById<TextView>(R.id.tvRemove).isEnabled = true
                        showToast(ResponseMessageUtils.getMessage(any))
                        findViewById<MultipleLayout>(R.id.transLayout).showContent()
                    }
                }
            )
        } else if (type == 3) {
            findViewById<MultipleLayout>(R.id.transLayout).showProgress()
            // Posts selectedUid as user_ids together with the current title and tag id; a code 200
            // result reloads the tag with type 0 and sends a refresh event.
            OkClientHelper.post(
                this,"tag/save",
                FormBody.Builder().add("user_ids", selectedUid.toString()).add("title", tag?.title.toString()).add("tag_id", tagId.toString()).build(),
                BaseResData::class.java,
                object : ResultCallback {
                    @SuppressLint("SetTextI18n")
                    override fun onError(any: Any?) {
                        val baseResData = any as BaseResData
                        if (baseResData.code == 200) {
                            showToast("添加成功")
                            requestTagAction(0)
                            EventBus.getDefault().post(MessageEvent("refresh"))
                        } else {
                            showToast(baseResData.msg)
                        }
                    }

                    override fun onSuccess(any: Any?) {
                        showToast(ResponseMessageUtils.getMessage(any))
                        findViewById<MultipleLayout>(R.id.transLayout).showContent()
                    }
                }
            )
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateEditState() {
        // Label and selection are reset only when leaving edit mode; entering it keeps the plain
        // remove text set earlier.
        if (!editing) {
            findViewById<TextView>(R.id.tvRemove).text = getString(R.string.string_remove)
            findViewById<TextView>(R.id.tvRemove).isSelected = false
        }

        findViewById<ImageView>(R.id.ivMore).visibility = if (editing) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tvRemove).visibility = if (editing) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.rlSearch).visibility = if (editing) View.GONE else View.VISIBLE//Search
        findViewById<TextView>(R.id.tvAdd).visibility = if (editing) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tvEdit).visibility = if (editing) View.GONE else View.VISIBLE
        findViewById<ImageView>(R.id.ivBack).visibility = if (editing) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tvCancel).visibility = if (editing) View.VISIBLE else View.GONE
        // Outside edit mode the count is the shown list's size, so after a search it can differ
        // from the total set by the load.
        findViewById<TextView>(R.id.tvTitle).text = if (editing) "移除好友" else  "" + tag?.title + "(" + _list.size + ")"
        findViewById<TextView>(R.id.tvSend).visibility = if (editing) View.GONE else View.VISIBLE

        // Redraws every row so each row's check icon matches editing.
        _adapter.notifyDataSetChanged()
    }

    /**
     * Removes checked users from both lists, because _list may be a filtered subset and tag.users
     * is what later saves and searches read.
     */
    private fun removeCheckedUsers() {
        _list.removeAll(_list.filter { it.isChecked })
        tag?.users?.removeAll(tag?.users?.filter { it.isChecked } as List<BaseUserBean>)
    }

    /**
     * Counts checks only among shown users; returns "" for none, which callers compare against to
     * mark Remove as selected.
     */
    private fun getCheckedCountSuffix(): String {
        val checked = _list.filter { it.isChecked }
        return if (checked.isEmpty()) "" else "(${checked.size})"
    }

    // uids of the tag's users that are not checked, joined with ","
    private fun getUids(): String {
        // Filters tag.users, so members hidden by a search still count; with no loaded tag it
        // returns an empty string.
        return tag?.users?.filter { !it.isChecked }?.joinToString(",") { it.uid }?:""
    }

    /**
     * Acts only on RESULT_OK for request 255 with a non-empty "uid" extra; other results are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 255) {
                selectedUid = data?.getStringExtra("uid")
                if (!selectedUid.isNullOrEmpty()) {
                    requestTagAction(3)
                }
            }
        }
    }
}
