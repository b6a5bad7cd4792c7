package com.meltabex.station01.entity;

/**
 * The reply of article_list: one page of a category's articles.
 */
public final class NewsEntity extends BaseResData {
    private NewsData data;

    public final NewsData getData() {
        return data;
    }

    public final void setData(NewsData data) {
        this.data = data;
    }
}
