/*
 * Shows the device's images and videos in a four-column grid, lets the user tick up to a limit of
 * them, and returns the ticked items as the activity result. initView first fills the grid from
 * the items held in DataCache, then checks storage access, and loadPhotos queries MediaStore on a
 * background thread to replace that list. The selection is kept as file paths in selectedList. The
 * send button, or a result from AlbumPreActivity, passes the chosen items to returnSelection,
 * which runs them through PhotoPicker and finishes. The submitting flag, once set, blocks leaving
 * the screen and stops any load still running.
 */
package com.meltabex.station01.module.chat

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.LayoutIds
import app.ViewIds
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.picker.PhotoPickCallback
import app.picker.PhotoPicker
import app.util.DataCache
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.entity.PhotoData
import com.meltabex.station01.widget.MultipleLayout
import org.jetbrains.anko.startActivityForResult
import java.util.ArrayList

class AlbumActivity : BaseAct() {

    /**
     * Backs the adapter, which is built on this same list, so loads clear and refill it in place.
     */
    private val mData: ArrayList<PhotoData> by lazy { arrayListOf() }
    /**
     * When true, videos are dropped from both the cached and the queried lists, the button reads
     * "确定", and the 5M limit applies to ticking.
     */
    private var filterVideo = false
    /**
     * Set once a selection is handed to returnSelection; it blocks back navigation and the back
     * view, and makes loadPhotos stop and skip its UI update.
     */
    private var submitting = false
    //单张限制大小5M
    private val MAX_SIZE = 5 * 1024 * 1024
    /**
     * Default 9, replaced by the "selectCount" extra and passed on to the preview screen.
     */
    private var maxSelectCount = 9
    /**
     * Counter stamped on each newly ticked item and never reset, so an item ticked again after
     * unticking gets a larger number.
     */
    private var clickIndex = 0
    /**
     * Paths in the order they were ticked; this order sorts the returned list, and a cancelled
     * preview replaces the whole list.
     */
    private val selectedList: ArrayList<String> by lazy { arrayListOf() }

    /**
     * Assigned in initView; initData dereferences it, so initView must run first.
     */
    private lateinit var adapter: DefaultRecyclerAdapter<PhotoData>

