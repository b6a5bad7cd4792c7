package com.meltabex.station01.entity;

import java.util.List;

/**
 * Reply of tag/get: every tag the user has created. data may be null.
 */
public class TagsData extends BaseResData {

    private List<TagBean> data;

    public List<TagBean> getData() {
        return data;
    }

    public void setData(List<TagBean> data) {
        this.data = data;
    }
}
