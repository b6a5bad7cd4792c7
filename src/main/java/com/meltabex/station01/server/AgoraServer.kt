// Stand-in for the voice-call media engine (the Agora SDK, not served by the registry): it keeps the
// call's state and reports it to VoiceCallActivity through AgoraEvent, but carries no audio; its mute and
// speaker switch the device's microphone and speaker (AudioManager).
package com.meltabex.station01.server

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import app.event.AgoraEvent
import app.event.VoiceCallEvent
import com.meltabex.station01.core.App
import com.meltabex.station01.entity.user.ExtUserBean
import com.meltabex.station01.module.chat.VoiceCallActivity
import com.meltabex.station01.module.chat.sendVoiceEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One call at a time. With no media server, the other side's presence in the channel is learnt
 * from the chat socket's call signals (VoiceCallEvent): join_voice from another user means that
 * user joined; user_leave_voice, end_voice and time_out_voice mean they left or gave up. On an
 * incoming call the users who placed it (idList) are already in the channel when this side joins.
 * Hanging up sends user_leave_voice to the other side through push_voice_event.
 */
class AgoraServer private constructor() {

    companion object {
        private val current by lazy { AgoraServer() }

        fun getInstance(): AgoraServer = current
    }

    private var context: Context? = null
    private var targetId: String? = null
    private var chatType: String? = null
    private var callStatus = 0
    private var connected = false
    private var startTime = 0L
    private var channelName: String? = null
    private var joined = false
    private var memberList: List<ExtUserBean>? = null
    private val joinedUserIds = ArrayList<Int>()
    private var idList: List<String>? = null
    private var muted = false
    private var speakerOn = false
    private val handler = Handler(Looper.getMainLooper())

    /** While connected: the elapsed call time in seconds, every second (AgoraEvent type 4). */
    private val tick = object : Runnable {
        override fun run() {
            EventBus.getDefault().post(AgoraEvent(4, value = (System.currentTimeMillis() - startTime) / 1000))
            handler.postDelayed(this, 1000L)
        }
    }

    /** Starts from a clean state for a new call. */
    fun init(context: Context) {
        reset()
        this.context = context.applicationContext
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    /** targetId: the friend or group; chatType "friend" or "group"; callStatus 0 calling, 1 called. */
    fun startCall(targetId: String, chatType: String, callStatus: Int) {
        this.targetId = targetId
        this.chatType = chatType
        this.callStatus = callStatus
    }

    fun joinChannel(token: String?, channelName: String?) {
        if (joined) return
        joined = true
        this.channelName = channelName
        EventBus.getDefault().post(AgoraEvent(0))
        if (callStatus == 1) {
            idList?.filter { it != App.userId }?.forEach { remoteJoined(it) }
        }
    }

    /** Leaves the call: the other side is told, then the call is released. */
    fun hangup() {
        val id = targetId
        if (id != null) {
            context?.sendVoiceEvent(id, "user_leave_voice", if ("friend" == chatType) 1 else 2) { _, _ -> }
        }
        release()
    }

    /** Ends the call here; VoiceCallActivity.agoraServer is cleared, so no call counts as running. */
    fun release() {
        handler.removeCallbacks(tick)
        context?.let { it.stopService(Intent(it, TalkingServer::class.java)) }
        if (muted) setMuted(false)
        if (speakerOn) setSpeakerOn(false)
        reset()
        if (VoiceCallActivity.agoraServer === this) VoiceCallActivity.agoraServer = null
        // the call that VoiceCallActivity marked (App.isForeground) is over: live rooms open again
        App.isForeground = false
    }

    private fun reset() {
        targetId = null
        chatType = null
        callStatus = 0
        connected = false
        startTime = 0L
        channelName = null
        joined = false
        memberList = null
        joinedUserIds.clear()
        idList = null
        muted = false
        speakerOn = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceCallEvent(event: VoiceCallEvent) {
        val id = targetId ?: return
        if (event.uid == App.userId) return
        val ours = if ("friend" == chatType) "friend" == event.type && event.uid == id else event.targetId == id
        if (!ours) return
        when (event.action) {
            "join_voice" -> if (joined) remoteJoined(event.uid)
            "user_leave_voice", "end_voice", "time_out_voice" -> remoteLeft(event.uid)
        }
    }

    private fun remoteJoined(uid: String) {
        val number = uid.toIntOrNull() ?: 0
        if (!joinedUserIds.contains(number)) joinedUserIds.add(number)
        if (!connected) {
            connected = true
            startTime = System.currentTimeMillis()
            handler.postDelayed(tick, 1000L)
        }
        EventBus.getDefault().post(AgoraEvent(2, number))
    }

    /** A friend call ends with the friend; a group call goes on until the screen hangs up. */
    private fun remoteLeft(uid: String) {
        val number = uid.toIntOrNull() ?: 0
        joinedUserIds.remove(number)
        if ("friend" == chatType) {
            EventBus.getDefault().post(if (connected) AgoraEvent(1, number) else AgoraEvent(3))
            release()
        } else {
            EventBus.getDefault().post(AgoraEvent(1, number))
        }
    }

    fun getTargetId(): String? = targetId

    fun getChatType(): String? = chatType

    fun getCallStatus(): Int = callStatus

    fun isConnected(): Boolean = connected

    /** When the first other user joined, in milliseconds; 0 before. */
    fun getStartTime(): Long = startTime

    fun getMemberList(): List<ExtUserBean>? = memberList

    fun setMemberList(list: List<ExtUserBean>?) {
        memberList = list
    }

    fun getJoinedUserIds(): List<Int> = joinedUserIds

    fun getIdList(): List<String>? = idList

    fun setIdList(list: List<String>?) {
        idList = list
    }

    fun isMuted(): Boolean = muted

    fun setMuted(muted: Boolean) {
        this.muted = muted
        audio()?.isMicrophoneMute = muted
    }

    fun isSpeakerOn(): Boolean = speakerOn

    fun setSpeakerOn(on: Boolean) {
        speakerOn = on
        audio()?.isSpeakerphoneOn = on
    }

    private fun audio() = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager?

    /** A voice call has no camera. */
    fun switchCamera() {
    }

    /** The engine has no extra menu. */
    fun showExtraMenu() {
    }
}
