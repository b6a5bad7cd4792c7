package com.meltabex.station01.entity;

/**
 * Reply of tag/detail and tag/create_title: one tag, with its friends in users.
 */
public class SingleTagData extends BaseResData {

    private TagBean data;

    public TagBean getData() {
        return data;
    }

    public void setData(TagBean data) {
        this.data = data;
    }
}
