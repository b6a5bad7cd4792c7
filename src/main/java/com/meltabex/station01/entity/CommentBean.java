/*
 * One comment in a list, extending BaseTitleData so it also carries the title flags and name.
 * Besides its own ids, text, image and like data, a comment can hold childList, a list of further
 * CommentBean objects, which makes replies a tree of the same type. expand and loading start as
 * false and 0 and change only through their setters. Both memberid (a MemberUser object) and
 * member_id (a string) are stored, and nothing here keeps them matching.
 */
package com.meltabex.station01.entity;

import java.util.List;

/**
 * 评论列表
 */
public final class CommentBean extends BaseTitleData {
    private MemberUser memberid;
    private String member_id;
    private String id;
    private String pid;
    private String list_id;
    private LikeBean likes;
    /**
     * is_like is a string here, while likes is a separate LikeBean. The two are set independently.
     */
    private String is_like;
    //评论数字
    private int comments;
    private String content;
    private String img;
    private String created_at;

    /**
     * 根评论其他评论能展开
     */
    private boolean expand;

    /**
     * 二级评论全部
     */
    private List<CommentBean> childList;

    /**
     * 加载状态
     */
    private int loading;

    /**
     * Returns the stored list itself, or null if it was never set, so callers must check before
     * iterating.
     */
    public final List<CommentBean> getChildList() {
        return childList;
    }

    public final int getComments() {
        return comments;
    }

    public final String getContent() {
        return content;
    }

    public final String getCreated_at() {
        return created_at;
    }

    /**
     * This getter is named get rather than is, unlike the boolean getters inherited from
     * BaseTitleData.
     */
    public final boolean getExpand() {
        return expand;
    }

    public final String getId() {
        return id;
    }

    public final String getImg() {
        return img;
    }

    public final String getIs_like() {
        return is_like;
    }

    public final LikeBean getLikes() {
        return likes;
    }

    public final String getList_id() {
        return list_id;
    }

    public final int getLoading() {
        return loading;
    }

    public final String getMember_id() {
        return member_id;
    }

    public final MemberUser getMemberid() {
        return memberid;
    }

    public final String getPid() {
        return pid;
    }

    public final void setChildList(List<CommentBean> childList) {
        this.childList = childList;
    }

    public final void setComments(int comments) {
        this.comments = comments;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public final void setExpand(boolean expand) {
        this.expand = expand;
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

    public final void setList_id(String list_id) {
        this.list_id = list_id;
    }

    public final void setLoading(int loading) {
        this.loading = loading;
    }

    public final void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public final void setMemberid(MemberUser memberid) {
        this.memberid = memberid;
    }

    public final void setPid(String pid) {
        this.pid = pid;
    }
}
