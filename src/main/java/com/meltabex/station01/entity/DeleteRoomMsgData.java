/*
 * Holds a room_id, a uid and a list of mid strings, all null until they are set. Unlike the
 * response wrappers nearby, it does not extend BaseResData.
 */
package com.meltabex.station01.entity;

import java.util.List;

public class DeleteRoomMsgData {
    private String room_id;
    private String uid;
    private List<String> mid;

    public List<String> getMid() {
        return mid;
    }

    public String getRoom_id() {
        return room_id;
    }

    public String getUid() {
        return uid;
    }

    public void setMid(List<String> mid) {
        this.mid = mid;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
