/*
 * Lambda that maps each message to its mid value.
 */
package com.meltabex.station01.module.chat

import com.meltabex.station01.entity.msg.MsgBean

val MidSelector = { it: MsgBean -> it.mid }
