package com.meltabex.station01.event;

import com.meltabex.station01.entity.socket.SocketEventBean;

/**
 * A chat-wide change from the socket or the settings. type is e.g. "clearMsg", "offlineUser",
 * "init", "addFriend", "removeFriend", "revoke", "group_del_msg"; data carries the uid, gid and
 * mid it concerns, or is null.
 */
public class ClearMsgEvent {

    private final String type;
    private final SocketEventBean data;
    /** Set by the offline sync when it posts a group message deletion. */
    private final boolean fromOffline;

    public ClearMsgEvent(String type, SocketEventBean data) {
        this(type, data, false);
    }

    public ClearMsgEvent(String type, SocketEventBean data, boolean fromOffline) {
        this.type = type;
        this.data = data;
        this.fromOffline = fromOffline;
    }

    public String getType() {
        return type;
    }

    public SocketEventBean getData() {
        return data;
    }

    public boolean isFromOffline() {
        return fromOffline;
    }
}
