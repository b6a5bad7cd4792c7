package com.meltabex.station01.event

import com.meltabex.station01.entity.msg.MsgBean

/**
 * Asks the chat socket to send bean, which is already stored locally.
 */
class SendMsgEvent(val bean: MsgBean)
