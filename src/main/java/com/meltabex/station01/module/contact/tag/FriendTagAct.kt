/*
 * Lets the user pick tags for the user whose id arrives in the "uid" extra. It loads every tag
 * from the server into one flow row, mirrors the picked tags into a second row, and posts the
 * chosen ids back. initView seeds selectedTagIds from the comma-separated "tags" extra and starts
 * the load. Each server reply redraws the full row, but the picked row is built from a reply only
 * once. Tapping a tag toggles it in both selectedTagIds and the picked row, and after a successful
 * bind the ids and titles go back to the caller as the activity result.
 */
package com.meltabex.station01.module.contact.tag

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.meltabex.station01.R
import com.meltabex.station01.core.BaseAct
import app.dialog.RemarkInputDialog
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.TagBean
import com.meltabex.station01.entity.TagsData
import com.meltabex.station01.net.OkClientHelper
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import com.meltabex.station01.widget.CustomFlowTables
import com.meltabex.station01.widget.MultipleLayout
import okhttp3.FormBody

class FriendTagAct : BaseAct() {
    private var userId: String? = null
    /**
     * Ordered ids of picked tags. Each toggle replaces the list through plus or minus rather than
     * changing it in place. The list is read when marking views in the full row and when building
     * the bind request.
     */
    private var selectedTagIds: List<String>? = null
    // The selected row is only built from the first tag list that arrives
    private var pendingSelection = true
    /**
     * Holds the last tag list from the server, used only to turn the selected ids back into titles
     * for the result.
     */
    private val allTags by lazy { mutableListOf<TagBean>() }
    override fun getLayoutResId() = R.layout.activity_friend_tag
    override fun initParams() = Unit
    override fun initView() {
        userId = intent.getStringExtra("uid")
        intent.getStringExtra("tags")?.let { selectedTagIds = it.split(",") }
        // With no "tags" extra the selection starts empty, so the later !! reads of selectedTagIds
        // have a list to work on.
        if (selectedTagIds == null) {
            selectedTagIds = emptyList()
        }
        fetchOrBindTags(0)
    }

