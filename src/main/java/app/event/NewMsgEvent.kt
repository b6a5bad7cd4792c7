package app.event

import com.meltabex.station01.entity.msg.MsgBean

/**
 * A message was stored locally (e.g. a call record) and should show in its open chat.
 */
class NewMsgEvent(val bean: MsgBean)
