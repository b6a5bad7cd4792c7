/*
 * Carries one news item, adding its own fields to those of BaseTitleData: text content and title,
 * a nested CommentBean list, a LikeBean, an author kept both as a member_id string and as a nested
 * MemberUser, and several status strings. Each field has a plain final getter and setter with no
 * validation or defaults, so unset strings and objects are null and unset ints are 0. NewsData
 * keeps a page of these beans in its data list.
 */
package com.meltabex.station01.entity;

import java.util.List;

public final class NewsBean extends BaseTitleData {

    /**
     * comment holds the nested CommentBean list while comments is a separate string; each is set
     * on its own and nothing keeps them in step.
     */
    private List<CommentBean> comment;
    private String comment_type;
    private String comments;
    private String consultancy_id;
    private String content;
    private int created_at;
    private String hot;
    private String id;
    private String img;
    /**
     * is_like is a string, likesStatus an int, and likes a LikeBean; no setter derives any one of
     * them from another.
     */
    private String is_like;
    private LikeBean likes;
    private int likesStatus;
    private String member_id;
    /**
     * memberid holds a MemberUser object rather than an id; the string member_id is a separate
     * field, and setMemberid does not update it.
     */
    private MemberUser memberid;
    private String paly;
    private String title;
    private String video_url;

    /**
     * Getters return the stored references directly, so changing the returned comment list changes
     * this bean.
     */
    public final List<CommentBean> getComment() {
        return this.comment;
    }

    public final String getComment_type() {
        return this.comment_type;
    }

    public final String getComments() {
        return this.comments;
    }

    public final String getConsultancy_id() {
        return this.consultancy_id;
    }

    public final String getContent() {
        return this.content;
    }

    public final int getCreated_at() {
        return this.created_at;
    }

    public final String getHot() {
        return this.hot;
    }

    public final String getId() {
        return this.id;
    }

    public final String getImg() {
        return this.img;
    }

    public final String getIs_like() {
        return this.is_like;
    }

    public final LikeBean getLikes() {
        return this.likes;
    }

    public final int getLikesStatus() {
        return this.likesStatus;
    }

    public final String getMember_id() {
        return this.member_id;
    }

    public final MemberUser getMemberid() {
        return this.memberid;
    }

    public final String getPaly() {
        return this.paly;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getVideo_url() {
        return this.video_url;
    }

    /**
     * Setters store the given reference as is, including null, with no copy.
     */
    public final void setComment(List<CommentBean> comment) {
        this.comment = comment;
    }

    public final void setComment_type(String comment_type) {
        this.comment_type = comment_type;
    }

    public final void setComments(String comments) {
        this.comments = comments;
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

    public final void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    public final void setLikes(LikeBean likes) {
        this.likes = likes;
    }

    public final void setLikesStatus(int likesStatus) {
        this.likesStatus = likesStatus;
    }

    public final void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public final void setMemberid(MemberUser memberid) {
        this.memberid = memberid;
    }

    public final void setPaly(String paly) {
        this.paly = paly;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setVideo_url(String video_url) {
        this.video_url = video_url;
    }
}
