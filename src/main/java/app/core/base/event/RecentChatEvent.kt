package app.core.base.event

import com.meltabex.station01.entity.msg.RecentChatBean

/**
 * Posted by DbDao after a message has created or updated a recent-chat row; bean is that row.
 */
class RecentChatEvent(val bean: RecentChatBean)
