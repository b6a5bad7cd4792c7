/*
 * Response wrapper whose data field carries the list of BannerBean entries and adds nothing else
 * to BaseResData.
 */
package com.meltabex.station01.entity;

import java.util.List;

/**
 * 首页轮播
 */
public final class BannerData extends BaseResData {
    private List<BannerBean> data;

    public final List<BannerBean> getData() {
        return data;
    }

    public final void setData(List<BannerBean> data) {
        this.data = data;
    }
}
