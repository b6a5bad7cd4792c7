/*
 * Plain holder for one banner entry: string id, title, content, member_id, is_like, hot, img and
 * consultancy_id, plus an int created_at. Each field is null or 0 until it is set and is read and
 * replaced through a matching accessor.
 */
package com.meltabex.station01.entity;

/**
 * 首页轮播
 */
public final class BannerBean {
    private String id;
    private String title;
    private String content;
    private String member_id;
    private String is_like;
    private String hot;
    private String img;
    private String consultancy_id;
    /**
     * This is the only numeric field; the ids and hot are kept as strings.
     */
    private int created_at;

    public final String getConsultancy_id() {
        return consultancy_id;
    }

    public final String getContent() {
        return content;
    }

    public final int getCreated_at() {
        return created_at;
    }

    public final String getHot() {
        return hot;
    }

    public final String getId() {
        return id;
    }

    public final String getImg() {
        return img;
    }

    public final String getMember_id() {
        return member_id;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * This getter and set_like below break the get/set naming of the other accessors, so code
     * searching for getIs_like or setIs_like will not find them.
     */
    public final String is_like() {
        return is_like;
    }

    public final void setConsultancy_id(String consultancy_id) {
        this.consultancy_id = consultancy_id;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public final void setHot(String hot) {
        this.hot = hot;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setImg(String img) {
        this.img = img;
    }

    public final void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void set_like(String is_like) {
        this.is_like = is_like;
    }
}
