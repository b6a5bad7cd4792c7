/*
 * Lists file messages that match the "key" extra from the local database, grouped under date
 * headers, and opens or downloads a file when its row is tapped. loadFiles runs one query, sets
 * each row's groupname from its timestamp, appends the rows to mData and switches to the content
 * view. The LetterDecoration reads groupname back for each position to draw the headers.
 * initParams shows the empty view first, so it stays only while no rows have loaded.
 */
package com.meltabex.station01.module.chat.chatHistory

import android.annotation.SuppressLint
import android.text.TextUtils
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ColorIds
import app.DrawableRes
import app.LayoutIds
import app.ViewIds
import app.widget.LetterDecoration
import app.download.DownloadPool
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import com.meltabex.station01.support.replaceHost
import app.util.TimeUtils
import app.util.time.TimeFormatUtils
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.colorful.library.widget.TransLayout
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.extension.checkAllFilesAccess
import com.meltabex.station01.module.chat.FileBrowserActivity
import com.base.util.file.FileNameUtils
import org.jetbrains.anko.internals.AnkoInternals
import rx.android.schedulers.AndroidSchedulers
import java.io.File

class SearchFilesActivity : BaseAct() {

    private lateinit var adapter: DefaultRecyclerAdapter<MsgBean>
    /**
     * Rows shared by the adapter, the header decoration and the click listener; loadFiles only
     * appends to it.
     */
    private val mDataLazy: Lazy<ArrayList<MsgBean>> = lazy { ArrayList<MsgBean>() }
    /**
     * Stays null when the intent has no "key" extra, and then loadFiles runs no query.
     */
    private var keyword: String? = null

    override fun getLayoutResId(): Int {
        return LayoutIds.layout_search_chat_result
    }

