/*
 * Carries voice notification data: a channel, a time, two tokens and a users string. setUsers
 * keeps the raw string and also parses it into usersList with fastjson, so usersList stays null
 * until setUsers has run.
 */
package com.meltabex.station01.entity;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音数据实体类
 */
public class NotifyVoiceData {
    private String channel;
    private int time;
    // uid 的 token
    private String uid_token;
    // users 的 token
    private String user_token;
    // users 用户 id
    private String users;
    private List<String> usersList;

    public String getChannel() {
        return channel;
    }

    public int getTime() {
        return time;
    }

    public String getUid_token() {
        return uid_token;
    }

    public String getUser_token() {
        return user_token;
    }

    public String getUsers() {
        return users;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setUid_token(String uid_token) {
        this.uid_token = uid_token;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    /**
     * 对此处传过来的数据进行拆分
     */
    public void setUsers(String users) {
        this.users = users;
        // Any exception here leaves usersList as an empty list rather than null. This includes the
        // NullPointerException from users.contains when users is null.
        try {
            // A value that already contains "[" is parsed as a JSON array. Otherwise it is wrapped
            // in brackets first, so "a,b" becomes the text [a,b]. Both branches strip every double
            // quote before parsing.
            if (users.contains("[")) {
                usersList = JSON.parseArray(users.replace("\"", ""), String.class);
            } else {
                usersList = JSON.parseArray("[" + users.replace("\"", "") + "]", String.class);
            }
        } catch (Exception e) {
            usersList = new ArrayList<>();
        }
    }

    /**
     * Returns null if setUsers was never called, and an empty list if parsing failed.
     */
    public List<String> getUsersList() {
        return usersList;
    }
}
