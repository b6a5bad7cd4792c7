/*
 * Manages the user's image emojis in a list whose first entry is a local placeholder named "add"
 * that opens the album instead of showing an emoji. initView shows emojis cached in the local
 * database, then loadOrDeleteEmojis(0) replaces them with the server list and rewrites the cache.
 * The manage toggle lets the user select emojis, and the delete button sends their ids to the
 * server before removing them locally, from the database and via an EmojiEvent. A picked image is
 * hashed into a device id, uploaded through uploadToOss, registered with uploadEmoji, then
 * inserted just after the placeholder.
 */
package com.meltabex.station01.module.user

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.AppDrawables
import app.DrawableRes
import app.LayoutIds
import app.ViewIds
import app.init.AppSdkInit
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.dialog.ChoiceDialog
import app.event.EmojiEvent
import app.net.ResultCallback
import app.net.UploadCallback
import app.net.UploadQueue
import app.util.FileHashUtil
import app.util.FileUtil

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.db.EmojiCachedBean
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.ImgEmojiData
import com.meltabex.station01.entity.PhotoData
import com.meltabex.station01.entity.SingletonEmojiData
import com.meltabex.station01.module.chat.AlbumActivity
import com.meltabex.station01.module.chat.ShowPicActivity
import com.meltabex.station01.module.chat.fetchAliToken
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.GradientTextView
import com.meltabex.station01.widget.MultipleLayout

