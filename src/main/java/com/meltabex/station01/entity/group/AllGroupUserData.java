/*
 * Holds a response whose data field carries a group's user roster: a total count plus three
 * ExtUserBean lists named lists, supervise and manager. It has only getters and setters. Nothing
 * ties total to the sizes of the lists, and any field may be null until it is set.
 */
package com.meltabex.station01.entity.group;

import com.meltabex.station01.entity.BaseResData;
import com.meltabex.station01.entity.user.ExtUserBean;

import java.util.List;

public class AllGroupUserData extends BaseResData {
    private AllGroupBean data;

    public AllGroupBean getData() {
        return data;
    }

    public void setData(AllGroupBean data) {
        this.data = data;
    }

    /**
     * Nested payload type. All three lists share the ExtUserBean element type, unlike
     * GroupUserTableData, where lists and manager hold GroupUserTable rows.
     */
    public static class AllGroupBean {
        private int total;
        private List<ExtUserBean> lists;
        private List<ExtUserBean> supervise;
        private List<ExtUserBean> manager;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<ExtUserBean> getLists() {
            return lists;
        }

        public void setLists(List<ExtUserBean> lists) {
            this.lists = lists;
        }

        public List<ExtUserBean> getSupervise() {
            return supervise;
        }

        public void setSupervise(List<ExtUserBean> supervise) {
            this.supervise = supervise;
        }

        public List<ExtUserBean> getManager() {
            return manager;
        }

        public void setManager(List<ExtUserBean> manager) {
            this.manager = manager;
        }

    }
}
