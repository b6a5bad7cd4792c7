package app.sports.core.event;

import com.meltabex.station01.entity.msg.MsgBean;

/**
 * A message that arrived in a live chat room; msg.getRoomId() names the room ("room-" plus its id).
 */
public class RoomMsgEvent {

    private final MsgBean msg;

    public RoomMsgEvent(MsgBean msg) {
        this.msg = msg;
    }

    public MsgBean getMsg() {
        return msg;
    }
}
