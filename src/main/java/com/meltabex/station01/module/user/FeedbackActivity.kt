/*
 * Collects feedback text, a contact and up to three pictures, then uploads the pictures and a
 * local log before posting the form. The image list holds the picked paths plus a trailing empty
 * string that acts as the add cell. The adapter renders that list, item clicks open the picker,
 * and onActivityResult inserts or replaces paths. On submit, uploadImages fetches a storage token
 * and starts an UploadQueue whose UploadCallbackImpl collects the uploaded paths, and
 * UploadCallbackImpl.onFinished passes them to submitFeedback as a JSON array. A response with
 * code 200 resets the list to its lone placeholder, deletes the log and closes the screen.
 */
package com.meltabex.station01.module.user

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONArray
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.colorful.library.widget.TransLayout
import common.util.DisplayUtils
import com.sports.app.R
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResultCallback
import app.net.UploadQueue
import com.meltabex.station01.core.SuperActivity
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.module.chat.fetchAliToken
import com.meltabex.station01.net.OkClientHelper
import okhttp3.FormBody
import java.io.File

/**
 * The companion functions take the activity as a parameter and, as companion members, can reach
 * its private members such as selectedIndex, adapter and uploadImages.
 */
class FeedbackActivity : SuperActivity() {

    // ------------------------------------------------------------------
    // 字段
    // ------------------------------------------------------------------
    // 懒初始化，首次被 adapter/initImageAdapter/onActivityResult 用到时创建并持有。
    private val imagePaths: ArrayList<String> by lazy { ArrayList() }
    // 当前被点击、等待替换的图片位置，-1 表示没有
    private var selectedIndex: Int = -1
    // 懒初始化：在 initImageAdapter 中首次访问时创建，存在时间贯穿 Activity 生命周期
    private val adapter: DefaultRecyclerAdapter<String> by lazy {
        // The adapter renders imagePaths, and every later change to that list in this class is
        // followed by notifyDataSetChanged so the row redraws.
        object : DefaultRecyclerAdapter<String>(this, R.layout.item_feedback_image, imagePaths) {
            // 每项宽度：(屏幕宽度 - 70dp) / 5，四舍五入
            private val width = (1f * (DisplayUtils.getScreenWidth(this@FeedbackActivity)
                    - DisplayUtils.dp2px(this@FeedbackActivity, 70f)) / 5 + 0.5f).toInt()

            override fun bindItem(holder: CachedViewHolder?, item: String?) {
                // The position is read from the item view's tag, which must hold an Int, or the
                // cast throws.
                val pos = holder!!.itemView.tag as Int

                // The same width is used for width and height, so cells are square; for example, a
                // 1080px screen at density 3 gives (1080 - 210) / 5 + 0.5 = 174.5, which truncates
                // to 174px.
                val lay = RelativeLayout.LayoutParams(width, width)
                // The first cell gets a 15dp left inset and the later cells get 10dp, so the row
                // stands off the screen edge.
                when (pos) {
                    0 -> lay.setMargins(DisplayUtils.dp2px(this@FeedbackActivity, 15f).toInt(), 0, 0, 0)
                    4 -> {
                        lay.setMargins(
                            DisplayUtils.dp2px(this@FeedbackActivity, 10f).toInt(),
                            0,
                            DisplayUtils.dp2px(this@FeedbackActivity, 15f).toInt(),
                            0,
                        )
                    }
                    else -> lay.setMargins(DisplayUtils.dp2px(this@FeedbackActivity, 10f).toInt(), 0, 0, 0)
                }
                holder.findView(R.id.ivImage).layoutParams = lay
                // Only the add cell (the empty placeholder) reads 添加图片; a picked picture has no word.
                holder.findView(R.id.ivImage).contentDescription = if (item.isNullOrEmpty()) "添加图片" else null

                // The placeholder's empty string goes to Glide like any other path; circleCrop
                // rounds every cell, and a failed load shows ic_default_image.
                Glide.with(this@FeedbackActivity)
                    .load(item!!)

                    .apply(
                        RequestOptions()
                            .circleCrop()
                            .error(R.mipmap.ic_default_image),
                    )
                    .into(holder.findImageView(R.id.ivImage))
            }
        }
    }

