package com.meltabex.station01.event;

import com.meltabex.station01.entity.DeleteRoomMsgData;

/**
 * Messages were deleted from a live chat room: by mid, or all messages of a uid.
 */
public class DeleteRoomMsgEvent {

    private final DeleteRoomMsgData msg;

    public DeleteRoomMsgEvent(DeleteRoomMsgData msg) {
        this.msg = msg;
    }

    public DeleteRoomMsgData getMsg() {
        return msg;
    }
}
