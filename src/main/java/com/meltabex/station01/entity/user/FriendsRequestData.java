/*
 * Response wrapper whose data payload is a list of extended user records, read and replaced whole
 * through getData and setData.
 */
package com.meltabex.station01.entity.user;

import com.meltabex.station01.entity.BaseResData;

import java.util.List;

public class FriendsRequestData extends BaseResData {

    private List<ExtUserBean> data;

    public List<ExtUserBean> getData() {
        return data;
    }

    public void setData(List<ExtUserBean> data) {
        this.data = data;
    }
}
