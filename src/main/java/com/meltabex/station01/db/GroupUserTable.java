/*
 * Carries one group member as a plain mutable bean whose getters and setters pass values through
 * unchanged. The thirteen-argument constructor fills every field in declaration order; the
 * no-argument one leaves them all at Java defaults for the setters to fill.
 */
package com.meltabex.station01.db;

import androidx.annotation.Keep;

/**
 * A group member, as lists_member_group returns it and as DbDao stores it. key is the gid and
 * gidUid is "gid_uid" (unique), both set by DbDao.saveGroupMembers. remark is the local display
 * name stored there; remarks and user_remark come from the server.
 */
@Keep
public class GroupUserTable {

    /**
     * Boxed so it can be null, which it is on a bean made with the no-argument constructor until
     * setId runs.
     */
    private Long id;
    private String key;
    /**
     * Joins the gid and the uid with an underscore, so gid 7 and uid 42 give "7_42"; this class
     * never builds it, so it stays null until set.
     */
    private String gidUid;
    private String uid;
    private String nickname;
    private String name;
    /**
     * Three name fields sit side by side, remark, remarks and user_remark; they differ by one
     * letter or a prefix, so a setter call on the wrong one compiles and goes unnoticed.
     */
    private String remark;
    private String remarks;
    private String user_remark;
    private String avatar;
    private String letter;
    private String state;
    /**
     * An int, so it reads 0 until set; this class fixes no unit for it.
     */
    private int logout_timestamp;

    /**
     * Arguments run in field order; among the nine String arguments after gidUid, a swap compiles
     * without error and stores values under the wrong field.
     */
    public GroupUserTable(Long id, String key, String gidUid, String uid, String nickname, String name, String remark, String remarks, String user_remark, String avatar, String letter, String state, int logout_timestamp) {
        this.id = id;
        this.key = key;
        this.gidUid = gidUid;
        this.uid = uid;
        this.nickname = nickname;
        this.name = name;
        this.remark = remark;
        this.remarks = remarks;
        this.user_remark = user_remark;
        this.avatar = avatar;
        this.letter = letter;
        this.state = state;
        this.logout_timestamp = logout_timestamp;
    }

    public GroupUserTable() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getGidUid() {
        return this.gidUid;
    }

    public void setGidUid(String gidUid) {
        this.gidUid = gidUid;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemarks() {
        return this.remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getUser_remark() {
        return this.user_remark;
    }

    public void setUser_remark(String user_remark) {
        this.user_remark = user_remark;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLetter() {
        return this.letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getState() {
        return this.state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getLogout_timestamp() {
        return this.logout_timestamp;
    }

    public void setLogout_timestamp(int logout_timestamp) {
        this.logout_timestamp = logout_timestamp;
    }

}
