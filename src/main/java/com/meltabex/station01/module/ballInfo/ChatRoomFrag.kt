/*
 * Shows a live room's chat: a message list anchored to the bottom, a scrolling notice, a match
 * header, join notices, moderator actions on messages, and an input bar with an emoji panel.
 * bindRoom stores the room's ids and header data and asks loadMessages for the first page.
 * Pull-to-refresh fetches further pages, and messages added or removed while the room is open
 * arrive as EventBus events handled on the main thread. Every path edits the same mData list
 * behind the adapter; index 0 is drawn at the bottom of the reversed layout, and live messages are
 * inserted there. The notice marquee and the join-notice timer run as coroutine jobs that
 * setNotice and onRoomEvent cancel and restart, and onDestroy cancels them and unregisters from
 * EventBus.
 */
package com.meltabex.station01.module.ballInfo

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.common.lib.util.CommonUtils
import com.meltabex.station01.R
import app.init.AppSdkInit
import app.common.base.ui.BaseFragment
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import com.meltabex.station01.core.App
import com.meltabex.station01.dialog.ActionDialog
import app.dialog.ConfirmDialog2
import com.meltabex.station01.entity.AnchorData
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.DeleteRoomMsgData
import com.meltabex.station01.entity.LiveDetailsBean
import com.meltabex.station01.entity.live.ChatRoomData
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.event.ClearMsgEvent
import com.meltabex.station01.event.DeleteRoomMsgEvent
import app.sports.core.event.RoomMsgEvent
import app.event.UpdateListEvent
import app.chat.sendRoomMessage
import com.meltabex.station01.feature.live.colors
import app.login.LoginUtils
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import com.meltabex.station01.listener.FragmentCallbacks
import com.meltabex.station01.listener.SimpleTextWatcher
import com.meltabex.station01.module.chat.findFirst
import com.meltabex.station01.module.chat.showToast
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.support.assignRoles
import com.meltabex.station01.support.parseHtmlLinks
import com.meltabex.station01.support.prepareMessage
import app.station.core.widget.EmojiListener
import app.util.SpUtils
import core.app.base.util.emoji.EmojiStore
import app.ui.span.CenteredImageSpan
import com.meltabex.station01.widget.EmojiLayout
import com.meltabex.station01.widget.EmojiSplitTextView
import com.meltabex.station01.widget.EnterSendEditText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.backgroundDrawable
import kotlin.random.Random

/**
 * Implements FragmentCallbacks so the host can report keyboard changes. initView, initListener and
 * initData rely on mView already being inflated, and most of them dereference it with !!.
 */
class ChatRoomFrag : BaseFragment(), FragmentCallbacks {
    /**
     * Set only by bindRoom. It is used as "room-<roomId>" when live events are matched, as a path
     * segment in message requests, and as the room_id form field.
     */
    private var roomId: String? = null

