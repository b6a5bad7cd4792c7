package com.meltabex.station01.msgType

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.meltabex.station01.R
import app.chat.core.callback.ChatActionCallback
import com.meltabex.station01.entity.AdminBean
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.module.chat.ShowPicActivity
import com.meltabex.station01.support.replaceHost

import common.util.DisplayUtils

import org.jetbrains.anko.startActivity

import java.io.File

/**
 * 聊天消息,图片消息View
 * @param context 上下文
 * @param msgBean 当前消息数据
 * @param isFirst 是否为列表最新的一条：图片加载完成后列表回到最新处，整张图片可见
 * @param isDelete 为 true 时不弹长按菜单
 * @param admin 当前用户及是否为管理员
 */
class MsgPhoto(context: Context, val msgBean: MsgBean, jgSendStatus: Boolean = false, isFirst: Boolean = false, isDelete: Boolean? = null, admin: AdminBean? = null) :
    BaseTypeMsgView(context) {

    init {
        val ivPhoto = findViewById<ImageView>(R.id.ivPhoto)
        // The picture fits in 0.515625 of the screen width by 0.2375 of its height, keeping the
        // width and height the remark's imgParams give; without them it takes that whole box.
        val maxWidth = (DisplayUtils.getScreenWidth(context) * 0.515625).toInt()
        val maxHeight = (DisplayUtils.getScreenHeight(context) * 0.2375).toInt()
        var width = maxWidth
        var height = maxHeight
        try {
            val params = JSON.parseObject(msgBean.remark).getJSONObject("imgParams")
            val w = params.getIntValue("width")
            val h = params.getIntValue("height")
            if (w > 0 && h > 0) {
                val scale = minOf(maxWidth.toFloat() / w, maxHeight.toFloat() / h)
                width = (w * scale).toInt()
                height = (h * scale).toInt()
            }
        } catch (e: Exception) {
        }
        ivPhoto.layoutParams = ivPhoto.layoutParams.apply {
            this.width = width
            this.height = height
        }
        // A picture still on this device is shown from its file, otherwise from its URL.
        val source = imageSource()
        Glide.with(context)
            .load(source)
            .apply(RequestOptions().override(width, height).centerCrop())
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean = false

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    if (isFirst) {
                        // The newest row grew with its picture: its list goes back to it.
                        var parent = this@MsgPhoto.parent
                        while (parent != null && parent !is RecyclerView) parent = parent.parent
                        (parent as? RecyclerView)?.post { parent.scrollToPosition(0) }
                    }
                    return false
                }
            })
            .into(ivPhoto)
        setOnClickListener {
            if (context is ChatActionCallback) {
                // A picture row holds one picture, so its position within the row is 0.
                context.onMediaClick(msgBean, 0)
            } else {
                context.startActivity<ShowPicActivity>("path" to source)
            }
        }
        setMediaPopMenu(msgBean, jgSendStatus, isDelete, admin)
    }

    /**
     * The compressed or original file while it is on this device, else the content's URL.
     */
    private fun imageSource(): String? {
        for (path in listOf(msgBean.compressPath, msgBean.localAudioPath)) {
            if (!TextUtils.isEmpty(path) && File(path).exists()) return path
        }
        return msgBean.content.replaceHost()
    }

    override fun getLayoutId(): Int {
        return R.layout.chat_photo
    }
}
