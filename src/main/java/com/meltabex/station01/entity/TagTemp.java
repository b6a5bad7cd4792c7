package com.meltabex.station01.entity;

/**
 * A tag as attached to a user record (ExtUserBean.tags).
 */
public class TagTemp {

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
