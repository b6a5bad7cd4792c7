/*
 * Models the friend-list reply: data holds a FriendArraysBean, which wraps the list of ExtUserBean
 * entries, and either layer can be null.
 */
package com.meltabex.station01.entity;

import com.meltabex.station01.entity.user.ExtUserBean;

import java.util.List;

/**
 * Reply of get_friend_list: the current user's friends. list may be null.
 */
public class FriendArraysData extends BaseResData {

    private FriendArraysBean data;

    public FriendArraysBean getData() {
        return data;
    }

    public void setData(FriendArraysBean data) {
        this.data = data;
    }

    public static class FriendArraysBean {

        private List<ExtUserBean> list;

        /**
         * Hands back the stored list itself, not a copy, so edits by the caller change this bean.
         */
        public List<ExtUserBean> getList() {
            return list;
        }

        public void setList(List<ExtUserBean> list) {
            this.list = list;
        }
    }
}
