/*
 * Response holder whose data field is a plain list of GroupDetailsBean, with no total or nested
 * wrapper. The list stays null if it is never set.
 */
package com.meltabex.station01.entity.group;

import com.meltabex.station01.db.GroupDetailsBean;
import com.meltabex.station01.entity.BaseResData;

import java.util.List;

public class GroupListData extends BaseResData {
    private List<GroupDetailsBean> data;

    public List<GroupDetailsBean> getData() {
        return data;
    }

    public void setData(List<GroupDetailsBean> data) {
        this.data = data;
    }

}
