/*
 * Lets the user send a text, an emoji image, a file, a photo, a video or a voice note to the
 * friends of one tag, whose id comes from the "id" intent extra. initView loads the tag detail to
 * show the friend count and nicknames. Every send path ends in sendMessage, which posts a form to
 * tag/send_message; media is first uploaded through an UploadQueue with a token from
 * fetchAliToken, and the uploaded object name becomes the message content. Voice mode, the emoji
 * panel, the more toolbar and the keyboard each hide the others, while the recording, cancelHinted
 * and recordTimer fields track one voice recording at a time.
 */
package com.meltabex.station01.module.contact.tag

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.CountDownTimer
import android.os.SystemClock
import android.provider.Settings
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Chronometer
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.PhotoData
import com.meltabex.station01.entity.SingleTagData
import com.meltabex.station01.module.chat.AlbumActivity
import com.meltabex.station01.module.chat.VoiceCallActivity
import com.meltabex.station01.module.chat.fetchAliToken
import com.meltabex.station01.module.other.RecordMediaActivity
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.EmojiLayout
import com.meltabex.station01.widget.ItemChatMoreView
import com.meltabex.station01.widget.MultipleLayout
import common.util.DisplayUtils
import app.station.core.R
import app.init.AppSdkInit
import com.meltabex.station01.event.RefreshTagEvent
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import app.net.UploadCallback
import app.net.UploadQueue
import app.ui.span.CenteredImageSpan
import app.chat.keyboard.KeyboardWatcher
import app.util.ActivityTracker
import app.util.FileUtil
import app.util.DeviceBrand
import app.station.core.util.audio.VoiceRecorder
import app.station.core.widget.EmojiListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivityForResult
import java.io.File

class TagSendActivity : BaseAct() {

    /**
     * Built on first access, which happens in initData when the keyboard listener is registered on
     * the window's decor view.
     */
    private val managerLazy by lazy {
        KeyboardWatcher(window.decorView, false)
    }
    val manager: KeyboardWatcher
        get() = managerLazy

    /**
     * True from startVoiceRecord until finishVoiceRecord; ACTION_UP only finishes a recording, and
     * setCancelState only updates the hint, while this is set.
     */
    private var recording = false
    private var recorder: VoiceRecorder? = null
    /**
     * The thread running deleteRunnable while the emoji delete key is held; it is set to null when
     * that key is released or the field is empty.
     */
    private var typingThread: Thread? = null
    private var recordTimer: RecordTimer? = null
    /**
     * Set on the first blocked touch during a voice call so the toast appears once; nothing in
     * this class resets it.
     */
    @Volatile
    private var voiceCallWarned = false
    private var pressing = false
    /**
     * The cancel state last shown in the hint, so the hint text is rewritten only when the finger
     * crosses the cancel boundary.
     */
    private var cancelHinted = false

