package com.meltabex.station01.entity.socket;

/**
 * One chat-socket event as kept by the socket thread: the channel it came on ("presence-<uid>"
 * for a friend, "group-<gid>" for a group) and its payload as JSON text.
 */
public class SocketData {

    private String channel;
    private String data;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
