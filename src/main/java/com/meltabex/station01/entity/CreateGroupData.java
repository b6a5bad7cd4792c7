/*
 * Response wrapper whose data field carries a single GroupDetailsBean from the db package and adds
 * nothing else.
 */
package com.meltabex.station01.entity;

import com.meltabex.station01.db.GroupDetailsBean;

public class CreateGroupData extends BaseResData{
    private GroupDetailsBean data;

    public GroupDetailsBean getData() {
        return data;
    }

    public void setData(GroupDetailsBean data) {
        this.data = data;
    }
}
