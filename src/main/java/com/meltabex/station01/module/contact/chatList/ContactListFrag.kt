/*
 * Shows the signed-in user's friend list in a RecyclerView that has a header of shortcut entries
 * and a footer with the friend count. Local database rows fill the list first. A server request
 * then replaces them, and that list is written back to the database on a background thread.
 * EventBus events, LiveData badges and SharedPreferences counts keyed by App.userId keep the
 * header and the list in step. initListener and the event handlers use headView, footView and
 * adapterF, which initView assigns, and the header offset makes adapter position equal to mData
 * index plus one.
 */
package com.meltabex.station01.module.contact.chatList

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.common.base.ui.BaseFragment
import app.common.base.listener.PageListener
import com.common.base.util.display.DpConverter
import com.project.app.R
import app.init.AppSdkInit
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResultCallback
import app.widget.LetterDecoration
import app.chat.recent.showMoreDialog
import app.event.ApplyCountEvent
import com.meltabex.station01.event.ClearMsgEvent
import com.project.app.event.LiveStateEvent
import com.meltabex.station01.event.LoginEvent
import app.event.OperatorEvent
import app.core.base.event.UserInfoEvent
import com.meltabex.station01.support.replaceHost
import app.util.SpUtils
import app.util.TimeFormatter
import app.util.TopSmoothScroller
import com.meltabex.station01.core.App
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.FriendArraysData
import com.meltabex.station01.entity.user.BaseUserBean
import com.meltabex.station01.module.MainActivity
import com.meltabex.station01.module.TypeFragment
import com.meltabex.station01.module.chat.findFirst
import com.meltabex.station01.module.chat.memberCountLive
import com.meltabex.station01.module.chat.muteStateLive
import com.meltabex.station01.module.chat.onlineCountLive
import com.meltabex.station01.module.chat.unreadCountLive
import com.meltabex.station01.module.contact.GroupListsActivity
import com.meltabex.station01.module.contact.NewNotifyActivity
import com.meltabex.station01.module.contact.SearchFriendActivity
import com.meltabex.station01.module.contact.UserDetailsActivity
import com.meltabex.station01.module.contact.tag.TagActivity
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.LayoutFriendHeadTypeView
import com.meltabex.station01.widget.SideBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import java.util.concurrent.atomic.AtomicBoolean

class ContactListFrag : BaseFragment(), PageListener {
    /**
     * Backing list handed to the adapter by reference, so each change here must be followed by a
     * notify call; with 3 friends the items sit at adapter positions 1 to 3 and the footer at 4.
     */
    private val mData by lazy {
        ArrayList<BaseUserBean>()
    }

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Set while a friend-list request is in flight so that events arriving during it do not start
     * a second request.
     */
    private val loading = AtomicBoolean(false)

    /**
     * Set while a background database save runs; a save requested meanwhile is dropped rather than
     * queued.
     */
    private val syncing = AtomicBoolean(false)

    /**
     * Remembers whether page 1 was the last one selected, so onResume can redraw the list.
     */
    private var needRefresh = false

    @SuppressLint("NotifyDataSetChanged")
    private fun reloadLocalData() {
        // The list is emptied and redrawn before the database read, so the list stays empty if the
        // DAO is null, returns null or throws.
        try {
            mData.clear()
            adapterF.notifyDataSetChanged()

            val dao = DbDao.getInstance(requireActivity())
            if (dao != null) {
                val list: List<BaseUserBean>? = dao.getBaseUsers()
                if (list != null) {
                    mData.addAll(list)
                    adapterF.notifyDataSetChanged()
                }
            }
        } catch (_: Exception) {
        }
    }


