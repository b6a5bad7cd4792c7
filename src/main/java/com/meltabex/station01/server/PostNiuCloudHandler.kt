/*
 * Turns a possibly null upload token into either a one-file upload or a failed-message status.
 * With a token, it builds a PostNiuCloudUploadCallback carrying the message details and starts
 * UploadQueue against the token's endpoint and bucket. The callback later sends the message. With
 * null, no upload happens and the message is marked with status 2 at once.
 */
package com.meltabex.station01.server

import com.common.app.event.MsgStatusEvent
import app.net.UploadQueue
import com.meltabex.station01.entity.OssToken
import org.greenrobot.eventbus.EventBus

class PostNiuCloudHandler(
    private val msgId: String,
    private val chatId: String,
    private val thread: SocketThread,
    private val fileName: String,
    private val type: String,
    private val contentType: String

): (OssToken?) -> Unit {
    override fun invoke(p1: OssToken?) {
        handleToken(p1)
    }

    private fun handleToken(token: OssToken?) {
        token?.also {
            val callback = PostNiuCloudUploadCallback(
                msgId,
                chatId,
                thread,
                it,
                type,
                contentType,
                fileName
            )
            // Uploads just this one file. The token also serves as tokenBean, and the callback
            // sends the message afterwards.
            UploadQueue(
                thread.context,
                it.endpoint,
                it.bucketName,
                null,
                it,
                callback,
                listOf(fileName)
            )
        } ?: kotlin.run {
            // Same event and status 2 as PostNiuCloudUploadCallback.onFailure, so a missing token
            // looks to listeners exactly like a failed upload.
            EventBus.getDefault().post(MsgStatusEvent(msgId = msgId, status = 2, chatId = chatId))
            thread.updateMsgStatus(msgId, status = 2)
        }
    }
}
