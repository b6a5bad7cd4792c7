/*
 * Response wrapper whose data payload is a ForbiddenBean, pairing a total count with a list of
 * extended user records.
 */
package com.meltabex.station01.entity.user;

import com.meltabex.station01.entity.BaseResData;

import java.util.List;

public class ForbiddenListData extends BaseResData {

    private ForbiddenBean data;

    public ForbiddenBean getData() {
        return data;
    }

    public void setData(ForbiddenBean data) {
        this.data = data;
    }

    public static class ForbiddenBean {

        /**
         * Kept exactly as set; nothing here ties it to list.size(), so the two can differ.
         */
        private int total;
        private List<ExtUserBean> list;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<ExtUserBean> getList() {
            return list;
        }

        public void setList(List<ExtUserBean> list) {
            this.list = list;
        }

    }
}
