package com.meltabex.station01.server

import android.annotation.SuppressLint
import android.content.Context
import com.meltabex.station01.entity.user.ExtUserBean
import com.meltabex.station01.module.chat.VoiceCallActivity

/**
 * The running voice call of VoiceCallActivity, which keeps it in its static agoraServer while the
 * call lasts (also behind the floating window), so a reopened call screen restores the target,
 * chat type, direction, members and switches from here. release and hangup end the call and clear
 * that static field.
 *
 * The voice media engine is not part of this build: joining a channel only records it, no audio
 * flows and no remote user joins, so no AgoraEvent comes from here.
 */
class AgoraServer private constructor() {

    companion object {
        /** A new call; VoiceCallActivity keeps it until the call ends. */
        fun getInstance(): AgoraServer = AgoraServer()
    }

    @SuppressLint("StaticFieldLeak")
    private var context: Context? = null
    private var targetId: String? = null
    private var chatType: String? = null
    private var callStatus = 0
    private var connected = false
    private var startTime = 0L
    private var channelName: String? = null
    private var memberList: List<ExtUserBean>? = null
    private var idList: List<String>? = null
    private val joinedUserIds = ArrayList<Int>()
    private var muted = false
    private var speakerOn = false

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * targetId is the friend's uid or the group's gid, chatType "friend" or "group", callStatus 0
     * for an outgoing and 1 for an incoming call.
     */
    fun startCall(targetId: String, chatType: String, callStatus: Int) {
        this.targetId = targetId
        this.chatType = chatType
        this.callStatus = callStatus
    }

    fun joinChannel(token: String?, channelName: String) {
        this.channelName = channelName
    }

    /** Leaves the channel and ends the call. */
    fun hangup() {
        release()
    }

    /** Ends the call: the channel is left and VoiceCallActivity no longer holds this call. */
    fun release() {
        channelName = null
        connected = false
        if (VoiceCallActivity.agoraServer === this) {
            VoiceCallActivity.agoraServer = null
        }
    }

    fun getTargetId(): String? = targetId

    fun getChatType(): String? = chatType

    fun getCallStatus(): Int = callStatus

    fun isConnected(): Boolean = connected

    /** When the other side joined, in milliseconds; 0 while nobody has. */
    fun getStartTime(): Long = startTime

    fun getMemberList(): List<ExtUserBean>? = memberList

    fun setMemberList(list: List<ExtUserBean>?) {
        memberList = list
    }

    fun getIdList(): List<String>? = idList

    fun setIdList(list: List<String>?) {
        idList = list
    }

    fun getJoinedUserIds(): List<Int> = joinedUserIds

    fun isMuted(): Boolean = muted

    fun setMuted(muted: Boolean) {
        this.muted = muted
    }

    fun isSpeakerOn(): Boolean = speakerOn

    fun setSpeakerOn(on: Boolean) {
        speakerOn = on
    }

    /** A voice call has no camera here: nothing to switch. */
    fun switchCamera() {
    }

    /** The engine's extra menu is not part of this build: nothing is shown. */
    fun showExtraMenu() {
    }
}