import java.io.File

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class ImgEmojiManagerAct : BaseAct() {

    /**
     * Once initView runs, index 0 holds the "add" placeholder; first(), add(1, ...) and the size-1
     * counts all rely on that position.
     */
    private val emojiList by lazy { mutableListOf<EmojiCachedBean>() }
    /**
     * When true, selection icons are shown and taps on real emojis toggle selection instead of
     * opening a preview.
     */
    private var manageMode = false
    /**
     * Assigned in initView; initData registers the click listener on it, so initView has to run
     * first.
     */
    private lateinit var adapter: DefaultRecyclerAdapter<EmojiCachedBean>

    override fun getLayoutResId(): Int
        = LayoutIds.imgEmojiManager

    override fun initView() {
        // The placeholder carries only the name "add", which bindItem and the click handler test
        // for.
        emojiList.add(EmojiCachedBean().apply {
            name = "add"
        })
        // Cached rows are shown immediately; a null DAO or null result just leaves the placeholder
        // alone.
        DbDao.getInstance(AppSdkInit.appContext)?.getAllEmojis()?.let {
            emojiList.addAll(it)
        }
        adapter = object : DefaultRecyclerAdapter<EmojiCachedBean>(
            this,
            LayoutIds.emojiItem,
            emojiList
        ) {
            override fun bindItem(helper: CachedViewHolder, bean: EmojiCachedBean?) {
                // The placeholder always shows the add drawable and never a selection icon,
                // whatever manageMode is.
                if (bean?.name == "add") {
                    Glide.with(context).load(DrawableRes.addEmoji).into(helper.findImageView(ViewIds.emojiImage))
                    helper.findView(ViewIds.selectIcon).visibility = View.GONE
                } else {
                    helper.findView(ViewIds.selectIcon).visibility =
                        if (manageMode) View.VISIBLE else View.GONE
                    // A null bean is treated as unselected.
                    helper.findView(ViewIds.selectIcon).isSelected = bean?.isSelected ?: false

                    Glide.with(context).load(bean?.image_url).apply(RequestOptions().error(AppDrawables.imagePlaceholder).placeholder(
                        AppDrawables.imagePlaceholder
                    )).into(helper.findImageView(ViewIds.emojiImage))
                }
            }
        }
        findViewById<RecyclerView>(ViewIds.emojiRecycler).adapter = adapter
        // Type 0 fetches the server list and overwrites both emojiList and the cache when it
        // succeeds.
        loadOrDeleteEmojis(0)
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        findViewById<RelativeLayout>(ViewIds.backLayout).setOnClickListener {
            finish()
        }
        findViewById<GradientTextView>(ViewIds.deleteButton).setOnClickListener {
            // An empty string means nothing is selected, so no dialog is shown and no request is
            // sent.
            if (getSelectedIdsString().isEmpty()) {
                showToast("请选择要删除的表情")
                return@setOnClickListener
            }
            ChoiceDialog(this)
                .setContent("表情删除后不可恢复，是否删除？", "删除")
                .setOnConfirmListener { loadOrDeleteEmojis(1) }
                .show()
        }
        // The toggle's selected flag is the source of manageMode, so both always flip together.
        findViewById<TextView>(ViewIds.manageToggle).setOnClickListener {
            it.isSelected = !it.isSelected
            manageMode = it.isSelected
            adapter.notifyDataSetChanged()
            (it as TextView).text = if (manageMode) "取消" else "管理"
            findViewById<GradientTextView>(ViewIds.deleteButton).visibility =
                if (manageMode) View.VISIBLE else View.GONE
            // Leaving manage mode resets the label and clears every selection flag; the icons are
            // already hidden by the rebind above, so stale flags are not visible.
            if(!manageMode) {
                findViewById<GradientTextView>(ViewIds.deleteButton).text="删除"
                emojiList.forEach {
                    it.isSelected = false
                }
            }
        }
        adapter.setOnItemClickListener { _, position ->
            if (emojiList[position].name == "add") {
                // In manage mode the placeholder ignores taps, so it can never be selected or sent
                // for deletion.
                if (manageMode) return@setOnItemClickListener
                // 255 is the request code of both the storage permission request and the album picker
                if (ContextCompat.checkSelfPermission(this@ImgEmojiManagerAct, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) common.util.DisplayUtils.requestStoragePermission(this@ImgEmojiManagerAct, 255)
                else
                    this@ImgEmojiManagerAct.startActivityForResult<AlbumActivity>(
                        255,
                        "isFilterVideo" to true,
                        "selectCount" to 1
                    )
            } else {
                if (manageMode) {
                    // Only this row is rebound, and the delete label is rebuilt from the full
                    // list, e.g. two selected gives the label plus "(2)".
                    emojiList[position].isSelected = !emojiList[position].isSelected

                    findViewById<GradientTextView>(ViewIds.deleteButton).text="删除${getSelectedCountText()}"
                    adapter.notifyItemChanged(position)
                    return@setOnItemClickListener
                }
                // Outside manage mode a tap previews the emoji by its remote URL.
                this@ImgEmojiManagerAct.startActivity<ShowPicActivity>(
                    "path" to emojiList[position].image_url
                )
            }
        }
    }

    /**
     * Selected ids joined with commas, e.g. ids 3 and 7 give "3,7"; no selection gives an empty
     * string.
     */
    fun getSelectedIdsString() =
        emojiList.filter { it.isSelected }.map { it.id }.joinToString(",")

    /**
     * Returns "" for zero so the delete label shows no count; three selected gives "(3)".
     */
    fun getSelectedCountText(): String {
        val count=emojiList.filter { it.isSelected }.size
        return if(count==0) "" else "(${count})"
    }

    override fun initParams() {

    }

    /**
     * Registers an uploaded image URL with the server; a null or empty URL only restores the
     * content view, posted to the UI thread.
     */
    private fun uploadEmoji(url: String?,width: Int,height: Int,deviceId:String) {
        if (url.isNullOrEmpty()) runOnUiThread {
            findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
        }
        else OkClientHelper.postWithJson(
            this,
            "user/emo/create",
            FormBody.Builder().add("image_url", url)
                    .add("width", width.toString())
                    .add("height", height.toString())
                    .add("device_id", deviceId).build(),
            SingletonEmojiData::class.java,
            object : ResultCallback {
                // The response is handled in onError, which casts it to SingletonEmojiData and
                // checks its code.
                override fun onSuccess(data: Any?) {
                    findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                }
                @SuppressLint("SetTextI18n")
                override fun onError(data: Any?) {
                    data as SingletonEmojiData
                    if(data.code==200){
                        // Index 1 puts the new emoji right after the placeholder, so it appears
                        // first among real emojis.
                        emojiList.add(1, data.data)
                        adapter.notifyDataSetChanged()
                        showToast("已添加")
                        DbDao.getInstance(applicationContext)?.saveEmoji(data.data)
                        // Other screens learn of the new emoji through this event, keyed by the
                        // server id.
                        EventBus.getDefault().post(EmojiEvent("add",id=data.data.id))
                        findViewById<TextView>(ViewIds.addedTitle).text="添加的表情${if(emojiList.size==1) "" else "(${emojiList.size-1}"})"
                    }else{
                        showToast(data.msg)
                    }
                    // The content view is restored whether or not the server accepted the emoji.
                    findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                }
            }
        )
    }

    /**
     * Type 0 loads the list and type 1 deletes the selected emojis; any other value does nothing.
     */
    fun loadOrDeleteEmojis(type:Int){
        when(type){
            0->{
                // As with uploads, the parsed ImgEmojiData arrives in onError; a non-200 code or
                // null list leaves everything unchanged.
                OkClientHelper.getWithJson(this, "user/emo/list", ImgEmojiData::class.java, object : ResultCallback {
                    override fun onSuccess(data: Any?) {

                    }
                    @SuppressLint("SetTextI18n")
                    override fun onError(data: Any?) {
                        data as ImgEmojiData
                        if(data.code==200 && data.data!=null) {
                            // The placeholder is kept and every other entry is replaced, so
                            // local-only items do not survive a refresh.
                            val addItem=emojiList.first()
                            emojiList.clear()
                            emojiList.add(addItem)
                            emojiList.addAll(data.data)
                            adapter.notifyDataSetChanged()
                            // The title counts the server list, e.g. five emojis gives "(5)"; an
                            // empty list gives no count.
                            findViewById<TextView>(ViewIds.addedTitle).text="添加的表情${if(data.data.isEmpty()) "" else "(${data.data.size})"}"
                            // The database is rewritten to match the server list, so the next
                            // initView shows the same items.
                            DbDao.getInstance(applicationContext)?.replaceEmojis(data.data)
                        }
                    }

                })
            }
            1->{
                findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
                // The ids are read from the selection when the request is sent.
                OkClientHelper.postWithJson(this, "user/emo/delete",FormBody.Builder().add("emo_ids",getSelectedIdsString()).build(),
                    BaseResData::class.java,
                object : ResultCallback {
                    override fun onSuccess(data: Any?) {
                        findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                    }
                    @SuppressLint("SetTextI18n")
                    override fun onError(data: Any?) {
                        data as BaseResData
                        when(data.code){
                            200->{
                                findViewById<GradientTextView>(ViewIds.deleteButton).text="删除"
                                findViewById<TextView>(ViewIds.manageToggle).text="完成"
                                // Removal uses the selection as it stands when the response
                                // arrives, and the same ids go to the database and the event.
                                val removeList = emojiList.filter { it.isSelected }
                                emojiList.removeAll(removeList)
                                adapter.notifyDataSetChanged()
                                DbDao.getInstance(applicationContext)?.deleteEmojis(removeList.map { it.id })
                                EventBus.getDefault().post(EmojiEvent("delete",removeList.map { it.id }))
                                // The count skips the placeholder, e.g. a list of four entries
                                // shows "(3)".
                                findViewById<TextView>(ViewIds.addedTitle).text="添加的表情${if(emojiList.size==1) "" else "(${emojiList.size-1})"}"
                            }
                            else->{
                                showToast(data.msg)
                            }
                        }
                        findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                    }
                })
            }
        }
    }

    /**
     * Only results with RESULT_OK and request code 255 from the album picker are handled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                255 -> {
                    val imageUri = intent?.data
                    // Two result shapes are accepted: a bare content URI with no "data" extra, or
                    // a list of PhotoData from AlbumActivity.
                    val photoDatas = intent?.getSerializableExtra("data") as ArrayList<PhotoData>?

                    if (imageUri != null && photoDatas==null) {
                        val mediaType = this.contentResolver.getType(imageUri)
                        val imagePath = FileUtil.getFilePath(this, imageUri)
                        // The URI branch continues only when the MIME type contains "image",
                        // compared case-insensitively.
                        if (mediaType != null) {
                            if (mediaType.contains("image", true)) {
                                val deviceId =
                                    "${App.userId}:${FileHashUtil.hash(File(imagePath))}"
                                findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
                                val opts = BitmapFactory.Options()
                                // inJustDecodeBounds reads only the dimensions into opts, without
                                // decoding pixels.
                                opts.inJustDecodeBounds = true
                                BitmapFactory.decodeFile(imagePath, opts)
                                val w = opts.outWidth
                                val h = opts.outHeight
                                uploadToOss(imagePath,w,h,deviceId)
                            }
                        }
                    }
                    if(photoDatas!=null){
                        // Only the first photo is used, matching the selectCount of 1 passed to
                        // the picker.
                        val photo=photoDatas[0]
                        val deviceId =
                            "${App.userId}:${FileHashUtil.hash(File(photo.compressPath?:photo.path))}"
                        // A device id already in the local database counts as a duplicate, so
                        // nothing is uploaded.
                        if (DbDao.getInstance(applicationContext)
                                ?.hasEmoji(deviceId) == true
                        ) {
                            showToast("表情已存在")
                        } else {
                            findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
                            uploadToOss(photo.compressPath?:photo.path,photo.width,photo.height,deviceId)
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches an upload token, uploads the single file, and hands the resulting URL to uploadEmoji
     * with the size and device id.
     */
    fun uploadToOss(photoPath:String, photoWidth:Int, photoHeight:Int, deviceId:String){
        fetchAliToken { token ->
            if (token == null) runOnUiThread {
                findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
            }
            else UploadQueue(this, token.endpoint, token.bucketName, "emoji",
                token,object : UploadCallback {

                    override fun onUploaded(url: String?, index: Int) {
                        // Each uploaded URL is registered with the server; with one path this
                        // fires at most once.
                        uploadEmoji(url,photoWidth,photoHeight,deviceId)
                    }

                    override fun onFailure() {
                        // A failed upload restores the content view, on the UI thread, without a
                        // message.
                        runOnUiThread { findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent() }
                    }

                    override fun onFinished() {

                    }
                }, mutableListOf(photoPath)
            )
        }
    }
}
