package com.meltabex.station01.entity.socket;

import java.util.List;

/**
 * Payload of an incoming call event.
 */
public class AgoreBean {

    /**
     * When the call was placed, in seconds.
     */
    private long time;
    /**
     * Uids of the call's participants.
     */
    private List<String> user;
    /**
     * The callee's token for joining the call channel.
     */
    private String uid_token;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<String> getUser() {
        return user;
    }

    public void setUser(List<String> user) {
        this.user = user;
    }

    public String getUid_token() {
        return uid_token;
    }

    public void setUid_token(String uid_token) {
        this.uid_token = uid_token;
    }
}
