package com.meltabex.station01.db;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.meltabex.station01.entity.msg.RecentChatBean;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * One row of the recent chat list. listId is the conversation key (type + peer id, e.g.
 * "friend42" or "group7") and is unique, so insertOrReplace replaces a conversation's row. role
 * and updateTime mirror the bean's role and timestamp (seconds) for querying and sorting.
 */
@Keep
public class RecentChatListTable {

    private Long id;
    private String listId;
    private RecentChatBean bean;
    private int role;
    private int updateTime;

    public RecentChatListTable(Long id, String listId, RecentChatBean bean, int role, int updateTime) {
        this.id = id;
        this.listId = listId;
        this.bean = bean;
        this.role = role;
        this.updateTime = updateTime;
    }

    public RecentChatListTable() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getListId() {
        return this.listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public RecentChatBean getBean() {
        return this.bean;
    }

    public void setBean(RecentChatBean bean) {
        this.bean = bean;
    }

    public int getRole() {
        return this.role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Stores RecentChatBean as a Gson JSON string, the same way CollectionMsgBean stores MsgBean.
     */
    public static class RecentChatBeanConverter implements PropertyConverter<RecentChatBean, String> {
        @Override
        public RecentChatBean convertToEntityProperty(String databaseValue) {
            Gson gson = new Gson();
            return gson.fromJson(databaseValue, RecentChatBean.class);
        }

        @Override
        public String convertToDatabaseValue(RecentChatBean entityProperty) {
            Gson gson = new Gson();
            return gson.toJson(entityProperty);
        }
    }
}
