/*
 * Keeps a list of conversation rows read from DbDao and shows it through a recycler adapter.
 * BaseFragment builds the adapter before the listeners, and the listeners register for EventBus.
 * Every resume and every chat-related event then rebuilds the list from the database, so the
 * database is the only source of truth. Pinning changes the local rows first and then tells the
 * server. Muting only asks the server, and its result comes back as an OperatorEvent that
 * onOperator writes into the rows.
 */
package app.chat.recent

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.common.base.ui.BaseFragment
import app.core.base.event.RecentChatEvent
import app.dialog.PinOptionsDialog
import app.event.OperatorEvent
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResultCallback
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.msg.RecentChatBean
import com.meltabex.station01.event.ChatDeleteEvent
import com.meltabex.station01.event.ClearMsgEvent
import com.meltabex.station01.event.IncomingMsgEvent
import com.meltabex.station01.event.PcLoginStateEvent
import com.meltabex.station01.module.chat.P2PActivity
import com.meltabex.station01.module.chat.TeamChatActivity
import com.meltabex.station01.module.windows.PCLoginConfirmAct
import com.meltabex.station01.module.chat.search.SearchAllActivity
import com.meltabex.station01.net.OkClientHelper
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

/**
 * The Recent tab: the user's conversations from the local database, pinned ones first, each row
 * bound by showRecentAdapter. A tap opens the chat; a long press offers pin, mute and delete.
 * A bar shows while the desktop client is logged in (PcLoginStateEvent).
 */
class RecentChatFragment : BaseFragment() {

    /**
     * The adapter holds this same list. reload clears and refills it in place, so the adapter's
     * reference stays valid and click positions index straight into it.
     */
    private val chats = ArrayList<RecentChatBean>()
    private lateinit var adapter: DefaultRecyclerAdapter<RecentChatBean>

    override fun getLayoutId(): Int = R.layout.fragment_recent_chat

