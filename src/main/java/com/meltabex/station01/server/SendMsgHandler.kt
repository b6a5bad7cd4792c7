/*
 * Handles an upload token for a ChatMessageEvent. With a token, it starts a one-file UploadQueue
 * upload of event.fileName, and its SendMsgUploadCallback sends the message afterwards. With null,
 * it posts a MsgStatusEvent with status 2 and records that status through the socket thread.
 */
package com.meltabex.station01.server

import com.common.app.event.ChatMessageEvent
import com.common.app.event.MsgStatusEvent
import app.net.UploadQueue
import com.meltabex.station01.entity.OssToken
import org.greenrobot.eventbus.EventBus

class SendMsgHandler(
    private val event: ChatMessageEvent,
    private val thread: SocketThread
): (OssToken?) -> Unit {
    override fun invoke(p1: OssToken?) {
        handleToken(p1)
    }

    private fun handleToken(token: OssToken?) {
        token?.also {
            val callback = SendMsgUploadCallback(
                event,
                thread,
                it
            )
            // A single-file upload. The token doubles as tokenBean, and SendMsgUploadCallback
            // sends the message afterwards.
            UploadQueue(
                thread.context,
                it.endpoint,
                it.bucketName,
                null,
                it,
                callback,
                listOf(event.fileName)
            )
        } ?: kotlin.run {
            // Ids come from the event, matching what SendMsgUploadCallback.onFailure reports.
            EventBus.getDefault().post(MsgStatusEvent(msgId = event.msgId, status = 2, chatId = event.chatId))
            thread.updateMsgStatus(event.msgId, status = 2)
        }
    }
}