    private fun loadFriendList(type: Int) {
        // Only type 0 is handled, and any call made while a request is pending returns at once.
        if (type != 0 || loading.get()) {
            return
        }
        loading.set(true)
        OkClientHelper.get(activity, "get_friend_list", FriendArraysData::class.java, object : ResultCallback {
            override fun onSuccess(o: Any?) {
                // Only clears the in-flight flag; the list is left as it is.
                loading.set(false)
            }

            @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
            override fun onError(o: Any?) {
                val data = o as FriendArraysData
                // Replaces the whole list with the response list, and a failure inside this block
                // still lets the notify, footer update and flag reset below run.
                try {
                    mData.clear()
                    adapterF.notifyDataSetChanged()
                    mData.addAll(data.data.list)

                    // Only a non-null list is persisted.
                    data.data.list?.let {
                        saveFriendsAsync(it)
                    }
                } catch (_: Exception) {
                }
                adapterF.notifyDataSetChanged()
                // A null list blanks the footer and also clears the stored friends table.
                renderFootCount(data.data?.list)
                loading.set(false)
            }
        })
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addFriendEvent(event: ClearMsgEvent) {
        // friendApply reads the stored application count, addFriend, removeFriend and init refetch
        // the list, and clearApplyCount zeroes both the shared LiveData and the header badge.
        if (event.type == "friendApply") {
            setHeadCount(
                SpUtils.getInt(
                    activity, "applyFriendCount${App.userId}", 0
                )
            )
        } else if (event.type == "addFriend" || "removeFriend" == event.type) {
            loadFriendList(0)
        } else if ("init" == event.type) {
            loadFriendList(0)
        } else if (event.type == "clearApplyCount") {
            unreadCountLive.value = 0
            setHeadCount(
                0,
            )
        }
    }

    private fun setHeadCount(count: Int) {
        // Needs headView, which initView inflates.
        headView.findViewById<LayoutFriendHeadTypeView>(
            R.id.friendNewView
        ).setCount(count)
    }

    lateinit var headView: View
    lateinit var footView: View

    @SuppressLint("NotifyDataSetChanged")
    override fun onPageSelected(position: Int) {
        // The isInitialized check avoids touching adapterF before initView has built it, and
        // nothing is redrawn for an empty list.
        if (position == 1 && this::adapterF.isInitialized && mData.isNotEmpty()) {
            adapterF.notifyDataSetChanged()
        }
        needRefresh = (position == 1)
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    private fun renderFootCount(list: List<BaseUserBean>?) {
        // The footer shows the list size followed by a fixed suffix, so 12 friends give "12" plus
        // that suffix.
        if (list != null) {
            try {
                footView.findViewById<TextView>(
                    R.id.count
                ).text = list.size.toString() + "个好友"
            } catch (_: Exception) {
            }
        } else {
            footView.findViewById<TextView>(
                R.id.count
            ).text = ""
            // With no list, the footer text is cleared and the cached friends in the database are
            // removed.
            DbDao.getInstance(requireActivity())?.clearBaseUsers()
        }
    }

    @Synchronized
    private fun saveFriendsAsync(list: List<BaseUserBean>) {
        try {
            // If a save is still running, this list is not written; for example, two responses
            // close together persist only the first.
            if (syncing.get()) {
                return
            }
            syncing.set(true)
            Thread {
                // Uses the application context, so the thread holds no reference to this
                // fragment's activity.
                val dao = DbDao.getInstance(AppSdkInit.appContext)
                dao?.saveBaseUsersSafe(list)
                // The flag is reset only after the save returns, which reopens saving for the next
                // response.
                syncing.set(false)
            }.start()
        } catch (_: Exception) {
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.f_contact_list
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        EventBus.getDefault().register(this)

        val inflater = LayoutInflater.from(activity)

        // Inflated against the RecyclerView without attaching, so the header and footer get its
        // layout params but are added only through the adapter.
        headView = inflater.inflate(R.layout.layout_friend_head_view, findCachedView<RecyclerView>(R.id.recyclerView), false)
        footView = LayoutInflater.from(activity).inflate(R.layout.layout_friend_foot, findCachedView<RecyclerView>(R.id.recyclerView), false)

        setHeadCount(
            SpUtils.getInt(
                activity, "applyFriendCount${App.userId}", 0
            )
        )
        // Row binding loads the avatar with a default image for placeholder and error, shows the
        // remark or else the nickname, and marks online state.
        adapterF = object : DefaultRecyclerAdapter<BaseUserBean>(
            activity, R.layout.layout_user_item, mData, headView, footView
        ) {
            override fun bindItem(helper: CachedViewHolder, item: BaseUserBean) {
                try {
                    Glide.with(requireContext())
                        .asBitmap()
                        .load(replaceHost(item.avatar))
                        .apply(RequestOptions().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar))
                        .into(helper.findImageView(R.id.avatar))
                } catch (_: Exception) {
                }

                try {
                    helper.findTextView(
                        R.id.nickname
                    ).text = if (TextUtils.isEmpty(item.remark)) {
                        item.nickname
                    } else {
                        item.remark
                    }
                } catch (_: Exception) {
                }
                helper.findTextView(
                    R.id.uid
                ).text = if (item.state == "online") {
                    "在线"
                } else {
                    // Offline rows show the seconds since logout; with now at 1000 s and
                    // logout_timestamp 940, TimeFormatter gets 60.
                    TimeFormatter.format((System.currentTimeMillis() / 1000 - item.logout_timestamp))
                }
                // The line view is hidden for online users, and the status view is marked selected
                // only when the user is not online.
                helper.findView(
                    R.id.line
                ).visibility = if (item.state == "online") View.GONE else View.VISIBLE
                helper.findView(
                    R.id.status
                ).isSelected = item.state != "online"
            }
        }
        findCachedView<RecyclerView>(R.id.recyclerView).adapter = adapterF
        // Database rows are shown first, and loadFriendList below replaces them once the server
        // answers.
        reloadLocalData()
        val decoration: LetterDecoration = object : LetterDecoration(activity) {
            override fun getGroupName(position: Int): String? {
                return try {
                    // Position 0 is the header and size + 1 the footer
                    if (position == 0 || mData.isEmpty() || position == mData.size + 1) {
                        null
                    } else {
                        // Adapter position 1 maps to mData[0], so the letter of the friend at
                        // index position - 1 names the group.
                        mData[position - 1].letter
                    }
                } catch (e: Exception) {
                    null
                }
            }
        }
        // Group titles are 12 dp tall, with colours from the letter_decoration and letter_text
        // resources.
        decoration.setTitleHeight(DpConverter.toPx(requireActivity(), 12f).toInt())
        decoration.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.letter_decoration))
        decoration.setTextColor(ContextCompat.getColor(requireActivity(), R.color.letter_text))
        findCachedView<RecyclerView>(R.id.recyclerView).addItemDecoration(decoration)
        loadFriendList(0)

        // A stored count above zero is pushed to the header again after the adapter has been
        // built.
        val applyCount = SpUtils.getInt(
            activity, "applyFriendCount${App.userId}", 0
        )
        if (applyCount > 0) {
            setHeadCount(applyCount)
        }
    }