    override fun initView() {
        findViewById<TextView>(ViewIds.tv_title).text = "文件"
        keyword = this.intent.getStringExtra("key")
        adapter = object : DefaultRecyclerAdapter<MsgBean>(
            this,
            LayoutIds.item_searchrecord_files,
            mData
        ) {
            // Binds one file row; the avatar prefers from_avatar and falls back to avatar only
            // when from_avatar is null.
            override fun bindItem(helper: CachedViewHolder, item: MsgBean) {
                Glide.with(this@SearchFilesActivity)
                    .asBitmap()
                    .load(replaceHost(if (item.from_avatar != null) item.from_avatar else item.avatar))
                    .apply(RequestOptions().error(DrawableRes.ic_default_avatar))
                    .into(helper.findImageView(ViewIds.iv_sender_avatar))
                // Chooses the sender label. Outside groups it is always from_name. In a group
                // where nickname equals from_name, a non-empty from_name_remark wins, then a
                // non-empty nickname, then from_name. Where they differ, the remark is used only
                // when orientation is 1. Example: a group row with nickname "A", from_name "B",
                // orientation 0 and remark "R" shows "A".
                helper.findTextView(ViewIds.tv_name).text =
                    if (item.type == "group") {
                        if (item.nickname != item.from_name) {
                            if (item.orientation == 1 && !TextUtils.isEmpty(item.from_name_remark)) {
                                item.from_name_remark
                            } else {
                                if (!TextUtils.isEmpty(item.nickname)) {
                                    item.nickname
                                } else {
                                    item.from_name
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(item.from_name_remark)) {
                                item.from_name_remark
                            } else {
                                if (!TextUtils.isEmpty(item.nickname)) {
                                    item.nickname
                                } else {
                                    item.from_name
                                }
                            }
                        }
                    } else {
                        item.from_name
                    }
                helper.findTextView(ViewIds.tv_date).text = TimeFormatUtils.format(item.timestamp)
                try {
                    // remark is read as JSON with fileName, fileSize and fileType keys; any
                    // exception while parsing it or filling these views goes to the catch below.
                    val jsonObject = JSON.parseObject(item.remark)
                    helper.findTextView(ViewIds.tv_file_name).text = jsonObject["fileName"].toString()
                    helper.findTextView(ViewIds.tv_file_size).text = jsonObject["fileSize"].toString()
                    helper.findImageView(ViewIds.iv_file_type).setImageResource(
                        run {
                            // Types other than word, excel, ppt, pdf, zip and txt, or no type at
                            // all, get the unknown-file icon.
                            val fileType = jsonObject["fileType"]
                            if (fileType == "word") {
                                DrawableRes.ic_file_word
                            } else if (fileType == "excel") {
                                DrawableRes.ic_file_excel
                            } else if (fileType == "ppt") {
                                DrawableRes.ic_file_ppt
                            } else if (fileType == "pdf") {
                                DrawableRes.ic_file_pdf
                            } else if (fileType == "zip") {
                                DrawableRes.ic_file_zip
                            } else if (fileType == "txt") {
                                DrawableRes.ic_file_txt
                            } else {
                                DrawableRes.ic_file_unknown
                            }
                        }
                    )
                } catch (e: Exception) {
                    // Fallback when remark cannot be used: the unknown icon, the raw remark as the
                    // file name and 未知 as the size.
                    helper.findImageView(ViewIds.iv_file_type).setImageResource(DrawableRes.ic_file_unknown)
                    helper.findTextView(ViewIds.tv_file_name).text = item.remark
                    helper.findTextView(ViewIds.tv_file_size).text = "未知"
                }
            }
        }
        findViewById<RecyclerView>(ViewIds.recycler_view).adapter = adapter
        // Header text for each position; an index outside mData gives null instead of throwing.
        val itemDecoration: LetterDecoration = object : LetterDecoration(this) {
            override fun getGroupName(position: Int): String? {
                return try {
                    mData[position].groupname
                } catch (e: Exception) {
                    null
                }
            }
        }
        itemDecoration.setTextColor(ContextCompat.getColor(this, ColorIds.group_text))
        itemDecoration.setBackgroundColor(ContextCompat.getColor(this, ColorIds.group_background))
        findViewById<RecyclerView>(ViewIds.recycler_view).addItemDecoration(itemDecoration)
        loadFiles(0)
    }

    override fun initData() {
        // Rows whose orientation is not 1 look for a downloaded copy in the app's external
        // downFile folder, named by FileNameUtils from the content; rows with orientation 1 pass
        // their content straight to the browser as the path.
        adapter.setOnItemClickListener { view, position ->
            if (mData[position].orientation != 1) {
                val downFile = File(
                    getExternalFilesDir("downFile"),
                    FileNameUtils.toLocalFileName(mData[position].content)
                )
                if (downFile.exists()) {
                    // Records on the row that a local copy was found, before the browser is
                    // opened.
                    mData[position].fileExist = true
                    AnkoInternals.internalStartActivity(
                        this@SearchFilesActivity,
                        FileBrowserActivity::class.java,
                        arrayOf(
                            Pair("path", downFile.absolutePath),
                            Pair("remark", mData[position].remark)
                        )
                    )
                }
                // Without a local copy, a download of the content starts only if
                // checkAllFilesAccess returns true, and nothing is opened on this tap.
                if (!downFile.exists() && checkAllFilesAccess(this@SearchFilesActivity)) {
                    // progress and result of the download are not used here
                    DownloadPool.getInstance()
                        .download(this@SearchFilesActivity.applicationContext, replaceHost(mData[position].content)) { _: Float, _: String ->
                        }
                }
            } else {
                AnkoInternals.internalStartActivity(
                    this@SearchFilesActivity,
                    FileBrowserActivity::class.java,
                    arrayOf(
                        Pair("path", mData[position].content),
                        Pair("remark", mData[position].remark)
                    )
                )
            }
        }
        this.findViewById<RelativeLayout>(ViewIds.rl_back).setOnClickListener {
            finish()
        }
    }

    override fun initParams() {
        findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh).isEnabled = false
        findViewById<RecyclerView>(ViewIds.recycler_view).layoutManager = LinearLayoutManager(this)
        // The empty view comes first; loadFiles replaces it with the content once at least one row
        // has arrived.
        findViewById<TransLayout>(ViewIds.trans_layout).showEmpty()
    }


    private val mData: ArrayList<MsgBean>
        get() = mDataLazy.value

    @SuppressLint("NotifyDataSetChanged")
    fun loadFiles(page: Int) {
        keyword?.also {
            DbDao.getInstance(this)?.getFileMsgsRx(it)?.list()
                ?.observeOn(AndroidSchedulers.mainThread())?.subscribe {
                    // header text shown by the item decoration
                    for (item in it) {
                        // The stored timestamp is multiplied by 1000 before formatting, treating
                        // it as seconds, so a value of 90 is passed as 90000 ms.
                        item.groupname = TimeUtils.format(item.timestamp * 1000L)
                    }
                    mData.addAll(it)
                    adapter.notifyDataSetChanged()
                    // Tests the whole list, so an empty result leaves the empty view from
                    // initParams in place.
                    if (mData.isNotEmpty()) {
                        this.findViewById<TransLayout>(ViewIds.trans_layout).showContent()
                    }
                }
        }
    }
}
