/*
 * Wires a chat screen's bottom input area: a text field, a hold-to-talk voice button, emoji and
 * "more" panels that share one container, a quote bar, and two scroll hints over the message list.
 * All wiring happens in init, which attaches listeners that route touches and clicks to private
 * handlers. Outgoing actions either go to MsgActionListener (onSendText, sendVoice,
 * onEmojiSelected, onVoiceTouch) or start activities with request codes that the host activity's
 * result handling receives. Shared fields coordinate the pieces: keyboardShown decides whether a
 * panel waits 200 ms before appearing, recording and cancelSend gate the voice flow, and quotedMsg
 * set by setQuotedMsg is later read by buildQuoteJson. Voice recording runs in the order
 * ensureRecorder, startRecording, then stopRecording on release or when the 60-second timer ends.
 */
package com.meltabex.station01.module.chat

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.CountDownTimer
import android.os.Handler
import android.os.SystemClock
import android.provider.Settings
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltabex.station01.core.App
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.module.other.RecordMediaActivity
import com.meltabex.station01.module.user.CollectionActivity
import com.meltabex.station01.widget.CustomEditText
import com.meltabex.station01.widget.DrawCenterTextView
import com.meltabex.station01.widget.EmojiLayout
import com.meltabex.station01.widget.ItemChatMoreView
import com.meltabex.station01.widget.RecordWaveView
import app.R
import app.chat.MsgActionListener
import app.chat.keyboard.KeyboardWatcher
import app.station.core.widget.EmojiListener
import app.net.UrlUtils
import app.util.DeviceBrand
import app.util.SpUtils
import app.station.core.util.audio.VoiceRecorder
import app.ui.span.CenteredImageSpan
import common.util.DisplayUtils
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject
import java.io.File

/**
 * 聊天输入面板组件。
 * 统一承载输入框、语音录制、表情、更多面板、引用消息和相关入口按钮。
 */
