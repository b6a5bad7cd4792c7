/*
 * Holds one conversation row as plain mutable fields with a getter and setter each and no logic,
 * so every value is whatever the last setter wrote, and unset fields stay null, 0 or false.
 * Server-style snake_case names (content_type, unread_count, is_top) sit beside local camelCase
 * ones (readMid, topTime, fromUserName). @Keep stops code shrinking from removing or renaming the
 * fields, which matters because Gson reads and writes them by field name.
 */
package com.meltabex.station01.entity.msg;

import androidx.annotation.Keep;

/**
 * One conversation of the recent chat list. DbDao stores it as JSON (Gson) in
 * RecentChatListTable.bean.
 */
@Keep
public class RecentChatBean {

    /** Peer id: the friend's uid or the group's gid. */
    private String id;
    /** "friend" or "group". */
    private String type;
    /**
     * Gson matches JSON keys to these field names, so renaming any field here makes rows stored
     * under the old name come back with that field unset.
     */
    private String name;
    private String nickname;
    private String avatar;
    private String content;
    private String content_type;
    private String sub_type;
    private String mid;
    private String readMid;
    private String from;
    private String fromUserName;
    private String draft;
    private String member_id;
    /** Time of the last message, in seconds. */
    private int timestamp;
    /** Pin time in milliseconds. */
    private long topTime;
    /**
     * These int flags and is_disturb, is_top, role and from_anchor stay 0 when missing from the
     * stored JSON, because Gson leaves unmatched primitives at their Java defaults.
     */
    private int unread_count;
    private int is_disturb;
    private int is_top;
    private int role;
    /** 1 when the friend is online. */
    private int isOnline;
    /** 1 when the friend is live. */
    private int isLive;
    private int from_anchor;
    /** True when the last text message mentions this user. */
    private boolean remind;
    /** True when the last message is a voice message not yet played. */
    private boolean readAudio;
    /** Selection state of the forward screen. */
    private boolean isSelected;

    /**
     * Together with type this makes the conversation key (type plus id), the same key
     * OffLineData.RevokeBean's key is set to.
     */
    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent_type() {
        return this.content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getSub_type() {
        return this.sub_type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public String getMid() {
        return this.mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getReadMid() {
        return this.readMid;
    }

    public void setReadMid(String readMid) {
        this.readMid = readMid;
    }

    public String getFrom() {
        return this.from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFromUserName() {
        return this.fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getDraft() {
        return this.draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String getMember_id() {
        return this.member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    /**
     * Seconds as an int, unlike getTopTime in milliseconds: scale by 1000 before comparing, e.g. a
     * timestamp of 1,700,000,000 matches a topTime of 1,700,000,000,000.
     */
    public int getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public long getTopTime() {
        return this.topTime;
    }

    /**
     * Stored separately from is_top; setting one leaves the other as it was.
     */
    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public int getUnread_count() {
        return this.unread_count;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public int getIs_disturb() {
        return this.is_disturb;
    }

    public void setIs_disturb(int is_disturb) {
        this.is_disturb = is_disturb;
    }

    public int getIs_top() {
        return this.is_top;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public int getRole() {
        return this.role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Returns the int flag, not a boolean: test it with == 1, as the field comment gives no
     * meaning to other values.
     */
    public int getIsOnline() {
        return this.isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public int getIsLive() {
        return this.isLive;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    public int getFrom_anchor() {
        return this.from_anchor;
    }

    public void setFrom_anchor(int from_anchor) {
        this.from_anchor = from_anchor;
    }

    public boolean isRemind() {
        return this.remind;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }

    public boolean isReadAudio() {
        return this.readAudio;
    }

    /** Same flag as isReadAudio(), for callers that use the property name readAudio. */
    public boolean getReadAudio() {
        return this.readAudio;
    }

    public void setReadAudio(boolean readAudio) {
        this.readAudio = readAudio;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    /**
     * The field is named isSelected while the accessors drop the prefix, so Gson's JSON key for it
     * is isSelected, not selected.
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
