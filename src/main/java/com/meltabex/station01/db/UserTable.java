package com.meltabex.station01.db;

import androidx.annotation.Keep;

/**
 * One row per user (uid is unique), holding the avatar, the name, the name as the server sent it
 * (originalName) and the local remark. DbDao keeps the whole table in memory as its user cache.
 */
@Keep
public class UserTable {

    private Long id;
    private String uid;
    private String name;
    private String originalName;
    private String avatar;
    private String remark;

    public UserTable(Long id, String uid, String name, String originalName, String avatar, String remark) {
        this.id = id;
        this.uid = uid;
        this.name = name;
        this.originalName = originalName;
        this.avatar = avatar;
        this.remark = remark;
    }

    public UserTable() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOriginalName() {
        return this.originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
