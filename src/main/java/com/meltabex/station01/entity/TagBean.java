package com.meltabex.station01.entity;

import com.meltabex.station01.entity.user.BaseUserBean;

import java.util.List;

/**
 * One friend tag that the user has created. id is what tag/bind_tag sends back, comma-joined.
 * users, the tag's friends, comes with tag/detail and tag/get.
 */
public class TagBean {

    private String id;
    private String title;
    private List<BaseUserBean> users;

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

    public List<BaseUserBean> getUsers() {
        return users;
    }

    public void setUsers(List<BaseUserBean> users) {
        this.users = users;
    }
}
