/*
 * Mutable record with a nullable Long id, a from string, two int markers for top and disturb, and
 * a long topTime. Every field is read and written through plain getters and setters with no
 * validation.
 */
package com.meltabex.station01.db;

import androidx.annotation.Keep;

/**
 * <pre>
 * 说明：    单聊->置顶和消息免打扰
 * </pre>
 */
@Keep
public class ChatRelationTable {
    /**
     * Boxed Long, so it can be null, unlike the primitive fields, which default to 0.
     */
    private Long id;
    private String from;
    /**
     * Held as an int, not a boolean. No range is enforced here, so any value is stored exactly as
     * given.
     */
    private int isTop;
    private int isDisturb;
    private long topTime;
    
    public ChatRelationTable(Long id, String from, int isTop, int isDisturb, long topTime) {
        this.id = id;
        this.from = from;
        this.isTop = isTop;
        this.isDisturb = isDisturb;
        this.topTime = topTime;
    }
    
    public ChatRelationTable() {
    }
    
    public String getFrom() {
        return this.from;
    }
    
    public Long getId() {
        return this.id;
    }
    
    public int getIsDisturb() {
        return this.isDisturb;
    }
    
    public int getIsTop() {
        return this.isTop;
    }
    
    public long getTopTime() {
        return this.topTime;
    }
    
    public void setFrom(String from) {
        this.from = from;
    }
    
    public void setId(Long id) {
        this.id = id;
    }
    
    public void setIsDisturb(int isDisturb) {
        this.isDisturb = isDisturb;
    }
    
    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }
    
    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }
    
}
