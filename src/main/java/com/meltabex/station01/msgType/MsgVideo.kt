package com.meltabex.station01.msgType

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.meltabex.station01.R
import app.chat.core.callback.ChatActionCallback
import com.meltabex.station01.entity.AdminBean
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.module.chat.ShowVideoActivity
import com.meltabex.station01.support.replaceHost

import common.util.DisplayUtils

import org.jetbrains.anko.startActivity

import java.io.File

/**
 * 聊天消息,视频消息View：显示视频封面
 * @param context 上下文
 * @param msgBean 当前消息数据，remark 为封面地址
 * @param isDelete 为 true 时不弹长按菜单
 * @param admin 当前用户及是否为管理员
 */
class MsgVideo(context: Context, val msgBean: MsgBean, jgSendStatus: Boolean = false, isDelete: Boolean? = null, admin: AdminBean? = null) :
    BaseTypeMsgView(context) {

    // The cover is 0.4 of the screen width wide, at 16:9 height.
    private val coverWidth = (DisplayUtils.getScreenWidth(context) * 0.4).toInt()
    private val coverHeight = coverWidth * 16 / 9

    init {
        val ivCover = findViewById<ImageView>(R.id.ivCover)
        ivCover.layoutParams = ivCover.layoutParams.apply {
            this.width = coverWidth
            this.height = coverHeight
        }
        loadThumbnail()
        setOnClickListener {
            if (context is ChatActionCallback) {
                // A video row holds one video, so its position within the row is 0.
                context.onMediaClick(msgBean, 0)
            } else {
                context.startActivity<ShowVideoActivity>("video" to (localVideo() ?: msgBean.content.replaceHost()))
            }
        }
        setMediaPopMenu(msgBean, jgSendStatus, isDelete, admin)
    }

    /** The video file while it is on this device, else null. */
    private fun localVideo(): String? =
        msgBean.localAudioPath?.takeIf { !TextUtils.isEmpty(it) && File(it).exists() }

    /**
     * Loads the cover: a video still on this device shows its file's first frame; a sent one the
     * snapshot URL in its remark, which the upload sets.
     */
    fun loadThumbnail() {
        val local = localVideo()
        Glide.with(context)
            .load(local ?: msgBean.remark.replaceHost())
            .apply(RequestOptions().override(coverWidth, coverHeight).centerCrop())
            .into(findViewById<ImageView>(R.id.ivCover))
    }

    /**
     * Brings the row in line with the message's send status: the cover is the only part that
     * changes with it (the local file while sending, the snapshot once sent), so it is loaded again.
     */
    fun refreshStatus() {
        loadThumbnail()
    }

    override fun getLayoutId(): Int {
        return R.layout.chat_video
    }
}
