package com.meltabex.station01.db

import android.text.TextUtils
import com.meltabex.station01.event.ClearMsgEvent

/**
 * 校验最近会话：没有本地消息的删除，其余同步最后一条消息与未读数
 */
fun clearChatByDuration(chatTables: MutableList<RecentChatListTable>, dao: DbDao) {
    for (table in chatTables) {
        val accountId = table.listId
        val list = dao.queryMsgPage(accountId, 0)
        if (list == null || list.isEmpty()) {
            // A chat with no local messages is removed.
            dao.deleteRecentChat(table.listId)
        } else {
            if (table.bean != null) {
                // Synced only when both type and content differ from the first message and that
                // message is not a notice.
                if (table.bean.content_type != list[0].content_type && table.bean.content != list[0].content && list[0].content_type != "notice"
                ) {
                    table.bean.content_type = list[0].content_type
                    table.bean.content = list[0].content
                    table.bean.timestamp = list[0].timestamp
                    // Unread count is capped at the message count, never raised: 12 unread with 5
                    // messages becomes 5.
                    table.bean.unread_count = if (table.bean.unread_count > (list.size)) list.size else table.bean.unread_count
                    if (table.bean.type == "group") {
                        val senderName =
                            if (list[0].from_name == list[0].nickname) if (!TextUtils.isEmpty(
                                    list[0].from_name_remark
                                )
                            ) list[0].from_name_remark else list[0].from_name else list[0].nickname
                    }
                    table.bean.readAudio = list[0].content_type == "voice" && !list[0].isVoicePlay
                    dao.updateRecentChat(table)
                } else if (table.bean.unread_count != list.size) {
                    table.bean.unread_count = if (table.bean.unread_count > (list.size)) list.size else table.bean.unread_count
                    dao.updateRecentChat(table)
                }
            }
        }

    }
    // Posted once after the loop, even when nothing changed.
    org.greenrobot.eventbus.EventBus.getDefault().post(ClearMsgEvent("clearMsg", null))
}
