/*
 * Response wrapper carrying one extended user record as its data payload.
 */
package com.meltabex.station01.entity.user;

import com.meltabex.station01.entity.BaseResData;

public class UserInfoData extends BaseResData {

    private ExtUserBean data;

    public ExtUserBean getData() {
        return data;
    }

    public void setData(ExtUserBean data) {
        this.data = data;
    }


}
