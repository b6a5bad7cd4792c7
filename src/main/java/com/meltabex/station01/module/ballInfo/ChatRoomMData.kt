/*
 * Each roomMData() call returns a fresh, empty list of messages.
 */
package com.meltabex.station01.module.ballInfo

import com.meltabex.station01.entity.msg.MsgBean

val roomMData = { arrayListOf<MsgBean>() }
