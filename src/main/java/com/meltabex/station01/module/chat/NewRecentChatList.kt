/*
 * Factory lambda; each call returns a new, empty ArrayList of recent-chat entries.
 */
package com.meltabex.station01.module.chat

import com.meltabex.station01.entity.msg.RecentChatBean

val NewRecentChatList = { ArrayList<RecentChatBean>() }
