/*
 * Factory lambda; each call returns a new, empty ArrayList of messages.
 */
package com.meltabex.station01.module.chat

import com.meltabex.station01.entity.msg.MsgBean

val NewMsgList = { ArrayList<MsgBean>() }
