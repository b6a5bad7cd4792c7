/*
 * Plain holder of a channel id, an id, a type string, integer join entries and a user list, each
 * read and replaced through its own getter and setter.
 */
package com.meltabex.station01.entity;

import com.meltabex.station01.entity.user.ExtUserBean;

import java.util.ArrayList;
import java.util.List;

/***
 * 参与者音视频聊天
 */
public final class AgoraDataBean {
    /**
     * channelId starts as an empty string and type as "friend", so both are non-null until a
     * setter passes null. id and userList stay null until they are set.
     */
    private String channelId = "";
    private String id;
    private String type = "friend";
    private ArrayList<Integer> joinList = new ArrayList<>();
    private List<? extends ExtUserBean> userList;

    public final String getChannelId() {
        return channelId;
    }

    public final String getId() {
        return id;
    }

    public final ArrayList<Integer> getJoinList() {
        return joinList;
    }

    public final String getType() {
        return type;
    }

    @SuppressWarnings("unchecked")
    public final List<ExtUserBean> getUserList() {
        return (List<ExtUserBean>) userList;
    }

    public final void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setJoinList(ArrayList<Integer> joinList) {
        this.joinList = joinList;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setUserList(List<? extends ExtUserBean> userList) {
        this.userList = userList;
    }
}
