/*
 * Has the same shape as AllGroupUserData but is typed for GroupUserTable rows: data holds a total
 * and the lists, supervise and manager lists. Only supervise keeps ExtUserBean, so code that moves
 * entries between the two classes must convert the elements of lists and manager but not of
 * supervise. No field is derived from another, and total is never compared with the list sizes.
 */
package com.meltabex.station01.entity.group;

import com.meltabex.station01.db.GroupUserTable;
import com.meltabex.station01.entity.BaseResData;
import com.meltabex.station01.entity.user.ExtUserBean;

import java.util.List;

public class GroupUserTableData extends BaseResData {

    private GroupUserTableBean data;

    public GroupUserTableBean getData() {
        return data;
    }

    public void setData(GroupUserTableBean data) {
        this.data = data;
    }

    public static class GroupUserTableBean {
        private int total;
        private List<GroupUserTable> lists;
        private List<ExtUserBean> supervise;
        private List<GroupUserTable> manager;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<GroupUserTable> getLists() {
            return lists;
        }

        public void setLists(List<GroupUserTable> lists) {
            this.lists = lists;
        }

        public List<ExtUserBean> getSupervise() {
            return supervise;
        }

        public void setSupervise(List<ExtUserBean> supervise) {
            this.supervise = supervise;
        }

        public List<GroupUserTable> getManager() {
            return manager;
        }

        public void setManager(List<GroupUserTable> manager) {
            this.manager = manager;
        }

    }
}
