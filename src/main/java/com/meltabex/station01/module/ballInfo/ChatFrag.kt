/*
 * Shows a one-to-one chat with a single friend, keeping every message in one in-memory list with
 * the newest at index 0, drawn by a reversed RecyclerView. Pages of history come from the local
 * database under the key "friend" + friendId. Outgoing text, emoji, photo and file messages are
 * saved under that key, put at the top of the list, and announced through EventBus posts. Incoming
 * messages, read receipts, status changes, offline batches and clear requests arrive as
 * main-thread EventBus events and patch the same list in place. Click and touch handlers wired in
 * initListener coordinate the bottom panel, the soft keyboard and the input field.
 */
package com.meltabex.station01.module.ballInfo

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import common.util.DisplayUtils
import com.meltabex.station01.R
import app.common.base.ui.BaseFragment
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.station.core.widget.EmojiListener
import app.picker.PhotoPickCallback
import app.picker.PhotoPicker
import com.meltabex.station01.core.App
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.db.UserTable
import com.meltabex.station01.entity.PhotoData
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.entity.user.ExtUserBean
import com.common.app.event.ChatMessageEvent
import com.meltabex.station01.event.ClearMsgEvent
import com.meltabex.station01.event.IncomingMsgEvent
import com.common.app.event.MsgStatusEvent
import com.meltabex.station01.event.OfflineLoadEvent
import app.event.OperatorEvent
import com.meltabex.station01.event.ReadMsgEvent
import com.meltabex.station01.event.SendMsgEvent
import com.meltabex.station01.impl.ChatPage
import app.sports.core.view.BallDetailCallback
import com.meltabex.station01.module.chat.FileActivity
import com.meltabex.station01.module.chat.FileBrowserActivity
import com.meltabex.station01.module.chat.ShowPicActivity
import com.meltabex.station01.module.chat.bindQuoteView
import com.meltabex.station01.module.chat.buildMsg
import com.meltabex.station01.module.chat.findFirst
import com.meltabex.station01.module.chat.getImageRotation
import com.meltabex.station01.module.chat.markMessageRead
import com.meltabex.station01.module.chat.showToast
import com.meltabex.station01.module.other.ShowQuoteTxtAct
import com.meltabex.station01.msgType.MsgAudio
import com.meltabex.station01.msgType.MsgCall
import com.meltabex.station01.msgType.MsgFile
import com.meltabex.station01.msgType.MsgNotify
import com.meltabex.station01.msgType.MsgPhoto
import com.meltabex.station01.msgType.MsgText
import com.meltabex.station01.msgType.MsgVideo
import com.meltabex.station01.support.markSelfSent
import com.meltabex.station01.support.prepareMessage
import app.ui.span.CenteredImageSpan
import app.util.FileUtil
import app.util.PrefsUtil
import app.util.SpUtils
import app.util.time.TimeFormatUtils
import app.util.TimeUtils
import com.meltabex.station01.widget.CustomEditText
import com.meltabex.station01.widget.EmojiLayout
import com.meltabex.station01.widget.ExpandTitleText
import com.meltabex.station01.widget.ItemChatMoreView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import java.io.File

/**
 * The host drives this screen through the ChatPage overrides onMatchResult and onItemSelected and
 * through setChatFriend; the message layout and list setup come from the BaseFragment hooks
 * getLayoutId, initView, initAdapter and initListener.
 */
class ChatFrag : BaseFragment(), ChatPage {

    /**
     * Ordered newest-first: index 0 is the latest message and the last index is the oldest loaded
     * one. The adapter is built over this same list, so every add, insert or clear here must be
     * followed by a notify call on the adapter before the RecyclerView next lays out.
     */
    private val mData by lazy { ArrayList<MsgBean>() }
    /**
     * Set by launchCamera before the capture intent starts; the camera writes into that file, and
     * onActivityResult with request code 1 reads the photo back from this path.
     */
    private var cameraPhotoPath: String? = null
    /**
     * Read by runDeleteLoop on its worker thread and set by onEmojiVisibilityChanged; when it
     * turns false the loop ends after its current 200 ms sleep.
     */
    private var keepDeleting = false
    /**
     * Holds the thread running deleteRunnable so that onEmojiVisibilityChanged can drop it when
     * visibility turns false.
     */
    private var deleteThread: Thread? = null
    /**
     * Set only in onMatchResult, true only when the code is -1. When true, incoming and offline
     * messages from the friend are marked read at once; when false, offline batches update the
     * host's unread badge instead.
     */
    private var keyboardVisible: Boolean = false
    private var friendId: String? = null
    private var deleteRunnable = Runnable { runDeleteLoop() }
    /**
     * Current user loaded from the preference key "userCache"; buildMsgBean copies its uid, avatar
     * and nickname into each outgoing message, so send paths reload it when it is null.
     */
    private var userBean: ExtUserBean? = null
    /**
     * The friend's database row; its avatar feeds the first-page placeholder message and the
     * to_avatar of outgoing messages. Loaded in initAdapter and reloaded by setChatFriend.
     */
    private var userTable: UserTable? = null
    private lateinit var adapter: DefaultRecyclerAdapter<MsgBean>

    /**
     * Runs on a worker thread: every 200 ms, while the input still has text and keepDeleting is
     * set, it posts one backspace to the input's thread, so the text edit itself happens there.
     * SystemClock.sleep ignores thread interrupts, so only the two loop conditions end it.
     */
    private fun runDeleteLoop() {
        while (mView!!.findViewById<CustomEditText>(R.id.etContent).text.toString().length > 0 && keepDeleting) {
            SystemClock.sleep(200)
            mView!!.findViewById<CustomEditText>(R.id.etContent).post { sendBackspace() }
        }
    }

