package com.meltabex.station01.entity;

/**
 * One friend tag that the user has created. id is what tag/bind_tag sends back, comma-joined.
 */
public class TagBean {

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
