/*
 * Builds and sends a media message once an upload finishes. It works like
 * PostNiuCloudUploadCallback, except that type, content type and file name come from the
 * ChatMessageEvent.
 */
package com.meltabex.station01.server

import com.base.util.file.FileNameUtils
import com.common.app.event.ChatMessageEvent
import com.common.app.event.MsgStatusEvent
import app.net.UploadCallback
import com.meltabex.station01.entity.OssToken
import com.meltabex.station01.net.download.DownVoiceProxy
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus

class SendMsgUploadCallback(
    private val event: ChatMessageEvent,
    private val thread: SocketThread,
    private val token: OssToken
) : UploadCallback {
    override fun onUploaded(url: String?, index: Int) {
        val formBuilder = FormBody.Builder()
        formBuilder.add("to", token.uid)
            .add("type", event.type)
            .add("content_type",  event.contentType)
        // Content types other than these four add no content field and leave the token unchanged.
        when(event.contentType) {
            "img" -> {
                formBuilder.add("content", url.toString())
                    .add("remark", FileNameUtils.displayNameOf(event.fileName))
                    .add("verify", token.verify)
                token.resourceUrl = url
            }
            "file" -> {
                // Unlike images, which use the file's display name, files take their remark from
                // the token.
                formBuilder.add("content", url.toString())
                    .add("remark", token.remark)
                    .add("verify", token.verify)
                token.resourceUrl = url
            }
            "video" -> {
                formBuilder.add("content", url.toString())
                    .add("remark","$url?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto")
                    .add("verify", token.verify)
                // The token keeps the same remark string as the form, so sendMediaMessage sees
                // both.
                token.remark = "$url?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto"
                token.resourceUrl = url
            }
            "voice" -> {
                formBuilder.add("content", url.toString())
                    .add("remark", token.remark ?: "1")
                    .add("verify", token.verify)
                // Downloads the just-uploaded voice file into local storage; a null url is ignored
                // there.
                DownVoiceProxy.getInstance().downloadVoice(url)
                token.resourceUrl = url
            }
        }
        thread.sendMediaMessage(formBuilder.build(), token)
    }

    override fun onFailure() {
        EventBus.getDefault().post(MsgStatusEvent(msgId = event.msgId, status = 2, chatId = event.chatId))
        thread.updateMsgStatus(event.msgId, status = 2)
    }

    /**
     * Intentionally empty, since onUploaded and onFailure handle both outcomes.
     */
    override fun onFinished() {

    }

}