    override fun initListener() {
        headView.findViewById<LayoutFriendHeadTypeView>(
            R.id.friendNewView
        ).setOnClickListener {
            // Opening new notifications resets the stored count, the shared LiveData, the badge
            // and the stored application array before starting NewNotifyActivity.
            SpUtils.putInt(activity, "applyFriendCount${App.userId}", 0)
            unreadCountLive.value = 0
            setHeadCount(0)
            SpUtils.put(context, "apply_friend_arrays${App.userId}", null)
            AnkoInternals.internalStartActivity(
                requireActivity(),
                NewNotifyActivity::class.java,
                arrayOf()
            )
        }
        headView.findViewById<LayoutFriendHeadTypeView>(
            R.id.roomView
        ).setOnClickListener {
            AnkoInternals.internalStartActivity(
                requireActivity(),
                GroupListsActivity::class.java,
                arrayOf()
            )
        }

        findCachedView<ImageView>(
            R.id.add
        ).setOnClickListener {
            requireContext().showMoreDialog()
        }

        val bar = findCachedView<SideBar>(R.id.sideBar)
        bar.setTextView(findCachedView(R.id.dialog))
        bar.setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterReleased(s: String) {
                // The smooth scroll runs 100 ms after the finger lifts from the side bar.
                handler.postDelayed({
                    try {
                        if (mData.isNotEmpty()) {
                            mData.findFirst {
                                it.letter == s
                            }?.let {
                                // The header offset applies: a letter first found at index 4
                                // scrolls to adapter position 5.
                                var position = mData.indexOf(it) + 1
                                val scroller = TopSmoothScroller(requireContext())
                                scroller.targetPosition = position
                                (findCachedView<RecyclerView>(R.id.recyclerView).layoutManager)?.startSmoothScroll(scroller)
                            }
                        }
                    } catch (_: Exception) {
                    }
                }, 100)
            }

            // While the finger moves, the list jumps straight to the first friend under the
            // letter; the smooth scroll happens only on release.
            override fun onTouchingLetterChanged(s: String) {
                try {
                    if (mData.isNotEmpty()) {
                        mData.findFirst {
                            it.letter == s
                        }?.let {
                            var position = mData.indexOf(it) + 1
                            (findCachedView<RecyclerView>(
                                R.id.recyclerView
                            ).layoutManager)?.scrollToPosition(position)
                        }
                    }
                } catch (_: Exception) {
                }
            }
        })

        adapterF.setOnItemClickListener { view, position ->
            AnkoInternals.internalStartActivity(
                requireActivity(),
                UserDetailsActivity::class.java, arrayOf("uid" to mData[position].uid)
            )
        }
        findCachedView<RelativeLayout>(R.id.rlSearch).setOnClickListener {
            // Opens the search screen with type 0, using rlSearch as the shared element named
            // "anima" for the scene transition.
            val intent = Intent(activity, SearchFriendActivity::class.java).putExtra("type", 0)
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                requireActivity(), findCachedView<RelativeLayout>(R.id.rlSearch), "anima"
            )
            ContextCompat.startActivity(requireActivity(), intent, options.toBundle())
        }

        headView.findViewById<LayoutFriendHeadTypeView>(
            R.id.friendTagView
        ).setOnClickListener {
            AnkoInternals.internalStartActivity(
                requireActivity(),
                TagActivity::class.java,
                arrayOf()
            )
        }
        findCachedView<RelativeLayout>(R.id.myRecently).setOnClickListener {
            (requireActivity() as MainActivity).setCurrentType(TypeFragment.Recent)
        }

        findCachedView<RelativeLayout>(R.id.viewers).setOnClickListener {
            (requireActivity() as MainActivity).setCurrentType(TypeFragment.Viewer)
        }

        // Each badge is hidden at zero and capped in text, so 150 shows "99+" and 7 shows "7".
        onlineCountLive.observe(this) {
            findCachedView<TextView>(R.id.myRecentlyMsgCount).visibility = if (it > 0) View.VISIBLE else View.GONE
            findCachedView<TextView>(R.id.myRecentlyMsgCount).text = if (it > 99) "99+" else it.toString()
        }

        memberCountLive.observe(this@ContactListFrag) {
            findCachedView<TextView>(R.id.myViewersMsgCount).visibility = if (it > 0) View.VISIBLE else View.GONE
            findCachedView<TextView>(R.id.myViewersMsgCount).text = if (it > 99) "99+" else it.toString()
        }

        // The viewers entry is visible only while muteStateLive is true.
        muteStateLive.observe(this) {
            findCachedView<RelativeLayout>(R.id.viewers).visibility = if (it) View.VISIBLE else View.GONE
        }

        unreadCountLive.observe(this) {
            findCachedView<TextView>(R.id.friendCount).visibility = if (it > 0) View.VISIBLE else View.GONE
            findCachedView<TextView>(R.id.friendCount).text = if (it > 99) "99+" else it.toString()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView, so event handlers keep firing until the
        // fragment itself is destroyed, not just its view.
        EventBus.getDefault().unregister(this)
    }

    private lateinit var adapterF: DefaultRecyclerAdapter<BaseUserBean>

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun onLoginEvent(event: LoginEvent) {
        // A login reloads from the server, while a logout only empties the visible list and leaves
        // the database rows in place.
        if (event.login_status) {
            loadFriendList(0)
        } else {
            mData.clear()
            adapterF.notifyDataSetChanged()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        // Redraws the rows when page 1 was last selected, then rereads the stored application
        // count into the header.
        if (needRefresh && mData.isNotEmpty()) {
            adapterF.notifyDataSetChanged()
        }
        setHeadCount(SpUtils.getInt(activity, "applyFriendCount${App.userId}", 0))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun operatorEvent(event: OperatorEvent) {
        // Type 1 refetches only when the target is not "group", and type 2 always refetches.
        if (event.type == 1 && event.target != "group") {
            loadFriendList(0)
        } else if (event.type == 2) {
            loadFriendList(0)
        }
    }


    override fun initAdapter() {
        findCachedView<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)

        // Sets the initial visibility from the current LiveData value, because the observer in
        // initListener only applies later changes.
        findCachedView<RelativeLayout>(R.id.viewers).visibility = if (muteStateLive.value == true) View.VISIBLE else View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateApplyCount(event: ApplyCountEvent) {
        try {
            // The stored count is read into both the shared LiveData and the header badge, and
            // only once headView exists.
            if (this::headView.isInitialized) {
                unreadCountLive.value = SpUtils.getInt(
                    activity, "applyFriendCount${App.userId}", 0
                )
                setHeadCount(
                    SpUtils.getInt(
                        activity, "applyFriendCount${App.userId}", 0
                    )
                )
            }
        } catch (_: Exception) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUserNameOrAvatar(event: UserInfoEvent) {
        try {
            // Any change to user info refetches the whole list, but only after the adapter exists.
            if (this::adapterF.isInitialized) {
                loadFriendList(0)
            }
        } catch (_: Exception) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userOffline(event: LiveStateEvent) {
        // Events for users who are not in the list are ignored.
        val bean = mData.findFirst {
            it.uid == event.uid
        } ?: return
        if (1 == event.state) {
            bean.state = "online"
        } else {
            bean.state = "offline"
            // The logout time is stored in epoch seconds, the same unit the row binding subtracts
            // from the current time.
            bean.logout_timestamp = (System.currentTimeMillis() / 1000).toInt()
        }
        // Adds one to the list index for the header, so only that row is redrawn.
        adapterF.notifyItemChanged(mData.indexOf(bean) + 1)
    }

    /**
     * Caches view lookups by id, so repeated calls in listeners and observers skip findViewById.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is emptied with the view, so a recreated view never gets views from the old
        // hierarchy.
        clearViewCache()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findCachedView(id: Int): T {
        // Only non-null results are cached, so an id missing from the layout, or looked up before
        // the view exists, is searched again on the next call.
        var view = viewCache[id]
        if (null == view) {
            view = getView()?.findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }
}
