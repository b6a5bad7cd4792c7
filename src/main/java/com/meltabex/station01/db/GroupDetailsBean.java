/*
 * Holds one group's details as a plain mutable bean: each field has a getter and a setter that
 * pass the value through unchanged, with no checks, copies or conversions. The ten-argument
 * constructor fills only the fields from id to nearbyNoticeMid, the ones the class comment lists
 * as stored, and leaves the rest at Java defaults. Screen state and the server-only settings
 * therefore have to be filled in afterwards through the setters.
 */
package com.meltabex.station01.db;

import androidx.annotation.Keep;

/**
 * A group's details, as the group endpoints return them and as DbDao stores them. id is the row
 * key; gid is the server's group id. isSelected is screen state only and is not stored, nor are the
 * fields after it, which the group endpoints send: this user's nickname in the group (user_remark),
 * the member name that a group search matched (name)
 * and role (1 owner, 2 admin), the notice, the group number (gaccount), the owner flag, the admin
 * ids (managerId, comma-joined) and the settings (is_show, add_friend "on"/"off", forbid_talk,
 * agree_join, apply_count: pending join requests).
 */
@Keep
public class GroupDetailsBean {

    /**
     * Boxed rather than long so it can be null; it stays null on a bean made with the no-argument
     * constructor until setId is called.
     */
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
    /**
     * Starts false under both constructors, since neither takes it, so a bean rebuilt from stored
     * columns never comes back selected.
     */
    private boolean isSelected;
    private String user_remark;
    private String name;
    /**
     * Reads 0 until set, which is neither the owner code 1 nor the admin code 2, so a bean built
     * from stored columns alone carries no role.
     */
    private int role;
    private String groupnotice;
    private String gaccount;
    private int is_show;
    /**
     * Kept apart from role and owner_uid; nothing in this class keeps the three in step, so a
     * change to one leaves the others as they were.
     */
    private boolean is_owner;
    /**
     * Held as one string and null until set; for admins 3 and 8 it would read "3,8", and splitting
     * it is left to whoever reads it.
     */
    private String managerId;
    /**
     * The raw string as sent; null or any value other than "on" and "off" is kept as is, since the
     * setter does no check.
     */
    private String add_friend;
    private int forbid_talk;
    private int agree_join;
    private int apply_count;

    /**
     * Arguments follow field order from id to nearbyNoticeMid; swapping two String arguments, such
     * as remark and owner_uid, still compiles but puts each value in the other field.
     */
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

    /**
     * Leaves every field at its Java default: null for id and the strings, 0 for the ints and
     * false for the booleans, until the setters fill them.
     */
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


    /**
     * The accessor pair uses the isX/setX boolean pattern, so the bean property is named selected
     * rather than isSelected.
     */
    public boolean isSelected() {
        return this.isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser_remark() {
        return this.user_remark;
    }

    public void setUser_remark(String user_remark) {
        this.user_remark = user_remark;
    }

    public int getRole() {
        return this.role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getGroupnotice() {
        return this.groupnotice;
    }

    public void setGroupnotice(String groupnotice) {
        this.groupnotice = groupnotice;
    }

    public String getGaccount() {
        return this.gaccount;
    }

    public void setGaccount(String gaccount) {
        this.gaccount = gaccount;
    }

    public int getIs_show() {
        return this.is_show;
    }

    public void setIs_show(int is_show) {
        this.is_show = is_show;
    }

    /**
     * Named after the field, so the boolean property reads as is_owner through isIs_owner and
     * setIs_owner.
     */
    public boolean isIs_owner() {
        return this.is_owner;
    }

    public void setIs_owner(boolean is_owner) {
        this.is_owner = is_owner;
    }

    public String getManagerId() {
        return this.managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public String getAdd_friend() {
        return this.add_friend;
    }

    public void setAdd_friend(String add_friend) {
        this.add_friend = add_friend;
    }

    public int getForbid_talk() {
        return this.forbid_talk;
    }

    public void setForbid_talk(int forbid_talk) {
        this.forbid_talk = forbid_talk;
    }

    public int getAgree_join() {
        return this.agree_join;
    }

    public void setAgree_join(int agree_join) {
        this.agree_join = agree_join;
    }

    public int getApply_count() {
        return this.apply_count;
    }

    public void setApply_count(int apply_count) {
        this.apply_count = apply_count;
    }
}
