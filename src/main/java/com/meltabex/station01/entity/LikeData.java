package com.meltabex.station01.entity;

/**
 * The reply of article_like and comment_like.
 */
public final class LikeData extends BaseResData {
    private LikeBean data;

    public final LikeBean getData() {
        return data;
    }

    public final void setData(LikeBean data) {
        this.data = data;
    }
}
