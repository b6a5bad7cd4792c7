package com.meltabex.station01.entity;

/**
 * The reply of article_detail: one article.
 */
public final class NewSDetailsData extends BaseResData {
    private NewsBean data;

    public final NewsBean getData() {
        return data;
    }

    public final void setData(NewsBean data) {
        this.data = data;
    }
}
