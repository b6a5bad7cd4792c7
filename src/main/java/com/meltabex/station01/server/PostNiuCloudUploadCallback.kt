/*
 * After an upload, builds the form for a media message and passes it with the token to the socket
 * thread for sending. Every form carries to, type and content_type. Each of the four known content
 * types then adds content, remark and verify, and records the uploaded URL in token.resourceUrl. A
 * failed upload posts status 2 for the message and stores that status through the socket thread.
 */
package com.meltabex.station01.server

import com.base.util.file.FileNameUtils
import com.common.app.event.MsgStatusEvent
import app.net.UploadCallback
import com.meltabex.station01.entity.OssToken
import com.meltabex.station01.net.download.DownVoiceProxy
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus

class PostNiuCloudUploadCallback(
    private val msgId: String,
    private val chatId: String,
    private val thread: SocketThread,
    private val token: OssToken,
    private val type: String,
    private val contentType: String,
    private val originalName: String
) : UploadCallback {
    override fun onUploaded(url: String?, index: Int) {
        val formBuilder = FormBody.Builder()
        formBuilder.add("to", token.uid)
            .add("type", type)
            .add("content_type",  contentType)
        // Any other contentType sends only the three shared fields, with no content and no change
        // to the token.
        when(contentType) {
            "img" -> {
                // url.toString() on a null url yields the text "null" rather than throwing.
                formBuilder.add("content", url.toString())
                    .add("remark", FileNameUtils.displayNameOf(originalName))
                    .add("verify", token.verify)
                token.resourceUrl = url
            }
            "file" -> {
                // Files take their remark from the token, while images use the display name of
                // originalName.
                formBuilder.add("content", url.toString())
                    .add("remark", token.remark)
                    .add("verify", token.verify)
                token.resourceUrl = url
            }
            "video" -> {
                formBuilder.add("content", url.toString())
                    .add("remark","$url?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto")
                    .add("verify", token.verify)
                // The token gets the same remark string as the form, so the token passed to
                // sendMediaMessage carries it too.
                token.remark = "$url?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto"
                token.resourceUrl = url
            }
            "voice" -> {
                formBuilder.add("content", url.toString())
                    .add("remark", token.remark ?: "1")
                    .add("verify", token.verify)
                // Also caches the uploaded voice file locally; downloadVoice returns at once for a
                // null url.
                DownVoiceProxy.getInstance().downloadVoice(url)
                token.resourceUrl = url
            }
        }
        thread.sendMediaMessage(formBuilder.build(), token)
    }

    override fun onFailure() {
        EventBus.getDefault().post(MsgStatusEvent(msgId = msgId, status = 2, chatId = chatId))
        thread.updateMsgStatus(msgId, status = 2)
    }

    /**
     * Nothing runs here; onUploaded and onFailure do all the work.
     */
    override fun onFinished() {

    }

}
