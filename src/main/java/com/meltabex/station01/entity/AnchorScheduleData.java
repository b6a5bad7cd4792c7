/*
 * Response wrapper whose data is a bare list of LiveDetailsBean, the same element type as the
 * schedule list in AnchorData.
 */
package com.meltabex.station01.entity;

import java.util.List;

public class AnchorScheduleData extends BaseResData
{

    private List<LiveDetailsBean> data;

    public List<LiveDetailsBean> getData() {
        return data;
    }

    public void setData(List<LiveDetailsBean> data) {
        this.data = data;
    }

}
