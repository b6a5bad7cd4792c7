/*
 * Mutable record of a cached emoji: its name, image URL, remark, width, height, uid and device id,
 * plus a selection flag that the constructor does not take. It carries two separate identifiers,
 * the boxed _id and the int id, each with its own getter and setter pair.
 */
package com.meltabex.station01.db;

import androidx.annotation.Keep;

/**
 * <pre>
 * 说明：   表情缓存
 * </pre>
 */
@Keep
public class EmojiCachedBean {
    
    /**
     * Boxed Long, so it can be null. It is kept apart from the int id: get_id and set_id reach
     * this field, while getId and setId reach the other.
     */
    private Long _id;
    private String name;
    private String image_url;
    private String remark;
    private int id;
    private String uid;
    private int width;
    private int height;
    /**
     * Not a constructor argument, so it starts false in both constructors, and only setSelected
     * changes it.
     */
    private boolean isSelected;
    private String device_id;
    
    /**
     * Takes every field except isSelected, in declaration order.
     */
    public EmojiCachedBean(Long _id, String name, String image_url, String remark, int id, String uid, int width, int height, String device_id) {
        this._id = _id;
        this.name = name;
        this.image_url = image_url;
        this.remark = remark;
        this.id = id;
        this.uid = uid;
        this.width = width;
        this.height = height;
        this.device_id = device_id;
    }
    
    public EmojiCachedBean() {
    }
    
    
    public String getDevice_id() {
        return this.device_id;
    }
    
    public int getHeight() {
        return this.height;
    }
    
    public int getId() {
        return this.id;
    }
    
    public String getImage_url() {
        return this.image_url;
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getRemark() {
        return this.remark;
    }
    
    public String getUid() {
        return this.uid;
    }
    
    public int getWidth() {
        return this.width;
    }
    
    public Long get_id() {
        return this._id;
    }
    
    public boolean isSelected() {
        return this.isSelected;
    }
    
    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
    
    public void setHeight(int height) {
        this.height = height;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setRemark(String remark) {
        this.remark = remark;
    }
    
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
    
    public void setUid(String uid) {
        this.uid = uid;
    }
    
    public void setWidth(int width) {
        this.width = width;
    }
    
    public void set_id(Long _id) {
        this._id = _id;
    }
}
