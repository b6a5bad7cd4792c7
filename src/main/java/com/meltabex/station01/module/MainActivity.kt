package com.meltabex.station01.module

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.chat.recent.MainViewCallback
import app.chat.recent.RecentChatFragment
import app.common.base.listener.PageListener
import app.dialog.UpdateDialog
import app.event.DownApkEvent
import app.login.LoginUtils
import app.net.ApkDownloader
import com.meltabex.station01.R
import com.meltabex.station01.core.BaseNormalActivity
import com.meltabex.station01.core.App
import com.meltabex.station01.entity.UpdateData
import com.meltabex.station01.module.chat.ForwardActivity
import com.meltabex.station01.module.chat.buildMsg
import com.meltabex.station01.module.contact.chatList.ContactListFrag
import com.meltabex.station01.module.other.OpenClickActivity
import com.meltabex.station01.server.SocketThread
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject
import usercenter.UserCenterFragment
import java.io.File

/**
 * The main screen: one tab per TypeFragment whose screen is built, driven by MainPresenter.
 * Extras: pushData, sharePath, type, shareText, turnR.
 */
class MainActivity : BaseNormalActivity(), MainViewCallback {

    companion object {
        private var instance: MainActivity? = null

        /** The running main screen, or null. */
        fun getInstance(): MainActivity? = instance
    }

    /** The screen of each built tab, in the bar's order, which the pages know by place (Contact 1, Recommend 2, Live 3). */
    private val screens: Map<TypeFragment, () -> Fragment> = linkedMapOf(
        TypeFragment.Recent to { RecentChatFragment() },
        TypeFragment.Contact to { ContactListFrag() },
        TypeFragment.Recommend to { com.meltabex.station01.module.recommend.RecommendFrag() },
        TypeFragment.Live to { com.meltabex.station01.module.live.LiveFrag() },
        TypeFragment.Me to { UserCenterFragment() },
        TypeFragment.Match to { com.meltabex.station01.module.match.MatchFrag() },
        TypeFragment.Viewer to { com.meltabex.station01.module.video.VideoFragment() }
    )
    private val presenter by lazy { MainPresenter(this, this) }
    private var currentType: TypeFragment? = null
    private var updateDialog: UpdateDialog? = null

    override fun getLayoutResId(): Int = R.layout.activity_main

    override fun initParams() {
        instance = this
        EventBus.getDefault().register(this)
    }

    override fun initView() {
        val tabs = findViewById<LinearLayout>(R.id.mainTabs)
        val labels = resources.getStringArray(R.array.main_tabs)
        for (type in screens.keys) {
            val tab = layoutInflater.inflate(R.layout.item_main_tab, tabs, false) as TextView
            tab.text = labels[type.ordinal]
            tab.tag = type
            tab.setOnClickListener { setCurrentType(type) }
            tabs.addView(tab)
        }
        setCurrentType(if (intent.getBooleanExtra("turnR", false) && screens.containsKey(TypeFragment.Recommend)) TypeFragment.Recommend else screens.keys.first())
    }

    override fun initData() {
        presenter.checkConfig()
        presenter.loadChatStatus()
        presenter.loadConfig()
        presenter.checkUpdate()
        presenter.loadAllTags()
        presenter.loadLiveMatches()
        if (LoginUtils.isLoggedIn(this, false)) {
            presenter.loadUser()
            presenter.loadFriends()
            presenter.loadGroups()
            presenter.loadEmojis()
            // A start with a stored login opens the chat socket, which fetches what came meanwhile.
            SocketThread.getInstance().connect()
        }
        share()
        openPush()
    }

    /**
     * A push that the user opened (pushData: its n_extras JSON, or from the splash the push SDK's
     * array of them) opens the screen it names: a match without an anchor opens the match screen with its id, anything else goes through
     * OpenClickActivity's routing (chats, friend requests, a match's live room, calls).
     */
    private fun openPush() {
        val push = intent.getStringExtra("pushData") ?: return
        val json = try { if (push.startsWith("[")) org.json.JSONArray(push).getJSONObject(0) else JSONObject(push) } catch (e: Exception) { return }
        if (json.length() == 0) return
        val open = if (json.has("tournament_id") && !json.has("member_id")) {
            Intent(this, com.meltabex.station01.module.match.MatchActivity::class.java)
                .putExtra("id", json.optString("tournament_id")).putExtra("type", json.optString("tournament_type"))
        } else {
            Intent(this, OpenClickActivity::class.java).putExtra("JMessageExtra", JSONObject().put("n_extras", json.toString()).toString())
        }
        startActivity(open)
    }