    /**
     * Compared with App.userId in the row click rule, and sent as member_id when a message is
     * deleted. The delete handlers declare a local uid that shadows this field inside their loops.
     */
    private var uid: String? = null
    /**
     * When true, onRoomEvent drops system messages entirely. It is loaded from preferences in
     * initView and flipped by the iv_join_hint toggle.
     */
    private var joinHintEnabled = false
    /**
     * Role lists replaced by every message response that carries them, then passed to assignRoles
     * for both fetched and live messages. If a response has no data, the old arrays stay.
     */
    private var managers: Array<String>? = null
    private var services: Array<String>? = null
    private var assistants: Array<String>? = null
    /**
     * Sent to prepareMessage for each message and used to query anchor/detail in loadMessages(2).
     */
    private var memberId: String? = null
    /**
     * Assigned in initData. Network callbacks and event handlers call notify on it, so they assume
     * initData has already run.
     */
    private lateinit var adapter: DefaultRecyclerAdapter<MsgBean>
    /**
     * The notice text goes through parseHtmlLinks, with the default string as a fallback when that
     * returns null. tv_notice uses LinkMovementMethod (set in initView), so links in it can be
     * tapped.
     */
    fun setNotice(text: String?) {
        //公告移动
        mView?.findViewById<TextView>(R.id.tv_notice)
            ?.let {
                it.text = parseHtmlLinks(
                    requireContext(),
                    text
                )
                    ?: getString(R.string.room_notice_default)
            }
        // Cancels any running marquee before starting a new one, so repeated calls never leave two
        // loops scrolling the same view.
        startjob?.cancel()
        start()
        // Width is only known after layout, so the marquee first runs unconditionally and is
        // stopped here once a layout pass shows the text is short.
        mView?.findViewById<TextView>(R.id.tv_notice)
            ?.viewTreeObserver
            ?.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removes itself at once, so the check runs on the first layout pass only and
                    // is not repeated on later relayouts.
                    mView?.findViewById<TextView>(R.id.tv_notice)?.viewTreeObserver?.removeOnGlobalLayoutListener(
                        this
                    )
                    val textWidth = mView?.findViewById<TextView>(R.id.tv_notice)?.width ?: 0
                    // Example: a tv_notice 700 px wide on a 1080 px screen fits without scrolling,
                    // so the job is cancelled; a 1500 px one keeps scrolling.
                    if (textWidth < resources.displayMetrics.widthPixels) {
                        startjob?.cancel()
                    }
                }
            })
    }



    /**
     * Removes a single message on the server, identified by its mid, with uid as member_id. The
     * list is updated only when the parsed response reports code 200.
     */
    private fun deleteRoomMessage(b: MsgBean) {
        val activity = requireActivity()
        val formBody = FormBody.Builder()
            .add("mid", b.getMid())
            .add("member_id", uid.toString())
            .build()
        OkClientHelper.post(
            activity,
            "del_room_msg",
            formBody,
            BaseResData::class.java,
            object : ResultCallback {
                override fun onSuccess(any: Any?) {
                    activity?.showToast(ResponseMessageUtils.getMessage(any))
                }

                // The parsed BaseResData arrives here. Code 200 removes the exact bean from mData
                // and redraws; any other code shows the server's msg.
                @SuppressLint("NotifyDataSetChanged")
                override fun onError(any: Any?) {
                    val data = any as BaseResData
                    if (data.code == 200) {
                        mData.remove(b)
                        adapter.notifyDataSetChanged()
                    } else {
                        activity?.showToast(data.msg)
                    }
                }
            }
        )
    }


    /**
     * Asks the server to forbid sender b in this room. On code 200 every loaded message whose from
     * equals b is removed.
     */
    private fun forbidUserSpeech(b: String) {
        OkClientHelper.post(
            requireActivity(),
            "forbidden_speech_live_room",
            FormBody.Builder()
                .add("uid", b)
                .add("room_id", roomId.toString())
                .build(),
            BaseResData::class.java,
            object : ResultCallback {
                @SuppressLint("NotifyDataSetChanged")
                override fun onError(any: Any?) {
                    val data = any as BaseResData
                    if (data.code == 200) {
                        if (mData.size > 0) {
                            // Matches are gathered first and removed in one call, because removing
                            // from mData inside its own for-each would throw
                            // ConcurrentModificationException.
                            val iterator = ArrayList<MsgBean>()
                            for (item in mData) {
                                if (item.getFrom() == b) {
                                    iterator.add(item)
                                }
                            }

                            mData.removeAll(iterator)
                            adapter.notifyDataSetChanged()
                        }
                    }
                    // The server message is shown whether or not the code was 200.
                    activity?.showToast(data.msg)
                }

                override fun onSuccess(any: Any?) {

                }
            }
        )
    }

    /**
     * Opening the keyboard hides and deselects the emoji panel so the two never share the screen.
     * Closing it returns the list to position 0. Errors, such as a missing view, are swallowed.
     */
    override fun onKeyboardVisibilityChanged(opened: Boolean, statusBarHeight: Int) {
        try {
            if (mView == null) return;
            if (opened) {
                mView!!.findViewById<EmojiLayout>(R.id.emoji_layout)
                    .setVisibility(View.GONE)
                mView!!.findViewById<EmojiLayout>(R.id.emoji_layout)
                    .setSelected(false)
            } else {


                // The 50 ms delay lets the layout settle after the keyboard closes. Only then is
                // the scroll to the bottom item made and the new-message tag hidden.
                mView!!.findViewById<RecyclerView>(R.id.rv_chat).postDelayed({
                    mView!!.findViewById<RecyclerView>(R.id.rv_chat)
                        .scrollToPosition(0)
                    mView!!.findViewById<TextView>(R.id.tv_new_msg).visibility =
                        View.GONE
                }, 50)

            }
        } catch (ignored: Exception) {
        }
    }

    override fun onKeyboardHeightChanged(height: Int) {}

    /**
     * Lazily taken from roomMData on first access. The adapter is built over this same list
     * instance, so every edit needs a matching notify call.
     */
    private val mData by lazy(roomMData)

    /**
     * Returns the mid of the item that findFirst gives back for an always-true predicate. It
     * returns "" when the list is empty, no item is found, or that mid is null. loadMessages(1)
     * uses it as the anchor of an "up" request.
     */
    fun getMid(): String {
        var str = ""
        if (mData.isNotEmpty()) {
            val firstOrNull = mData.findFirst { true }
            if (firstOrNull != null) {
                val mid = firstOrNull.getMid()
                if (mid != null) {
                    str = mid
                }
            }
        }
        return str
    }

    /**
     * Uses etContent's window token. mView must be non-null here, or the !! throws.
     */
    private fun hideKeyboard() {
        val manager =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(
            mView!!.findViewById<EnterSendEditText>(R.id.etContent).windowToken,
            0
        )
    }

    /**
     * Cached by bindRoom so initData can fill the header when the view is built after the room was
     * bound.
     */
    private var nickname: String? = null
    private var avatarUrl: String? = null

    /**
     * Switches the fragment to a new room. It notifies about the room being left, replaces the
     * ids, resets paging, reloads page 1, and fills the header, notice, team logos, scores and
     * viewer count. A null liveBean leaves every id null.
     */
    @SuppressLint("SetTextI18n")
    fun bindRoom(avartar: String?, liveBean: LiveDetailsBean?) {

        // roomId still holds the previous room here. The UpdateListEvent therefore names the room
        // being left, as "room-<old id>", and is skipped on the first bind.
        if (roomId != null) {
            EventBus.getDefault().post(
                UpdateListEvent(
                    arrayOf("room-$roomId"),
                    1
                )
            )
        }

        // The ids must be stored before loadMessages runs below, because the request URLs and
        // prepareMessage read them.
        this.memberId = liveBean?.member_id
        this.roomId = liveBean?.room_id
        this.uid = liveBean?.uid
        page = 1
        this.nickname = liveBean?.nickname
        this.avatarUrl = avartar

        // Stops before any view work if the list view is absent from the layout. A null mView
        // would already throw at the !!.
        if (mView!!.findViewById<RecyclerView>(R.id.rv_chat) == null) return

        // A null, empty or "0" type hides the match info block. Any other type leaves its
        // visibility as it was.
        if (liveBean?.type.isNullOrEmpty() || liveBean?.type == "0") {
            mView?.findViewById<ConstraintLayout>(R.id.cl_match_info)?.visibility =
                View.GONE
        }


        setNotice(liveBean?.room_notice_new)

        mView!!.findViewById<TextView>(R.id.tv_new_msg).visibility =
            View.GONE

        // Repeats the reset above and fetches page 1, which clears mData when the response
        // arrives.
        page = 1
        this.loadMessages(0)

        Glide.with(this)
            .load(avartar)
            .apply(
                RequestOptions()
                    .placeholder(R.mipmap.ic_avatar_default)
                    .error(R.mipmap.ic_avatar_default)
            )
            .transform(CircleCrop())
            .into(mView!!.findViewById<ImageView>(R.id.iv_avatar))
        mView!!.findViewById<TextView>(R.id.tv_nickname)
            .text = this.nickname

        // With neither avatar nor nickname passed in, the anchor's profile is fetched through
        // loadMessages(2), which then overwrites both header views.
        if (avartar == null && nickname == null) {
            this.loadMessages(2)
        }

        // Chinese names fall back from the home_name_zh / away_name_zh fields to the *_team_zh
        // fields when the first is null.
        mView?.findViewById<TextView>(R.id.tv_home_name)
            ?.text = liveBean?.home_name_zh ?: liveBean?.home_team_zh
        mView?.findViewById<TextView>(R.id.tv_away_name)
            ?.text = liveBean?.away_name_zh ?: liveBean?.away_team_zh
        mView?.findViewById<TextView>(R.id.tv_nickname)
            ?.text = liveBean?.nickname

        // Type selects the placeholder image: "1" and "2" each have their own, and anything else,
        // null included, gets the default. The away logo uses the same rule.
        val type = liveBean?.type
        Glide.with(requireContext())
            .load(liveBean?.home_logo)
            .placeholder(
                if (type == "1") R.mipmap.ic_team_logo_type1
                else if (type == "2") R.mipmap.ic_team_logo_type2
                else R.mipmap.ic_team_logo_default
            )
            .transform(CircleCrop())
            .into(mView!!.findViewById<ImageView>(R.id.iv_home_logo))

        val awayType = liveBean?.type
        Glide.with(requireContext())
            .load(liveBean?.away_logo)
            .placeholder(
                if (awayType == "1") R.mipmap.ic_team_logo_type1
                else if (awayType == "2") R.mipmap.ic_team_logo_type2
                else R.mipmap.ic_team_logo_default
            )
            .transform(CircleCrop())
            .into(mView!!.findViewById<ImageView>(R.id.iv_away_logo))


        // The selected flag on the score views marks types "1" and "2". This block and
        // updateScores show the scores only when it is set.
        if (liveBean?.type == "1" || liveBean?.type == "2") {
            mView?.findViewById<TextView>(R.id.tv_home_score)?.isSelected = true
            mView?.findViewById<TextView>(R.id.tv_away_score)?.isSelected = true
        } else {

            mView?.findViewById<TextView>(R.id.tv_home_score)?.isSelected = false
            mView?.findViewById<TextView>(R.id.tv_away_score)?.isSelected = false
        }

        // A null liveBean makes state null, which passes this != 0 test. The scores still stay
        // hidden in that case, because a null type left them unselected.
        if (liveBean?.state != 0) {
            val homeScore = mView?.findViewById<TextView>(R.id.tv_home_score)
            if (homeScore?.isSelected == true) {
                mView?.findViewById<TextView>(R.id.tv_home_score)?.visibility =
                    View.VISIBLE
                mView?.findViewById<TextView>(R.id.tv_away_score)?.visibility =
                    View.VISIBLE
            }
        }

        // Missing scores show "0", so the views never show stale values from the previous room.
        mView?.findViewById<TextView>(R.id.tv_home_score)
            ?.text = liveBean?.home_score ?: "0"
        mView?.findViewById<TextView>(R.id.tv_away_score)
            ?.text = liveBean?.away_score ?: "0"

        // A null viewer count is formatted from the literal "99".
        mView?.findViewById<TextView>(R.id.tv_viewer)?.text =
            CommonUtils.formatCount(liveBean?.viewer ?: "99")
    }

    /**
     * type 0 loads a page of 20 using page, type 1 loads up to 50 entries anchored at getMid()
     * with type=up, and type 2 fetches the anchor's profile for the header. Any other value does
     * nothing.
     */
    fun loadMessages(type: Int) {
        when (type) {
            0 -> {
                val activity = this.activity
                // The return inside the if-expression leaves loadMessages entirely. While
                // AppSdkInit.enabled is true, no message request is made.
                val url = if (AppSdkInit.enabled) {
                    mView?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
                    return
                } else {
                    "get_room_msg/" + this.roomId + "?limit=20&type=down&page=" + this.page
                }
                // In these callbacks the parsed ChatRoomData is delivered to onError, and
                // onSuccess only stops the refresh spinner.
                OkClientHelper.get(
                    activity, url, ChatRoomData::class.java,
                    object : ResultCallback {
                        @SuppressLint("NotifyDataSetChanged")
                        override fun onError(any: Any?) {
                            mView!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
                                .setRefreshing(false)
                            // The cast assumes the helper passes a ChatRoomData into this
                            // callback.
                            val chatData = any as ChatRoomData
                            // Any exception here, such as data being null, is swallowed, and the
                            // previous role arrays stay in force.
                            try {
                                managers = chatData.data.manage
                                services = chatData.data.service
                                assistants = chatData.data.assistant
                            } catch (ex: Exception) {
                            }
                            // Responses without code 200, or with null data, leave the list
                            // untouched. The spinner has already been stopped above.
                            if (chatData.code == 200) {
                                val data = chatData.data
                                if (data != null) {
                                    // Page 1 replaces the whole list. Later pages, from
                                    // pull-to-refresh, are appended behind the existing items.
                                    if (page == 1) {
                                        mData.clear()
                                        // onEach returns the same list, so reversed is not
                                        // reordered here. Each sender keeps the color nameColors
                                        // first gave it; colors must be non-empty, because
                                        // Random.nextInt(0) throws.
                                        val reversed = data.data.onEach { item ->
                                            if (nameColors[item.getFrom()] == null) {
                                                nameColors[item.getFrom()] =
                                                    colors[Random.nextInt(colors.size)]
                                            }
                                            item.setTextColor(nameColors[item.getFrom()])

                                        }
                                        // Each item is inserted at index 0, which reverses the
                                        // order. A response [a, b, c] leaves mData as [c, b, a],
                                        // so c sits at position 0, drawn at the bottom.
                                        reversed.forEach { item ->
                                            mData.add(
                                                0, assignRoles(
                                                    item.prepareMessage(memberId),
                                                    managers,
                                                    services,
                                                    assistants
                                                )
                                            )
                                        }
                                        adapter.notifyDataSetChanged()
                                        // Scrolls at once and again after 200 ms, so the bottom
                                        // item stays in view when later layout passes, such as
                                        // images loading, change the row heights.
                                        mView!!.findViewById<RecyclerView>(R.id.rv_chat)
                                            .scrollToPosition(0)
                                        mView!!.findViewById<RecyclerView>(R.id.rv_chat)
                                            .postDelayed({
                                                mView!!.findViewById<RecyclerView>(R.id.rv_chat)
                                                    .scrollToPosition(0)
                                            }, 200)
                                    } else {
                                        // 更早的消息按时间倒序追加到列表末尾
                                        data.data.reverse()
                                        val reversed = data.data.onEach { item ->
                                            if (nameColors[item.getFrom()] == null) {
                                                nameColors[item.getFrom()] =
                                                    colors[Random.nextInt(colors.size)]
                                            }
                                            item.setTextColor(nameColors[item.getFrom()])
                                        }
                                        // Items are appended after an in-place reverse. If mData
                                        // is [x] and the page is [d, e, f], the result is [x, f,
                                        // e, d]; with the reversed layout, d ends up at the very
                                        // top of the screen.
                                        reversed.forEach { item ->
                                            mData.add(
                                                assignRoles(
                                                    item.prepareMessage(memberId),
                                                    managers,
                                                    services,
                                                    assistants
                                                )
                                            )
                                        }
                                        adapter.notifyDataSetChanged()
                                    }
                                }
                            }
                        }

                        override fun onSuccess(any: Any?) {
                            mView!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
                                .setRefreshing(false)
                        }
                    })

            }

            1 -> {
                val activity = this.activity
                // As in type 0, a set AppSdkInit.enabled returns from loadMessages before any
                // request, here without touching the spinner. An empty list sends an empty mid.
                val url = if (AppSdkInit.enabled) {
                    return
                } else {
                    "get_room_msg/" + this.roomId + "?limit=50&mid=" + (if (mData.size == 0) "" else getMid()) + "&type=up"
                }
                OkClientHelper.get(
                    activity,
                    url,
                    ChatRoomData::class.java,
                    object : ResultCallback {
                        @SuppressLint("NotifyDataSetChanged")
                        override fun onError(any: Any?) {
                            mView!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
                                .setRefreshing(false)

                            val chatData = any as ChatRoomData
                            try {
                                managers = chatData.data.manage
                                services = chatData.data.service
                                assistants = chatData.data.assistant
                            } catch (ex: Exception) {
                            }
                            if (chatData.code == 200) {
                                val data = chatData.data
                                if (data != null) {
                                    // Unlike type 0, nothing is cleared. Every returned item is
                                    // inserted at index 0 in turn, so for [a, b] b ends at
                                    // position 0, and the list then jumps to the bottom.
                                    val reversed = data.data.onEach { item ->
                                        if (nameColors[item.getFrom()] == null) {
                                            nameColors[item.getFrom()] =
                                                colors[Random.nextInt(colors.size)]
                                        }
                                        item.setTextColor(nameColors[item.getFrom()])
                                    }
                                    reversed.forEach { item ->
                                        mData.add(
                                            0, assignRoles(
                                                item.prepareMessage(memberId),
                                                managers,
                                                services,
                                                assistants
                                            )
                                        )
                                    }
                                    adapter.notifyDataSetChanged()
                                    mView!!.findViewById<RecyclerView>(R.id.rv_chat)
                                        .scrollToPosition(0)
                                }
                            }
                        }

                        override fun onSuccess(any: Any?) {
                        }
                    })
            }

            // Fetches anchor/detail for memberId. On code 200 the avatar and nickname in the
            // header are replaced with the profile's face and nickname.
            2 -> {
                val activity = this.activity
                val stringBuilder = StringBuilder()
                stringBuilder.append("anchor/detail")
                stringBuilder.append("?member_id=" + this.memberId)
                OkClientHelper.get(
                    activity,
                    stringBuilder.toString(),
                    AnchorData::class.java,
                    object : ResultCallback {
                        override fun onError(any: Any?) {
                            val anchorData = any as AnchorData
                            if (anchorData.code == 200) {
                                Glide.with(this@ChatRoomFrag)
                                    .load(anchorData.data.detail.face)
                                    .apply(
                                        RequestOptions()
                                            .placeholder(R.mipmap.ic_avatar_default)
                                            .error(R.mipmap.ic_avatar_default)
                                    )
                                    .transform(CircleCrop())
                                    .into(mView!!.findViewById<ImageView>(R.id.iv_avatar))
                                mView!!.findViewById<TextView>(R.id.tv_nickname)
                                    .setText(anchorData.data.detail.nickname)
                            }
                        }

                        override fun onSuccess(any: Any?) {
                        }
                    })
            }
        }
    }

    /**
     * Page number for type 0 requests. bindRoom resets it to 1, and each pull-to-refresh
     * increments it before loading.
     */
    private var page = 1
    /**
     * Maps a sender id to a color from colors, so each sender keeps one color for as long as this
     * fragment lives. The map is never cleared when the room changes.
     */
    private val nameColors = hashMapOf<String, String>()

    /**
     * The field is cleared before the request, so text is not kept when sending fails. Only a code
     * other than 200 is reported, as a toast.
     */
    fun sendMsg() {
        val content =
            mView!!.findViewById<EnterSendEditText>(R.id.etContent).getText().toString()
                .trim();
        mView!!.findViewById<EnterSendEditText>(R.id.etContent).setText("");
        val activity = requireActivity();
        activity.sendRoomMessage(roomId, content) { code, _, msg ->
            if (code != 200) {
                activity.showToast(msg ?: "")
            }
        }
    }

    /**
     * A ClearMsgEvent of type "init" triggers loadMessages(1). Other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) // 在UI线程执行
    fun addFriendEvent(event: ClearMsgEvent) {
        if (event.getType() == "init") {
            loadMessages(1);
        }
    }

    /**
     * Removes messages for this room on a DeleteRoomMsgEvent. It applies the same rule as
     * deleteRoomMsg, reading the fields from the event's nested message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) // 在UI线程执行
    @SuppressLint("NotifyDataSetChanged")
    fun deleteMsgEvent(event: DeleteRoomMsgEvent) {
        if (event.getMsg().getRoom_id() == roomId) {
            val iterator = java.util.ArrayList<MsgBean>()
            mData.forEach { item ->
                val uid = event.getMsg().getUid()
                // With no uid, only entries whose mid is in the event's mid list are removed, and
                // a null list removes nothing. With a uid, every message from that sender is
                // removed. Example: uid "42" clears every row whose from is "42".
                if (uid.isNullOrEmpty()) {

                    if ((event.getMsg().getMid()
                            ?: arrayListOf()).contains(item.getMid())
                    ) {
                        iterator.add(item)
                    }
                } else {

                    if (item.getFrom() == uid) {

                        iterator.add(item)
                    }
                }
            }


            // Removal happens after the loop, for the same concurrent-modification reason as in
            // forbidUserSpeech.
            mData.removeAll(iterator)
            adapter.notifyDataSetChanged()


        }

    }

    /**
     * Applies the removal rule of deleteMsgEvent to a DeleteRoomMsgData posted directly on the
     * bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) // 在UI线程执行
    @SuppressLint("NotifyDataSetChanged")
    fun deleteRoomMsg(event: DeleteRoomMsgData) {
        if (event.getRoom_id() == roomId) {
            val iterator = java.util.ArrayList<MsgBean>()
            mData.forEach { item ->
                val uid = event.getUid()
                if (uid.isNullOrEmpty()) {

                    if ((event.getMid()
                            ?: arrayListOf()).contains(item.getMid())
                    ) {
                        iterator.add(item)
                    }
                } else {

                    if (item.getFrom() == uid) {

                        iterator.add(item)
                    }
                }
            }


            mData.removeAll(iterator)
            adapter.notifyDataSetChanged()

        }

    }

    /**
     * Handles each live message. Events for other rooms are ignored. System messages drive the
     * join banner and are never added to the list; other messages are added at position 0 unless
     * one with the same mid is already loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) // 在UI线程执行
    @SuppressLint("NotifyDataSetChanged")
    fun onRoomEvent(event: RoomMsgEvent) {


        // While AppSdkInit.enabled is set, live messages are dropped, which matches loadMessages
        // fetching nothing in that state.
        if (AppSdkInit.enabled) return

        // Live events carry the room id with a "room-" prefix, so roomId 15 matches "room-15".
        if (event.getMsg().getRoomId() == "room-$roomId") {
            // With the toggle set, system messages are dropped before anything else runs.
            if (joinHintEnabled && event.getMsg()
                    .getContent_type() == "system"
            ) return
            val type = event.getMsg().getContent_type() == "system"
            if (type) {
                var content = event.getMsg().getContent()
                // Cuts the content at the first occurrence of the fixed join suffix. The leading
                // greeting is then replaced with a space before the content is formatted, so
                // "欢迎Tom加入聊天室" becomes " Tom". Platform "1" selects the other hint template.
                if (event.getMsg().getContent().endsWith("加入聊天室")) {
                    content = event.getMsg().getContent().substring(
                        0, event.getMsg().getContent()
                            .indexOf(
                                "加入聊天室",
                                0,
                            )
                    )
                }
                mView?.findViewById<TextView>(R.id.tv_join_notice)?.let {
                    it.text = Html.fromHtml(
                        String.format(
                            getString(
                                if (event.getMsg().getPlatform() == "1") R.string.room_join_hint_platform
                                else R.string.room_join_hint
                            ),
                            content.replace("欢迎", " ")
                        )
                    )
                }


                // The entry animation is attached only when the banner becomes visible. A second
                // join while it is showing just swaps the text.
                if (mView?.findViewById<TextView>(R.id.tv_join_notice)?.visibility != View.VISIBLE) {

                    mView?.findViewById<TextView>(R.id.tv_join_notice)?.visibility = View.VISIBLE
                    mView?.findViewById<TextView>(R.id.tv_join_notice)?.animation =
                        AnimationUtils.makeInChildBottomAnimation(requireContext())
                }
                // 重置计时器
                roomEventJob?.cancel()
                // 启动新计时器
                roomEventJob = lifecycleScope.launch(Dispatchers.Main) {
                    // Each system message cancels the previous timer, so the banner is hidden 3 s
                    // after the last join, not after the first.
                    delay(3000)
                    launch(Dispatchers.Default) {
                        withContext(Dispatchers.Main) { hideLabel() }
                    }
                }
            } else {
                // This branch already excludes system messages, so the check only skips a message
                // when some loaded item matches BeanMidEquals for it.
                if (event.getMsg().getContent_type() != "system" && mData.any(BeanMidEquals(event.getMsg()))) return


                // A new sender gets a random color, so the rows from one sender keep the same
                // color.
                if (nameColors[event.getMsg().getFrom()] == null) {
                    nameColors[event.getMsg().getFrom()] = colors[Random.nextInt(colors.size)]
                }

                event.getMsg().setTextColor(nameColors[event.getMsg().getFrom()])


                mData.add(
                    0, assignRoles(
                        event.getMsg().prepareMessage(memberId),
                        managers,
                        services,
                        assistants
                    )
                )

                // findFirstVisibleItemPosition reads the layout as it was before this insert. A
                // value other than 0 means the user has scrolled away from the bottom.
                val recyclerView = mView!!.findViewById<RecyclerView>(R.id.rv_chat)

                // 是否在最底下
                val linearLayoutManger = recyclerView.layoutManager as LinearLayoutManager
                val lastPosition = linearLayoutManger.findFirstVisibleItemPosition()
                // The tag is shown and the view stays in place only if the user is away from the
                // bottom, the list has at least 3 items, and the sender is not the current user
                // (or no one is signed in). Example: scrolled to position 6 when someone else
                // posts, the tag shows; the user's own post always jumps to the bottom.
                if (lastPosition != 0 && mData.size >= 3 && (event.getMsg().getFrom() != App.userId
                            || App.userId == null)

                ) {
                    adapter.notifyItemInserted(0)
                    mView!!.findViewById<TextView>(R.id.tv_new_msg).visibility =
                        View.VISIBLE
                } else {
                    // A full refresh followed by a jump to position 0 keeps the new message in
                    // view.
                    adapter.notifyDataSetChanged()
                    mView!!.findViewById<RecyclerView>(R.id.rv_chat)
                        .scrollToPosition(0)
                }
            }


        }
    }

    override fun getLayoutId(): Int {

        return R.layout.fragment_chat_room
    }

    /**
     * Registers for EventBus here; onDestroy unregisters. It then builds the adapter and, if a
     * room is already bound, loads the first page and the header.
     */
    override fun initData() {
        EventBus.getDefault().register(this)

        // Each row shows one MsgBean. System rows return early, keeping the role tag hidden. Other
        // rows get a role tag, a colored sender prefix and a click action for moderation.
        adapter =
            object : DefaultRecyclerAdapter<MsgBean>(activity, R.layout.item_chat_room, mData) {
                @SuppressLint("SetTextI18n")
                override fun bindItem(helper: CachedViewHolder, item: MsgBean) {

                    // System rows show raw content, with platform "1" in one color and every other
                    // platform in another.
                    if (item.getContent_type() == "system") {
                        helper.findView(R.id.tv_type).visibility = View.GONE
                        helper.findTextView(R.id.tv_content).text =
                            item.getContent()

                        helper.findTextView(R.id.tv_content).setTextColor(
                            Color.parseColor(
                                if (item.getPlatform() == "1")
                                    "#8080c2" else
                                    "#FFA800"
                            )
                        )
                        return
                    }
                    // Content is cleared first because rows are recycled, and a view may still
                    // hold a previous item's text.
                    helper.findTextView(R.id.tv_content).text =
                        null
                    helper.findView(R.id.tv_type).visibility = View.VISIBLE



                    // The label picks the first matching role in the order anchor, manager,
                    // service, assistant. It has no self case, so a self row with no other role
                    // gets the final default label.
                    helper.findTextView(R.id.tv_type).text =
                        if (item.isAnchor()) "主播"
                        else if (item.isManager()) "管理员"
                        else if (item.isCustomServer()) "客服"
                        else if (item.isAssistant()) "助理"
                        else "普通"

                    // Role and self rows use a fixed background drawable. Other senders get a
                    // rounded 3 dp background filled with their nameColors color; Color.parseColor
                    // throws if getTextColor does not parse.
                    if (item.isAnchor() || item.isManager() || item.isCustomServer() || item.isAssistant() || item.isSelf()) {
                        helper.findTextView(R.id.tv_type)
                            .setBackgroundResource(
                                if (item.isAnchor()) R.drawable.bg_tag_anchor else
                                    if (item.isManager()) R.drawable.bg_tag_manager else
                                        if (item.isCustomServer()) R.drawable.bg_tag_service else
                                            if (item.isAssistant()) R.drawable.bg_tag_assistant else
                                                if (item.isSelf()) R.drawable.bg_tag_self else R.drawable.bg_tag_normal
                            )
                    } else {
                        //应用背景


                        val bg = GradientDrawable().apply {
                            setColor(
                                Color.parseColor(
                                    item.getTextColor()
                                )
                            )
                            cornerRadius =
                                CommonUtils.dpToPx(this@ChatRoomFrag.activity!!, 3f)
                        }

                        helper.findTextView(R.id.tv_type).backgroundDrawable = bg
                    }
                    // The prefix is the nickname when it is non-empty, otherwise from_name,
                    // followed by ": ". Its length marks how much of the text receives the role
                    // color.
                    val from =
                        (if (TextUtils.isEmpty(item.getNickname())) item.getFrom_name() else item.getNickname()) + ": "

                    val sp = SpannableString(from + item.getContent()).apply {
                        setSpan(
                            ForegroundColorSpan(
                                if (item.isAnchor()) Color.parseColor("#9F6EF6")
                                else if (item.isManager()) Color.parseColor("#F06577")
                                else if (item.isCustomServer()) Color.parseColor("#23A4FF")
                                else if (item.isAssistant()) Color.parseColor("#cfb6fa")
                                else if (item.isSelf()) Color.parseColor("#1FCDC9")
                                else Color.parseColor(item.getTextColor())
                            ),
                            0, from.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }

                    (helper.findTextView(R.id.tv_content) as EmojiSplitTextView).setContent(
                        (CommonUtils.screenWidth(requireContext()) - CommonUtils.dpToPx(
                            requireContext(),
                            55f
                        ))
                            .toInt(), from + item.getContent(), from,
                        if (item.isAnchor()) Color.parseColor("#9F6EF6")
                        else if (item.isManager()) Color.parseColor("#F06577")
                        else if (item.isCustomServer()) Color.parseColor("#23A4FF")
                        else if (item.isAssistant()) Color.parseColor("#cfb6fa")
                        else if (item.isSelf()) Color.parseColor("#1FCDC9")
                        else Color.parseColor(item.getTextColor())
                    )

                    // setContent above gets the full text, the prefix, the prefix's role color,
                    // and a width of the screen width minus 55 dp. This call then sets the base
                    // text color to gray.
                    helper.findTextView(R.id.tv_content)
                        .setTextColor(Color.parseColor("#999999"))

                    // Sets whether the row opens the action dialog, based on AppSdkInit.retryLimit
                    // and the item's roles. With 3, the current user must equal uid, and the
                    // target must not be a manager, service, anchor or assistant. With 1, 2 or 5,
                    // any user may act, and the target must not be service, manager or assistant.
                    // Other values never open it.
                    helper.itemView.setOnClickListener { v: View? ->
                        if ((((App.userId == uid && AppSdkInit.retryLimit == 3) && !item.isManager() && !item.isCustomServer() && !item.isAnchor() && !item.isAssistant()) || (AppSdkInit.retryLimit == 1 && !item.isCustomServer() && !item.isManager() && !item.isAssistant()) || (AppSdkInit.retryLimit == 2 && !item.isManager() && !item.isCustomServer() && !item.isAssistant()) || (AppSdkInit.retryLimit == 5 && !item.isManager() && !item.isCustomServer() && !item.isAssistant()))
                        ) {
                            val context = requireContext()
                            ActionDialog(context)
                                .setTitle(if (TextUtils.isEmpty(item.getNickname())) item.getFrom_name() else item.getNickname())
                                .setItemClick { view ->
                                    when (view.id) {
                                        // Deletion runs at once, while forbidding the sender first
                                        // asks for confirmation in ConfirmDialog2.
                                        R.id.tv_delete -> {
                                            deleteRoomMessage(item)
                                        }

                                        R.id.tv_forbidden -> {
                                            ConfirmDialog2(requireContext())
                                                .setContent(
                                                    Html.fromHtml(
                                                        String.format(
                                                            resources.getString(R.string.string_forbidden_chat_room),
                                                            item.getFrom_name() ?: item.getNickname()
                                                        )
                                                    ),
                                                    "确定"
                                                )
                                                .setOnConfirmClick {
                                                    forbidUserSpeech(item.getFrom())
                                                }
                                                .show()
                                        }

                                    }
                                }
                                .show()
                        }
                    }
                }
            }

        // The adapter is attached before the early return below, so the list is ready for bindRoom
        // even when no room is known yet.
        mView!!.findViewById<RecyclerView>(R.id.rv_chat).adapter = adapter

        // With no room bound yet, bindRoom will load the messages and the header later.
        if (roomId.isNullOrEmpty()) {
            return
        }

        // The message load is skipped while AppSdkInit.enabled is set. The header fields cached by
        // bindRoom are still filled.
        if (!AppSdkInit.enabled) {
            this.loadMessages(0)
        }
        Glide.with(this)
            .load(avatarUrl)
            .apply(
                RequestOptions()
                    .placeholder(R.mipmap.ic_avatar_default)
                    .error(R.mipmap.ic_avatar_default)
            )
            .into(mView!!.findViewById<ImageView>(R.id.iv_avatar))
        mView!!.findViewById<TextView>(R.id.tv_nickname)
            .text = nickname



        // Same anchor profile fallback as in bindRoom.
        if (avatarUrl == null && nickname == null) {
            this.loadMessages(2)
        }
    }

    /**
     * Updates scores that arrive while the room is open. A null argument leaves that side's text
     * unchanged, and any exception is caught by runCatching and returned in its Result.
     */
    fun updateScores(homeScore: Int?, awayScore: Int?) = runCatching {
        if (mView?.findViewById<TextView>(R.id.tv_home_score)?.isSelected == true) {
            mView?.findViewById<TextView>(R.id.tv_home_score)?.visibility =
                View.VISIBLE
            mView?.findViewById<TextView>(R.id.tv_away_score)?.visibility =
                View.VISIBLE
        }

        if (homeScore != null) mView?.findViewById<TextView>(R.id.tv_home_score)?.text =
            homeScore.toString()
        awayScore?.let {
            mView?.findViewById<TextView>(R.id.tv_away_score)?.text = it.toString()
        }
    }

    /**
     * Holds the current marquee round. start() reassigns it each round, so cancelling it always
     * stops the live loop.
     */
    private var startjob: Job? = null
    /**
     * The pending 3 s job that hides the join banner.
     */
    private var roomEventJob: Job? = null
    /**
     * Main-thread scope for the marquee. It is cancelled in onDestroy, so no round survives the
     * fragment.
     */
    val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Stops both jobs and the scope so none of them touches mView after destruction. Unregistering
     * ends event delivery.
     */
    override fun onDestroy() {
        super.onDestroy()
        startjob?.cancel()
        scope.cancel()
        EventBus.getDefault().unregister(this)
        roomEventJob?.cancel()
    }

    /**
     * Wires the input bar, list gestures, refresh, new-message tag and emoji panel. Every handler
     * looks views up through mView with !!.
     */
    override fun initListener() {
        // The selected state, joinHintEnabled and the stored preference are kept equal. The key
        // includes App.userId, so each signed-in user has a separate setting.
        mView!!.findViewById<ImageView>(R.id.iv_join_hint).setOnClickListener {
            mView!!.findViewById<ImageView>(R.id.iv_join_hint).isSelected =
                !mView!!.findViewById<ImageView>(R.id.iv_join_hint).isSelected
            joinHintEnabled =
                mView!!.findViewById<ImageView>(R.id.iv_join_hint).isSelected
            SpUtils.putBoolean(
                activity, "roomChatJoinHint" + App.userId,
                mView!!.findViewById<ImageView>(R.id.iv_join_hint).isSelected
            )
            activity?.showToast(
                if (mView!!.findViewById<ImageView>(R.id.iv_join_hint).isSelected) (
                        "入场通知已关闭"
                        ) else (
                        "入场通知已开启"
                        )
            )
        }

        // Sending requires a login check, a clear AppSdkInit.enabled flag, and validateText
        // returning false for etContent.
        mView!!.findViewById<TextView>(R.id.tv_send)
            .setOnClickListener {
                val activity =
                    requireActivity()
                if (!LoginUtils.isLoggedIn(activity, true)) return@setOnClickListener
                if (AppSdkInit.enabled) {
                    activity.showToast("直播间尚未开放");
                } else if (!CommonUtils.validateText(
                        mView!!.findViewById<EnterSendEditText>(R.id.etContent),
                        0
                    )
                ) {
                    sendMsg()
                }
            }

        // Action 0 is MotionEvent.ACTION_DOWN. Any touch on the list closes the keyboard and the
        // emoji panel.
        mView!!.findViewById<RecyclerView>(R.id.rv_chat).addOnItemTouchListener(
            object : RecyclerView.OnItemTouchListener {
                override fun onInterceptTouchEvent(
                    rv: RecyclerView,
                    e: MotionEvent
                ): Boolean {
                    if (e.action == 0) {
                        hideKeyboard()
                        mView!!.findViewById<EmojiLayout>(R.id.emoji_layout)
                            .setVisibility(View.GONE)
                        mView!!.findViewById<EmojiLayout>(R.id.emoji_layout)
                            .setSelected(false)
                    }

                    // Returning false never intercepts, so scrolling and row clicks still reach
                    // the list.
                    return false
                }

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                }

                override fun onRequestDisallowInterceptTouchEvent(z: Boolean) {}
            })
        // Page is incremented before loading, so the first pull asks for page 2, and the result is
        // appended behind the loaded items.
        mView!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
            .setOnRefreshListener {
                page++
                loadMessages(0)
            }
        // Handles the keyboard's send action. Empty or whitespace-only input is not consumed,
        // which leaves the IME's default behavior in place.
        mView!!.findViewById<EnterSendEditText>(R.id.etContent)
            .setOnEditorActionListener { v, actionId, event ->
                var callback = false //是否响应. true是,false否;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    //点击发送按钮回调代码
                    if (!TextUtils.isEmpty(
                            mView!!.findViewById<EnterSendEditText>(
                                R.id.etContent
                            ).getText().toString().trim()
                        )
                    ) {
                        sendMsg()
                        callback = true
                    }
                }
                callback
            }

        // Tapping the new-message tag hides it and jumps to the bottom item.
        mView!!.findViewById<TextView>(R.id.tv_new_msg)
            .setOnClickListener {

                mView!!.findViewById<TextView>(R.id.tv_new_msg).visibility =
                    View.GONE
                mView!!.findViewById<RecyclerView>(R.id.rv_chat)
                    .scrollToPosition(0)
            }

        // Once scrolling stops with position 0 or 1 fully visible, the user is back at the bottom
        // and the tag is hidden.
        mView!!.findViewById<RecyclerView>(R.id.rv_chat)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) { //RecyclerView滚动停止
                        val lm =
                            mView!!.findViewById<RecyclerView>(R.id.rv_chat).layoutManager as LinearLayoutManager
                        val firstCompletelyVisibleItemPosition =
                            lm.findFirstCompletelyVisibleItemPosition()
                        if (firstCompletelyVisibleItemPosition <= 1) {

                            mView!!.findViewById<TextView>(R.id.tv_new_msg).visibility =
                                View.GONE

                        }


                    }
                }
            })


        // The send button is marked selected whenever the field has at least one character.
        mView!!.findViewById<EnterSendEditText>(R.id.etContent).addTextChangedListener(
            object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    try {
                        mView!!.findViewById<TextView>(R.id.tv_send).isSelected =
                            s!!.length > 0
                    } catch (ignored: Exception) {
                    }
                }
            })

        // The toggle state is read before it is flipped. When the panel opens, the keyboard is
        // hidden first, and the panel appears 50 ms later so the two do not overlap.
        mView!!.findViewById<ImageView>(R.id.iv_emoji).setOnClickListener {
            if (mView!!.findViewById<ImageView>(R.id.iv_emoji).isSelected) {
                mView!!.findViewById<EmojiLayout>(R.id.emoji_layout)
                    .setVisibility(View.GONE)
            } else {
                hideKeyboard()
                mView!!.findViewById<EmojiLayout>(R.id.emoji_layout).postDelayed({
                    mView!!.findViewById<EmojiLayout>(R.id.emoji_layout).visibility =
                        View.VISIBLE
                }, 50)

            }
            mView!!.findViewById<ImageView>(R.id.iv_emoji).isSelected =
                (mView!!.findViewById<ImageView>(R.id.iv_emoji).isSelected).not()
        }
        // Emoji content must be set up before the listener below can deliver clicks.
        mView!!.findViewById<EmojiLayout>(R.id.emoji_layout).initEmoji()


        mView!!.findViewById<EmojiLayout>(R.id.emoji_layout)
            .setOnEmojiListener(object : EmojiListener {
                override fun onEmojiVisibilityChanged(isDeleted: Boolean) {
                }


                // Wraps the emoji's text in a span that draws its asset image. Bitmaps are cached
                // in EmojiStore.stakeDraw by uri, so each asset is decoded once. Any failure, such
                // as a missing asset, is swallowed and nothing is inserted.
                override fun onEmojiClick(result: String, uri: String) {
                    try {
                        // 创建表情的 Spannable

                        val emojiString = SpannableString(result)
                        var bitmapDrawable = EmojiStore.stakeDraw[uri]

                        if (bitmapDrawable == null) {
                            // 从 assets 加载表情图片并存入缓存
                            bitmapDrawable = context!!.assets.open(uri).use { input ->
                                BitmapDrawable(
                                    context!!.resources,
                                    input
                                )
                            }
                            EmojiStore.stakeDraw[uri] = bitmapDrawable
                        }
                        // 表情尺寸固定为 20dp
                        val textSize =
                            CommonUtils.dpToPx(activity!!, 20f).toInt() + 0
                        // The image is bounded to a 20 dp square, matching the text row.
                        bitmapDrawable.setBounds(
                            0,
                            0,
                            textSize,
                            CommonUtils.dpToPx(activity!!, 20f).toInt()
                        )

                        // The span covers the whole emoji text, so it is drawn as one image and
                        // can be removed as one piece.
                        val span = CenteredImageSpan(bitmapDrawable)
                        emojiString.setSpan(
                            span,
                            0,
                            result.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        // 获取光标位置并插入表情
                        val editable = mView!!.findViewById<EnterSendEditText>(R.id.etContent).editableText // 获取 EditText 的可编辑文本

                        val startSelection = mView!!.findViewById<EnterSendEditText>(R.id.etContent).selectionStart // 获取光标起始位置
                        val endSelection = mView!!.findViewById<EnterSendEditText>(R.id.etContent).selectionEnd // 获取光标结束位置

                        // The emoji is inserted at the cursor. At an out-of-range position it is
                        // appended at the end instead. A selection is replaced by the emoji.
                        if (startSelection >= 0 && startSelection <= editable.length) {
                            // 在光标位置插入表情
                            if (startSelection == endSelection) {
                                // 如果没有选中文本，直接在光标位置插入表情
                                editable.insert(startSelection, emojiString)
                            } else {
                                // 如果有选中文本，替换选中的部分为表情
                                editable.replace(startSelection, endSelection, emojiString)
                            }
                        } else {
                            // 如果光标位置不合法，默认追加表情
                            editable.append(emojiString)
                        }

                    } catch (e: Exception) {
                    }
                }


            })

    }

    /**
     * Sets up the reversed list layout, the stored toggles and clickable links in the notice
     * before the listeners and data are attached.
     */
    override fun initView() {


        // With reverseLayout, position 0 is drawn at the bottom, which is why new messages are
        // inserted at index 0 and scrolling to 0 means going to the bottom.
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, true)
        // Set reverseLayout to true to make the list start from the end
        layoutManager.stackFromEnd = true
        layoutManager.reverseLayout = true
        mView!!.findViewById<RecyclerView>(R.id.rv_chat).layoutManager = layoutManager
        // Restores the join-notice toggle for the current user.
        joinHintEnabled = SpUtils.getBoolean(activity, "roomChatJoinHint" + App.userId, false)
        mView!!.findViewById<ImageView>(R.id.iv_join_hint).isSelected = joinHintEnabled
        // Only with the enterSendMsg preference does the field become single-line text with a send
        // action, which the editor listener handles.
        if (SpUtils.getBoolean(activity, "enterSendMsg" + App.userId, false)) {
            mView!!.findViewById<EnterSendEditText>(R.id.etContent).imeOptions =
                EditorInfo.IME_ACTION_SEND
            mView!!.findViewById<EnterSendEditText>(R.id.etContent).inputType =
                InputType.TYPE_CLASS_TEXT
        }
        mView?.findViewById<TextView>(R.id.tv_notice)?.movementMethod =
            LinkMovementMethod.getInstance()
    }

    /**
     * Each round waits 20 ms, scrolls hsv_notice by 1 px, then calls itself again. When scrollX
     * reaches the notice width minus the screen width, it waits 1 s, returns to 0 and restarts.
     * Example: a 1500 px notice on a 1080 px screen resets after about 420 rounds.
     */
    fun start() {
        // 等待 20 毫秒后滚动公告
        startjob = scope.launch {
            delay(20L)

            // The scroll is launched as a child job. The end check below runs at once, without
            // waiting for that child.
            launch(Dispatchers.Default) {
                withContext(Dispatchers.Main) {
                    mView?.findViewById<HorizontalScrollView>(R.id.hsv_notice)?.scrollBy(1, 0)
                }
            }

            // 滚动到末尾时检查公告文本，否则继续下一轮
            if ((mView?.findViewById<HorizontalScrollView>(R.id.hsv_notice)
                    ?.scrollX ?: 0) >= (mView?.findViewById<TextView>(R.id.tv_notice)
                    ?.width
                    ?: 0) - resources.displayMetrics.widthPixels
            ) {
                // Reaching the end restarts the loop from the left after a pause only when the
                // notice has text. Empty text restarts at once.
                val textContent = mView?.findViewById<TextView>(R.id.tv_notice)?.text

                if (!textContent.isNullOrEmpty()) {
                    // 回到开头后重新开始滚动
                    launch(Dispatchers.Main) {
                        delay(1000L)
                        mView?.findViewById<HorizontalScrollView>(R.id.hsv_notice)?.scrollTo(0, 0)
                        start()
                    }
                } else {
                    start()
                }
            } else {
                start()
            }
        }
    }

}
