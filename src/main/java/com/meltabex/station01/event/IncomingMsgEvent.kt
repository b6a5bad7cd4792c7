package com.meltabex.station01.event

import com.meltabex.station01.entity.msg.MsgBean

/**
 * A chat message arrived (or was made locally, such as a join notice) and was stored.
 */
class IncomingMsgEvent(val bean: MsgBean)