    override fun initData() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { this.finish() }
        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            // isSelected on the save view acts as an enabled flag: it is true only while the
            // picked row has at least one child.
            if (it.isSelected) {
                fetchOrBindTags(1)
            } else {
                showToast("请选择标签")
            }
        }
    }

    private fun addOrRemoveTagView(select: Boolean, tid: String, title: String) {
        // Adding appends the id and a picked-row view whose tag holds that id. Otherwise the id is
        // removed, along with every picked-row child whose tag string equals tid.
        if (select && !selectedTagIds!!.contains(tid)) {
            selectedTagIds = selectedTagIds?.plus(tid)
            val tagView = View.inflate(this, R.layout.item_tag, null)
            tagView.findViewById<TextView>(R.id.tvTag).text = title
            tagView.tag = tid
            findViewById<CustomFlowTables>(R.id.flowTablesSelected).addView(tagView)
        } else {
            selectedTagIds = selectedTagIds?.minus(tid)
            // children builds its list up front, so removing views inside forEach does not shift
            // the indices it already read.
            findViewById<CustomFlowTables>(R.id.flowTablesSelected).children.filter { it.tag.toString() == tid }
                .forEach { findViewById<CustomFlowTables>(R.id.flowTablesSelected).removeView(it) }
        }
        // These three updates must run in this order, because the empty hint reads the visibility
        // just set on the picked row. For example, removing the last tag gives childCount 0, which
        // hides the row, disables save and shows the hint.
        findViewById<CustomFlowTables>(R.id.flowTablesSelected).visibility =
            if (findViewById<CustomFlowTables>(R.id.flowTablesSelected).childCount == 0) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tvSave).isSelected =
            findViewById<CustomFlowTables>(R.id.flowTablesSelected).childCount != 0
        findViewById<TextView>(R.id.tvEmptySelected).visibility =
            if (findViewById<CustomFlowTables>(R.id.flowTablesSelected).visibility != View.VISIBLE) View.VISIBLE else View.GONE
    }

    /**
     * The progress overlay stays up until either callback restores the content. A reply with code
     * 200 delivered to onError reloads the list through fetchOrBindTags(0). That redraws the full
     * row with the new tag, and because pendingSelection is already false, the picked row is left
     * as it is.
     */
    private fun createTag(title: String) {
        findViewById<MultipleLayout>(R.id.multipleLayout).showProgress()
        OkClientHelper.post(this, "tag/create_title",
            FormBody.Builder().add("title", title).build(),
            BaseResData::class.java,
            object : ResultCallback {
                override fun onSuccess(data: Any?) {
                    showToast(ResponseMessageUtils.getMessage(data))
                    findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                }

                override fun onError(error: Any?) {
                    (error as BaseResData).run {
                        if (code == 200) {
                            fetchOrBindTags(0)
                        } else {
                            showToast(msg)
                        }
                    }
                    findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                }
            }
        )
    }

    // 0 loads all tags, 1 binds the selected tags to the user
    fun fetchOrBindTags(action: Int) {
        when (action) {
            // Only onError handles this reply. On code 200 it redraws the full row, refills
            // allTags and, on the first such reply, builds the picked row from tags whose ids were
            // passed in. Passed ids with no matching tag get no view in that row but stay in
            // selectedTagIds.
            0 -> OkClientHelper.get(this, "tag/get", TagsData::class.java,
                object : ResultCallback {
                    override fun onSuccess(data: Any?) {}
                    override fun onError(error: Any?) {
                        (error as TagsData).run {
                            if (code == 200) {
                                // showAllTags runs before allTags is refilled, which is fine
                                // because it reads only selectedTagIds.
                                showAllTags(data)
                                allTags.clear()
                                if (!data.isNullOrEmpty()) {
                                    allTags.addAll(data!!)
                                }
                                if (selectedTagIds != null && pendingSelection) {
                                    pendingSelection = false
                                    showSelectedTags(data.orEmpty().filter { selectedTagIds!!.contains(it.id) })
                                }
                            } else {
                                showToast(msg)
                            }
                        }
                    }
                })

            1 -> {
                findViewById<MultipleLayout>(R.id.multipleLayout).showProgress()
                // Sends the comma-joined ids and the user id. userId.toString() yields the text
                // "null" when no "uid" extra was given.
                OkClientHelper.post(this, "tag/bind_tag",
                    FormBody.Builder()
                        .add("tag_ids", getSelectedIdsText())
                        .add("user_id", userId.toString())
                        .build(),
                    BaseResData::class.java,
                    object:ResultCallback{
                        override fun onSuccess(data: Any?) {
                            showToast(ResponseMessageUtils.getMessage(data))
                            findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                        }

                        override fun onError(error: Any?) {
                            (error as BaseResData).run {
                                if (code == 200) {
                                    // The caller receives the same id text that was sent, plus the
                                    // titles, and then the activity closes.
                                    setResult(
                                        RESULT_OK, Intent().putExtra(
                                            "tags", getSelectedIdsText()
                                        ).putExtra("tagTitle", getSelectedTitles())
                                    )
                                    finish()
                                } else {
                                    showToast(msg)
                                }
                            }
                            findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                        }
                    }
                )
            }
        }
    }

    /**
     * Titles follow allTags order, not selection order, and are joined with "、". For example,
     * allTags A(1), B(2), C(3) with selection [3, 1] gives "A、C". The result is empty when nothing
     * is picked or the picked row has no views.
     */
    private fun getSelectedTitles(): String {
        var result = ""
        if (!selectedTagIds.isNullOrEmpty() && findViewById<CustomFlowTables>(R.id.flowTablesSelected).childCount > 0)
            result = allTags.filter { selectedTagIds!!.contains(it.id) }
                .joinToString("、") { it.title }
        return result
    }

    private fun getSelectedIdsText(): String {
        // For example, ["4", "9"] becomes "4,9".
        return if (selectedTagIds.isNullOrEmpty()) "" else selectedTagIds!!.joinToString(",")
    }

    /**
     * Each tag view starts selected if its id is picked and keeps its id in View.tag. A tap flips
     * the view's state and passes that state, the id and the title to addOrRemoveTagView.
     */
    private fun showAllTags(data: List<TagBean>?) {
        findViewById<CustomFlowTables>(R.id.flowTablesAll).removeAllViews()
        data?.forEach {
            val tagView = View.inflate(this, R.layout.item_tag, null)
            tagView.findViewById<TextView>(R.id.tvTag).text = it.title
            if (selectedTagIds?.contains(it.id) == true) {
                tagView.isSelected = true
            }
            tagView.tag = it.id
            findViewById<CustomFlowTables>(R.id.flowTablesAll).addView(tagView)
            tagView.setOnClickListener { view ->
                view.isSelected = !view.isSelected
                addOrRemoveTagView(
                    view.isSelected,
                    view.tag.toString(),
                    view.findViewById<TextView>(R.id.tvTag).text.toString()
                )
            }
        }
        // The add view is appended after all tags, so after every rebuild it sits at the end of
        // the row.
        View.inflate(this, R.layout.item_tag, null).also { menView ->
            menView.findViewById<TextView>(R.id.tvTag).run {
                text = getString(R.string.string_add_tag)
                setTextColor(ContextCompat.getColor(this@FriendTagAct, R.color.color_add_tag))
                setBackgroundResource(R.drawable.shape_add_tag)
            }
            findViewById<CustomFlowTables>(R.id.flowTablesAll).addView(menView)
            menView.setOnClickListener {
                // The entered text goes straight to createTag, whose successful reply reloads the
                // row so the new tag appears.
                RemarkInputDialog(this@FriendTagAct)
                    .setData(getString(R.string.string_create_new_tag), true, 20)
                    .setRemarkListener { createTag(it) }
                    .show()
            }
        }
    }

    /**
     * Views made here have no click listener, so they change only through taps on the full row,
     * which find them by their id tag.
     */
    private fun showSelectedTags(data: List<TagBean>) {
        findViewById<CustomFlowTables>(R.id.flowTablesSelected).removeAllViews()
        data.forEach { tag ->
            View.inflate(this, R.layout.item_tag, null).also {
                it.tag = tag.id
                it.findViewById<TextView>(R.id.tvTag).text = tag.title
                findViewById<CustomFlowTables>(R.id.flowTablesSelected).addView(it)
            }
        }
        findViewById<TextView>(R.id.tvSave).isSelected =
            findViewById<CustomFlowTables>(R.id.flowTablesSelected).childCount != 0
        findViewById<CustomFlowTables>(R.id.flowTablesSelected).visibility =
            if (findViewById<CustomFlowTables>(R.id.flowTablesSelected).childCount == 0) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tvEmptySelected).visibility =
            if (findViewById<CustomFlowTables>(R.id.flowTablesSelected).visibility != View.VISIBLE) View.VISIBLE else View.GONE
    }
}

// androidx.core.view.children (core-ktx) is not on the class path: the same sequence of child views.
private val android.view.ViewGroup.children: Sequence<View>
    get() = (0 until childCount).map { getChildAt(it) }.asSequence()