    /** A file (sharePath, of the MIME type "type") or text (shareText) shared into the app goes to forwarding. */
    private fun share() {
        val path = intent.getStringExtra("sharePath")
        val text = intent.getStringExtra("shareText")
        val msg = when {
            path != null && intent.getStringExtra("type")?.startsWith("image/") == true -> buildMsg(1, path, App.userId ?: "") {}
            path != null -> buildMsg(4, path, App.userId ?: "") {
                it.remark = JSONObject().put("fileName", File(path).name).put("fileSize", "${(File(path).length() + 1023) / 1024}KB").toString()
            }
            text != null -> buildMsg(0, text, App.userId ?: "") {}
            else -> return
        }
        AnkoInternals.internalStartActivity(this, ForwardActivity::class.java, arrayOf("data" to msg))
    }

    /** Shows the screen of the given tab, creating it on first use. */
    fun setCurrentType(type: TypeFragment) {
        val factory = screens[type] ?: return
        val transaction = supportFragmentManager.beginTransaction()
        currentType?.let { old -> supportFragmentManager.findFragmentByTag(old.name)?.let { transaction.hide(it) } }
        val fragment = supportFragmentManager.findFragmentByTag(type.name)
        if (fragment == null) transaction.add(R.id.mainContainer, factory(), type.name) else transaction.show(fragment)
        transaction.commitNowAllowingStateLoss()
        currentType = type
        // Each page that listens is told the selected tab's place in the bar (Contact 1, Recommend 2, Live 3).
        supportFragmentManager.fragments.forEach { (it as? PageListener)?.onPageSelected(screens.keys.indexOf(type)) }
        val tabs = findViewById<LinearLayout>(R.id.mainTabs)
        for (i in 0 until tabs.childCount) tabs.getChildAt(i).isSelected = tabs.getChildAt(i).tag == type
        showGuide(type)
    }

    private var guide: android.view.View? = null

    /**
     * The guides over the main screen, shown as AttentionActivity shows GuideAttentionView: the
     * home guide on the first start, then each tab's guide on its first visit, until its dismiss
     * saves it as seen. Leaving the tab takes its unseen guide away.
     */
    private fun showGuide(type: TypeFragment) {
        guide?.let { findViewById<android.view.ViewGroup>(android.R.id.content).removeView(it) }
        val key = if (app.util.SpUtils.getBoolean(this, "guideHome1", false)) "guideHome$type" else "guideHome1"
        guide = if (app.util.SpUtils.getBoolean(this, key, false)) null else when {
            key == "guideHome1" -> com.meltabex.station01.widget.GuideHome1(this)
            type == TypeFragment.Recent -> com.meltabex.station01.widget.GuideHomeChat(this)
            type == TypeFragment.Contact -> com.meltabex.station01.widget.GuideHomeFriends1(this)
            type == TypeFragment.Live -> com.meltabex.station01.widget.GuideHomeLive(this)
            type == TypeFragment.Recommend -> com.meltabex.station01.widget.GuideHomeRecommend(this)
            type == TypeFragment.Me -> com.meltabex.station01.widget.GuideHomeUser(this)
            else -> null
        }
        guide?.let {
            findViewById<android.view.ViewGroup>(android.R.id.content).addView(it)
            it.setOnClickListener { _ -> app.util.SpUtils.putBoolean(this, key, true); showGuide(type) }
        }
    }

    override fun showUpdate(bean: UpdateData) {
        val info = bean.data
        updateDialog = UpdateDialog(this).setup(info.state, info.content, info.ver, info.url)
        updateDialog?.setOnConfirmClickListener {
            ApkDownloader.downloadApk(applicationContext, info.url, info.ver, info.md5_sign)
        }
        updateDialog?.show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownApk(event: DownApkEvent) {
        when (event.type) {
            1 -> updateDialog?.setProgress(event.progress)
            2 -> presenter.installApk(File(event.path!!), event.md5)
            3 -> updateDialog?.dismiss()
        }
    }

    /** A login loads the friends (the call screen's names) as a start with a stored login does. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(event: com.meltabex.station01.event.LoginEvent) {
        if (event.login_status) presenter.loadFriends()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        if (instance === this) instance = null
    }
}
