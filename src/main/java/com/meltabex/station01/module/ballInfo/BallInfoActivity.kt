/*
 * Runs the live-match detail screen: a video player at the top and a tab strip below that swaps
 * among lazily created fragments. initView reads the intent extras, sets up the player and calls
 * loadDetail, whose response fills in the anchor, friend, room, tab-title and video fields that
 * the other methods later read. LiveMatchPresenter pushes score, odds, state and live updates back
 * through the MatchView callbacks, and each of these hands its work to the main thread. EventBus
 * subscriptions keep the friend-chat unread badge and the danmaku in step; EventBus registration
 * happens in initView and is undone in onDestroy. Leaving the page goes through exitPage, which
 * releases the player and may hand the stream to a floating window.
 */
package com.meltabex.station01.module.ballInfo

import android.content.Context
import android.content.res.Configuration
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.LayoutIds
import app.ViewIds
import app.init.AppSdkInit
import app.sports.core.dialog.ExitDialog
import app.dialog.TextInputDialog
import com.meltabex.station01.event.ClearMsgEvent
import com.meltabex.station01.event.IncomingMsgEvent
import com.meltabex.station01.event.LoginEvent
import app.sports.core.event.NetEvent
import com.meltabex.station01.event.OfflineLoadEvent
import app.sports.core.event.RoomMsgEvent
import app.event.UnreadCountEvent
import app.event.UpdateListEvent
import app.chat.recent.web.WebPageFragment
import app.chat.recent.web.LiveMatchPresenter
import app.livescore.view.MatchView
import app.login.LoginUtils.isLoggedIn
import app.chat.getTabTitles
import app.net.ResultCallback
import app.net.UrlUtils
import app.support.HostConfigLoader
import app.util.SpUtils
import app.sports.core.util.cast.FullscreenListener
import app.sports.core.util.cast.ScreenDevice
import app.sports.core.view.BallDetailCallback
import app.sports.core.view.MatchStatusView
import app.chat.keyboard.KeyboardWatcher
import media.player.ui.listener.OnDevicesListener
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseNoFlagAct
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.db.RecentChatListTable
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.FootBallLiveData
import com.meltabex.station01.entity.LiveDetailsBean
import com.meltabex.station01.entity.SocketOddsData
import com.meltabex.station01.entity.live.LiveDetailsData
import com.meltabex.station01.entity.live.TVUser
import com.meltabex.station01.module.chat.showFloatPlayer
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.DanmakuVideoPlayer
import com.meltabex.station01.widget.MultipleLayout
import com.meltabex.station01.widget.TabLiveStripExtends
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.util.HashMap
import java.util.regex.Pattern

/**
 * Serves as the MatchView for roomHelper and as the BallDetailCallback whose updateUnreadBadge and
 * onFriendAction the fragments can call.
 */
class BallInfoActivity : BaseNoFlagAct(), MatchView, BallDetailCallback {
    private var videoUrl: String? = null
    private lateinit var titles: List<String>
    private var matchType: String? = null
    private var matchId: String? = null
    /**
     * Set from the detail response and from updateState; onPlayError retries with the IJK player
     * only while this is above zero.
     */
    private var liveState: Int = 0
    private var friendUid: String? = null
    private var memberId: String? = null
    /**
     * Value 1 lets the chat tab open; value 0 makes onFriendAction show the friend-request dialog
     * instead.
     */
    private var friendStatus: Int = 0
    /**
     * Stays null until the first switchFragment call, which initView makes straight after reading
     * the intent.
     */
    private var currentFragment: Fragment?=null
    /**
     * Assigned only when matchType is "1" or "2", so every use outside switchFragment first checks
     * isInitialized.
     */
    private lateinit var match: Fragment
    private var orientationUtils: OrientationUtils? = null
    // true while the video is cast to a screen device
    private var isPlay = false
    private var isPrepared = false
    private var initialState: Int = 0
    /**
     * Decrypted from the detail response and sent to the screen device, separately from videoUrl,
     * which the local player uses.
     */
    private var screenUrl: String? = null

    override fun getLayoutResId() = LayoutIds.activityBallInfo

    /**
     * Started once the match type and id are known, either in initView or after the anchor-only
     * detail load. It gets a heartbeat after the network comes back and is stopped in onDestroy.
     */
    private val roomHelper = LiveMatchPresenter(this, this)

    /**
     * Filled from the detail response; it forms the "room-" keys used by UpdateListEvent and the
     * danmaku filter in onRoomEvent.
     */
    private var roomId: String? = null

