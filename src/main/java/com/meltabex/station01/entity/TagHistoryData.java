/*
 * Response wrapper whose data is a TagHistoryEntity: a list of TagHistoryBean items plus two id
 * strings, last_id and list_last_id. TagHistoryBean carries one item's fields. Most of these are
 * strings, but created_at and updated_at are ints. Nothing here ties the two id strings to the
 * list contents; both are only stored and returned.
 */
package com.meltabex.station01.entity;

import java.util.List;

public class TagHistoryData extends BaseResData {
    private TagHistoryEntity data;

    public TagHistoryEntity getData() {
        return data;
    }

    public void setData(TagHistoryEntity data) {
        this.data = data;
    }

    /**
     * last_id and list_last_id are separate strings, both null until set, and the getters return
     * them unchanged.
     */
    public static class TagHistoryEntity {
        private String last_id;
        private String list_last_id;
        /**
         * The list reference is stored and returned as it is, so edits through either side affect
         * the same list.
         */
        private List<TagHistoryBean> list;

        public String getLast_id() {
            return last_id;
        }

        public List<TagHistoryBean> getList() {
            return list;
        }

        public String getList_last_id() {
            return list_last_id;
        }

        public void setLast_id(String last_id) {
            this.last_id = last_id;
        }

        public void setList(List<TagHistoryBean> list) {
            this.list = list;
        }

        public void setList_last_id(String list_last_id) {
            this.list_last_id = list_last_id;
        }

    }

    /**
     * Every field is a plain value with a matching getter and setter, and no checks or conversions
     * happen.
     */
    public static class TagHistoryBean {
        private String remark;
        private String uids;
        /**
         * updated_at and created_at are ints while the other members are strings, so these two
         * read 0, not null, when never set.
         */
        private int updated_at;
        private String m_type;
        private String tag_id;
        private String content_type;
        /**
         * usernames and uids are each held as one string, so any splitting into parts is left to
         * the reader.
         */
        private String usernames;
        /**
         * user_count is a string, so numeric use needs parsing by the caller, which must handle
         * null or non-numeric text.
         */
        private String user_count;
        private String content;
        /**
         * id, tag_id and from_id are strings, so compare them with equals, not ==.
         */
        private String id;
        private int created_at;
        private String verify;
        private String from_id;
        private String sub_type;

        public String getContent() {
            return content;
        }

        public String getContent_type() {
            return content_type;
        }

        public int getCreated_at() {
            return created_at;
        }

        public String getFrom_id() {
            return from_id;
        }

        public String getId() {
            return id;
        }

        public String getM_type() {
            return m_type;
        }

        public String getRemark() {
            return remark;
        }

        public String getSub_type() {
            return sub_type;
        }

        public String getTag_id() {
            return tag_id;
        }

        public String getUids() {
            return uids;
        }

        public int getUpdated_at() {
            return updated_at;
        }

        public String getUser_count() {
            return user_count;
        }

        public String getUsernames() {
            return usernames;
        }

        public String getVerify() {
            return verify;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setContent_type(String content_type) {
            this.content_type = content_type;
        }

        public void setCreated_at(int created_at) {
            this.created_at = created_at;
        }

        public void setFrom_id(String from_id) {
            this.from_id = from_id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setM_type(String m_type) {
            this.m_type = m_type;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setSub_type(String sub_type) {
            this.sub_type = sub_type;
        }

        public void setTag_id(String tag_id) {
            this.tag_id = tag_id;
        }

        public void setUids(String uids) {
            this.uids = uids;
        }

        public void setUpdated_at(int updated_at) {
            this.updated_at = updated_at;
        }

        public void setUser_count(String user_count) {
            this.user_count = user_count;
        }

        public void setUsernames(String usernames) {
            this.usernames = usernames;
        }

        public void setVerify(String verify) {
            this.verify = verify;
        }
    }
}