    // Keeps sending delete key presses while the emoji panel's delete key is held
    private val deleteRunnable = Runnable {
        try {
            // Runs off the UI thread. Every 200 ms it posts one DEL key event to the field's UI
            // thread, and it stops once the text is empty or deleting turns false.
            while (findViewById<EditText>(R.id.etContent).text.toString().isNotEmpty() && deleting) {
                SystemClock.sleep(200)
                findViewById<EditText>(R.id.etContent).post {
                    findViewById<EditText>(R.id.etContent).onKeyDown(KeyEvent.KEYCODE_DEL, KeyEvent(KeyEvent.ACTION_DOWN, 0))
                }
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Sent with toString, so a missing extra would go out as the text "null".
     */
    private var tagId: String? = null
    private var keyboardShown = false
    /**
     * Written by onEmojiVisibilityChanged and read by the loop in deleteRunnable.
     */
    private var deleting = false

    override fun getLayoutResId(): Int = R.layout.activity_tag_send

    @SuppressLint("SetTextI18n")
    override fun initView() {
        tagId = intent.getStringExtra("id")
        // Operation 1 fetches the tag detail that fills the friend hint and names.
        dispatchRequest(1)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initData() {
        // ivBack
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }

        // ivVoice
        findViewById<ImageView>(R.id.ivVoice).setOnClickListener { v ->
            findViewById<ImageView>(R.id.ivVoice).isSelected = !v.isSelected
            val voice = findViewById<TextView>(R.id.tvPressToTalk)
            if (voice.visibility != View.VISIBLE) {
                voice.visibility = View.VISIBLE
                findViewById<EditText>(R.id.etContent).visibility = View.GONE
                hideEmojiPanels()
                hideKeyboard()
            } else {
                voice.visibility = View.GONE
                findViewById<EditText>(R.id.etContent).visibility = View.VISIBLE
            }
        }

        // tvPressToTalk
        findViewById<TextView>(R.id.tvPressToTalk).setOnTouchListener { view, motionEvent ->
            if (VoiceCallActivity.agoraServer != null) {
                if (!voiceCallWarned) {
                    voiceCallWarned = true
                    showToast("正在语音通话")
                }
                return@setOnTouchListener true
            }
            // DOWN creates the recorder if needed and starts recording, MOVE updates the cancel
            // hint, and UP or CANCEL finishes the recording. Lifting the finger where
            // isCancelGesture holds discards it.
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                pressing = true
                ensureRecorder()
                startVoiceRecord()
            } else if (motionEvent.action == MotionEvent.ACTION_MOVE) {
                pressing = true
                setCancelState(isCancelGesture(view, motionEvent))
            } else if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
                pressing = false
                if (recording) {
                    finishVoiceRecord(isCancelGesture(view, motionEvent))
                }
            }
            // Returning true keeps the MOVE and UP events of the gesture coming to this listener.
            true
        }

        // ivEmoji
        findViewById<ImageView>(R.id.ivEmoji).setOnClickListener { v ->
            findViewById<ImageView>(R.id.ivMore).isSelected = false
            findViewById<ImageView>(R.id.ivVoice).isSelected = false
            if (v.isSelected) {
                if (findViewById<FrameLayout>(R.id.flMore).visibility != View.GONE) {
                    findViewById<FrameLayout>(R.id.flMore).visibility = View.GONE
                }
            } else {
                if (findViewById<FrameLayout>(R.id.flMore).visibility != View.VISIBLE) {
                    lifecycleScope.launch {
                        delay(200)
                        findViewById<FrameLayout>(R.id.flMore).visibility = View.VISIBLE
                        findViewById<EmojiLayout>(R.id.emojiLayout).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.llToolbar).visibility = View.GONE
                    }
                    // Focus is kept so the caret position is still valid when onImageResult
                    // inserts an image span.
                    hideKeyboard(hideFocus = false)
                    resetInputState()
                } else {
                    findViewById<EmojiLayout>(R.id.emojiLayout).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.llToolbar).visibility = View.GONE
                }
            }
            v.isSelected = !v.isSelected
        }

