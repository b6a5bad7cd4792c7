package com.meltabex.station01.entity;

/**
 * A like's state after article_like or comment_like: likes "1" is liked, anything else not; a
 * comment's like names the comment (comment_id) and its parent (pid, "0" for a top-level comment).
 */
public final class LikeBean {
    private String likes;
    private String pid;
    private String comment_id;

    public final String getLikes() {
        return likes;
    }

    public final void setLikes(String likes) {
        this.likes = likes;
    }

    public final String getPid() {
        return pid;
    }

    public final void setPid(String pid) {
        this.pid = pid;
    }

    public final String getComment_id() {
        return comment_id;
    }

    public final void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }
}