    // ------------------------------------------------------------------
    // 生命周期
    // ------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.nav_bar)
        // The layout must be set before the init steps, because each of them looks up views by id.
        setContentView(contentLayoutId)
        initRecyclerView()
        // onCreate is the only caller, so the list starts as exactly one empty string.
        initImageAdapter()
        initListeners()
    }

    // 页面布局 id
    val contentLayoutId: Int get() = R.layout.activity_feedback

    // 返回 imagePaths 的同一引用（而非副本）
    fun getImageList(): ArrayList<String> = imagePaths

    // ------------------------------------------------------------------
    // RecyclerView 图片 Adapter
    // ------------------------------------------------------------------
    private fun initImageAdapter() {
        // 未授予存储权限时申请
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The permission request is asynchronous and its answer is not awaited; the
            // placeholder and adapter are set up either way.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                4081,
            )
        }

        // 列表末项是用于添加图片的占位项（空字符串）
        getImageList().add("")

        // Reading adapter here creates the lazy instance, after the placeholder is already in the
        // list.
        findViewById<RecyclerView>(R.id.rvImages).adapter = adapter
    }

    // ------------------------------------------------------------------
    // 事件监听
    // ------------------------------------------------------------------
    private fun initListeners() {
        findViewById<RelativeLayout>(R.id.rlBack).setOnClickListener { onBackClick(this, it) }

        // The click carries the adapter position, which onImageItemClick uses as a direct index
        // into imagePaths.
        adapter.setOnItemClickListener { view, position -> onImageItemClick(this, view, position) }

        findViewById<TextView>(R.id.tvSubmit).setOnClickListener { onSubmitClick(this, it) }
    }

    // 图片列表水平排列
    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rvImages).layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
    }

    // ------------------------------------------------------------------
    // 表单验证 + 上传
    // ------------------------------------------------------------------

    // 获取 OSS 凭证后上传已选图片和本地日志文件，全部上传完成后再提交反馈

    private fun uploadImages() {
        // The overlay stays until the token comes back null, an upload fails, or the submit
        // request answers.
        findViewById<TransLayout>(R.id.transLayout).showLoading()  // 显示加载

        // UploadCallbackImpl.onUploaded fills imgs and onFinished serializes it, so the same
        // instance must be passed to the callback below.
        val imgs = JSONArray()

        fetchAliToken { token ->
            // 阿里 token 为 null 时关闭加载动画并退出，避免 TransLayout 永久挂起。
            if (token == null) {
                // Without a token nothing is uploaded and the form stays as typed, so the user can
                // tap submit again.
                findViewById<TransLayout>(R.id.transLayout).showContent()
                return@fetchAliToken
            }
            // The log file path is appended when the app has written one, so with two images and
            // a log the upload list holds three entries.
            UploadQueue(
                this,
                token.endpoint,
                token.bucketName,
                "feedback",
                token,
                UploadCallbackImpl(this, imgs),
                // 去掉占位用的空字符串，并附带本地日志文件 sports1.log
                imagePaths.filter { it.isNotEmpty() } + listOfNotNull(File(
                    applicationContext.filesDir,
                    "sports1.log",
                ).takeIf { it.exists() }?.absolutePath),
            )
        }
    }

    // ------------------------------------------------------------------
    // onActivityResult —— 相册选择回调
    // ------------------------------------------------------------------

    // requestCode = 0：点击占位项选择图片，插入到末尾占位项之前。
    // requestCode = 1：点击已选图片后重新选择，替换该位置的图片。

    @SuppressLint("NotifyDataSetChanged")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick leaves the list unchanged.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            0 -> {
                // This needs a result Intent that carries a data Uri; if getPathFromUri returns
                // null, the method returns without a change.
                val uri = DisplayUtils.getPathFromUri(data?.data!!, this)
                    ?: return

                // Example: with ["a", ""], idx is 1 and the new path lands at index 1, giving
                // ["a", "new", ""].
                val idx = getImageList().size - 1
                // 插入到占位项之前（占位项仍为最后一个）
                imagePaths.add(idx, uri)
                // 最多 3 张：列表达到 4 项时移除末尾的占位项
                if (imagePaths.size == 4) {
                    // After a third picture the list is ["a", "b", "c", ""]; dropping the last
                    // entry leaves three pictures and no add cell, so no further requestCode 0
                    // pick can start.
                    getImageList().removeAt(getImageList().size - 1)
                }
                adapter.notifyDataSetChanged()
            }

            1 -> {
                val uri = DisplayUtils.getPathFromUri(data?.data!!, this)
                    ?: return
                // 替换预览
                if (selectedIndex != -1) {
                    // The path at the recorded position is replaced in place, so the list size
                    // stays the same.
                    getImageList().set(selectedIndex, uri)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    companion object {
        // ------------------------------------------------------------------
        // 提交反馈到后端
        // ------------------------------------------------------------------

        // 隐藏加载 → 成功时清空表单和图片列表、重置 adapter、
        // 删除本地日志文件并关闭页面；失败时提示返回的信息。

        internal fun submitFeedback(activity: FeedbackActivity, imgsJson: String) {
            // Both fields are trimmed; only content was checked in onSubmitClick, so contact may
            // be sent empty.
            val content = activity.findViewById<EditText>(R.id.etContent).text.toString().trim()
            val contact = activity.findViewById<EditText>(R.id.etContact).text.toString().trim()

            // imgs is the JSON array string of the paths reported by onUploaded, for example
            // ["p1","p2"].
            val formBody = FormBody.Builder()
                .add("content", content)
                .add("contact", contact)
                .add("imgs", imgsJson)
                .build()

            // The response is parsed as BaseResData, and the branch is chosen in the callback
            // below.
            OkClientHelper.postForm(
                activity, "feedback", formBody,
                BaseResData::class.java,
                object : ResultCallback {
                    override fun onSuccess(data: Any?) {
                        // This path only hides the overlay and leaves the form and pictures
                        // untouched.
                        activity.findViewById<TransLayout>(R.id.transLayout).showContent()
                    }

                    // 请求返回后调用：
                    // - code 为 200 时清空 EditText（etContent=反馈内容输入框、etContact=联系方式输入框）
                    // - 清空 imagePaths 并重新添加 "" 占位项
                    // - 删除本地 sports1.log
                    // - showToast 提示 + finish 关闭反馈页
                    @SuppressLint("NotifyDataSetChanged")
                    override fun onError(data: Any?) {
                        // The cast assumes the callback receives a BaseResData; any other value
                        // throws ClassCastException.
                        val base = data as BaseResData
                        activity.findViewById<TransLayout>(R.id.transLayout).showContent()
                        if (base.code == 200) {
                            // 重置表单
                            activity.findViewById<EditText>(R.id.etContact).setText("")
                            activity.findViewById<EditText>(R.id.etContent).setText("")
                            // Clearing the list and re-adding the empty string restores the
                            // one-placeholder starting state.
                            activity.getImageList().clear()
                            activity.getImageList().add("")
                            activity.adapter.notifyDataSetChanged()
                            try {
                                // delete returns false when the log is missing, and the catch
                                // swallows exceptions, so the toast and finish still run.
                                File(activity.applicationContext.filesDir, "sports1.log").delete()
                            } catch (e: Exception) {
                            }
                            activity.showToast("您的反馈我们已经收到")
                            activity.finish()
                        } else {
                            // For any other code the form and pictures stay, so the user can
                            // submit again, which starts a new upload with a fresh imgs array.
                            activity.showToast(base.msg)
                        }
                    }
                },
            )
        }

        // ------------------------------------------------------------------
        // 点击事件回调，在 initListeners 中注册
        // ------------------------------------------------------------------

        fun onBackClick(activity: FeedbackActivity, v: View) {
            activity.finish()
        }

        // 点击占位项选择新图片，点击已有图片则重新选择以替换
        fun onImageItemClick(activity: FeedbackActivity, v: View, position: Int) {
            // The requestCode passed to pickImage is the value onActivityResult switches on.
            if (TextUtils.isEmpty(activity.getImageList()[position])) {
                DisplayUtils.pickImage(activity, 0)
            } else {
                // 记录 pos，交由 onActivityResult(requestCode=1) 做替换
                activity.selectedIndex = position
                DisplayUtils.pickImage(activity, 1)
            }
        }

        // 提交按钮：反馈内容非空 → uploadImages（含图片上传后再调提交）
        fun onSubmitClick(activity: FeedbackActivity, v: View) {
            // If DisplayUtils.isEmpty reports the content field empty, no token fetch or upload
            // starts.
            if (DisplayUtils.isEmpty(activity.findViewById<EditText>(R.id.etContent), 0)) {
                activity.showToast("请输入您的建议")
                return
            }
            activity.uploadImages()
        }
    }
}
