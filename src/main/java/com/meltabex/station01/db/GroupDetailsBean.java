package com.meltabex.station01.db;

import androidx.annotation.Keep;

/**
 * A group's details, as the group endpoints return them and as DbDao stores them. id is the row
 * key; gid is the server's group id. isSelected is screen state only and is not stored.
 */
@Keep
public class GroupDetailsBean {

    private Long id;
    private String gid;
    private String groupname;
    private String avatar;
    private String remark;
    private String owner_uid;
    private int total;
    private int num;
    private int is_disturb;
    private String nearbyNoticeMid;
    private boolean isSelected;

    public GroupDetailsBean(Long id, String gid, String groupname, String avatar, String remark, String owner_uid, int total, int num, int is_disturb, String nearbyNoticeMid) {
        this.id = id;
        this.gid = gid;
        this.groupname = groupname;
        this.avatar = avatar;
        this.remark = remark;
        this.owner_uid = owner_uid;
        this.total = total;
        this.num = num;
        this.is_disturb = is_disturb;
        this.nearbyNoticeMid = nearbyNoticeMid;
    }

    public GroupDetailsBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGid() {
        return this.gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGroupname() {
        return this.groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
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

    public String getOwner_uid() {
        return this.owner_uid;
    }

    public void setOwner_uid(String owner_uid) {
        this.owner_uid = owner_uid;
    }

    public int getTotal() {
        return this.total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getNum() {
        return this.num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getIs_disturb() {
        return this.is_disturb;
    }

    public void setIs_disturb(int is_disturb) {
        this.is_disturb = is_disturb;
    }

    public String getNearbyNoticeMid() {
        return this.nearbyNoticeMid;
    }

    public void setNearbyNoticeMid(String nearbyNoticeMid) {
        this.nearbyNoticeMid = nearbyNoticeMid;
    }


    public boolean isSelected() {
        return this.isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
