/*
 * Holds one page of news results: the NewsBean list in data plus current_page and last_page. Both
 * page numbers are stored as given, with no check that current_page stays within last_page; unset
 * values are 0 and an unset list is null.
 */
package com.meltabex.station01.entity;

import java.util.List;

/**
 * 新闻 list 数据类
 */
public final class NewsData {

    private int current_page;
    private List<NewsBean> data;
    private int last_page;

    public final int getCurrent_page() {
        return this.current_page;
    }

    public final List<NewsBean> getData() {
        return this.data;
    }

    public final int getLast_page() {
        return this.last_page;
    }

    public final void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public final void setData(List<NewsBean> data) {
        this.data = data;
    }

    public final void setLast_page(int last_page) {
        this.last_page = last_page;
    }
}
