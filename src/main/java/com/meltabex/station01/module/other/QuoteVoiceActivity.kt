/*
 * Plays one voice clip whose path and length come from the launching intent, and each tap on the
 * play area starts or stops it. If the path is a web URL, the activity plays the locally cached
 * copy when that file exists; otherwise it starts a download and plays nothing on that tap. A
 * plain path is played directly, or a toast is shown when the file is missing. The player's
 * listener drives the wave view's animation. Proximity changes from the base class stop playback
 * and switch the output stream, unless a wired or Bluetooth headset is connected.
 */
package com.meltabex.station01.module.other

import android.annotation.SuppressLint
import android.media.AudioManager
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseSensorActivity
import com.meltabex.station01.module.chat.getVoicePath
import com.meltabex.station01.net.download.DownVoiceProxy
import com.meltabex.station01.widget.PlayVoiceWaveView
import app.ColorIds
import app.LayoutIds
import app.ViewIds
import com.meltabex.station01.listener.AudioPlayListener
import app.net.UrlUtils
import app.util.AudioPlayer
import app.util.SpUtils
import java.io.File

class QuoteVoiceActivity : BaseSensorActivity() {

    /**
     * Created on first use and shared by the tap handler, the proximity callback, the headset
     * check and onStop, so all of them act on the same playback.
     */
    private val audioPlayer by lazy { AudioPlayer(this) }
    private var audioPath : String?=null
    override fun getLayoutResId(): Int = LayoutIds.activity_quote_voice

    @SuppressLint("SetTextI18n")
    override fun initView() {
        audioPath = intent.getStringExtra("path")
        // The length extra gets an apostrophe appended, so a length of "12" displays as 12'.
        findViewById<TextView>(ViewIds.voiceLength).text = intent.getStringExtra("length")+"'"
    }

    override fun initData() {
        findViewById<ImageView>(ViewIds.back).setOnClickListener { onBackClick(it) }
        findViewById<RelativeLayout>(ViewIds.playVoiceLayout).setOnClickListener { onPlayClick(it) }
        audioPlayer.setOnPlayListener(object:AudioPlayListener{
            override fun onPrepared() {
                findViewById<PlayVoiceWaveView>(ViewIds.playVoiceView).setWaveState(true)
            }

            override fun onStop() {
                    findViewById<PlayVoiceWaveView>(ViewIds.playVoiceView).setWaveState(false, false)
            }

            override fun onCompletion() {
                findViewById<PlayVoiceWaveView>(ViewIds.playVoiceView).setWaveState(false, false)
            }
        })
    }

    override fun initParams() {
        findViewById<PlayVoiceWaveView>(ViewIds.playVoiceView).setColor(ContextCompat.getColor(this, ColorIds.voiceColor))
        findViewById<TextView>(ViewIds.voiceLength).setTextColor(ContextCompat.getColor(this, ColorIds.voiceColor))
    }

    private fun onBackClick(view: View) {
        finish()
    }
    private fun onPlayClick(view: View){
        audioPath?.let {

            // A tap during playback only stops it, so the same area works as a play/stop toggle.
            if (audioPlayer.isPlaying) {
                audioPlayer.stop()
                return
            }
            if (UrlUtils.isWebUrl(it)) {
                if (File(getVoicePath(it)).exists()) {
                    audioPlayer.play(getVoicePath(it))
                    // The stream is chosen after play() from a per-user boolean preference whose
                    // key is "modelEar" followed by the current user id.
                    if (SpUtils.getBoolean(this, "modelEar" + App.userId, false)) {
                        audioPlayer.setStreamType(0) //听筒
                    } else {
                        audioPlayer.setStreamType(AudioManager.STREAM_MUSIC) //扬声器
                    }
                } else {
                    // Nothing plays on this tap; a later tap finds the cached file at getVoicePath
                    // once it exists.
                    DownVoiceProxy.getInstance().downloadVoice(it)
                }
            } else {
                if (File(it).exists()) {
                    audioPlayer.play(it)
                    if (SpUtils.getBoolean(this, "modelEar" + App.userId, false)) {
                        audioPlayer.setStreamType(0)
                    } else {
                        audioPlayer.setStreamType(AudioManager.STREAM_MUSIC)
                    }
                } else {
                    showToast("文件不存在")
                }
            }

        }
    }
    /**
     * Acts only while a clip is playing. Any proximity change stops the clip, then state 1 selects
     * STREAM_MUSIC and every other state selects STREAM_VOICE_CALL. When the player is idle,
     * nothing changes.
     */
    override fun onProximityChanged(state: Int) {
        if (state == 1) {
            if (audioPlayer.isPlaying) {
                    audioPlayer.stop()
                    audioPlayer.setStreamType(AudioManager.STREAM_MUSIC)
            }
        } else {
            if (audioPlayer.isPlaying) {
                audioPlayer.stop()
                audioPlayer.setStreamType(AudioManager.STREAM_VOICE_CALL)
            }
        }
    }

    /**
     * Returns true when a wired, A2DP or SCO headset is active. If querying the audio manager
     * throws, the base class default decides instead.
     */
    override fun shouldIgnoreSensor(): Boolean {
        return try {
            val wiredHeadsetOn = audioPlayer.audioManager.isWiredHeadsetOn
            val bluetoothA2dpOn = audioPlayer.audioManager.isBluetoothA2dpOn
            val bluetoothScoOn = audioPlayer.audioManager.isBluetoothScoOn
            (wiredHeadsetOn
                    || bluetoothA2dpOn
                    || bluetoothScoOn)
        } catch (e: Exception) {
            super.shouldIgnoreSensor()
        }
    }

    /**
     * Stops playback whenever the activity is no longer visible, so the clip does not keep
     * sounding behind other screens.
     */
    override fun onStop() {
        super.onStop()
        if (audioPlayer.isPlaying) {
            audioPlayer.stop()
        }
    }
}