    override fun initView() {
        EventBus.getDefault().register(this)
        // Rotation stays disabled here and is enabled in onPrepared, once there is video to
        // rotate.
        orientationUtils = OrientationUtils(this, findViewById<DanmakuVideoPlayer>(ViewIds.videoPlayer))
        //初始状态不横屏显示
        orientationUtils?.isEnable = false
        // These callbacks are set on the shared builder, so they stay in effect for every later
        // build in loadDetail.
        videoOptionBuilder.setVideoAllCallBack(object : com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack() {
            override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
                // Fullscreen plays in a separate player instance, so the device listener has to be
                // attached again to that instance.
                val player = findViewById<DanmakuVideoPlayer>(ViewIds.videoPlayer).fullWindowPlayer as DanmakuVideoPlayer
                player.setOnDevicesListener(deviceListener)
            }

            // The fallback fires once at most. After the factory has been switched to
            // IjkPlayerManager, the is-check fails on any later error, so there is no retry loop.
            override fun onPlayError(url: String?, vararg objects: Any?) {
                if(!this@BallInfoActivity.isFinishing && !this@BallInfoActivity.isDestroyed){
                    findViewById<RelativeLayout>(ViewIds.topBar).visibility =
                        View.VISIBLE
                    if (liveState > 0) {
                        if (common.util.DisplayUtils.isNetworkAvailable(this@BallInfoActivity) && !TextUtils.isEmpty(videoUrl)) {
                            // find() matches anywhere in the address, so a path ending in
                            // index.m3u8 passes on the ".m3u8" alternative.
                            val pattern = Pattern.compile(regExp)
                            if (pattern.matcher(videoUrl ?: "").find() || (UrlUtils.Companion).isWebUrl(videoUrl)) {
                                val playerManager = com.shuyu.gsyvideoplayer.player.PlayerFactory.getPlayManager()
                                if (playerManager !is com.shuyu.gsyvideoplayer.player.IjkPlayerManager) {
                                    com.shuyu.gsyvideoplayer.player.PlayerFactory.setPlayManager(com.shuyu.gsyvideoplayer.player.IjkPlayerManager::class.java)
                                    getPlayer()?.startPlayLogic()
                                }
                            }
                        }
                    }
                }
            }

            override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                // Returns to portrait first. If casting is active, the restored inline player is
                // put back into its paused look.
                orientationUtils?.backToProtVideo()
                if (isPlay) {
                    (getPlayer() as DanmakuVideoPlayer).showPausedUi()
                }
            }

            override fun onPrepared(url: String?, vararg objects: Any?) {
                orientationUtils?.isEnable = true
                isPrepared = true
                (getPlayer() as DanmakuVideoPlayer).hideCoverView()
            }

        })
            ?.setLockClickListener { view, lock ->
                //配合下方的onConfigurationChanged
                orientationUtils?.isEnable = !lock
            }
        matchId = intent.getStringExtra("id")
        // A null result from decrypt becomes "1", so only an empty decrypted string skips the
        // start below.
        videoUrl = HostConfigLoader.decrypt(intent.getStringExtra("url")) ?: "1"
        matchType = intent.getStringExtra("type")
        memberId = intent.getStringExtra("memberId")
        initialState = intent.getIntExtra("state", 0)
        // The titles come from the intent type here; loadDetail may replace, trim or extend them
        // once the server answers.
        titles = getTabTitles(matchType)
        updateTabTitles()
        // Room is shown first and does not need the match fragment, which is created only after
        // this.
        switchFragment(BallType.Room)
        if (!TextUtils.isEmpty(videoUrl)) {
            videoOptionBuilder.setUrl(videoUrl).build(findViewById<DanmakuVideoPlayer>(ViewIds.videoPlayer))
            (findViewById<DanmakuVideoPlayer>(ViewIds.videoPlayer)).startPlayLogic()
        }
        if (matchType == "2") {
            match = MatchBasketStatusFrag()
        }
        if (matchType == "1") {
            match = MatchFootStatusFrag()
        }
        if (this::match.isInitialized) {
            (match as MatchStatusView).setTournamentId(matchId)
        }
        oddsFrag.setParams(matchId,matchType)
        // Without both a type and an id, the anchor live detail is loaded with argument 1. Its
        // response supplies the type and id and starts roomHelper; otherwise both happen here.
        if(matchId == null && matchType == null){
            loadDetail(1)
        }else{
            loadDetail(0)
            roomHelper.start(matchType,matchId)
        }
    }


    override fun initData() {
        val tabLiveStrip = findViewById<TabLiveStripExtends>(ViewIds.tabStrip)
        // Returning true stops the tab from being selected. Only the private-chat tab is guarded,
        // and only when the SDK is disabled.
        tabLiveStrip.setTabInterceptor {
            val checkEnableSdk =  AppSdkInit.enabled
            if(!checkEnableSdk){
                // Since && binds tighter than ||, this reads as (type "1"/"2" and chat index 4 or
                // 6) or (any other type and index 3). Example: type "1" with hideOddAndAnalyse
                // false guards tab 6.
                if((matchType == "1" ||  matchType == "2")
                    && ((AppSdkInit.hideOddAndAnalyse && it == 4)||(!AppSdkInit.hideOddAndAnalyse && it ==6))
                    || (matchType != "1" &&  matchType != "2" && it == 3)
                ){
                    // A user who is not logged in is blocked. A logged-in non-friend goes to
                    // onFriendAction and is blocked too. A friend gets the badge cleared and the
                    // tab opens.
                    if(!isLoggedIn(this, true)){
                        return@setTabInterceptor true
                    }else{
                        if(friendStatus != 1) {
                            onFriendAction()
                            return@setTabInterceptor true
                        }else{
                            updateUnreadBadge(0)
                        }
                    }
                }
            }
            false
        }
        findViewById<DanmakuVideoPlayer>(ViewIds.videoPlayer).setOnDevicesListener(deviceListener)
        // The index-to-fragment table must match the title order and getTabIndexForType. For
        // example, with the SDK off and type "1" not hiding odds, the order is 0 Room, 1 Match, 2
        // Odds, 3 Analyst, 4 Anchor, 5 Live, 6 Chat.
        tabLiveStrip.setTabSelectedListener {
            val checkEnableSdk =  AppSdkInit.enabled
            if(checkEnableSdk){
                when(it){
                    3 -> switchFragment(BallType.Live)
                    2 -> switchFragment(
                        if (matchType == "1" ||  matchType == "2"){
                            BallType.Anchor
                        } else{
                            BallType.Live
                        }
                    )
                    1 -> switchFragment(
                        if (matchType == "1" ||  matchType == "2"){
                            BallType.Match
                        } else{
                            BallType.Anchor
                        }
                    )
                    else -> switchFragment(BallType.Room)
                }

            }else{
                // With hideOddAndAnalyse set, type "1"/"2" shrinks to 0 Room, 1 Match, 2 Anchor, 3
                // Live, 4 Chat. Other types use 0 Room, 1 Anchor, 2 Live, 3 Chat.
                when(it){
                    6 -> switchFragment(BallType.Chat)
                    5 -> switchFragment(BallType.Live)
                    4 -> switchFragment(
                        if(AppSdkInit.hideOddAndAnalyse){
                            BallType.Chat
                        }else{
                            BallType.Anchor
                        }
                    )
                    3 -> switchFragment(
                        if (matchType == "1" ||  matchType == "2"){
                            if(AppSdkInit.hideOddAndAnalyse){
                                BallType.Live
                            }else {
                                BallType.Analyst
                            }
                        } else{
                            BallType.Chat
                        }
                    )
                    2 -> switchFragment(
                        if (matchType == "1" ||  matchType == "2"){
                            if(AppSdkInit.hideOddAndAnalyse){
                                BallType.Anchor
                            }else {
                                BallType.Odds
                            }
                        } else{
                            BallType.Live
                        }
                    )
                    1 -> switchFragment(
                        if (matchType == "1" ||  matchType == "2"){
                            BallType.Match
                        } else{
                            BallType.Anchor
                        }
                    )
                    else -> switchFragment(BallType.Room)
                }

            }
        }

        findViewById<RelativeLayout>(ViewIds.backLayout).setOnClickListener {
            exitPage()
        }
        // The orientation change is requested before entering fullscreen, so the fullscreen player
        // opens in landscape.
        findViewById<DanmakuVideoPlayer>(ViewIds.videoPlayer).fullscreenButton.setOnClickListener {
            orientationUtils?.resolveByClick()
            findViewById<DanmakuVideoPlayer>(ViewIds.videoPlayer).startWindowFullscreen(this,true,true)
        }
        // The top bar is shown and hidden together with the player controls.
        findViewById<DanmakuVideoPlayer>(ViewIds.videoPlayer).setOnControlStatusListener { isShow ->
            findViewById<RelativeLayout>(ViewIds.topBar).visibility = if(isShow) View.VISIBLE else View.GONE
        }
        findViewById<DanmakuVideoPlayer>(ViewIds.videoPlayer).getBackButton().setOnClickListener {
            exitPage()
        }
        // Both keyboard events forward only the visibility flag to the chat room; the height
        // argument is always 0.
        manager.setListener(object : KeyboardWatcher.KeyboardListener{
            override fun onKeyboardHidden() {
                groupRoom.onKeyboardVisibilityChanged(false,0)
            }

            override fun onKeyboardShown(keyboardHeight: Int, isShow: Boolean) {
                groupRoom.onKeyboardVisibilityChanged(true,0)
            }

        })

    }

    /**
     * Creates the lateinit keyboard watcher that initData sets a listener on. If initData touched
     * it first, it would throw UninitializedPropertyAccessException.
     */
    override fun initParams() {
        com.shuyu.gsyvideoplayer.GSYVideoManager.instance().clearAllDefaultCache(this)
        manager = KeyboardWatcher(this.window.decorView,false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetEvent(event: NetEvent){
        val isNetworkConnected = common.util.DisplayUtils.isNetworkAvailable(this)
        // The heartbeat is sent only on a change from offline to online. Because networkConnected
        // starts true, the first event with the network up sends nothing.
        if(isNetworkConnected && !networkConnected){
            roomHelper.heartbeat()
        }
        networkConnected = isNetworkConnected
    }

    /**
     * Holds the connectivity seen at the previous NetEvent.
     */
    private var networkConnected = true

    private fun updateTabTitles(){
        val tlse = findViewById<TabLiveStripExtends>(ViewIds.tabStrip)
        tlse.setPager(titles.toTypedArray())
    }

    override fun isVoiceCalling(): Boolean {
        return App.isForeground
    }

    private fun exitPage(){
        // Flag 1 is posted when leaving the room; loadDetail posts flag 0 with the same key when
        // entering it.
        roomId?.apply {
            EventBus.getDefault().post(
                UpdateListEvent(arrayOf("room-$this"), 1)
            )
        }
        try{
            analyst.releaseWebView()
        }catch (e: Exception){

        }
        try{
            // The confirm dialog appears only when the video is playing locally (not cast),
            // floating is enabled and the overlay permission is missing.
            if(!isPlay && (findViewById<DanmakuVideoPlayer>(ViewIds.videoPlayer)).isInPlayingState && SpUtils.getBoolean(this, "floatingEnable", true) && !SpUtils.getBoolean(this, "floatingWindowPermission", false)) {
                if (!canDrawOverlays(this)) {

                    val exitDialog = ExitDialog(this)
                    exitDialog.setConfirmListener {
                        try {
                            val gsyVideoManager: GSYVideoViewBridge? = (findViewById<DanmakuVideoPlayer>(ViewIds.videoPlayer)).gsyVideoManager;
                            gsyVideoManager?.releaseMediaPlayer();
                            (findViewById<DanmakuVideoPlayer>(ViewIds.videoPlayer)).onVideoReset();
                            (getPlayer() as DanmakuVideoPlayer).destroyPlayer()
                            getPlayer()?.release()
                        }catch (e: Exception) {
                            e.printStackTrace()
                        }
                        finish()
                    }.show()
                    // Returning leaves the activity open; it finishes only if the dialog is
                    // confirmed.
                    return
                }
            }
        }catch (e: Exception){

        }
        // The playing state is read before the release below, because the reset would clear it.
        val isPlayer =  (findViewById<DanmakuVideoPlayer>(ViewIds.videoPlayer)).isInPlayingState
        try{
            val gsyVideoManager: GSYVideoViewBridge? = (findViewById<DanmakuVideoPlayer>(ViewIds.videoPlayer)).gsyVideoManager;
            gsyVideoManager?.releaseMediaPlayer();
            (findViewById<DanmakuVideoPlayer>(ViewIds.videoPlayer)).onVideoReset();
            (getPlayer() as DanmakuVideoPlayer).destroyPlayer()
            getPlayer()?.release()
        }catch (e: Exception){

        }
        try{
            // The stream is handed to a floating player only if it was playing locally, the
            // overlay permission is granted, the address passes the same stream test as
            // onPlayError, and floating is enabled.
            if(!isPlay && isPlayer){
                if(canDrawOverlays(this)){
                    val pattern = Pattern.compile(regExp)
                    if ((pattern.matcher(videoUrl ?: "").find() || (UrlUtils.Companion).isWebUrl(videoUrl))  && SpUtils.getBoolean(this, "floatingEnable", true)
                    ) {

                        applicationContext.showFloatPlayer(videoUrl,matchId,matchType,memberId)
                    }
                }
            }
        }catch (e: Exception){

        }
        finish()
    }

    /**
     * Returns the fullscreen player while one exists, otherwise the inline player, so callbacks
     * act on whichever is visible.
     */
    private fun getPlayer(): GSYVideoPlayer? {
        return try {
            (findViewById<DanmakuVideoPlayer>(ViewIds.videoPlayer)).fullWindowPlayer ?: findViewById(ViewIds.videoPlayer)
        }catch (e:Exception){
            findViewById(ViewIds.videoPlayer)
        }
    }

    override fun onBackPressed() {
        orientationUtils?.backToProtVideo()
        // When this leaves window fullscreen, the back press is used up and the page stays open.
        if (com.shuyu.gsyvideoplayer.GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        exitPage()
    }


    /**
     * 获取好友状态
     */
    private fun getFriendStatus(detail: LiveDetailsBean): Int {
        return try {
            // If the detail is authorized, the authorized friend field is used. If reading it
            // throws, the plain field is used.
            if (detail.is_authorized == 1) detail.is_friend_authorized else detail.is_friend
        } catch (e: Exception) {
            detail.is_friend
        }
    }

    /**
     * 获取好友uid
     */
    private fun getUidFromDetail(detail: LiveDetailsBean): String {
        return try {
            // Uses the same authorized-or-plain choice as getFriendStatus, so the uid and status
            // always come from the same pair of fields.
            if (detail.is_authorized == 1) detail.uid_authorized else detail.uid
        } catch (e: Exception) {
            detail.uid
        }
    }

    private fun getTabIndexForType(): Int {
        // Gives the index of the chat tab whose badge is updated. For example, type "3" gives 3,
        // and type "1" gives 6, or 4 when hideOddAndAnalyse is set.
        return if (matchType != "1" && (matchType != "2" || AppSdkInit.enabled))
            3 else if (AppSdkInit.hideOddAndAnalyse) 4 else 6
    }

    private fun canDrawOverlays(context: Context?): Boolean {
        return Settings.canDrawOverlays(context)
    }

    fun loadDetail(errorType:Int) {
        (findViewById<MultipleLayout>(ViewIds.multipleLayout)).showProgress()
        // Argument 0 requests the match detail by type and id. Any other value requests the
        // anchor's live detail by member id only.
        val url = if(errorType == 0) "match/${matchType}/detail/${matchId}?member_id=$memberId" else "anchor/live/detail?member_id=$memberId"


        OkClientHelper.get(
            this,
            url,
            LiveDetailsData::class.java,
            object : ResultCallback {
                override fun onSuccess(e: Any?) {
                    (findViewById<MultipleLayout>(ViewIds.multipleLayout)).showContent()
                }

                // The parsed LiveDetailsData is delivered to this callback and is acted on only
                // when its code is 200. onSuccess above only hides the progress view.
                override fun onError(result: Any?) {
                    (findViewById<MultipleLayout>(ViewIds.multipleLayout)).showContent()
                    val data = result as LiveDetailsData
                    if (data.code == 200) {
                        liveState =  data.data.detail.state
                        // This happens only on the anchor-only path, where the intent carried no
                        // type or id.
                        if(matchType == null || matchId == null){
                            matchType =  data.data.detail.type
                            try {
                                // A null or empty list makes matchId stay null; the exception is
                                // swallowed.
                                matchId = data.data.more?.get(0)?.tournament_id
                            }catch (e: Exception){

                            }
                            // The isInitialized check means the match fragment and roomHelper are
                            // set up at most once, even over repeated loads.
                            if (!this@BallInfoActivity::match.isInitialized && (matchType == "1" || matchType == "2")) {
                                if (matchType == "2") {
                                    match = MatchBasketStatusFrag()
                                }
                                if (matchType == "1") {
                                    match = MatchFootStatusFrag()
                                }
                                (match as MatchStatusView).setTournamentId(matchId)
                                oddsFrag.setParams(matchId,matchType)
                                roomHelper.start(matchType,matchId)
                            }
                            if(matchType == "1" || matchType == "2") {
                                titles =  this@BallInfoActivity.getTabTitles(matchType)
                                updateTabTitles()
                            }
                        }
                        analyst.loadUrl(data.data.detail.analysis_url)
                        //针对主播才操作
                        val isCurrentAnchor =  App.userId == data.data.detail.uid
                        // When the logged-in user is this anchor, the first title is dropped;
                        // otherwise the extra chat title is appended.
                        if(isCurrentAnchor){
                            titles = titles.drop(1)
                            updateTabTitles()
                        }else{
                            // The contains check keeps repeated loads, such as those from
                            // switchToUser, from adding the title twice.
                            if(!titles.contains("私信") && !AppSdkInit.enabled){
                                titles = titles + "私信"
                                updateTabTitles()
                            }
                        }
                        val bean = data.data.detail
                        // friendStatus and friendUid are set before anchor.bind and checkFriend,
                        // both of which read them.
                        friendStatus = getFriendStatus(bean)
                        friendUid = getUidFromDetail(bean)
                        anchor.setMode(friendStatus)
                        anchor.bind(bean.member_id,friendUid)
                        videoUrl = HostConfigLoader.decrypt(bean.url)?.takeIf { it.isNotEmpty() } ?: "1"
                        screenUrl = HostConfigLoader.decrypt(bean.screen_url)
                        roomId = bean.room_id
                        checkFriend(friendUid)
                        chat.setChatFriend(friendUid)
                        if (this@BallInfoActivity::match.isInitialized) {
                            (match as MatchStatusView).onStateChanged(bean.state)
                        }
                        // Picks the avatar of the list entry with the same member id; it is null
                        // when there is no such entry.
                        val image =  data.data.more?.firstOrNull {item->
                            item.member_id == bean.member_id
                        }?.face
                        groupRoom.bindRoom(image,bean)
                        live.setData(data.data.more,bean)

                        EventBus.getDefault().post(UpdateListEvent(arrayOf("room-${bean.room_id}"),0))
                        // The error type follows the stream state: -1 gives 4, 0 gives 2, and
                        // anything else gives 1.
                        when(bean.state){
                            -1 ->{
                                (findViewById<DanmakuVideoPlayer>(ViewIds.videoPlayer)).setErrorType(4)
                            }
                            0 ->{
                                (findViewById<DanmakuVideoPlayer>(ViewIds.videoPlayer)).setErrorType(2)
                            }
                            else ->{
                                (findViewById<DanmakuVideoPlayer>(ViewIds.videoPlayer)).setErrorType(1)
                            }
                        }
                        // A missing url overrides the type above: 3 when the detail carries a
                        // tournament id other than "0", otherwise 5.
                        if (bean.url == null){
                            if(!bean.tournament_id.isNullOrEmpty() && bean.tournament_id != "0" ){ //未获取到视频源
                                (findViewById<DanmakuVideoPlayer>(ViewIds.videoPlayer)).setErrorType(3)
                            }else{
                                (findViewById<DanmakuVideoPlayer>(ViewIds.videoPlayer)).setErrorType(5)
                            }
                        }

                        // Rebuilding with the new address reuses every option and callback already
                        // set on videoOptionBuilder.
                        videoOptionBuilder
                            .setUrl(videoUrl)
                            .setCacheWithPlay(false)
                            .setVideoTitle("")
                            .build(findViewById<DanmakuVideoPlayer>(ViewIds.videoPlayer))
                        // while casting, the new address goes to the screen device
                        if(!isPlay){
                            (findViewById<DanmakuVideoPlayer>(ViewIds.videoPlayer)).startPlayLogic()
                        }else{
                            screenDevice.castQueued(screenUrl)
                        }
                    }
                }
            }
        )
    }

    /**
     * 刷新好友状态
     */
    fun loadMatchDetail() {
        // Always uses the match URL and keeps the existing friendUid; only the friend status and
        // badge are refreshed.
        val url = "match/${matchType}/detail/${matchId}?member_id=$memberId"
        OkClientHelper.get(
            this,
            url,
            LiveDetailsData::class.java,
            object : ResultCallback {
                override fun onSuccess(e: Any?) {
                }

                override fun onError(result: Any?) {
                    (findViewById<MultipleLayout>(ViewIds.multipleLayout)).showContent()
                    val data = result as LiveDetailsData
                    if (data.code == 200) {
                        val bean = data.data.detail
                        friendStatus = getFriendStatus(bean)
                        anchor.setMode(friendStatus)
                        checkFriend(friendUid)
                    }
                }
            }
        )
    }

    /**
     * The badge is left alone for a null uid or a logged-out user. Otherwise it shows the stored
     * unread count of the "friend"+uid chat row, or 0 when that row is missing or its count is not
     * positive.
     */
    private fun checkFriend(uid: String?) {
        if(null == uid) return
        if(!isLoggedIn(this, false)) return
        try {
            var friendMsg: RecentChatListTable? = null
            DbDao.getInstance(this.applicationContext)?.apply {
                friendMsg = getRecentChat("friend${uid}")
                friendMsg?.apply {
                    val unread_count = bean?.unread_count ?: 0
                    if(unread_count>0){
                        updateUnreadBadge(unread_count)
                    }else{
                        updateUnreadBadge(0)
                    }
                }
            }
            if(null == friendMsg){
                updateUnreadBadge(0)
            }
        }catch (e : Exception){
        }
    }

    /**
     * Posts the text typed in the dialog as the request message to the current friendUid. The
     * server message is toasted whenever the code is not 200.
     */
    private fun sendFriendRequest(msg: String) {
        OkClientHelper.post(
            this, "apply_friend/$friendUid",
            FormBody.Builder()
                .add("msg", msg)
                .build(),
            BaseResData::class.java,
            object : ResultCallback {
                override fun onSuccess(e: Any?) {
                }

                override fun onError(result: Any?) {
                    val data = result as BaseResData
                    if (data.code == 200) {
                        this@BallInfoActivity.showToast("好友请求发送成功")
                    } else {
                        this@BallInfoActivity.showToast(data.msg)
                    }
                }
            }
        )
    }


    /**
     * Each fragment is created on first access and then reused, so its state survives tab
     * switches.
     */
    private val groupRoom by lazy { ChatRoomFrag() }
    private val oddsFrag by lazy { OddsFrag() }
    private val analyst by lazy { WebPageFragment() }
    private val anchor by lazy { AnchorInfoFrag() }
    private val live by lazy { LeagueListFrag() }
    private val chat by lazy { ChatFrag() }


    private fun switchFragment(type: BallType) {
        // The previous fragment is hidden, not removed, and the target is added once to the
        // container before being shown.
        with(supportFragmentManager.beginTransaction()) {
            currentFragment?.apply {
                hide(this)
            }
            currentFragment = when (type) {
                 BallType.Match -> match
                 BallType.Room -> groupRoom
                 BallType.Anchor -> anchor
                 BallType.Chat -> chat
                 BallType.Odds -> oddsFrag
                 BallType.Analyst -> analyst
                 BallType.Live -> live
                }
            if (currentFragment?.isAdded == false) {
                add(ViewIds.fragmentContainer, currentFragment!!)
            }
            // The chat fragment is told -1 when it becomes visible and 0 otherwise. Reading chat
            // here also creates it on the first switch.
            chat.onMatchResult(if(currentFragment == chat) -1 else 0)
            show(currentFragment!!)
            commit()
            // Running the commit at once makes isAdded true before the next switch, which keeps a
            // fast second switch from adding the same fragment twice.
            supportFragmentManager.executePendingTransactions()
        }
    }

    /**
     * Forces the IJK player, reloads the match detail for the chosen member and returns to the
     * Room tab.
     */
    fun switchToUser(user: TVUser) {
        com.shuyu.gsyvideoplayer.player.PlayerFactory.setPlayManager(com.shuyu.gsyvideoplayer.player.IjkPlayerManager::class.java)
        memberId = user.member_id
        loadDetail(0)
        switchFragment(BallType.Room)
        findViewById<TabLiveStripExtends>(ViewIds.tabStrip).setSelectChild(0)
    }

    override fun updateUnreadBadge(unread: Int) {
        val idx = getTabIndexForType()
        // Negative counts show as 0 on the chat tab found by getTabIndexForType.
        findViewById<TabLiveStripExtends>(ViewIds.tabStrip).updateTabChild(idx, if (unread > 0) unread else 0)
    }

    override fun onFriendAction() {
        if (!isLoggedIn(this, true)) return
        // Status 0 asks for a request message. Any other status selects the chat tab and shows the
        // chat fragment directly.
        if (friendStatus == 0) {
            val dialog = TextInputDialog(this)
            dialog.setListener(object : TextInputDialog.InputListener {
                override fun onInput(name: String) {
                    sendFriendRequest(name)
                }
            })
            dialog.show()
        } else {
            findViewById<TabLiveStripExtends>(ViewIds.tabStrip).setSelectChild(getTabIndexForType())
            switchFragment(BallType.Chat)
        }
    }

    override fun matchInfo(json: JSONObject,eventState: Int) {
       // Presenter callbacks wrap all view work in runOnUiThread.
       runOnUiThread {
           if (this::match.isInitialized) {
               (match as MatchStatusView).onScoreJsonReceived(json)
           }
           try {
               if(json.has("home_score") || json.has("away_score") ){
                   // Each score is parsed on its own, so a missing or non-numeric value is passed
                   // as null while the other value is kept.
                   groupRoom.updateScores(try {
                       json.getInt("home_score")
                   }catch (e: Exception){
                       null
                   }, try {
                       json.getInt("away_score")
                   }catch (e: Exception){
                       null
                   })
               }
           }catch (t: Throwable){
           }
       }
    }

    override fun updateOdds(data: SocketOddsData) {
       runOnUiThread {
           oddsFrag.onSocketEvent(data)
       }
    }

    override fun updateState(eventState: Int) {
        runOnUiThread {
            // Only state -1 changes the player's error type; every state clears the scores in the
            // chat room.
            liveState =  eventState
            when(eventState){
                -1 ->{
                    (getPlayer() as DanmakuVideoPlayer).setErrorType(4)
                }
            }
            try {
                groupRoom.updateScores(null,null)
            }catch (t: Throwable){
            }
        }
    }

    override fun updateLive(data: FootBallLiveData.TLiveData) {
        runOnUiThread {
            if (this::match.isInitialized) {
                (match as MatchStatusView).onLiveDataReceived(data)
            }
        }
    }

    /**
     * Reads the stored unread count for the current friend. The badge is updated only when that
     * row exists and chat is not the visible fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addFriendEvent(event: UnreadCountEvent) {
        try {
            var unread_count: Int? = null
            DbDao.getInstance(this.applicationContext)?.apply {
                unread_count = getRecentChat("friend" + friendUid)?.bean?.unread_count
            }
            if(currentFragment != chat && unread_count != null){
                updateUnreadBadge(unread_count!!)
            }
        }catch (e : java.lang.Exception){

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(event: LoginEvent) {
        if(event.login_status){
            loadMatchDetail()
            EventBus.getDefault().post(UpdateListEvent(arrayOf("room-$roomId"),0))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun msgEvent(event: IncomingMsgEvent) {
        val bean = event.bean
        // Only friend messages from the current friendUid are handled; the avatar is copied before
        // the recipient check.
        if (bean.type == "friend" && bean.from == friendUid) {
            bean.avatar = bean.from_avatar
            if (bean.to == friendUid) return
            // While chat is hidden, the badge shows the stored count. While chat is visible, the
            // stored count is reset to 0, so the badge does not reappear later.
            if (currentFragment != chat) {
                 DbDao.getInstance(this.applicationContext)?.let {
                     val friendMsg = it.getRecentChat("friend$friendUid")
                     friendMsg?.apply {
                         val unread_count = this.bean!!.unread_count
                         updateUnreadBadge(unread_count)
                     }
                }
            } else {        //正在聊天
                 DbDao.getInstance(this.applicationContext)?.apply {
                    val unread = getRecentChat("friend" + friendUid)
                    if(null!=unread && unread.bean != null && unread.bean!!.unread_count>0){
                        unread.bean!!.unread_count = 0
                        DbDao.getInstance(applicationContext)?.updateRecentChat(unread)
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addFriendEvent(event: ClearMsgEvent) {
        when {
            // Adding the friend sets status 1 and refreshes the badge from the database.
            event.type == "addFriend" -> {
                if(event.data?.uid == friendUid){
                    friendStatus = 1
                    anchor.setMode(friendStatus)
                    checkFriend(friendUid)
                }
            }
            event.type == "removeFriend" -> {
                // Removing the friend resets the status and badge, selects tab 0 and leaves the
                // chat fragment if it is showing.
                if(event.data?.uid == friendUid){
                    friendStatus = 0
                    anchor.setMode(friendStatus)
                    updateUnreadBadge(0)
                    findViewById<TabLiveStripExtends>(ViewIds.tabStrip).setSelectChild(0)
                    if (currentFragment == chat) {
                        switchFragment(BallType.Room)
                    }
                }
            }
            event.type == "revoke" -> {
                // After a 200 ms pause off the main thread, the count is read and the badge is set
                // on the main thread.
                lifecycleScope.launch(Dispatchers.Default) {
                    delay(200)
                    launch(Dispatchers.Main) {
                         if(event.data?.uid == friendUid){
                            var newMsg  = DbDao.getInstance(this@BallInfoActivity.applicationContext)?.getRecentChat("friend"+friendUid)?.bean?.unread_count
                            if(null != newMsg && currentFragment != chat){
                                updateUnreadBadge(newMsg)
                            }
                        }
                    }
                }
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun offLineLoadEvent(event: OfflineLoadEvent) {
        try {
            if(event.type == "friend" &&  event.uid == friendUid){
               // A missing row counts as 0, so the badge is cleared when chat is not visible.
               var newMsg = DbDao.getInstance(this.applicationContext)?.getRecentChat("friend" + friendUid)?.bean?.unread_count ?: 0
                if(currentFragment != chat){
                    updateUnreadBadge(newMsg)
                }
            }
        }catch (e: Exception){

        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //如果旋转了就全屏
        findViewById<DanmakuVideoPlayer>(ViewIds.videoPlayer)
            .onConfigurationChanged(this, newConfig, orientationUtils, true, true)
    }

    override fun onDestroy() {
        // The player is released before super.onDestroy. Stopping the presenter and unregistering
        // from EventBus follow.
        getPlayer()?.release()
        super.onDestroy()
        orientationUtils?.releaseListener()
        roomHelper.stop()
        EventBus.getDefault().unregister(this)
    }

    private lateinit var manager: KeyboardWatcher

    override fun onPause() {
        getPlayer()?.onVideoPause()
        super.onPause()
    }
    override fun onResume() {
        try {
           //退到悬浮，关掉
            if(null!= com.yhao.floatwindow.FloatWindow.get("float_window_video")){
                com.yhao.floatwindow.FloatWindow.destroy("float_window_video")
            }
        }catch (e: Exception){

        }
        // Local playback restarts only when the video is not being cast.
        if(!isPlay){
            getPlayer()?.startPlayLogic()
        }
        super.onResume()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomEvent(event: RoomMsgEvent) {
        try {
            val roomMsg = event.msg
            // Danmaku is shown for non-system messages in this page's room, and only when the SDK
            // is disabled.
            if(roomMsg.roomId == "room-$roomId" &&  roomMsg.content_type != "system" && !AppSdkInit.enabled){
                (getPlayer() as DanmakuVideoPlayer).sendDanmaku(roomMsg.content)
            }
        }catch (e: Exception){

        }
    }

    /**
     * Lazy, so it is built at its first use in initView, after requestHeaders, which is declared
     * below, has been initialized.
     */
    private val videoOptionBuilder by lazy { com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder()
        .setRotateViewAuto(false)
        .setLockLand(false)
        .setAutoFullWithSize(false)
        .setShowFullAnimation(false)
        .setNeedLockFull(true)
        .setCacheWithPlay(false)
        .setIsTouchWiget(false)
        .setSoundTouch(false)
        .setHideKey(true)
        .setMapHeadData(requestHeaders)
        .setStartAfterPrepared(true)
        .setIsTouchWigetFull(false)
    }

    /**
     * This header map is sent with every video request the builder makes.
     */
    private val requestHeaders = HashMap<String, String>().apply {
        put("referer", "https://video.example")
    }

    /**
     * Attached to both the inline and the fullscreen player; it connects their cast controls to
     * screenDevice.
     */
    private val deviceListener = object : OnDevicesListener {
        override fun onReplay() {
            screenDevice.cast(screenUrl)
        }

        override fun onDeviceSelected() {
            // The screen device is created on the first selection only; later selections reuse it.
            if(!this@BallInfoActivity::screenDevice.isInitialized){
                try {
                    screenDevice = ScreenDevice(this@BallInfoActivity)
                    screenDevice.setFullscreenListener(fullscreenListener)
                }catch (e: Exception){

                }
            }
            screenDevice.cast(screenUrl)
        }

        override fun onExit() {
            // Ending the cast clears isPlay, so onResume and loadDetail go back to local playback.
            isPlay = false
            screenDevice.stopCast()
            getPlayer()?.findViewById<View>(ViewIds.screenCastLayout)?.visibility = View.GONE
        }

    }

    /**
     * Created lazily in onDeviceSelected; the replay and exit callbacks read it after that.
     */
    private lateinit var screenDevice: ScreenDevice

    /**
     * Whether the video counts as cast follows the screen device: success sets isPlay and pauses
     * the local view, and onHidePaused clears it.
     */
    private val fullscreenListener = object : FullscreenListener {
        override  fun onHidePaused() {
            isPlay  = false
            (getPlayer() as DanmakuVideoPlayer).hidePausedUi()
        }
        override  fun onSuccess() {
            isPlay  = true
            (getPlayer() as DanmakuVideoPlayer).showPausedUi()
        }
    }

    /**
     * onPlayError and exitPage use this pattern to decide whether videoUrl is a playable stream or
     * file address.
     */
    private val regExp = "(.mp4|.flv|avi|rm|rmvb|wmv|.m3u8|rtmp:)"

}
