/*
 * Response wrapper whose data field carries a list of NewsBean items and adds nothing else to
 * BaseResData.
 */
package com.meltabex.station01.entity;

import java.util.List;

/**
 * 关联资讯
 */
public final class AboutNewsListData extends BaseResData {
    private List<NewsBean> data;

    public final List<NewsBean> getData() {
        return data;
    }

    public final void setData(List<NewsBean> data) {
        this.data = data;
    }
}