@SuppressLint("ClickableViewAccessibility")
class InputPanel(
    private val rootView: View,
    val activity: Activity,
    private val panelListener: MsgActionListener,
    val groupId: String? = null
) {
    // 单聊对象 uid，非群聊时打开收藏页使用
    private var targetUid: String? = null
    // 语音通话中的提示只显示一次
    @Volatile
    private var voiceCallTipShown = false

    /**
     * Records whether this class last asked for the soft keyboard, not what KeyboardWatcher
     * reports; showKeyboardInput sets it and hideKeyboard clears it, and the panel toggles read it
     * to choose between an immediate or a 200 ms delayed display.
     */
    private var keyboardShown: Boolean = false

    /**
     * Last seen line count of etContent; starting at 1 means the first change to any other count
     * triggers the scroll check in onTextChanged.
     */
    private var lineCount: Int = 1

    /**
     * A no-argument Handler binds to the looper of the thread that first touches it; its callers
     * here, runAfterDelay and onTextChanged, both run from UI listeners.
     */
    private val handlerLazy by lazy {
        Handler()
    }

    /**
     * Caps one recording's length; ticks are ignored and only the finish matters, where it stops
     * with touchOutside false, so a timed-out recording is sent exactly as if the finger had been
     * lifted inside the button.
     */
    private inner class RecordTimer(millis: Long, interval: Long) : CountDownTimer(millis, interval) {

        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            stopRecording(false)
        }

    }

    /**
     * True while a finger is down on the record button, as maintained by onRecordTouch.
     */
    private var touchHeld: Boolean = false

    // 录制期间“上滑取消发送”状态；true 表示本次松手后放弃发送
    private var cancelSend: Boolean = false
    /**
     * True only between a startRecording that passed the permission check and the next
     * stopRecording; setCancelSend and the release branch of onRecordTouch do nothing while it is
     * false, so a denied permission means lifting the finger sends nothing.
     */
    private var recording: Boolean = false
    // 录音器，首次按下说话时创建
    private var recorder: VoiceRecorder? = null
    /**
     * A new timer is built by each startRecording; stopRecording and releaseRecorder cancel it and
     * drop the reference so a stale onFinish cannot stop a later recording.
     */
    private var recordTimer: RecordTimer? = null
    // 引用消息只允许保留一条，新的引用会覆盖旧引用
    private var quotedMsg: MsgBean? = null

    // 监听软键盘弹出和收起
    private val keyboardWatcher = KeyboardWatcher(activity.window.decorView, false)
    /**
     * Exposed through isListEnabled and setListEnabled; within this class it is only set to false,
     * on each touch-down on the chat list.
     */
    private var listEnabled: Boolean = true

    /**
     * Started on a fresh background Thread each time the emoji layout reports its delete key held
     * down.
     */
    private val deleteTask = Runnable { deleteLoop() }

    /**
     * Volatile because the UI thread writes it from the emoji listener while the delete thread
     * reads it on every pass of deleteLoop.
     */
    @Volatile
    private var deleteHeld: Boolean = false

    /**
     * Holds the most recent delete thread so a release can interrupt it; every emoji callback
     * replaces it, with null when no thread was started.
     */
    private var deleteThread: Thread? = null

    /**
     * Feeds RecordWaveView the recorder's current amplitude, and 0 before ensureRecorder has
     * created a recorder.
     */
    val waveProvider: RecordWaveView.AmplitudeSource = object : RecordWaveView.AmplitudeSource {
        override fun getValue(): Int = recorder?.getAmplitude() ?: 0
    }

    /**
     * Hides the soft keyboard and by default also drops focus from etContent; the emoji toggle and
     * the "@" handling pass false so the field keeps focus and its caret, where emoji and mentions
     * are inserted.
     */
    private fun hideKeyboard(clearFocus: Boolean = true) {
        keyboardShown = false
        // "input_method" is the platform's Context.INPUT_METHOD_SERVICE name, so the cast to
        // InputMethodManager holds.
        val inputMethod = activity.getSystemService("input_method") as InputMethodManager
        inputMethod.hideSoftInputFromWindow(rootView.findViewById<CustomEditText>(R.id.etContent).windowToken, 0)
        if (clearFocus) {
            rootView.findViewById<CustomEditText>(R.id.etContent).clearFocus()
        }
    }

    /**
     * Runs block after 200 ms on handlerLazy when delay is true, otherwise at once on the calling
     * thread; callers pass keyboardShown so a panel appears only after the keyboard has had time
     * to close.
     */
    private fun runAfterDelay(delay: Boolean, block: () -> Unit) {
        if (delay) {
            handlerLazy.postDelayed({ block() }, 200)
        } else {
            block()
        }
    }

    /**
     * Runs on the background delete thread: each pass checks that the field still has text and the
     * key is still held, waits 200 ms, then posts one backspace to the UI thread, so holding the
     * key for about a second removes about five characters. The loop ends when deleteHeld turns
     * false or the text empties; SystemClock.sleep does not end early on interrupt.
     */
    private fun deleteLoop() {
        try {
            while (true) {
                if (rootView.findViewById<CustomEditText>(R.id.etContent)
                        .text
                        .toString()
                        .length <= 0 || !deleteHeld
                ) {
                    return
                }

                // This 200 ms pause sets the repeat rate of the held delete key.
                SystemClock.sleep(200)

                // 切回主线程删除一个字符
                rootView.findViewById<CustomEditText>(R.id.etContent).post {
                    sendBackspace()
                }
            }
        } catch (_: Exception) {
            // Any exception while reading the field ends the loop quietly, the same as a release.
            return
        }
    }

    /**
     * Deletes through the field's own key handling with a KEYCODE_DEL key-down instead of editing
     * the Editable directly.
     */
    private fun sendBackspace() {
        rootView.findViewById<CustomEditText>(R.id.etContent).onKeyDown(KeyEvent.KEYCODE_DEL, KeyEvent(0, 0))
    }

    /**
     * Opens GroupAtActivity with request code 7 and the group id under "gid"; the chosen member
     * comes back through the host activity's result callback.
     */
    private fun openGroupAt() {
        AnkoInternals.internalStartActivityForResult(activity, GroupAtActivity::class.java, 7, arrayOf("gid" to groupId))
    }

    /**
     * When the per-user preference "enterSendMsg" plus App.userId is true, the field becomes a
     * single-line text field with a Send action so onEditorAction can fire; otherwise the layout's
     * own input settings stay.
     */
    init {
        if (SpUtils.getBoolean(activity, "enterSendMsg" + App.userId, false)) {
            rootView.findViewById<CustomEditText>(R.id.etContent).imeOptions = EditorInfo.IME_ACTION_SEND
            rootView.findViewById<CustomEditText>(R.id.etContent).inputType = EditorInfo.TYPE_CLASS_TEXT
        }

        // 触摸聊天列表时收起键盘和底部面板
        rootView.findViewById<RecyclerView>(R.id.rvChat).addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            // On every touch-down on the list it hides the keyboard only if this class opened it,
            // closes both panels and marks the list disabled; returning false means the list still
            // scrolls and its items still receive the touch.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.action == MotionEvent.ACTION_DOWN) {
                    if (keyboardShown) {
                        hideKeyboard(true)
                    }
                    hideMoreAndEmojiPanels()
                    setListEnabled(false)
                }
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })

        rootView.findViewById<ItemChatMoreView>(R.id.itemCollection).setOnClickListener {
            openCollection()
        }
        // Visibility of tvRecord, not the icon's selected state, decides the direction of the
        // switch; entering voice mode also closes the panels and the keyboard so the hold-to-talk
        // button has the bar to itself.
        rootView.findViewById<ImageView>(R.id.ivVoice).setOnClickListener {
            // 文本输入与按住说话模式之间切换
            rootView.findViewById<ImageView>(R.id.ivVoice).isSelected = !it.isSelected

            if (rootView.findViewById<TextView>(R.id.tvRecord).visibility != View.VISIBLE) {
                rootView.findViewById<TextView>(R.id.tvRecord).visibility = View.VISIBLE
                rootView.findViewById<CustomEditText>(R.id.etContent).visibility = View.GONE
                hideMoreAndEmojiPanels()
                hideKeyboard(true)
            } else {
                rootView.findViewById<TextView>(R.id.tvRecord).visibility = View.GONE
                rootView.findViewById<CustomEditText>(R.id.etContent).visibility = View.VISIBLE
            }
        }
        // 按住说话
        rootView.findViewById<TextView>(R.id.tvRecord).setOnTouchListener { v, event ->
            onRecordTouch(v, event)
        }
        rootView.findViewById<ImageView>(R.id.ivMore).setOnClickListener {
            toggleMorePanel(it)
        }
        rootView.findViewById<ImageView>(R.id.ivEmoji).setOnClickListener {
            toggleEmojiPanel(it)
        }
        // A touch-down on the field switches back to text mode and opens the keyboard; returning
        // false lets the field still place the caret from the same touch.
        rootView.findViewById<CustomEditText>(R.id.etContent).setOnTouchListener { v, event ->
            onEditTouch(v, event)
        }
        rootView.findViewById<ItemChatMoreView>(R.id.itemVideo).setOnClickListener {
            onVideoClick(it)
        }
        rootView.findViewById<ItemChatMoreView>(R.id.itemAlbum).setOnClickListener {
            onAlbumClick(it)
        }
        rootView.findViewById<CustomEditText>(R.id.etContent).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs on each edit; when the field's line count changes to between 2 and 5 it scrolls
            // the list to position 0, the same position the keyboard and new-message handlers
            // scroll to.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (rootView.findViewById<CustomEditText>(R.id.etContent).lineCount != lineCount) {
                    lineCount = rootView.findViewById<CustomEditText>(R.id.etContent).lineCount

                    // Example: going from 1 to 2 lines scrolls, while a count of 1 or of 6 and
                    // more only updates lineCount without scrolling.
                    if (lineCount != 1 && lineCount < 6) {
                        rootView.findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(0)
                    }
                }
                // In a group chat, typing exactly "@" (start 3, count 1 with '@' at index 3) hides
                // the keyboard but keeps focus, then opens the member picker 200 ms later; pasting
                // "@bob" yields a four-character newStr and opens nothing, and deletions give
                // count 0 and an empty string.
                if (groupId != null) {
                    try {
                        val newStr = s.toString().substring(start, start + count)

                        if ("@" == newStr) {
                            hideKeyboard(false)
                            handlerLazy.postDelayed({ openGroupAt() }, 200)
                        }
                    } catch (_: Exception) {
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // The send button shows whenever the field holds any character, whitespace
                // included, whereas onEditorAction ignores all-blank text.
                rootView.findViewById<TextView>(R.id.tvSend).visibility = if (s!!.isNotEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        })
        rootView.findViewById<EmojiLayout>(R.id.emojiLayout).setOnEmojiListener(object : EmojiListener {
            override fun onEmojiClick(name: String, filename: String) {
                panelListener.onEmojiSelected(name, filename)
            }

            // Used here as the delete key's hold signal: deleteHeld is written first so a release
            // also stops a running loop at its next check, a press with text in the field starts a
            // new deleteLoop thread, and any other case interrupts the previous thread.
            override fun onEmojiVisibilityChanged(z: Boolean) {
                // 按住删除键时在后台线程中持续删除字符
                deleteHeld = z
                val newThread: Thread?
                if (!DisplayUtils.isEmpty(rootView.findViewById<CustomEditText>(R.id.etContent), 0) && z) {
                    newThread = Thread(deleteTask)
                    newThread.start()
                } else {
                    deleteThread?.interrupt()
                    newThread = null
                }
                deleteThread = newThread
            }

            // Inserts an emoji as its name text with a CenteredImageSpan covering the whole name,
            // so the Editable keeps the name while the field draws the image loaded from the
            // assets path.
            override fun onImageResult(name: String, path: String) {
                try {
                    val spanString = SpannableString(name)
                    var bitmapDrawable: BitmapDrawable? = null
                    // use closes the asset stream once BitmapDrawable has decoded it; a missing
                    // asset throws into the catch below.
                    bitmapDrawable = activity.assets.open(path).use { BitmapDrawable(activity.resources, it) }
                    // Bounds are a 20dp square converted to pixels, so the image matches a fixed
                    // text-sized slot regardless of its bitmap size.
                    bitmapDrawable.setBounds(
                        0, 0,
                        DisplayUtils.dpToPx(activity, 20F).toInt() + 0,
                        DisplayUtils.dpToPx(activity, 20F).toInt()
                    )
                    spanString.setSpan(CenteredImageSpan(bitmapDrawable), 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    val editable = rootView.findViewById<CustomEditText>(R.id.etContent).editableText
                    val start = rootView.findViewById<CustomEditText>(R.id.etContent).selectionStart
                    val selectionEnd = rootView.findViewById<CustomEditText>(R.id.etContent).selectionEnd
                    // A caret out of range appends to the end. For "ab": caret 1 gives "a" + name
                    // + "b", caret 0 gives name + "ab". A selection is replaced. Any
                    // failure, such as a missing asset, inserts nothing.
                    if (start >= 0 && start <= editable.length) {
                        if (start == selectionEnd) {
                            editable.insert(start, spanString)
                        } else {
                            editable.replace(start, selectionEnd, spanString)
                        }
                    } else {
                        editable.append(spanString)
                    }
                } catch (_: Exception) {
                }
            }
        })
        keyboardWatcher.setListener(object : KeyboardWatcher.KeyboardListener {
            // Sizes viewKeyboardSpace to the keyboard height minus navigation and status bar
            // heights, then hides the new-message tip and scrolls to position 0. Example: reported
            // 1000, navigation 120, status 80 gives an 800 px spacer; with the full-screen gesture
            // setting present and global "force_fsg_nav_bar" nonzero, or on one of the three brand
            // checks in full screen, navigation counts as 0 and the spacer is 920.
            override fun onKeyboardShown(keyboardHeight: Int, isFullScreen: Boolean) {
                // 键盘打开时用占位视图撑出键盘高度，避免输入区被键盘覆盖
                val navBarHeight = DisplayUtils.navBarHeight(activity)
                val statusBarHeight = DisplayUtils.statusBarHeight(activity)
                val hasPersistentNav = DeviceBrand.hasFullScreenGestureSetting() &&
                    Settings.Global.getInt(activity.contentResolver, "force_fsg_nav_bar", 0) != 0
                var phoneNavBarHeight = if (hasPersistentNav) 0 else navBarHeight
                //当是全屏显示时，才返回0
                if ((DeviceBrand.isMiuiDevice() || DeviceBrand.isVivoDevice() || DeviceBrand.isOppoDevice()) && isFullScreen) {
                    phoneNavBarHeight = 0
                }
                // 真实的键盘高度
                val realKeyboardHeight = keyboardHeight - phoneNavBarHeight - statusBarHeight
                if (rootView.findViewById<View>(R.id.viewKeyboardSpace).visibility != View.VISIBLE) {
                    rootView.findViewById<View>(R.id.viewKeyboardSpace).visibility = View.VISIBLE
                }
                // Reassigning layoutParams makes the view request a new layout, which a height
                // change on the existing object alone would not.
                val layoutParam = rootView.findViewById<View>(R.id.viewKeyboardSpace).layoutParams
                layoutParam.height = realKeyboardHeight
                rootView.findViewById<View>(R.id.viewKeyboardSpace).layoutParams = layoutParam

                rootView.findViewById<DrawCenterTextView>(R.id.tvNewMsg).visibility = View.GONE
                rootView.findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(0)
            }

            // Only visibility changes here; the spacer keeps its last height until the next
            // onKeyboardShown sets it again.
            override fun onKeyboardHidden() {
                // 键盘收起后隐藏占位视图
                rootView.findViewById<View>(R.id.viewKeyboardSpace)
                    .visibility = View.GONE
            }
        })

        rootView.findViewById<ItemChatMoreView>(R.id.itemFile).setOnClickListener {
            onFileClick(it)
        }

        rootView.findViewById<CustomEditText>(R.id.etContent).setOnEditorActionListener { v, actionId, event ->
            onEditorAction(v, actionId, event)
        }
        rootView.findViewById<DrawCenterTextView>(R.id.tvNewMsg).setOnClickListener {
            onNewMsgTipClick(it)
        }
        rootView.findViewById<DrawCenterTextView>(R.id.tvScrollTop).setOnClickListener {
            scrollToPreviousPage(it)
        }
        // Two independent checks, each in its own try so a failure in one does not skip the other.
        rootView.findViewById<RecyclerView>(R.id.rvChat).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // 回到列表顶部后隐藏“新消息”提示
                try {
                    val layoutManager = rootView.findViewById<RecyclerView>(R.id.rvChat).layoutManager
                    if (layoutManager is LinearLayoutManager) {
                        // 获取可视的第一个view
                        if (layoutManager.findFirstVisibleItemPosition() <= 1) {
                            rootView.findViewById<DrawCenterTextView>(R.id.tvNewMsg)
                                .visibility = View.GONE
                        }
                    }
                } catch (_: Exception) {
                }
                try {
                    val layoutManager = rootView.findViewById<RecyclerView>(R.id.rvChat).layoutManager
                    if (layoutManager is LinearLayoutManager) {
                        val lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition()
                        // Hides the scroll-back tip once the last fully visible position plus 2
                        // exceeds scrollTopCount; with scrollTopCount 15, position 13 gives 15 and
                        // keeps it, position 14 gives 16 and hides it. When nothing is fully
                        // visible the position is -1, which hides it only if scrollTopCount is 0.
                        if (lastVisibleItem + 2 > rootView.findViewById<DrawCenterTextView>(R.id.tvScrollTop)
                                .scrollTopCount
                        ) {
                            rootView.findViewById<DrawCenterTextView>(R.id.tvScrollTop)
                                .visibility = View.GONE
                        }
                    }
                } catch (_: Exception) {
                }
            }
        })
        rootView.findViewById<ImageView>(R.id.ivQuoteClose).setOnClickListener {
            clearQuoteClick(it)
        }
    }

    /**
     * Ignored when no recording is running or the state is unchanged, so the hint text is only
     * rewritten when the finger crosses the isTouchOutside boundary.
     */
    fun setCancelSend(button: Boolean) {
        if (!recording) {
            return
        }
        if (cancelSend == button) {
            return
        }
        cancelSend = button
        updateCancelHint(button)
    }

    /**
     * Without the CAMERA permission it asks for it with request code 2 and returns without opening
     * the recorder; the answer arrives in the activity's permission callback.
     */
    fun openVideoRecordCheck() {
        // 录像前校验相机权限
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.CAMERA),
                2
            )
            return
        }
        openVideoRecorder()
    }

    /**
     * Frees the recorder and cancels the timer so its onFinish can no longer call stopRecording;
     * the recording flag and the on-screen state are left as they are.
     */
    fun releaseRecorder() {
        recorder?.release()
        recordTimer?.cancel()
        recordTimer = null
    }

    /**
     * Always clears the timer, the recording flag, the hint text and the keep-screen-on flag. A
     * touch outside cancels the recorder and sends nothing; otherwise stop() returns a duration in
     * seconds where 401 means a failed recording, below 1 means too short and deletes the temp
     * file, and any other value is clamped and sent, so 75 sends 60. Exceptions are swallowed and
     * the UI is still reset.
     */
    private fun stopRecording(touchOutside: Boolean) {
        rootView.findViewById<TextView>(R.id.tvRecordHint).text =
            "手指上滑，取消发送"
        recordTimer?.cancel()
        recordTimer = null
        recording = false
        // setFlags with value 0 and mask FLAG_KEEP_SCREEN_ON clears only that bit, undoing what
        // startRecording set.
        activity.window.setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        try {
            var duration = 0
            if (touchOutside) {
                recorder?.cancel()
            } else {
                duration = recorder?.stop() ?: 0
                // This branch resets the UI itself because the early return skips the reset at the
                // end of the method.
                if (duration == 401) {
                    resetRecordingUi()
                    showToast("录制失败")
                    return
                }
                if (duration < 1) {
                    showToast("语音时间太短啦")
                    val tmpFilePath = recorder?.getFilePath()
                    if (tmpFilePath != null) {
                        File(tmpFilePath).delete()
                    }
                } else {
                    // 语音时长最多按 60 秒发送
                    if (duration > 60) {
                        duration = 60
                    }
                    panelListener.sendVoice(recorder?.getFilePath(), duration)
                }
            }
        } catch (_: Exception) {
        }
        resetRecordingUi()
    }

    /**
     * Puts the overlay, the chronometer and the record button back to the idle look; callable on
     * its own, as startRecording does when permission is missing.
     */
    fun resetRecordingUi() {
        // 结束录制后恢复普通状态：隐藏浮层、停计时、还原按钮文案和样式
        rootView.findViewById<FrameLayout>(R.id.flRecording).visibility = View.GONE
        rootView.findViewById<Chronometer>(R.id.chronometer).stop()
        // Resetting the base makes the stopped chronometer read zero rather than the last
        // recording's length.
        rootView.findViewById<Chronometer>(R.id.chronometer).base = SystemClock.elapsedRealtime()
        rootView.findViewById<TextView>(R.id.tvRecord).text = "按住 说话"
        rootView.findViewById<TextView>(R.id.tvRecord).setBackgroundResource(R.drawable.bgRecordButton)
    }

    fun updateCancelHint(cancelOnUp: Boolean) {
        if (cancelOnUp) {
            rootView.findViewById<TextView>(R.id.tvRecordHint).text = "松开手指， 取消发送"
        } else {
            rootView.findViewById<TextView>(R.id.tvRecordHint).text =
                "手指上滑，取消发送"
        }
    }

    /**
     * Expects ensureRecorder to have run, since a null recorder skips start while the overlay
     * still shows. Without RECORD_AUDIO it resets the UI and returns with recording still false,
     * so the release that follows sends nothing.
     */
    fun startRecording() {
        // 语音消息统一按 60 秒上限处理，超时后也走同一套停止/发送流程
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED) {
            resetRecordingUi()
            showToast("请打开录音权限")
            return
        }

        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        cancelSend = false
        // Sixty 1-second ticks; only onFinish does work, stopping and sending after 60 000 ms.
        recordTimer = RecordTimer(1000L * 60, 1000L)
        recorder?.start(activity)
        rootView.findViewById<FrameLayout>(R.id.flRecording).visibility = View.VISIBLE
        recording = true
        recordTimer?.start()
        showRecordingUi()
    }

    /**
     * Request code 1 with no extras; the host activity receives the recorded media.
     */
    fun openVideoRecorder() {
        AnkoInternals.internalStartActivityForResult(activity, RecordMediaActivity::class.java, 1, arrayOf())
    }

    fun showRecordingUi() {
        rootView.findViewById<FrameLayout>(R.id.flRecording).visibility = View.VISIBLE
        // Base set to now so the chronometer counts from zero for this recording.
        rootView.findViewById<Chronometer>(R.id.chronometer).base = SystemClock.elapsedRealtime()
        rootView.findViewById<Chronometer>(R.id.chronometer).start()
        rootView.findViewById<TextView>(R.id.tvRecord).text =
            "松开 发送"
        rootView.findViewById<TextView>(R.id.tvRecord).setBackgroundResource(R.drawable.bgRecordButton)
    }

    /**
     * Forces text mode whatever the voice toggle was, and deselects the voice icon so its next
     * click enters voice mode again.
     */
    fun showEditInput() {
        // 切回文本输入时隐藏按住说话按钮，避免两套输入控件同时可见
        rootView.findViewById<TextView>(R.id.tvRecord).visibility = View.GONE
        rootView.findViewById<ImageView>(R.id.ivVoice).isSelected = false
        if (rootView.findViewById<CustomEditText>(R.id.etContent).visibility != View.VISIBLE) {
            rootView.findViewById<CustomEditText>(R.id.etContent).visibility = View.VISIBLE
        }
    }

    /**
     * The emoji and more panels live inside flPanel, so hiding it hides both; both icons are
     * deselected so the next toggle opens rather than closes.
     */
    private fun hideMoreAndEmojiPanels() {
        rootView.findViewById<FrameLayout>(R.id.flPanel).visibility = View.GONE
        rootView.findViewById<ImageView>(R.id.ivMore).isSelected = false
        rootView.findViewById<ImageView>(R.id.ivEmoji).isSelected = false
    }

    /**
     * Creates the recorder on first need and reuses it after that.
     */
    fun ensureRecorder() {
        if (recorder == null) {
            recorder = VoiceRecorder()
        }
    }

    /**
     * Request code 3 with isSend true; type is "group" with groupId or "friend" with targetUid,
     * which stays null in a one-to-one chat until setTargetUid is called.
     */
    fun openCollection() {
        // 群聊传 groupId，单聊传 targetUid
        AnkoInternals.internalStartActivityForResult(
            activity,
            CollectionActivity::class.java,
            3,
            arrayOf(
                "isSend" to true,
                "type" to if (groupId == null) "friend" else "group",
                "id" to ((groupId) ?: targetUid)
            )
        )
    }

    /**
     * Order matters: the field is made visible before focus and the keyboard are requested, and
     * the panels close so they do not stack with the keyboard.
     */
    fun startEditInput() {
        showEditInput()
        hideMoreAndEmojiPanels()
        showKeyboardInput()
    }

    private fun onEditTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            startEditInput()
        }
        return false
    }

    /**
     * Blocks video recording on every click while VoiceCallActivity.agoraServer is non-null,
     * unlike the record button, which shows its toast only once.
     */
    private fun onVideoClick(v: View) {
        if (VoiceCallActivity.agoraServer != null) {
            showToast("正在语音通话")
            return
        }
        openVideoRecordCheck()
    }

    /**
     * Without READ_EXTERNAL_STORAGE it asks through DisplayUtils with code 0 and returns;
     * otherwise it opens AlbumActivity with the same request code 0.
     */
    private fun onAlbumClick(v: View) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            DisplayUtils.requestStoragePermission(activity, 0)
            return
        }
        AnkoInternals.internalStartActivityForResult(activity, AlbumActivity::class.java, 0, arrayOf())
    }

    /**
     * Opens the system picker for any openable content type; the chosen file comes back with
     * request code 5.
     */
    private fun onFileClick(v: View) {
        val fileIntent = Intent(Intent.ACTION_GET_CONTENT)
        fileIntent.type = "*/*"
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE)
        activity.startActivityForResult(fileIntent, 5)
    }

    /**
     * While VoiceCallActivity.agoraServer is non-null every event is consumed and the toast
     * appears only the first time for this panel's life. Otherwise each event notifies
     * onVoiceTouch; down creates and starts the recorder, move updates the cancel state, and up or
     * cancel stops, cancelling when the finger ends outside. Returning true keeps move and up
     * events coming.
     */
    private fun onRecordTouch(v: View, event: MotionEvent): Boolean {
        // 语音通话中不允许录音，只提示一次
        if (VoiceCallActivity.agoraServer != null) {
            if (!voiceCallTipShown) {
                voiceCallTipShown = true
                showToast("正在语音通话")
            }
            return true
        }
        panelListener.onVoiceTouch()
        if (event.action == MotionEvent.ACTION_DOWN) {
            touchHeld = true
            ensureRecorder()
            startRecording()
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            touchHeld = true
            setCancelSend(isTouchOutside(v, event))
        } else if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
            touchHeld = false
            if (recording) {
                // 松手时手指在按钮外则取消，否则发送
                stopRecording(isTouchOutside(v, event))
            }
        }
        return true
    }

    /**
     * Outside means left of the view, right of its right edge, or more than 40 px above its top;
     * below the view never counts. Example: a view at x 100 to 500 with top 1800 treats (300,
     * 1770) as inside, (300, 1750) as outside and (600, 1900) as outside.
     */
    fun isTouchOutside(v: View, event: MotionEvent): Boolean {
        val loc = IntArray(2)
        v.getLocationOnScreen(loc)
        return event.rawX < loc[0] || event.rawX > loc[0] + v.width ||
            event.rawY < loc[1] - 40
    }

    /**
     * v.isSelected holds the state before this click: selected hides the container; unselected
     * with the container hidden shows the more list, delayed 200 ms if the keyboard was up;
     * unselected with the emoji panel showing swaps contents at once. The selection flips last.
     */
    private fun toggleMorePanel(v: View) {
        rootView.findViewById<ImageView>(R.id.ivVoice).isSelected = false
        rootView.findViewById<ImageView>(R.id.ivEmoji).isSelected = false
        rootView.findViewById<DrawCenterTextView>(R.id.tvNewMsg).visibility = View.GONE
        if (v.isSelected) {
            if (rootView.findViewById<FrameLayout>(R.id.flPanel).visibility != View.GONE) {
                rootView.findViewById<FrameLayout>(R.id.flPanel).visibility = View.GONE
            }
        } else {
            if (rootView.findViewById<FrameLayout>(R.id.flPanel).visibility != View.VISIBLE) {
                // 键盘弹出时延迟显示面板，等待软键盘收起
                runAfterDelay(keyboardShown) {
                    rootView.findViewById<FrameLayout>(R.id.flPanel).visibility = View.VISIBLE
                    rootView.findViewById<EmojiLayout>(R.id.emojiLayout).visibility = View.GONE
                    rootView.findViewById<LinearLayout>(R.id.llMore).visibility = View.VISIBLE
                    // With false this runs at once, inside the possibly delayed block.
                    runAfterDelay(false) {
                        rootView.findViewById<RecyclerView>(R.id.rvChat)
                            .scrollToPosition(0)
                    }
                }
                hideKeyboard(true)
                showEditInput()
            } else {
                rootView.findViewById<EmojiLayout>(R.id.emojiLayout).visibility = View.GONE
                rootView.findViewById<LinearLayout>(R.id.llMore).visibility = View.VISIBLE
            }
        }
        v.isSelected = !v.isSelected
    }

    /**
     * Mirrors toggleMorePanel, but hides the keyboard with clearFocus false so emoji insertion has
     * a caret, and also scrolls to position 0 when only swapping contents.
     */
    private fun toggleEmojiPanel(v: View) {
        // 更多面板和表情面板互斥显示；打开表情前先取消其它按钮的选中状态
        rootView.findViewById<ImageView>(R.id.ivMore).isSelected = false
        rootView.findViewById<ImageView>(R.id.ivVoice).isSelected = false
        rootView.findViewById<DrawCenterTextView>(R.id.tvNewMsg).visibility = View.GONE
        if (v.isSelected) {
            if (rootView.findViewById<FrameLayout>(R.id.flPanel).visibility != View.GONE) {
                rootView.findViewById<FrameLayout>(R.id.flPanel).visibility = View.GONE
            }
        } else {
            if (rootView.findViewById<FrameLayout>(R.id.flPanel).visibility != View.VISIBLE) {
                runAfterDelay(keyboardShown) {
                    rootView.findViewById<FrameLayout>(R.id.flPanel).visibility = View.VISIBLE
                    rootView.findViewById<EmojiLayout>(R.id.emojiLayout).visibility = View.VISIBLE
                    rootView.findViewById<LinearLayout>(R.id.llMore).visibility = View.GONE
                    runAfterDelay(false) {
                        rootView.findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(0)
                    }
                }
                hideKeyboard(false)
                showEditInput()
            } else {
                rootView.findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(0)
                rootView.findViewById<EmojiLayout>(R.id.emojiLayout).visibility = View.VISIBLE
                rootView.findViewById<LinearLayout>(R.id.llMore).visibility = View.GONE
            }
        }
        v.isSelected = !v.isSelected
    }

    /**
     * Marks the keyboard as shown before asking for it, then scrolls to position 0 after 200 ms so
     * the scroll lands once the keyboard has begun to resize the window.
     */
    fun showKeyboardInput() {
        keyboardShown = true
        rootView.findViewById<CustomEditText>(R.id.etContent).requestFocus()
        val inputMethod = activity.getSystemService("input_method") as InputMethodManager
        inputMethod.showSoftInput(rootView.findViewById<CustomEditText>(R.id.etContent), 0)
        runAfterDelay(true) {
            rootView.findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(0)
        }
    }

    private fun onNewMsgTipClick(v: View) {
        rootView.findViewById<DrawCenterTextView>(R.id.tvNewMsg).visibility = View.GONE
        rootView.findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(0)
    }

    fun isListEnabled(): Boolean {
        return listEnabled
    }

    fun setListEnabled(enable: Boolean) {
        listEnabled = enable
    }

    fun setTargetUid(uid: String) {
        targetUid = uid
    }

    /**
     * With scrollTopCount below 20 and fewer than itemCount, it scrolls to itemCount minus (20
     * minus scrollTopCount) minus 1, so 100 items and count 5 give position 84; otherwise it goes
     * to the last position. An empty adapter scrolls nowhere, and the tip is hidden in every case.
     */
    private fun scrollToPreviousPage(v: View) {
        // 点击提示后，把列表滚到可回看的最早消息位置
        try {
            val itemCount = rootView.findViewById<RecyclerView>(R.id.rvChat).adapter?.itemCount ?: 0
            if (itemCount > 0) {
                if (rootView.findViewById<DrawCenterTextView>(R.id.tvScrollTop).scrollTopCount < 20) {
                    if (itemCount > rootView.findViewById<DrawCenterTextView>(R.id.tvScrollTop).scrollTopCount) {
                        val scrollCount = itemCount - (20 - rootView.findViewById<DrawCenterTextView>(R.id.tvScrollTop).scrollTopCount)
                        rootView.findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(scrollCount - 1)
                    } else {
                        rootView.findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(itemCount - 1)
                    }
                } else {
                    rootView.findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(itemCount - 1)
                }
            }
        } catch (_: Exception) {
        }
        rootView.findViewById<DrawCenterTextView>(R.id.tvScrollTop).visibility = View.GONE
    }

    private fun clearQuoteClick(v: View) {
        // 取消引用时同步清空 UI 和待发送的引用消息
        rootView.findViewById<TextView>(R.id.tvQuote).text = ""
        rootView.findViewById<LinearLayout>(R.id.llQuote).visibility = View.GONE
        clearQuotedMsg()
    }

    /**
     * Acts only on the Send action with non-blank text and returns true to consume it; false
     * leaves the key to the field's default handling.
     */
    private fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // 空白文本回车不触发发送
        if (actionId != EditorInfo.IME_ACTION_SEND) {
            return false
        }
        if (TextUtils.isEmpty(rootView.findViewById<CustomEditText>(R.id.etContent).text.toString().trim())) {
            return false
        }
        panelListener.onSendText()
        return true
    }

    /**
     * A null message changes nothing, and a nonzero msgStatus is refused with a toast, leaving any
     * earlier quote in place. Otherwise it stores the message, shows the quote bar, switches to
     * text mode and shows "name:label", where a voice message with remark "5" renders as [语音]5''.
     */
    @SuppressLint("SetTextI18n")
    fun setQuotedMsg(msg: MsgBean?) {
        // 未发送成功的消息不能被引用
        if (msg != null) {
            if (msg.msgStatus != 0) {
                showToast("不支持未发送的消息")
                return
            }
            quotedMsg = msg
            rootView.findViewById<LinearLayout>(R.id.llQuote).visibility = View.VISIBLE
            if (rootView.findViewById<TextView>(R.id.tvRecord).visibility == View.VISIBLE) {
                rootView.findViewById<TextView>(R.id.tvRecord).visibility = View.GONE
            }
            if (rootView.findViewById<CustomEditText>(R.id.etContent).visibility != View.VISIBLE) {
                rootView.findViewById<CustomEditText>(R.id.etContent).visibility = View.VISIBLE
            }
            val quote = rootView.findViewById<TextView>(R.id.tvQuote)
            var name: String? = null
            if (msg.type == "friend") {
                // 与引用 JSON 使用相同的昵称优先级
                name = msg.from_name ?: msg.nickname
            } else {
                // In group chats, when nickname differs from from_name: remark first, then
                // nickname if orientation is 1, else from_name; when they match, the first
                // non-empty of remark and nickname, else from_name. Example: nickname "A",
                // from_name "B", empty remark, orientation 0 gives "B".
                if (msg.nickname != msg.from_name) {
                    if (!TextUtils.isEmpty(msg.from_name_remark)) {
                        name = msg.from_name_remark
                    } else if (msg.orientation == 1 && !TextUtils.isEmpty(msg.nickname)) {
                        name = msg.nickname
                    } else {
                        name = msg.from_name
                    }
                } else if (!TextUtils.isEmpty(msg.from_name_remark)) {
                    name = msg.from_name_remark
                } else if (!TextUtils.isEmpty(msg.nickname)) {
                    name = msg.nickname
                } else {
                    name = msg.from_name
                }
            }
            val label = when (msg.content_type) {
                "img" -> "[图片]"
                "voice" -> "[语音]" + msg.remark + "''"
                "video" -> "[视频]"
                "file" -> "[" + activity.getString(R.string.file) + "]"
                else -> msg.content
            }
            quote.text = "$name:$label"
        }
    }

    /**
     * Besides the UI, it drops the stored message, so buildQuoteJson returns "" afterwards.
     */
    fun clearQuotedMsg() {
        quotedMsg = null
        rootView.findViewById<TextView>(R.id.tvQuote).text = ""
        rootView.findViewById<LinearLayout>(R.id.llQuote).visibility = View.GONE
    }

    /**
     * For non-text messages, content is localAudioPath when it is a non-empty web URL, else
     * content; "from" follows the same priority as setQuotedMsg, and org.json drops a key whose
     * value is null. A file quote's remark must parse as a JSON object or this method throws; only
     * its three fields fall back.
     */
    fun buildQuoteJson(): String {
        // 把引用消息组装成 JSON；文件详情缺失的字段填 "undefined"
        val target = quotedMsg ?: return ""
        val json = JSONObject()
        json.put("type", target.content_type)

        if (target.content_type == "txt") {
            json.put("content", target.content)
        } else {
            json.put("content", if (!TextUtils.isEmpty(target.localAudioPath) && UrlUtils.isWebUrl(target.localAudioPath)) {
                target.localAudioPath
            } else {
                target.content
            })
        }

        var from: String? = null
        if (target.type == "friend") {
            from = target.from_name ?: target.nickname
        } else {
            if (target.nickname != target.from_name) {
                if (!TextUtils.isEmpty(target.from_name_remark)) {
                    from = target.from_name_remark
                } else if (target.orientation == 1 && !TextUtils.isEmpty(target.nickname)) {
                    from = target.nickname
                } else {
                    from = target.from_name
                }
            } else {
                if (!TextUtils.isEmpty(target.from_name_remark)) {
                    from = target.from_name_remark
                } else {
                    if (!TextUtils.isEmpty(target.nickname)) {
                        from = target.nickname
                    } else {
                        from = target.from_name
                    }
                }
            }
        }
        json.put("from", from)

        json.put("mid", target.mid)

        when (target.content_type) {
            "voice" -> json.put("length", target.remark)
            "file" -> {
                val remark = JSONObject(target.remark)
                json.put("fileName", runJsonCatching { remark.get("fileName") })
                json.put("fileSize", runJsonCatching { remark.get("fileSize") })
                json.put("fileType", runJsonCatching { remark.get("fileType") })
            }
            "video" -> json.put("video_cover", target.remark)
        }

        return json.toString()
    }

    /**
     * Inlined at each use; any exception from block, such as JSONObject.get on an absent key,
     * becomes the string "undefined".
     */
    private inline fun runJsonCatching(block: () -> Any?): Any? {
        return try {
            block()
        } catch (_: Exception) {
            "undefined"
        }
    }

    /**
     * Shows a toast with the app's own layout built from the application context; null or empty
     * text shows nothing, and any failure is swallowed.
     */
    @SuppressLint("InflateParams")
    fun showToast(text: String) {
        try {
            if (TextUtils.isEmpty(text)) {
                return
            }
            val toast = Toast(activity.applicationContext)
            val contentView: View = LayoutInflater.from(activity.applicationContext).inflate(R.layout.layoutToast, null)
            contentView.findViewById<TextView>(R.id.tvToast).text = text
            toast.view = contentView
            toast.show()
        } catch (_: Exception) {
        }
    }
}