    /**
     * The keycode argument is KEYCODE_DEL while the KeyEvent object itself carries
     * KEYCODE_UNKNOWN; the call removes at most one character per post.
     */
    private fun sendBackspace() {
        mView!!.findViewById<CustomEditText>(R.id.etContent).onKeyDown(
            KeyEvent.KEYCODE_DEL,
            KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN)
        )
    }

    /**
     * Three cases on the trimmed input: empty does nothing; more than 500 characters shows a toast
     * and keeps the text; otherwise sendTextMessage sends it. Example: "  hi  " trims to 2
     * characters and is sent as "hi"; 501 characters stay in the field.
     */
    private val onSendClick = { it: View ->
        if (TextUtils.isEmpty(mView!!.findViewById<CustomEditText>(R.id.etContent).text.toString().trim())) {

        } else if (mView!!.findViewById<CustomEditText>(R.id.etContent).text.toString().trim().length > 500) {
            requireContext().showToast("最多可发500字")
        } else {
            sendTextMessage()
        }
    }

    /**
     * Consumes only IME_ACTION_SEND with non-empty trimmed text and returns true even when
     * onSendClick then refuses an over-long message; any other action returns false so the input
     * method's default handling goes on.
     */
    private val onEditorAction = { v: TextView, actionId: Int, ke: KeyEvent? ->
        if (actionId == EditorInfo.IME_ACTION_SEND
            && !TextUtils.isEmpty(mView!!.findViewById<CustomEditText>(R.id.etContent).text.toString().trim())
        ) {
            // The send button's rules, with its 500-character limit.
            onSendClick(v)
            true
        } else {
            false
        }
    }


    /**
     * Pulls the next older page: lastMsgId becomes the id of the oldest loaded message, and
     * loadHistory then asks for ids below it. With an empty list the index is -1, the exception is
     * swallowed and lastMsgId keeps its value. Raising loadedPages keeps loadHistory from adding
     * the placeholder, scrolling or marking read again.
     */
    private val onRefresh = {
        try {

            lastMsgId = mData[mData.size - 1].id
        } catch (e: java.lang.Exception) {

        }
        loadedPages++
        loadHistory()
    }


    /**
     * Wired to ivMore; it toggles the bottom panel with imageChatMsg shown and emojiLayout hidden.
     * The other toggles are deselected first, and the clicked view's own state flips at the end,
     * so a selected view means its panel is open.
     */
    private val onEmojiClick = { it: View ->
        mView!!.findViewById<ImageView>(R.id.ivChatExtra).isSelected = false
        mView!!.findViewById<ImageView>(R.id.ivEmoji).isSelected = false
        if (it.isSelected) {
            // The clicked toggle was already selected, so its panel is open and a second tap
            // closes it.
            if (mView!!.findViewById<FrameLayout>(R.id.flBottomPanel).visibility != View.GONE) {
                mView!!.findViewById<FrameLayout>(R.id.flBottomPanel).visibility = View.GONE
            }
        } else {
            // Panel closed: hide the keyboard first and show the panel only after runDelayed's 200
            // ms pause. Panel already open on the other content: swap the contents at once without
            // touching the keyboard.
            if (mView!!.findViewById<FrameLayout>(R.id.flBottomPanel).visibility != View.VISIBLE) {
                hideKeyboard()
                runDelayed {
                    mView!!.findViewById<FrameLayout>(R.id.flBottomPanel).visibility = View.VISIBLE
                    mView!!.findViewById<EmojiLayout>(R.id.emojiLayout).visibility = View.GONE
                    mView!!.findViewById<LinearLayout>(R.id.imageChatMsg).visibility = View.VISIBLE
                    mView!!.findViewById<RecyclerView>(R.id.rvReply).scrollToPosition(0)
                }
            } else {
                mView!!.findViewById<EmojiLayout>(R.id.emojiLayout).visibility = View.GONE
                mView!!.findViewById<LinearLayout>(R.id.imageChatMsg).visibility = View.VISIBLE
            }
        }
        it.isSelected = !it.isSelected
    }

    /**
     * Wired to ivEmoji; same toggle logic as onEmojiClick, but it shows emojiLayout and hides
     * imageChatMsg, and it also scrolls to the newest message when only the panel contents are
     * swapped.
     */
    private val onMoreClick = { it: View ->
        mView!!.findViewById<ImageView>(R.id.ivMore).isSelected = false
        mView!!.findViewById<ImageView>(R.id.ivChatExtra).isSelected = false
        if (it.isSelected) {
            if (mView!!.findViewById<FrameLayout>(R.id.flBottomPanel).visibility != View.GONE) {
                mView!!.findViewById<FrameLayout>(R.id.flBottomPanel).visibility = View.GONE
            }
        } else {
            if (mView!!.findViewById<FrameLayout>(R.id.flBottomPanel).visibility != View.VISIBLE) {
                hideKeyboard()
                runDelayed {
                    mView!!.findViewById<FrameLayout>(R.id.flBottomPanel).visibility = View.VISIBLE
                    mView!!.findViewById<EmojiLayout>(R.id.emojiLayout).visibility = View.VISIBLE
                    mView!!.findViewById<LinearLayout>(R.id.imageChatMsg).visibility = View.GONE
                    mView!!.findViewById<RecyclerView>(R.id.rvReply).scrollToPosition(0)
                }
            } else {
                mView!!.findViewById<RecyclerView>(R.id.rvReply).scrollToPosition(0)
                mView!!.findViewById<EmojiLayout>(R.id.emojiLayout).visibility = View.VISIBLE
                mView!!.findViewById<LinearLayout>(R.id.imageChatMsg).visibility = View.GONE
            }
        }
        it.isSelected = !it.isSelected
    }

    /**
     * On finger down the bottom panel is hidden and the keyboard raised; returning false lets the
     * input still handle the touch itself, such as placing the cursor.
     */
    private val onEditTouch = { v: View, me: MotionEvent ->
        if (me.action == MotionEvent.ACTION_DOWN) {
            focusInput()
        }
        false
    }

    private val onCameraClick: (View) -> Unit = {
        checkCameraPermission()
    }

    /**
     * Opens the system picker for external images with request code 0, which onActivityResult
     * turns into a photo message. When no activity can handle the intent a toast is shown; any
     * exception while starting it is swallowed.
     */
    private val onAlbumClick = { it: View ->
        try {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            if (intent.resolveActivity(requireContext().packageManager) != null) {
                startActivityForResult(intent, 0)
            } else {
                requireContext().showToast("相册访问异常")
            }
        } catch (ex: java.lang.Exception) {

        }
    }

    /**
     * Request code 5; onActivityResult expects a "path" extra and an optional "json" extra from
     * the result.
     */
    private val onFileClick = { it: View ->
        startActivityForResult(requireActivity().intentFor<FileActivity>(), 5)
    }

    /**
     * The camera starts only when the permission is already granted; otherwise this call only asks
     * for it with request code 2 and returns without launching anything.
     */
    private fun checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(Manifest.permission.CAMERA),
                2
            )
        } else {
            launchCamera()
        }
    }

    /**
     * Passes the single photo through PhotoPicker with the app's external cache as working
     * directory. On success a type-1 message is sent with the original path as content and the
     * compressed path when one exists; on error the original path is sent without a compressed
     * path. A null list sends nothing.
     */
    private fun compressAndSendPhoto(photo: PhotoData, remark: String?) {
        PhotoPicker.with(requireContext())
            .photos(arrayListOf(photo))
            .maxCount(100)
            .cacheDir(requireContext().externalCacheDir?.absolutePath)
            .callback(object : PhotoPickCallback {
                override fun onSuccess(photos: List<PhotoData>?) {
                    photos?.let {
                        sendMessage(
                            1,
                            it[0].path,
                            remark,
                            it[0].compressPath ?: it[0].path
                        )
                    }
                }

                override fun onError(error: Throwable?) {
                    sendMessage(1, photo.path, remark)
                }

                override fun onStart() {}
            }).start()
    }

    // 在后台稍作延迟后回到主线程执行
    fun runDelayed(task: () -> Unit) {
        // lifecycleScope cancels the pending coroutine when the fragment's lifecycle is destroyed,
        // so a queued task does not run after that; the task itself always runs on the main
        // dispatcher, so it may touch views.
        lifecycleScope.launch(Dispatchers.IO) {
            delay(200)
            withContext(Dispatchers.Main) {
                task()
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun loadHistory() {
        DbDao.getInstance(activity)?.queryMsgPage(
            "friend" + friendId,
            lessThanId = lastMsgId
        )?.also { list ->
            mView!!.findViewById<SwipeRefreshLayout>(R.id.refreshLay).isRefreshing = false
            // Only an empty first page gets a local greeting message: left side (orientation 0),
            // id 0, the friend's avatar and the current time in seconds. It is added to mData only
            // and never saved to the database.
            if (list.isEmpty() && loadedPages == 0) {
                val msgBean = MsgBean()
                msgBean.avatar = userTable?.avatar
                msgBean.content = "我们已是好友了，现在可以开始聊天了"
                msgBean.content_type = "txt"

                msgBean.type = "friend"
                msgBean.timestamp = (System.currentTimeMillis() / 1000).toInt()
                msgBean.to = friendId
                msgBean.orientation = 0
                msgBean.id = 0
                mData.add(msgBean)
                adapter.notifyDataSetChanged()
            } else {
                // Each row passes through markSelfSent and then prepareMessage before display, in
                // the database's newest-first order, so the oldest row of the page lands last.
                list.forEach { msgBean ->
                    mData.add(msgBean.markSelfSent().prepareMessage())
                }
                adapter.notifyDataSetChanged()
                // First page only: jump to the newest message, call markMessageRead with the mid
                // of the newest message not sent by App.userId, and clear the chat's unread count
                // through markAsRead. If every loaded message is the user's own, the filter is
                // empty, [0] throws and only the markMessageRead call is skipped.
                if (loadedPages == 0) {
                    mView!!.findViewById<RecyclerView>(R.id.rvReply).scrollToPosition(0)
                    try {
                        markMessageRead(
                            requireContext(),
                            friendId,
                            mData.filter { it.from != App.userId }[0].mid
                        )
                    } catch (e: Exception) {
                    }
                    markAsRead(mData.first().mid)
                }
            }
        }
    }

    /**
     * Closes the panel and deselects both toggles so the next tap on either one opens it again;
     * which content the panel holds is left as it was.
     */
    private fun hideMorePanel() {
        mView!!.findViewById<FrameLayout>(R.id.flBottomPanel).visibility = View.GONE
        mView!!.findViewById<ImageView>(R.id.ivMore).isSelected = false
        mView!!.findViewById<ImageView>(R.id.ivEmoji).isSelected = false
    }

    /**
     * Focus is cleared as well as the keyboard hidden, so the input no longer holds focus
     * afterwards.
     */
    private fun hideKeyboard() {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
        imm.hideSoftInputFromWindow(mView!!.findViewById<CustomEditText>(R.id.etContent).windowToken, 0)
        mView!!.findViewById<CustomEditText>(R.id.etContent).clearFocus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun addFriendEvent(event: ClearMsgEvent) {
        // Only a "removeFriend" event whose uid matches the open friend empties the list; events
        // for other users are ignored.
        if (event.type == "removeFriend") {
            if (event.data?.uid == friendId) {
                mData.clear()
                adapter.notifyDataSetChanged()
            }
        } else if (event.type == "revoke") {

        }
    }

    override fun onMatchResult(code: Int) {
        // Records the host's state: keyboardVisible is true only for code -1, and nothing else
        // happens otherwise. When true, with a view and a friend present, the chat's unread count
        // is cleared with the newest mid and the host's badge set to 0; the host activity must
        // implement BallDetailCallback or the cast throws.
        this.keyboardVisible = code == -1
        if (!keyboardVisible) return
        if (mView != null && !TextUtils.isEmpty(friendId)) {
            markAsRead(mData.firstOrNull()?.mid)
            (activity as BallDetailCallback).updateUnreadBadge(0)
        }
    }

    override fun onItemSelected(flag: Boolean, position: Int) {
        // Both arguments are ignored; it only jumps back to the newest message once the view
        // exists.
        if (mView != null) mView!!.findViewById<RecyclerView>(R.id.rvReply).scrollToPosition(0)
    }

    /**
     * The target file comes from DisplayUtils.createImageFile and its path is stored before
     * anything else, so it is set even when no capture starts. Capture starts only while external
     * storage is mounted, with request code 1.
     */
    private fun launchCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val file = DisplayUtils.createImageFile(requireActivity())
        cameraPhotoPath = file.absolutePath
        if (DisplayUtils.isSdCardMounted()) {
            val dcim = File(Environment.getExternalStorageDirectory(), "")
            if (!dcim.exists()) {
                dcim.mkdirs()
            }
            // From Android N on, the file is shared as a content URI through the FileProvider
            // authority packageName + ".fileprovider", which has to match a provider declared in
            // the manifest, plus a read grant; older versions pass a plain file URI.
            val photoURI = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val uri = FileProvider.getUriForFile(
                    requireActivity(),
                    requireContext().packageName + ".fileprovider",
                    file
                )
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                uri
            } else {
                Uri.fromFile(file)
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            startActivityForResult(intent, 1)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_chat

    /**
     * Text is type 0. The message is put at index 0 and saved under the chat key before the
     * adapter is told about the insert, then the input is cleared and SendMsgEvent hands the
     * message on for delivery. Clearing the text also hides the send button through the text
     * watcher.
     */
    private fun sendTextMessage() {
        if (userBean == null) {
            userBean = PrefsUtil.readObject(requireContext(), "userCache", ExtUserBean::class.java)
        }
        val msgBean = buildMsgBean(0, mView!!.findViewById<CustomEditText>(R.id.etContent).text.toString().trim())
        msgBean.to = friendId
        // msgStatus 0 is the state bindStatus treats as neither sending (1) nor failed (2), so a
        // right-side text row shows its read label straight away.
        msgBean.msgStatus = 0

        mData.add(0, msgBean)
        DbDao.getInstance(activity)?.saveMsg(
            "friend" + friendId,
            msgBean
        )
        adapter.notifyItemInserted(0)
        mView!!.findViewById<RecyclerView>(R.id.rvReply).smoothScrollToPosition(0)
        mView!!.findViewById<CustomEditText>(R.id.etContent).setText("")
        EventBus.getDefault().post(SendMsgEvent(msgBean))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun msgEvent(event: IncomingMsgEvent) {
        // Accepts only friend-type messages of this conversation. Example cases: friend to me
        // passes; me to the friend passes; me to someone else fails the second test; a third
        // person fails the third test.
        if (event.bean.type == "friend" && (event.bean.from != App.userId || event.bean.to == friendId) && (event.bean.from == App.userId || event.bean.from == friendId)) {
            // Duplicates are dropped by mid, so an event for a message already in the list, such
            // as one just loaded, adds nothing.
            if (mData.none { it.mid == event.bean.mid }) {
                event.bean.avatar = event.bean.from_avatar
                // A message from the friend while keyboardVisible is set is treated as read on
                // arrival: the chat's unread counter is reset in the database and markMessageRead
                // is called with its mid.
                if (event.bean.from != App.userId && keyboardVisible) {
                    DbDao.getInstance(activity)
                        ?.resetUnread("friend" + friendId)
                    markMessageRead(requireContext(), friendId, event.bean.mid)
                }

                // Orientation 1 marks the user's own messages (right side, avatar on the right); 0
                // is the friend's side.
                event.bean.orientation = if (event.bean.from == App.userId) 1 else 0
                mData.add(0, (event.bean).prepareMessage())
                adapter.notifyDataSetChanged()
                mView!!.findViewById<RecyclerView>(R.id.rvReply).scrollToPosition(0)
            }
        }
    }

    override fun initAdapter() {
        // EventBus.register throws if this instance is already registered, so initAdapter runs
        // once per instance; onDestroy holds the matching unregister.
        userBean = PrefsUtil.readObject(requireContext(), "userCache", ExtUserBean::class.java)
        EventBus.getDefault().register(this)

        adapter = object : DefaultRecyclerAdapter<MsgBean>(
            activity,
            R.layout.item_chat_msg,
            mData
        ) {
            // Every holder ever bound, kept so onItemRemoved can find the one currently showing a
            // given message and rebind only its status views. It grows up to the number of holders
            // the RecyclerView creates.
            private val helperList = ArrayList<CachedViewHolder>()

            // Image decode size for the status preloads: 0.515625 of the screen width and 0.2375
            // of its height. Example: 1080 x 2400 px gives 556 x 570 px after truncation.
            fun getPhotoWidth(): Int {
                return (DisplayUtils.getScreenWidth(context) * 0.515625).toInt()
            }

            fun getPhotoHeight(): Int {
                return (DisplayUtils.getScreenHeight(context) * 0.2375).toInt()
            }

            // Called by updateMsgStatus when a send status changes. A holder matches when the
            // first child of its flMsgContent is a photo, text, audio, video or file view bound to
            // an equal MsgBean; notice and call views never match. A recycled holder now showing
            // another message does not match, because its child was rebuilt for that message.
            override fun onItemRemoved(item: MsgBean) {
                helperList.forEach { holder ->
                    val view = holder.findView(R.id.flMsgContent)
                    val child = (view as ViewGroup).getChildAt(0)
                    when (child) {
                        is MsgPhoto -> if (child.msgBean == item) {
                            bindStatus(holder, item)
                        }

                        is MsgText -> if (child.msgBean == item) {
                            bindStatus(holder, item)
                        }

                        is MsgAudio -> if (child.msgBean == item) {
                            bindStatus(holder, item)
                        }

                        is MsgVideo -> if (child.msgBean == item) {
                            bindStatus(holder, item)
                        }

                        is MsgFile -> if (child.msgBean == item) {
                            bindStatus(holder, item)
                        }
                    }
                }
            }

            // Two passes set the status views, and the second decides the final state. Net effect:
            // spinner for msgStatus 1 unless the type is txt, resend icon for msgStatus 2 unless
            // sub_type is notice, and a read or unread label only for own, sent (status 0) rows
            // that are neither calls nor notices. Example: a txt row with status 1 gets the
            // spinner in the first pass and loses it in the second.
            fun bindStatus(helper: CachedViewHolder, item: MsgBean) {
                // 处理消息状态（重发按钮/加载菊花等）
                helper.findView(R.id.ivResend).visibility = View.GONE
                if (item.msgStatus == 1) {
                    helper.findView(R.id.pbLoading).visibility = View.VISIBLE
                } else {
                    if (item.msgStatus == 2) {
                        helper.findView(R.id.ivResend).visibility = View.VISIBLE
                    } else {
                        // submit() runs a load with no view target, which fills Glide's cache at
                        // the photo size computed above; the returned handle is not kept.
                        Glide.with(requireContext())
                            .asBitmap()
                            .load(item.content)
                            .apply(
                                RequestOptions()
                                    .override(getPhotoWidth(), getPhotoHeight())
                            )
                            .submit()
                    }
                    helper.findView(R.id.pbLoading).visibility = View.GONE
                }

                // 处理已读状态
                helper.findView(R.id.ivResend).visibility = View.GONE
                helper.findTextView(R.id.tvReadState).visibility = View.GONE
                if (item.msgStatus == 1 && item.content_type != "txt") {
                    helper.findView(R.id.pbLoading).visibility = View.VISIBLE
                } else {
                    if (item.msgStatus == 2 && item.sub_type != "notice") {
                        helper.findView(R.id.ivResend).visibility = View.VISIBLE
                    } else if (item.content_type == "img") {
                        Glide.with(requireContext())
                            .asBitmap()
                            .load(item.content)
                            .apply(
                                RequestOptions()
                                    .override(getPhotoWidth(), getPhotoHeight())
                            )
                            .submit()
                    }
                    helper.findView(R.id.pbLoading).visibility = View.GONE
                }
                if (item.orientation == 1
                    && item.content_type != "call"
                    && item.sub_type != "notice"
                    && item.msgStatus == 0
                ) {
                    helper.findTextView(R.id.tvReadState).visibility = View.VISIBLE
                    helper.findTextView(R.id.tvReadState).text = if (item.isRead) "已读" else "未读"
                    helper.findTextView(R.id.tvReadState).setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            if (item.isRead) R.color.msg_read else R.color.msg_unread
                        )
                    )
                }
            }

            // Every view is set in each branch because holders are recycled and would otherwise
            // keep the previous message's state. The position is read from itemView.tag and must
            // be an Int; a missing or other tag throws outside the try blocks.
            override fun bindItem(helper: CachedViewHolder, item: MsgBean) {
                // 获取消息位置
                val position = helper.itemView.tag as Int

                // 处理时间显示
                try {
                    // Shows the time on the oldest loaded row, and on any row where
                    // TimeUtils.isMinuteChanged returns false against the next older message at
                    // position + 1. Example: with 5 messages, position 4 always shows its time;
                    // any exception also leads to showing it.
                    val isShowTime =
                        position == mData.size - 1 || !TimeUtils.isMinuteChanged(
                            item.timestamp * 1000L,
                            mData[position + 1].timestamp * 1000L
                        )

                    if (isShowTime) {
                        helper.findTextView(R.id.tvMsgTime).apply {
                            visibility = View.VISIBLE
                            text = TimeFormatUtils.formatTime(item.timestamp)
                        }
                    } else {
                        helper.findTextView(R.id.tvMsgTime).visibility = View.GONE
                    }
                } catch (e: Exception) {
                    // 异常时默认显示时间
                    helper.findTextView(R.id.tvMsgTime).apply {
                        visibility = View.VISIBLE
                        text = TimeFormatUtils.formatTime(item.timestamp)
                    }
                }

                // 获取布局参数
                val layoutParams = helper.findView(R.id.llMsgBody).layoutParams as FrameLayout.LayoutParams

                // 处理消息类型（通知/聊天）和方向
                when {
                    // Notices are centred with both avatars hidden. Other rows load a
                    // circle-cropped avatar into the left head for orientation 0 or the right head
                    // for 1, and the gravity of llMsgBody and contentBox follows the same side.
                    item.sub_type == "notice" -> {
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                        // 隐藏头像
                        helper.findImageView(R.id.chatLeftHead).visibility = View.GONE
                        helper.findImageView(R.id.chatRightHead).visibility = View.GONE
                    }

                    else -> {
                        // 异步加载头像
                        Glide.with(requireContext())
                            .asBitmap()
                            .load(item.avatar)
                            .apply(
                                RequestOptions().circleCrop()
                            )
                            .into(
                                if (item.orientation == 0) {
                                    helper.findImageView(R.id.chatLeftHead)
                                } else {
                                    helper.findImageView(R.id.chatRightHead)
                                }
                            )

                        // 设置消息方向
                        val contentLayout = helper.findView(R.id.contentBox) as LinearLayout
                        // Both heads get an explicit visibility so a reused holder never shows the
                        // avatar of its previous side.
                        if (item.orientation == 0) {
                            layoutParams.gravity = Gravity.START
                            helper.findImageView(R.id.chatLeftHead).visibility = View.VISIBLE
                            helper.findImageView(R.id.chatRightHead).visibility = View.GONE
                            contentLayout.gravity = Gravity.START
                        } else {
                            helper.findImageView(R.id.chatLeftHead).visibility = View.GONE
                            helper.findImageView(R.id.chatRightHead).visibility = View.VISIBLE
                            layoutParams.gravity = Gravity.END
                            contentLayout.gravity = Gravity.END
                        }
                    }
                }

                // Runs before the content view is rebuilt, so it acts on the holder's status views
                // only.
                bindStatus(helper, item)

                // 动态创建消息内容视图
                val contentBox = helper.findView(R.id.flMsgContent) as FrameLayout
                // The holder still holds the previous message's content view, so it is cleared and
                // a new view is built on each bind.
                contentBox.removeAllViews()

                // 根据消息类型创建视图
                val msgView = when (item.content_type) {
                    "notice" -> MsgNotify(requireContext(), item)
                    "VOICE_CALL" -> MsgCall(requireContext(), item, friendId, true)
                    "img" -> MsgPhoto(
                        requireContext(),
                        item,
                        false,
                        mData.indexOf(item) == 0,
                        true
                    )

                    "txt" -> MsgText(requireContext(), item, isDelete = true)
                    "call" -> MsgCall(requireContext(), item, friendId, true)
                    "file" -> MsgFile(requireContext(), item, isDelete = true)
                    "video" -> MsgVideo(requireContext(), item, isDelete = true)
                    "voice" -> MsgAudio(requireContext(), item, null, false, null, true)
                    else -> View(requireContext())
                }

                // The view is chosen by content_type: "call" and "VOICE_CALL" both use MsgCall;
                // "img" also gets whether this message is at index 0 (by equals); an unknown type
                // gets a blank View, so the row still shows its time and avatar.
                contentBox.addView(msgView)

                // 处理引用消息
                if (!item.quote.isNullOrEmpty() && item.content_type == "txt") {
                    // A quote box appears only on text messages with a non-empty quote; any other
                    // row hides it.
                    helper.findView(R.id.innerBox).visibility = View.VISIBLE
                    requireContext().bindQuoteView(
                        item.quote,
                        helper.findTextView(R.id.tvQuote),
                        helper.findImageView(R.id.ivQuote)
                    )
                } else {
                    helper.findView(R.id.innerBox).visibility = View.GONE
                }

                // Set on every bind, even while the box is hidden. The quote is read as JSON: type
                // txt opens the text viewer with its content, img the picture viewer, file the
                // file browser; other types open nothing. Any throwable, such as a quote that is
                // not valid JSON, falls through to the plain-text route below.
                helper.findView(R.id.innerBox).setOnClickListener {
                    try {
                        if (!TextUtils.isEmpty(item.quote)) {
                            val result = JSONObject(item.quote)
                            if ("txt" == result.get("type")) {
                                requireActivity().startActivity<ShowQuoteTxtAct>(Pair("content", result.get("content")))
                                requireActivity().overridePendingTransition(R.anim.anim_enter, 0)
                            } else if ("video" == result.get("type")) {
                            } else if ("img" == result.get("type")) {
                                requireActivity().startActivity<ShowPicActivity>(Pair("path", result.get("content")))
                                requireActivity().overridePendingTransition(R.anim.anim_enter, 0)
                            } else if ("voice" == result.get("type")) {
                            } else if ("file" == result.get("type")) {
                                requireActivity().startActivity<FileBrowserActivity>(Pair("path", result.get("content")))
                                requireActivity().overridePendingTransition(R.anim.anim_enter, 0)
                            }
                        }
                    } catch (ex: Throwable) {
                        var content: String? = null
                        try {
                            // Cuts the text between the markers ,"content": and ,"from" and then
                            // strips the first marker. For a quote shaped like
                            // ,"content":"hi","from": the result is "hi" with its quotes kept. If
                            // either marker is missing or they come in the wrong order, substring
                            // throws and the whole quote is shown instead.
                            content = item.quote!!.substring(
                                item.quote!!.indexOf(",\"content\":"),
                                item.quote!!.indexOf(",\"from\"")
                            ).replace(",\"content\":", "")
                        } catch (ew: Exception) {
                            content = item.quote
                        }
                        requireActivity().startActivity<ShowQuoteTxtAct>(Pair("content", content))
                        requireActivity().overridePendingTransition(R.anim.anim_enter, 0)
                    }
                }

                // 记录ViewHolder以便更新发送状态
                if (!helperList.contains(helper)) {
                    helperList.add(helper)
                }
            }
        }

        // The adapter is attached before the first page loads, so loadHistory's notify calls reach
        // a bound view.
        mView!!.findViewById<RecyclerView>(R.id.rvReply).adapter = adapter

        // The friend row is loaded here only when a friend is set and the row is still missing;
        // setChatFriend reloads it when the friend changes.
        if (friendId != null && userTable == null) {
            userTable = DbDao.getInstance(activity)?.getUserTable(friendId!!)
        }
        loadHistory()
    }

    /**
     * friendId!! throws when no friend is set. A null content becomes "". The block fills sender
     * fields from userBean, and, only when the friend row is known, to_avatar and a to_name read
     * from the title text on screen. sendMessage maps 1 to img, 2 voice and 4 file; text uses 0.
     */
    private fun buildMsgBean(type: Int, content: String?): MsgBean {
        return buildMsg(type, content ?: "", friendId!!) { it.apply {
            from = userBean?.uid
            avatar = userBean?.avatar
            nickname = userBean?.nickname
            userTable?.let { user ->
                to_avatar = user.avatar
                to_name = mView!!.findViewById<ExpandTitleText>(R.id.txtName1).text.toString().trim()
            }
        } }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun offLineLoadEvent(event: OfflineLoadEvent) {
        try {
            // Only a batch for the open friend is handled, and the whole handler runs inside a try
            // whose failures are dropped.
            if (event.type == "friend" && event.uid == friendId) {
                val bean =
                    DbDao.getInstance(requireContext().applicationContext)
                        ?.getRecentChat("friend" + friendId)
                // Caps the unread count at 99 and turns 0 into 20, which is how many recent
                // messages are fetched. Examples: 150 unread gives 99; 7 gives 7; 0 gives 20.
                val unReadCount = minOf(99, bean?.bean?.unread_count ?: 0).let {
                    if (it == 0) 20 else it
                }

                // Fetches that many of the newest rows and drops call, video, voice and VOICE_CALL
                // messages before merging.
                DbDao.getInstance(requireContext().applicationContext)
                    ?.queryMsgPage("friend" + friendId, null, null, unReadCount)
                    ?.filter { it -> (it.content_type != "call" && it.content_type != "video" && it.content_type != "voice" && it.content_type != "VOICE_CALL") }
                    ?.also { list ->
                        var count = 0
                        // Rows arrive newest first, so walking them reversed and inserting each at
                        // index 0 leaves the newest at index 0. Rows already present by mid are
                        // skipped and count holds the number inserted; an empty list simply takes
                        // the whole batch.
                        if (mData.isNotEmpty()) {
                            list.reversed().forEach { msgBean ->
                                val cacheBean = mData.findFirst { it.mid == msgBean.mid }
                                if (cacheBean == null) {
                                    count += 1
                                    mData.add(0, msgBean)
                                }
                            }
                        } else {
                            mData.addAll(0, list)
                        }

                        // When the user has scrolled away from the newest message (first visible
                        // index neither 0 nor -1) and there are at least 3 items, only the
                        // inserted range is announced so the view stays put. Otherwise the list is
                        // fully refreshed and scrolled to the newest, once now and again through
                        // delayTask on an IO coroutine.
                        if ((mView!!.findViewById<RecyclerView>(R.id.rvReply).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() != 0
                            && mData.size >= 3
                            && (mView!!.findViewById<RecyclerView>(R.id.rvReply).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() != -1
                        ) {
                            if (count > 0) {
                                try {
                                    adapter.notifyItemRangeInserted(0, count)
                                } catch (e: Exception) {
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        } else {
                            adapter.notifyDataSetChanged()
                            scrollToTop()
                            lifecycleScope.launch(Dispatchers.IO) {
                                delayTask { mView?.findViewById<RecyclerView>(R.id.rvReply)?.scrollToPosition(0) }
                            }
                        }

                        // The recent-chat row always gets unread_count 0 and is saved; readMid
                        // moves to the newest fetched mid only while keyboardVisible is set, and
                        // an empty list makes list[0] throw, which is caught and skips only that
                        // step.
                        if (bean != null) {
                            try {
                                if (keyboardVisible) {
                                    bean.bean!!.readMid = list[0].mid
                                }
                            } catch (e: Exception) {

                            }
                            bean.bean?.unread_count = 0
                            DbDao.getInstance(requireContext().applicationContext)
                                ?.updateRecentChat(bean)
                        }


                        // With messages present: while keyboardVisible is set, markMessageRead
                        // receives the greatest mid string among the friend's messages, with null
                        // mids counted as "0"; otherwise the host badge is set to unReadCount, the
                        // capped count from above.
                        if (list.isNotEmpty()) {
                            if (keyboardVisible) {
                                val lastMid = list.filter { it.from != App.userId }
                                    .filter { it.content_type != "call" || it.content_type != "VOICE_CALL" }.map {
                                        it.mid ?: "0"
                                    }.max()

                                markMessageRead(
                                    requireContext().applicationContext,
                                    friendId,
                                    lastMid
                                )
                            } else {
                                (requireActivity() as BallDetailCallback).updateUnreadBadge(unReadCount)
                            }
                        }

                    }
            }
        } catch (e: Exception) {
        }
    }


    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results are handled: 0 is an album pick, 1 a camera capture, 5 a chosen
        // file.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                0 -> {
                    // The picked URI is turned into a file path; the photo starts with width and
                    // height 0, its rotation read from the file, and is compressed through
                    // DisplayUtils before sending. A null path throws inside the try and nothing
                    // is sent.
                    data?.let {
                        val path = FileUtil.getPath(requireActivity(), it.data)
                        try {
                            val photo = PhotoData()
                            photo.path = path
                            photo.type = "image/jpeg"
                            photo.width = 0
                            photo.height = 0
                            photo.orientation = path!!.getImageRotation()
                            val remark = DisplayUtils.compress(path, ResultRemarkOne(photo))
                            compressAndSendPhoto(photo, remark)
                        } catch (e: Exception) {
                        }
                    }
                }

                // Uses the path stored by launchCamera; when it is null nothing happens. The steps
                // after that match the album branch.
                1 -> cameraPhotoPath?.let { path ->
                    try {
                        val photo = PhotoData()
                        photo.path = path
                        photo.type = "image/jpeg"
                        photo.width = 0
                        photo.height = 0
                        photo.orientation = path.getImageRotation()
                        val remark = DisplayUtils.compress(path, ResultRemarkTwo(photo))
                        compressAndSendPhoto(photo, remark)
                    } catch (e: Exception) {
                    }
                }

                // A result without a "path" extra sends nothing; the "json" extra becomes the
                // message remark and the event's quote.
                5 -> if (data != null) {
                    val path = data.getStringExtra("path")
                    if (path != null) {
                        sendMessage(4, path, data.getStringExtra("json"))
                    }
                }
            }
        }
    }

    /**
     * Builds, saves, inserts at index 0 and announces the message, then posts a ChatMessageEvent.
     * The scroll waits for runDelayed's 200 ms pause. A compressPath is stored only when non-empty
     * and, when stored, is what the event sends as content. Example: original /a.jpg compressed to
     * /cache/a.jpg sends /cache/a.jpg with type img.
     */
    private fun sendMessage(type: Int, content: String?, remark: String? = null, compressPath: String? = null) {
        val msgBean = buildMsgBean(type, content)
        if (!TextUtils.isEmpty(compressPath)) msgBean.compressPath = compressPath
        msgBean.remark = remark
        DbDao.getInstance(activity)?.saveMsg("friend"+friendId,msgBean)
        mData.add(0, msgBean)
        adapter.notifyItemInserted(0)
        runDelayed {
            mView!!.findViewById<RecyclerView>(R.id.rvReply).smoothScrollToPosition(0)
        }
        EventBus.getDefault().post(ChatMessageEvent(
            groupId = "1",
            type = when (type) {
                1 -> "img"
                2 -> "voice"
                4 -> "file"
                else -> "video"
            },
            content = if (TextUtils.isEmpty(msgBean.compressPath)) msgBean.content else msgBean.compressPath,
            mid = msgBean.mid,
            uid = friendId!!,
            quote = remark,
            sendId = msgBean.sendId
        ))
    }


    override fun onDestroy() {
        // Pairs with the register in initAdapter; without it the event bus would keep delivering
        // events to this instance after it is destroyed.
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun onReceiptEvent(event: ReadMsgEvent) {
        // Only receipts from the open friend count. The database is updated in the background for
        // the receipt mid, and in the list that message plus every older one sent by the user is
        // marked read.
        if (event.bean.from == friendId) {
            DbDao.getInstance(activity)
                ?.markReadAsync("friend" + friendId, event.bean.mid)
            val readIndex = mData.indexOfFirst { it.mid == event.bean.mid }
            if (readIndex >= 0) {
                // Example: list [m5, m4, m3, m2] with a receipt for m4 at index 1 marks m4, m3 and
                // m2, where they are the user's own. An unknown mid marks nothing, though the list
                // is still refreshed.
                mData.subList(readIndex, mData.size).forEach { if (it.orientation == 1) it.isRead = true }
            }
            adapter.notifyDataSetChanged()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initListener() {
        mView!!.findViewById<RecyclerView>(R.id.rvReply)
            .addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                // Any finger down in the message list closes the keyboard and the panel; returning
                // false lets scrolling and item clicks go on as normal.
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    if (e.action == MotionEvent.ACTION_DOWN) {
                        hideKeyboard()
                        hideMorePanel()
                    }
                    return false
                }

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
            })

        // ivMore gets the handler that shows imageChatMsg and ivEmoji the one that shows
        // emojiLayout.
        mView!!.findViewById<ImageView>(R.id.ivMore).setOnClickListener(onEmojiClick)
        mView!!.findViewById<ImageView>(R.id.ivEmoji).setOnClickListener(onMoreClick)
        mView!!.findViewById<CustomEditText>(R.id.etContent).setOnTouchListener(onEditTouch)
        mView!!.findViewById<ItemChatMoreView>(R.id.tv_camera).setOnClickListener(onCameraClick)
        mView!!.findViewById<ItemChatMoreView>(R.id.tvPhoto).setOnClickListener(onAlbumClick)
        mView!!.findViewById<EmojiLayout>(R.id.emojiLayout).setOnEmojiListener(object :
            EmojiListener {
            // When visibility turns true and DisplayUtils.isEmpty(etContent, 0) returns false, a
            // thread starts the delete loop; in every other case the last thread is interrupted
            // and forgotten. keepDeleting is what actually ends the loop, because its sleep
            // ignores interrupts.
            override fun onEmojiVisibilityChanged(visible: Boolean) {
                keepDeleting = visible
                deleteThread = if (!DisplayUtils.isEmpty(mView!!.findViewById<CustomEditText>(R.id.etContent), 0) && visible) {
                    Thread(deleteRunnable).apply { start() }
                } else {
                    deleteThread?.interrupt()
                    null
                }
            }

            // A null emoji is ignored. Otherwise it is sent at once as a type-1 message with the
            // emoji as content and data, or "" when null, as remark, following the same save,
            // insert and post order as text messages.
            override fun onEmojiClick(emoji: String?, data: String?) {
                emoji ?: return
                if (userBean == null) {
                    userBean = PrefsUtil.readObject(requireContext(), "userCache", ExtUserBean::class.java)
                }
                val msgBean = buildMsgBean(1, emoji).apply {
                    to = friendId
                    remark = data ?: ""
                }

                mData.add(0, msgBean)
                DbDao.getInstance(activity)?.saveMsg(
                    "friend" + friendId,
                    msgBean
                )
                adapter.notifyItemInserted(0)
                mView!!.findViewById<RecyclerView>(R.id.rvReply).smoothScrollToPosition(0)
                EventBus.getDefault().post(SendMsgEvent(msgBean))
            }

            // Turns the text result into one span drawing the asset image at uri, sized 20 dp
            // square, for example 60 px at density 3.0. It is inserted at the cursor, replaces a
            // selection, or is appended when the cursor position is invalid; failures such as a
            // missing asset are swallowed.
            override fun onImageResult(result: String, uri: String) {
                try {
                    val spannableString = SpannableString(result)
                    val drawable = activity!!.assets.open(uri).use { stream ->
                        BitmapDrawable(
                            activity!!.resources,
                            stream
                        )
                    }
                    drawable.setBounds(
                        0, 0,
                        DisplayUtils.dpToPx(activity!!, 20f).toInt() + 0,
                        DisplayUtils.dpToPx(activity!!, 20f).toInt()
                    )
                    spannableString.setSpan(
                        CenteredImageSpan(drawable),
                        0,
                        result.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    val editable = mView!!.findViewById<CustomEditText>(R.id.etContent).editableText
                    val selectionStart = mView!!.findViewById<CustomEditText>(R.id.etContent).selectionStart
                    val selectionEnd = mView!!.findViewById<CustomEditText>(R.id.etContent).selectionEnd


                    // 确保插入点有效
                    if (selectionStart >= 0 && selectionStart <= editable.length) {
                        if (selectionStart == selectionEnd) {
                            editable.insert(selectionStart, spannableString)
                        } else {
                            editable.replace(selectionStart, selectionEnd, spannableString)
                        }
                    } else {
                        // 无效光标位置时追加到末尾
                        editable.append(spannableString)
                    }


                } catch (e: Exception) {
                }
            }
        })

        mView!!.findViewById<ItemChatMoreView>(R.id.tvFile).setOnClickListener(onFileClick)
        mView!!.findViewById<CustomEditText>(R.id.etContent)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // The send button shows for any non-empty text, spaces included, while onSendClick
                // trims first; "   " shows the button but tapping it sends nothing.
                override fun afterTextChanged(s: Editable) {
                    mView!!.findViewById<TextView>(R.id.txtSend).visibility =
                        if (s.isNotEmpty()) View.VISIBLE else View.GONE
                }
            })
        mView!!.findViewById<TextView>(R.id.txtSend).setOnClickListener(onSendClick)
        mView!!.findViewById<CustomEditText>(R.id.etContent).setOnEditorActionListener(onEditorAction)
        // Pulling down loads the next older page through onRefresh.
        mView!!.findViewById<SwipeRefreshLayout>(R.id.refreshLay).setOnRefreshListener(onRefresh)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setChatFriend(friend: String?) {
        loadedPages = 0
        lastMsgId = null
        friendId = friend
        mData.clear()
        try {
            if (::adapter.isInitialized) adapter.notifyDataSetChanged()
        } catch (e: Exception) {
        }
        if (mView != null) {
            userTable = DbDao.getInstance(activity)?.getUserTable(friendId!!)
        }
    }

    override fun initView() {
        mView!!.findViewById<RelativeLayout>(R.id.rlFriend).visibility = View.GONE
        mView!!.findViewById<ImageView>(R.id.ivChatExtra).visibility = View.GONE
        mView!!.findViewById<ItemChatMoreView>(R.id.tvRedPackage).visibility = View.GONE

        // Reverse layout puts index 0, the newest message, at the bottom, and stackFromEnd keeps a
        // short list anchored there.
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, true).apply {
            stackFromEnd = true
            reverseLayout = true
        }
        mView!!.findViewById<RecyclerView>(R.id.rvReply).layoutManager = layoutManager

        // When the per-user preference "enterSendMsg" + App.userId is set, the input becomes
        // single-line text with a send action, so Enter reaches onEditorAction instead of adding a
        // new line.
        val enterSend = SpUtils.getBoolean(activity, "enterSendMsg" + App.userId, false)
        if (enterSend) {
            mView!!.findViewById<CustomEditText>(R.id.etContent).imeOptions = EditorInfo.IME_ACTION_SEND
            mView!!.findViewById<CustomEditText>(R.id.etContent).inputType = InputType.TYPE_CLASS_TEXT
        }
    }

    /**
     * Focus comes before showSoftInput, and the list jumps to the newest message so it stays in
     * sight above the keyboard.
     */
    private fun showKeyboard() {
        mView!!.findViewById<CustomEditText>(R.id.etContent).requestFocus()
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(mView!!.findViewById<CustomEditText>(R.id.etContent), 0)
        mView!!.findViewById<RecyclerView>(R.id.rvReply).scrollToPosition(0)
    }

    private fun focusInput() {
        hideMorePanel()
        showKeyboard()
    }

    /**
     * null means the next page starts from the newest message; onRefresh sets it to the oldest
     * loaded id.
     */
    private var lastMsgId: Long? = null
    /**
     * Only zero versus non-zero matters: zero marks the first page, which gets the placeholder,
     * the scroll and the read marking.
     */
    private var loadedPages = 0
    /**
     * Acts only when the chat's recent-chat row exists with unread_count above 0: it is set to 0,
     * readMid moves to mid when that is non-empty, the row is saved, and an OperatorEvent with
     * code 12 for this chat key is posted. With nothing unread, no event is posted.
     */
    private fun markAsRead(mid: String?) {
        DbDao.getInstance(activity)?.getRecentChat(
            "friend" + friendId
        ).also {
            if (it != null && it.bean != null && it.bean!!.unread_count > 0) {
                it.bean!!.unread_count = 0
                if (!mid.isNullOrEmpty()) it.bean!!.readMid = mid
                DbDao.getInstance(activity)?.updateRecentChat(it)
                EventBus.getDefault().post(
                    OperatorEvent(
                        12,
                        "friend" + friendId,
                        null
                    )
                )
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateMsgStatus(event: MsgStatusEvent) {
        if (event.friendId == friendId) {
            // The message is found by sendId, since mid may be replaced from the event; mid
            // changes only when the event carries a non-empty one. onItemRemoved then rebinds that
            // row's status views in place instead of notifying the adapter.
            mData.findFirst { it -> it.sendId == event.sendId }?.also {
                if (!TextUtils.isEmpty(event.mid)) it.mid = event.mid
                it.msgStatus = event.status
                adapter.onItemRemoved(it)
            }
        }
    }
}