        // ivMore
        findViewById<ImageView>(R.id.ivMore).setOnClickListener { v ->
            findViewById<ImageView>(R.id.ivVoice).isSelected = false
            findViewById<ImageView>(R.id.ivEmoji).isSelected = false
            if (v.isSelected) {
                if (findViewById<FrameLayout>(R.id.flMore).visibility != View.GONE) {
                    findViewById<FrameLayout>(R.id.flMore).visibility = View.GONE
                }
            } else {
                if (findViewById<FrameLayout>(R.id.flMore).visibility != View.VISIBLE) {
                    lifecycleScope.launch {
                        delay(200)
                        findViewById<FrameLayout>(R.id.flMore).visibility = View.VISIBLE
                        findViewById<EmojiLayout>(R.id.emojiLayout).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llToolbar).visibility = View.VISIBLE
                    }
                    hideKeyboard()
                    resetInputState()
                } else {
                    findViewById<EmojiLayout>(R.id.emojiLayout).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llToolbar).visibility = View.VISIBLE
                }
            }
            v.isSelected = !v.isSelected
        }

        // etContent touch
        findViewById<EditText>(R.id.etContent).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                resetInputState()
                hideEmojiPanels()
                showKeyboard()
            }
            false
        }

        // itemRecord
        findViewById<ItemChatMoreView>(R.id.itemRecord).setOnClickListener {
            if (VoiceCallActivity.agoraServer != null) {
                showToast("正在语音通话")
                return@setOnClickListener
            }
            // The result comes back under request code 4083 in onActivityResult.
            startActivityForResult<RecordMediaActivity>(4083)
        }

        // itemAlbum
        findViewById<ItemChatMoreView>(R.id.itemAlbum).setOnClickListener {
            // Without the permission the system gallery is used under the same request code, and
            // its result arrives as a bare URI.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                DisplayUtils.pickImage(this, 4081)
            } else {
                startActivityForResult<AlbumActivity>(4081,
                    "selectCount" to 1)
            }
        }

        // etContent text change
        findViewById<EditText>(R.id.etContent).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Uses the untrimmed length, so spaces alone show the send button; the click
                // handler then rejects blank text.
                findViewById<TextView>(R.id.tvSendAction).visibility =
                    if (s != null && s.isNotEmpty()) View.VISIBLE else View.GONE
            }
        })

        // emojiLayout listener
        findViewById<EmojiLayout>(R.id.emojiLayout).setOnEmojiListener(object : EmojiListener {
            // An emoji click sends at once as an "img" message with the image path as remark;
            // nothing is inserted into the field.
            override fun onEmojiClick(resourceName: String?, imagePath: String?) {
                sendMessage(
                    FormBody.Builder()
                        .add("tag_id", tagId.toString())
                        .add("content", resourceName.toString())
                        .add("content_type", "img")
                        .add("remark", imagePath.toString())
                        .build()
                )
            }

            override fun onEmojiVisibilityChanged(isHasGif: Boolean) {
                // isHasGif is stored as the deleting flag. When it is true and
                // DisplayUtils.isEmpty does not report the field empty, a new delete thread
                // starts; otherwise the current thread is interrupted and dropped.
                deleting = isHasGif
                typingThread = if (DisplayUtils.isEmpty(findViewById<EditText>(R.id.etContent), 0)
                    || !isHasGif
                ) {
                    typingThread?.interrupt()
                    null
                } else {
                    Thread(deleteRunnable).apply { start() }
                }
            }

            // Wraps the result text in a span that draws the asset image at 20 x 20 dp, so the
            // text stays in the field but shows as a picture. Any failure, such as a missing
            // asset, is swallowed.
            override fun onImageResult(result: String, imagePath: String) {
                try {
                    val spannableString = SpannableString(result)
                    val stream = assets.open(imagePath)
                    val drawable = stream.use { BitmapDrawable(resources, it) }
                    drawable.setBounds(
                        0, 0,
                        DisplayUtils.dpToPx(this@TagSendActivity, 20f).toInt(),
                        DisplayUtils.dpToPx(this@TagSendActivity, 20f).toInt()
                    )
                    spannableString.setSpan(
                        CenteredImageSpan(drawable),
                        0, result.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    val editText = findViewById<EditText>(R.id.etContent)
                    val text = editText.editableText
                    val start = editText.selectionStart
                    val end = editText.selectionEnd
                    // A caret out of range appends at the end.
                    if (start >= 0 && start <= text.length) {
                        // With a selection from 2 to 5 those three characters are replaced; with
                        // the caret at 3 and no selection the span is inserted at 3.
                        if (start == end) text.insert(start, spannableString)
                        else text.replace(start, end, spannableString)
                    } else {
                        text.append(spannableString)
                    }
                } catch (e: Exception) {
                    // ignore
                }
            }
        })

        // keyboard listener
        manager.setListener(object : KeyboardWatcher.KeyboardListener {
            // Sizes flKeyboardSpace to the keyboard height minus the status and navigation bars,
            // so the input row sits above the keyboard. For example, a height of 900 with a 60
            // status bar and a 100 nav bar gives 740. On MIUI, Oppo, Vivo or Meizu devices, while
            // shown, the status bar is not subtracted, giving 800.
            override fun onKeyboardShown(currentHeight: Int, shown: Boolean) {
                val dp = DisplayUtils
                // On devices where HMS is available and the force_fsg_nav_bar global setting is
                // non-zero, the status bar height counts as 0.
                val statusBarHeight = dp.statusBarHeight(this@TagSendActivity).let {
                    if (DeviceBrand.isHmsAvailable() && Settings.Global.getInt(
                            contentResolver, "force_fsg_nav_bar", 0) != 0) 0 else it
                }
                val navBarHeight = dp.navBarHeight(this@TagSendActivity)
                val adjusted = currentHeight - (if ((DeviceBrand.isMiuiDevice() || DeviceBrand.isOppoDevice() || DeviceBrand
                        .isVivoDevice() || DeviceBrand.isMeizuDevice()) && shown) 0 else statusBarHeight) - navBarHeight
                val space = findViewById<View>(R.id.flKeyboardSpace)
                if (space.visibility != View.VISIBLE) space.visibility = View.VISIBLE
                val lp = space.layoutParams
                lp.height = adjusted
                space.layoutParams = lp
            }

            override fun onKeyboardHidden() {
                findViewById<View>(R.id.flKeyboardSpace).visibility = View.GONE
            }
        })

        // itemFile
        findViewById<ItemChatMoreView>(R.id.itemFile).setOnClickListener {
            // Lets the user pick any openable document; the result arrives under request code
            // 4082.
            val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                type = "application/*;text/*"
                addCategory(Intent.CATEGORY_OPENABLE)
            }
            startActivityForResult(intent, 4082)
        }

        // tvSendAction
        findViewById<TextView>(R.id.tvSendAction).setOnClickListener {
            // Blank or whitespace-only text is refused before any request is made.
            if (findViewById<EditText>(R.id.etContent).text.toString().trim().isEmpty()) {
                showToast("请输入发送的内容")
                return@setOnClickListener
            }
            // tvSend stays disabled and the progress view stays up until sendMessage's callback
            // re-enables it.
            findViewById<TextView>(R.id.tvSend).isEnabled = false
            findViewById<MultipleLayout>(R.id.multipleLayout).showProgress()
            dispatchRequest(0)
        }
    }

    /**
     * Only RESULT_OK results are handled; cancelled pickers and unknown request codes do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // A picked file is sent only if its size is under AppSdkInit.maxFileSize. The message
            // type comes from a substring of the MIME type: "image/png" gives img, "video/mp4"
            // gives video, "audio/mpeg" gives voice, and anything else gives file.
            4082 -> {
                if (data == null) return
                val fileBean = FileUtil.getFileBean(this, data.data)
                if (fileBean != null && fileBean.size < AppSdkInit.maxFileSize) {
                    val type = when {
                        fileBean.type.contains("image") -> "img"
                        fileBean.type.contains("video") -> "video"
                        fileBean.type.contains("audio") -> "voice"
                        else -> "file"
                    }
                    uploadResource(fileBean.path, fileBean.json, type)
                }
                // Apart from the file bean, a "path" extra, when present, is uploaded as a file
                // too, with the "json" extra as remark.
                val path = data.getStringExtra("path") ?: return
                uploadResource(path, data.getStringExtra("json"), "file")
            }
            // From RecordMediaActivity. A "type" of 1, also the default, is uploaded as img with
            // the result of DisplayUtils.compress as remark; any other type goes as video with an
            // OSS snapshot query as remark.
            4083 -> {
                if (data == null) return
                val path = data.getStringExtra("path") ?: return
                if (data.getIntExtra("type", 1) == 1) {
                    uploadResource(path, DisplayUtils.compress(path) { _, _ -> }, "img")
                } else {
                    uploadResource(path, "?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto", "video")
                }
            }
            // Two shapes arrive here. AlbumActivity returns a "data" list, of which only the first
            // item is sent, and the system gallery returns a bare URI. Any exception, including a
            // bad cast, ends in a failure toast.
            4081 -> {
                if (data == null) return
                try {
                    val paths = data.getSerializableExtra("data") as ArrayList<*>?
                    val uri = data.data
                    if (uri != null && paths == null) {
                        val mime = contentResolver.getType(uri)
                        val path = FileUtil.getPathFromUri(this, uri)
                        // A null or non-video MIME type is treated as an image. Videos over
                        // maxFileSize are refused with a toast.
                        if (mime == null || !mime.contains("video", true)) {
                            uploadResource(path, DisplayUtils.compress(path) { _, _ -> }, "img")
                        } else {
                            if (File(path).length() > AppSdkInit.maxFileSize) {
                                showToast("文件过大")
                            } else {
                                uploadResource(path, "?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto", "video")
                            }
                        }
                    } else {
                        if (paths != null && !paths.isEmpty()) {
                            val photo = paths[0] as PhotoData
                            if (photo.type.contains("video", true)) {
                                val path = photo.path
                                uploadResource(path, "?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto", "video")
                            } else {
                                val path = photo.path
                                // The compressed path is preferred over the original path when the
                                // PhotoData has one.
                                uploadResource(path, DisplayUtils.compress(
                                    photo.compressPath ?: photo.path) { _, _ -> }, "img")
                            }
                        }
                    }
                } catch (e: Throwable) {
                    showToast("发送失败")
                }
            }
            else -> {}
        }
    }

    override fun initParams() {
        // no-op
    }

    /**
     * 0 sends the trimmed text as a "txt" message; 1 loads the tag detail; any other value does
     * nothing.
     */
    private fun dispatchRequest(operation: Int) {
        when (operation) {
            0 -> {
                sendMessage(
                    FormBody.Builder()
                        .add("tag_id", tagId.toString())
                        .add("content", findViewById<EditText>(R.id.etContent).text.toString().trim())
                        .add("content_type", "txt")
                        .build()
                )
            }
            1 -> {
                findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                OkClientHelper.get(this, "tag/detail?tag_id=$tagId", SingleTagData::class.java,
                    object : ResultCallback {
                        // Here only the message taken from the response is shown as a toast.
                        override fun onSuccess(data: Any?) {
                            showToast(ResponseMessageUtils.getMessage(data))
                            findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                        }

                        @SuppressLint("SetTextI18n")
                        override fun onError(data: Any?) {
                            // The parsed SingleTagData is handled in this callback. Code 200 fills
                            // in the friend count and the nicknames joined with commas. Any other
                            // code shows the server message and closes the screen.
                            val bean = data as SingleTagData
                            if (bean.code == 200) {
                                findViewById<TextView>(R.id.tvFriendHint).text =
                                    "你将发消息给${bean.data.users.size}个朋友"
                                findViewById<TextView>(R.id.tvFriendNames).text =
                                    bean.data?.users?.joinToString(",") { it.nickname }
                            } else {
                                showToast(bean.msg)
                                finish()
                            }
                            findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                        }
                    })
            }
        }
    }

    /**
     * The single endpoint for all message types. tag_id is always set, and the caller's form
     * supplies content, content_type and, for media, remark.
     */
    private fun sendMessage(formBody: FormBody) {
        OkClientHelper.post(this, "tag/send_message", formBody,
            BaseResData::class.java, object : ResultCallback {
                override fun onSuccess(data: Any?) {
                    showToast(ResponseMessageUtils.getMessage(data))
                    findViewById<TextView>(R.id.tvSend).isEnabled = true
                    findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                }

                override fun onError(data: Any?) {
                    findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                    // In this callback the text field is cleared and the send button re-enabled
                    // whatever the code.
                    findViewById<EditText>(R.id.etContent).setText("")
                    findViewById<TextView>(R.id.tvSend).isEnabled = true
                    val bean = data as BaseResData
                    // Code 200 posts RefreshTagEvent, closes any TagDetailAct and then this
                    // screen; other codes only toast the server message.
                    if (bean.code == 200) {
                        EventBus.getDefault().post(RefreshTagEvent())
                        ActivityTracker.getInstance().finishActivitiesByName("TagDetailAct")
                        finish()
                    } else {
                        showToast(bean.msg)
                    }
                }
            })
    }

    /**
     * Shows progress, gets an upload token and uploads the single file at path. On upload the
     * object name is sent as content. For video the remark is rebuilt from the object name and the
     * snapshot query, and the remark argument is ignored; other types send remark as text, so null
     * becomes "null".
     */
    private fun uploadResource(path: String, remark: String?, type: String) {
        findViewById<MultipleLayout>(R.id.multipleLayout).showProgress()
        fetchAliToken { token ->
            if (token == null) {
                findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                showToast("发送失败")
                return@fetchAliToken
            }
            UploadQueue(this, token.endpoint, token.bucketName, null,
                token, object : UploadCallback {
                    override fun onUploaded(objectName: String?, index: Int) {
                        sendMessage(
                            FormBody.Builder()
                                .add("tag_id", tagId.toString())
                                .add("content", objectName.toString())
                                .add("content_type", type)
                                .add("remark", if (type == "video") {
                                    objectName + "?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto"
                                } else remark.toString())
                                .build()
                        )
                    }

                    override fun onFailure() {
                        // Switches to the main dispatcher before touching views.
                        lifecycleScope.launch(Dispatchers.Main) {
                            findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                            showToast("发送失败")
                        }
                    }

                    override fun onFinished() {}
                }, arrayListOf(path))
        }
    }

    /**
     * The field is focused first because showSoftInput acts on the focused view; keyboardShown
     * only records the request.
     */
    private fun showKeyboard() {
        keyboardShown = true
        val editText = findViewById<EditText>(R.id.etContent)
        editText.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, 0)
    }

    private fun hideEmojiPanels() {
        findViewById<FrameLayout>(R.id.flMore).visibility = View.GONE
        findViewById<ImageView>(R.id.ivMore).isSelected = false
        findViewById<ImageView>(R.id.ivEmoji).isSelected = false
    }

    /**
     * hideFocus false keeps the caret in place while the emoji panel is open.
     */
    private fun hideKeyboard(hideFocus: Boolean = true) {
        keyboardShown = false
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val editText = findViewById<EditText>(R.id.etContent)
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
        if (hideFocus) editText.clearFocus()
    }

    /**
     * Leaves voice mode: hides the press-to-talk button and brings back the text field.
     */
    private fun resetInputState() {
        findViewById<TextView>(R.id.tvPressToTalk).visibility = View.GONE
        findViewById<ImageView>(R.id.ivVoice).isSelected = false
        val editText = findViewById<EditText>(R.id.etContent)
        if (editText.visibility != View.VISIBLE) editText.visibility = View.VISIBLE
    }

    /**
     * One VoiceRecorder is created lazily and reused for every recording in this activity.
     */
    private fun ensureRecorder() {
        if (recorder == null) recorder = VoiceRecorder()
    }

    private fun startVoiceRecord() {
        // 0 is PackageManager.PERMISSION_GRANTED; without the permission the UI is reset and
        // nothing is recorded.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.RECORD_AUDIO) != 0) {
            cancelRecording()
            showToast("请打开录音权限")
            return
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        cancelHinted = false
        // Counts down 60000 ms in 1000 ms ticks; when it ends, RecordTimer finishes and sends the
        // recording, so a note lasts at most 60 seconds.
        recordTimer = RecordTimer(60000L, 1000L)
        recorder?.start(this)
        findViewById<FrameLayout>(R.id.flRecording).visibility = View.VISIBLE
        recording = true
        recordTimer?.start()
        showRecordingUi()
    }

    /**
     * Clears the timer, the recording flag and the keep-screen-on flag, since setFlags with 0 and
     * that mask clears it. It then cancels or stops the recorder and always resets the UI in
     * cancelRecording, either early on the 401 path or at the end.
     */
    private fun finishVoiceRecord(cancel: Boolean) {
        findViewById<TextView>(R.id.tvCancelHint).text = "手指上滑，取消发送"
        recordTimer?.cancel()
        recordTimer = null
        recording = false
        window.setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        try {
            if (cancel) {
                recorder?.cancel()
            } else {
                // A missing recorder counts as 0 seconds. A return of 401 is treated as a failed
                // recording.
                var duration = recorder?.stop() ?: 0
                if (duration == 401) {
                    cancelRecording()
                    showToast("录制失败")
                    return
                }
                // Under 1 second the file is deleted and nothing is sent. Over 60 is capped, so 75
                // becomes 60. The duration in seconds goes out as the voice message's remark.
                if (duration < 1) {
                    showToast("语音时间太短啦")
                    recorder?.filePath?.let { File(it).delete() }
                } else {
                    if (duration > 60) duration = 60
                    recorder?.filePath?.let {
                        uploadResource(it, duration.toString(), "voice")
                    }
                }
            }
        } catch (e: Exception) {
            showToast("录制失败")
        }
        cancelRecording()
    }

    /**
     * Puts the recording overlay, the chronometer and the talk button back to their idle state; it
     * is safe to call when no recording is running.
     */
    private fun cancelRecording() {
        findViewById<FrameLayout>(R.id.flRecording).visibility = View.GONE
        val chronometer = findViewById<Chronometer>(R.id.chronoRecord)
        chronometer.stop()
        chronometer.base = SystemClock.elapsedRealtime()
        val voice = findViewById<TextView>(R.id.tvPressToTalk)
        voice.text = "按住 说话"
        voice.setBackgroundResource(R.drawable.bgRecordButton)
    }

    /**
     * Restarts the chronometer from zero and switches the button text to the release prompt.
     */
    private fun showRecordingUi() {
        findViewById<FrameLayout>(R.id.flRecording).visibility = View.VISIBLE
        val chronometer = findViewById<Chronometer>(R.id.chronoRecord)
        chronometer.base = SystemClock.elapsedRealtime()
        chronometer.start()
        val voice = findViewById<TextView>(R.id.tvPressToTalk)
        voice.text = "松开 发送"
        voice.setBackgroundResource(R.drawable.bgRecordButton)
    }

    /**
     * Cancel means the finger left the button sideways or moved more than 40 px above its top.
     * With the top at y 1500, rawY 1450 cancels and rawY 1470 does not, if x is inside.
     */
    private fun isCancelGesture(view: View, event: MotionEvent): Boolean {
        val loc = IntArray(2).also { view.getLocationOnScreen(it) }
        return event.rawX < loc[0] || event.rawX > loc[0] + view.width || event.rawY < loc[1] - 40
    }

    /**
     * Ignored when no recording is running, and the hint text changes only when the state flips.
     */
    private fun setCancelState(cancel: Boolean) {
        if (!recording) return
        if (cancelHinted != cancel) {
            cancelHinted = cancel
            updateCancelHint(cancel)
        }
    }

    private fun updateCancelHint(cancel: Boolean) {
        if (cancel) {
            findViewById<TextView>(R.id.tvCancelHint).text = "松开手指， 取消发送"
        } else {
            findViewById<TextView>(R.id.tvCancelHint).text = "手指上滑，取消发送"
        }
    }

    /**
     * Stops the recording when 60 seconds pass with the finger still down. The later ACTION_UP
     * then sees recording as false and does nothing.
     */
    inner class RecordTimer(millisInFuture: Long, countDownInterval: Long)
        : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            finishVoiceRecord(false)
        }

        override fun onTick(millisUntilFinished: Long) {
            // no-op
        }
    }
}
