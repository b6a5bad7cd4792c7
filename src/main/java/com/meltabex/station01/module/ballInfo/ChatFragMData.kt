/*
 * Each mData() call builds a new empty list; nothing is shared.
 */
package com.meltabex.station01.module.ballInfo

import com.meltabex.station01.entity.msg.MsgBean

val mData = { arrayListOf<MsgBean>() }