    override fun initView() {
        filterVideo = intent.getBooleanExtra("isFilterVideo", false)
        if (filterVideo) {
            findViewCached<TextView>(ViewIds.tvSend).setText("确定")
        }
        maxSelectCount = intent.getIntExtra("selectCount", 9)
        // Shows the list cached by an earlier load before the query finishes; a null cache leaves
        // the grid empty until loadPhotos fills it.
        val tmp = DataCache.getInstance().items as ArrayList<PhotoData>?
        if (tmp != null) mData.addAll(if (filterVideo) tmp.filter { !it.type.contains("video", true) } else tmp)
        adapter = object : DefaultRecyclerAdapter<PhotoData>(this@AlbumActivity, LayoutIds.item_album_photo, mData) {
            @SuppressLint("SetTextI18n")
            override fun bindItem(holder: CachedViewHolder?, item: PhotoData?) {
                // Loads a thumbnail sized to 120 pixels rather than the full image.
                Glide.with(this@AlbumActivity).applyDefaultRequestOptions(RequestOptions().override(120)).asBitmap()
                        .load(item!!.uri).transition(BitmapTransitionOptions.withCrossFade()).into(holder!!.findImageView(ViewIds.ivPhoto))
                // 超过25M不可选择
                if (item.size > 26214400L) {
                    // 26214400 bytes is 25 * 1024 * 1024; larger items show the overlay and lose
                    // their check view, so they cannot be ticked from the grid.
                    holder.findView(ViewIds.viewTooLarge).visibility = View.VISIBLE
                    holder.findView(ViewIds.viewCheck).visibility = View.GONE
                } else {
                    holder.findView(ViewIds.viewTooLarge).visibility = View.GONE
                    holder.findView(ViewIds.viewCheck).visibility = View.VISIBLE
                }
                holder.findView(ViewIds.viewGif).visibility = if (item.type.contains("gif", true)) View.VISIBLE else View.GONE
                holder.findView(ViewIds.tvDuration).visibility = if (item.type.contains("video", true)) View.VISIBLE else View.GONE
                // Duration is in milliseconds; e.g. 83500 / 1000 = 83 seconds, formatted as
                // "01:23".
                holder.findTextView(ViewIds.tvDuration).text = DateUtils.formatElapsedTime((item.duration / 1000))
                // Recomputed on every bind because holders are recycled across items.
                holder.findView(ViewIds.viewCheck).isSelected = selectedList.contains(item.path)

                holder.findView(ViewIds.viewCheck).setOnClickListener {
                    // MAX_SIZE is 5242880 bytes, so the toast reads "图片大小超过5M"; the check runs
                    // only in filter mode.
                    if (filterVideo && item.size > MAX_SIZE) { //超过5M
                        showToast("图片大小超过${MAX_SIZE / 1024 / 1024}M")
                        return@setOnClickListener
                    }
                    // 点击事件
                    if (selectedList.contains(item.path)) {
                        selectedList.remove(item.path)
                    } else {
                        // The limit applies only to adding: with 9 of 9 ticked, a tenth tap shows
                        // the toast, while tapping a ticked item still removes it.
                        if (selectedList.size >= maxSelectCount) {
                            showToast("最多可选${maxSelectCount}张图片")
                            return@setOnClickListener
                        }
                        selectedList.add(item.path)
                        // Also stores the rotation returned by getImageRotation for the path.
                        item.clickIndex = clickIndex++
                        item.orientation = item.path.getImageRotation()
                    }
                    // Flips the view directly instead of rebinding, matching the add or remove
                    // just done.
                    holder.findView(ViewIds.viewCheck).isSelected = !holder.findView(ViewIds.viewCheck).isSelected
                    findViewCached<TextView>(ViewIds.tvSend).isSelected = selectedList.isNotEmpty()
                    // E.g. three ticked items without filtering give "发送(3)"; none gives plain
                    // "发送".
                    findViewCached<TextView>(ViewIds.tvSend).text = (if (filterVideo) "确定" else "发送") + if (selectedList.isNotEmpty()) "(${selectedList.size})" else ""
                }
            }
        }

        findViewCached<RecyclerView>(ViewIds.recyclerView).layoutManager = GridLayoutManager(this, 4)
        findViewCached<RecyclerView>(ViewIds.recyclerView).adapter = adapter

        //判读权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 0x99)
            } else {
                // 加载数据
                loadPhotos()
            }
        } else {
            // 加载数据
            loadPhotos()
        }
    }

    override fun initData() {
        findViewCached<RelativeLayout>(ViewIds.rlBack).setOnClickListener {
            if (!submitting) finish()
        }
        // Opens the preview with request code 0, the tapped position and the current paths;
        // onActivityResult handles what comes back.
        adapter.setOnItemClickListener { _, position ->
            startActivityForResult<AlbumPreActivity>(0, "isFilterVideo" to filterVideo, "selectCount" to maxSelectCount, "index" to position, "selected" to selectedList)
        }
        findViewCached<TextView>(ViewIds.tvSend).setOnClickListener {
            try {
                findViewCached<MultipleLayout>(ViewIds.multipleLayout).showProgress()
                // isSelected mirrors a non-empty selection, so tapping with nothing ticked only
                // shows and hides progress.
                if (findViewCached<TextView>(ViewIds.tvSend).isSelected) {
                    submitting = true
                    // 返回已选数据，按选择顺序排序
                    val selected = mData.filterTo(ArrayList()) { selectedList.contains(it.path) }
                    if (selected.size > 1) selected.sortBy { selectedList.indexOf(it.path) }
                    returnSelection(selected)
                }
            } catch (ignored: Exception) {

            }
            findViewCached<MultipleLayout>(ViewIds.multipleLayout).showContent()
        }
    }

    @Suppress("UNCHECKED_CAST")
    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 0x1 is the return from the all-files settings screen; photos load only if access is
        // now granted, otherwise nothing happens.
        if (requestCode == 0x1) {
            // android 11 以上的特殊处理
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    loadPhotos()
                }
            }
        } else if (resultCode == RESULT_OK) {//发送过来的
            // A confirmed preview sends back its final list under "data", which is returned as is.
            if (requestCode == 0 && data != null) {
                val last = data.getSerializableExtra("data") as ArrayList<PhotoData>
                returnSelection(last)
            }
        }else if (resultCode == RESULT_CANCELED) { //取消过来的
            // A cancelled preview may send back its edited paths under "selected"; these replace
            // the local ones and the grid redraws.
            findViewCached<MultipleLayout>(ViewIds.multipleLayout).showProgress()
            try {
                if (data != null) {
                    val selected = data.getSerializableExtra("selected")
                    if (selected != null) {
                        this.selectedList.clear()
                        this.selectedList.addAll(selected as ArrayList<String>)
                        adapter.notifyDataSetChanged()
                    }
                    findViewCached<TextView>(ViewIds.tvSend).setText((if (filterVideo) "确定" else "发送") + if (selectedList.isNotEmpty()) "(${selectedList.size})" else "")
                    // Button state follows the restored selection.
                    findViewCached<TextView>(ViewIds.tvSend).isSelected = if (selectedList.isEmpty()) false else true
                }
            } catch (ignored: Exception) {
            }
            findViewCached<MultipleLayout>(ViewIds.multipleLayout).showContent()
        }
    }

    override fun onBackPressed() {
        // While submitting, back is ignored, so the activity stays until the PhotoPicker callback
        // finishes it.
        if (!submitting) {
            super.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 0x99) {
            // A denial leaves only the cached items in the grid.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 加载数据
                loadPhotos()
            }
        }
    }

    override fun getLayoutResId(): Int = LayoutIds.activity_album

    override fun initParams() {}

    /**
     * PhotoPicker writes output to the external cache directory (null if unavailable) with a cap
     * of 100. Success returns its result list; on error the unprocessed input list is returned
     * instead. Both paths report RESULT_OK and finish.
     */
    private fun returnSelection(selected: ArrayList<PhotoData>) {
        findViewCached<MultipleLayout>(ViewIds.multipleLayout).showProgress()
        submitting = true
        PhotoPicker.builder(this).selectedPhotos(selected).maxCount(100).outputDir(externalCacheDir?.absolutePath)
                .callback(object : PhotoPickCallback {
                    override fun onStart() {}
                    override fun onSuccess(result: List<PhotoData>?) {
                        setResult(RESULT_OK, Intent().putExtra("data", result as ArrayList<PhotoData>))
                        finish()
                    }

                    override fun onError(e: Throwable?) {
                        e?.printStackTrace()
                        setResult(RESULT_OK, Intent().putExtra("data", selected))
                        finish()
                    }
                }).start()
    }

    @SuppressLint("StaticFieldLeak", "NotifyDataSetChanged")
    private fun loadPhotos() {
        // Without all-files access on Android 11+, it opens that settings page with code 0x1 and
        // returns; onActivityResult calls back in after a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                val uri = Uri.parse("package:$packageName")
                intent.data = uri
                startActivityForResult(intent, 0x1)
                return
            }
        }
        val activity = this@AlbumActivity
        // The query runs off the UI thread and returns images and videos of nonzero size, newest
        // modified first.
        Thread {
            val cursor =
                    contentResolver.query(MediaStore.Files.getContentUri("external"), arrayOf(MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.WIDTH, MediaStore.Files.FileColumns.HEIGHT, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DURATION), "(${MediaStore.Files.FileColumns.MEDIA_TYPE}=? OR ${MediaStore.Files.FileColumns.MEDIA_TYPE}=?) AND ${MediaStore.Images.Media.SIZE}>0", arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString(), MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString()), "${MediaStore.Files.FileColumns.DATE_MODIFIED} DESC")
            if (cursor != null && cursor.moveToFirst()) {
                val photos: ArrayList<PhotoData> = ArrayList()

                val idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID)
                val pathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                val nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
                val dateIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)
                val typeIndex = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)
                val sizeIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE)
                val durationIndex = cursor.getColumnIndex(MediaStore.Images.Media.DURATION)
                val widthIndex = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)
                val heightIndex = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)

                do {
                    // Checked before each row so a hand-off or closing activity ends the loop and
                    // no stale list is published.
                    if (submitting || activity.isFinishing || activity.isDestroyed) {
                        cursor.close()
                        return@Thread
                    }
                    val id = cursor.getString(idIndex)
                    val path = cursor.getString(pathIndex)
                    val name = cursor.getString(nameIndex)
                    val date = cursor.getLong(dateIndex)
                    val type = cursor.getString(typeIndex)
                    val size = cursor.getLong(sizeIndex)
                    val duration = cursor.getLong(durationIndex)
                    // Rows lacking a path or MIME type are skipped.
                    if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(type)) {
                        val isVideo = type.contains("video")
                        val contentUri = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        // The row id is appended to the Video or Images content URI chosen by MIME
                        // type.
                        val uri = Uri.withAppendedPath(contentUri, id)
                        // 过滤时长无效的视频
                        if (!isVideo || (duration > 0 && duration < 2147483647)) {
                            val width = cursor.getInt(widthIndex)
                            val height = cursor.getInt(heightIndex)
                            photos.add(PhotoData(name, uri, path, date, width, height, size, duration, type))
                        }
                    }
                } while (cursor.moveToNext())
                cursor.close()

                // On the UI thread, mData is replaced only if no hand-off began meanwhile; the
                // cache then gets mData itself, already filtered.
                runOnUiThread {
                    if (!submitting) {
                        mData.clear()
                        mData.addAll(if (filterVideo) photos.filter { !it.type.contains("video", true) } else photos)
                        adapter.notifyDataSetChanged()
                        DataCache.getInstance().setItems(mData)
                    }
                }
            } else {
                // A null or empty cursor changes nothing, so cached items stay shown.
                cursor?.close()
            }
        }.start()
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Memoizes findViewById per id; a missing view is not cached, so later calls look it up again.
     * The unchecked cast means a wrong T fails where the view is used.
     */
    fun <T : View?> findViewCached(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        @Suppress("UNCHECKED_CAST")
        return view as T
    }

}
