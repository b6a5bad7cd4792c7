package com.meltabex.station01.entity.socket;

/**
 * The subject of a chat-socket event (friend added or removed, message revoked or deleted):
 * the user, the group and the message it concerns. Fields that do not apply are null.
 */
public class SocketEventBean {

    private String uid;
    private String gid;
    private String mid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }
}
