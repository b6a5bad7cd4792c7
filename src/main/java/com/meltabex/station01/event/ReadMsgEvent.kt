package com.meltabex.station01.event

import com.meltabex.station01.entity.msg.MsgBean

/**
 * A read receipt: the sender of bean has read the chat up to bean's mid.
 */
class ReadMsgEvent(val bean: MsgBean)