    override fun initAdapter() {
        adapter = object : DefaultRecyclerAdapter<RecentChatBean>(requireContext(), R.layout.item_recent_chat, chats) {
            override fun bindItem(helper: CachedViewHolder, item: RecentChatBean) {
                requireContext().showRecentAdapter(helper, item, false)
            }
        }
        // A position matches a row of chats only while every change to the list is followed by
        // notifyDataSetChanged, as reload does.
        adapter.setOnItemClickListener { _, position -> openChat(chats[position]) }
        adapter.setOnItemLongClickListener { _, position -> showOptions(chats[position]) }
        // mView is set in onCreateView, before onViewCreated calls this hook, so the non-null
        // assertion holds here.
        mView!!.findViewById<RecyclerView>(R.id.rvRecent).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@RecentChatFragment.adapter
        }
    }

    override fun initListener() {
        mView!!.findViewById<View>(R.id.ivMore).setOnClickListener { requireContext().showMoreDialog() }
        mView!!.findViewById<View>(R.id.tvPcLogin).setOnClickListener {
            AnkoInternals.internalStartActivity(requireContext(), PCLoginConfirmAct::class.java, arrayOf())
        }
        mView!!.findViewById<View>(R.id.tvRecentSearch).setOnClickListener {
            AnkoInternals.internalStartActivity(requireContext(), SearchAllActivity::class.java, arrayOf())
        }
        // Registered once per view creation and undone in onDestroyView. A recreated view
        // registers again without being registered twice.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume picks up rows changed while a chat screen was on top.
        reload()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /** Pinned chats first, the latest pin on top; then the others, the latest message on top. */
    private fun reload() {
        // A missing DbDao or a null result gives an empty list, and null rows are dropped before
        // sorting.
        val all = DbDao.getInstance(requireContext())?.getRecentChats(null).orEmpty().filterNotNull()
        chats.clear()
        // Example: pinned A with topTime 100 and B with 300, unpinned C with timestamp 50 and D
        // with 200, give the order B, A, D, C. Any is_top value other than 1 counts as unpinned.
        chats.addAll(all.filter { it.is_top == 1 }.sortedByDescending { it.topTime })
        chats.addAll(all.filter { it.is_top != 1 }.sortedByDescending { it.timestamp })
        adapter.notifyDataSetChanged()
        // The empty-state view shows only when no row is left after the reload.
        mView?.findViewById<View>(R.id.tvRecentEmpty)?.visibility = if (chats.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun openChat(chat: RecentChatBean) {
        // Any type other than "group", null included, opens a one-to-one chat with the id as uid.
        if (chat.type == "group") {
            AnkoInternals.internalStartActivity(requireContext(), TeamChatActivity::class.java, arrayOf("gid" to chat.id, "name" to chat.name))
        } else {
            AnkoInternals.internalStartActivity(requireContext(), P2PActivity::class.java, arrayOf("uid" to chat.id, "name" to chat.name))
        }
    }

    private fun showOptions(chat: RecentChatBean) {
        PinOptionsDialog(requireContext()).setOptions(chat.is_top, chat.is_disturb).setOnClickListener {
            when (it.id) {
                R.id.tvPin -> togglePin(chat.type, chat.id)
                R.id.tvMute -> toggleMute(chat)
                R.id.tvConfirm -> {
                    // The row key is the type glued to the id, for example "group" and "42" give
                    // "group42". togglePin and onOperator build the key the same way.
                    DbDao.getInstance(requireContext())?.deleteRecentChat(chat.type + chat.id)
                    reload()
                }
            }
        }.show()
    }

    /** type 1 is a friend chat, 2 a group chat, in the server's chat settings. */
    private fun chatSetting(type: String?, id: String) =
        FormBody.Builder().add("type", if (type == "group") "2" else "1").add("id", id).build()

    private fun togglePin(type: String?, id: String) {
        val key = type + id
        // Without a DbDao or a stored row nothing changes: no server call and no reload.
        val dao = DbDao.getInstance(requireContext()) ?: return
        val row = dao.getRecentChat(key) ?: return
        // 1 becomes 0 and any other value becomes 1.
        val pinned = if (row.bean.is_top == 1) 0 else 1
        row.bean.is_top = pinned
        // Unpinning also stamps the time, but reload sorts by topTime only among pinned rows.
        row.bean.topTime = System.currentTimeMillis()
        dao.updateRecentChat(row)
        // The relation row gets the same flag and time, so both tables agree.
        dao.updateChatRelation(key) { it.isTop = pinned; it.topTime = row.bean.topTime }
        // The server is asked only after the local change. Both callbacks are empty, so a failed
        // request leaves the local pin in place.
        OkClientHelper.post(requireContext(), "top_chat", chatSetting(type, id), BaseResData::class.java, object : ResultCallback {
            override fun onSuccess(result: Any?) {}
            override fun onError(code: Any?) {}
        })
        // The list is redrawn at once instead of waiting for the server.
        reload()
    }

    private fun toggleMute(chat: RecentChatBean) {
        // The new flag is worked out before the request and captured for the callback, because the
        // row is not touched here.
        val disturb = if (chat.is_disturb == 1) 0 else 1
        OkClientHelper.post(requireContext(), "disturb_chat", chatSetting(chat.type, chat.id), BaseResData::class.java, object : ResultCallback {
            override fun onSuccess(result: Any?) {
                showToast(result?.toString())
            }

            override fun onError(code: Any?) {
                // Only a response delivered to onError with code 200 applies the change. Any other
                // code shows the server's message and leaves the flag unchanged.
                if ((code as BaseResData).code == 200) {
                    // Type 19 for a group and 8 for a friend; onOperator in this fragment receives
                    // the event and stores the flag.
                    EventBus.getDefault().post(OperatorEvent(if (chat.type == "group") 19 else 8, chat.id, is_disturb = disturb))
                } else {
                    showToast(code.msg)
                }
            }
        })
    }

    /**
     * A mute change (8 friend, 19 group) is stored on the row; a pin request (9) toggles it; a group
     * left or dissolved (0) loses its row; a deleted first message (7: target and uid, or a chat key)
     * gives the row the preview of the newest message left.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOperator(event: OperatorEvent) {
        // Without a DbDao the event is dropped and the list is not reloaded.
        val dao = DbDao.getInstance(requireContext()) ?: return
        when (event.type) {
            8, 19 -> {
                // Type 8 builds a key such as "friend7", type 19 one such as "group7", matching
                // the keys used by openChat's rows.
                val key = (if (event.type == 8) "friend" else "group") + event.uid
                dao.getRecentChat(key)?.let { row ->
                    row.bean.is_disturb = event.is_disturb
                    dao.updateRecentChat(row)
                }
                dao.updateChatRelation(key) { it.isDisturb = event.is_disturb }
            }
            9 -> {
                // A pin request is always keyed as a friend chat. The early return skips the final
                // reload, since togglePin reloads by itself.
                togglePin("friend", event.uid)
                return
            }
            // Only group targets lose their row; type 0 with another target just reloads.
            0 -> if (event.target == "group") dao.deleteRecentChat("group" + event.uid)
            // A null target adds nothing to the key, so the key is just the uid. Without a stored
            // row under the key nothing is updated.
            7 -> (event.target.orEmpty() + event.uid).let { key -> dao.getRecentChat(key)?.let { dao.updateRecentChatMsg(key, it.bean, true) } }
        }
        // Reached for every other type, including unknown ones, so an unhandled event still
        // refreshes the list.
        reload()
    }

    /**
     * These events carry nothing the fragment uses; each one simply rereads the database.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecentChat(event: RecentChatEvent) = reload()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIncoming(event: IncomingMsgEvent) = reload()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatDeleted(event: ChatDeleteEvent) = reload()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClear(event: ClearMsgEvent) = reload()

    /** While the desktop client is logged in, a bar opens its page (PCLoginConfirmAct without a code). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPcLogin(event: PcLoginStateEvent) {
        // A missing view is skipped, so an event arriving without a view does nothing.
        mView?.findViewById<View>(R.id.tvPcLogin)?.visibility = if (event.isLogin) View.VISIBLE else View.GONE
    }
}
