/*
 * Response wrapper whose data field carries the list of RecordCateBean categories; the list stays
 * null until set.
 */
package com.meltabex.station01.entity;

import java.util.List;

public class RecordCateData extends BaseResData {

    private List<RecordCateBean> data;

    public List<RecordCateBean> getData() {
        return data;
    }

    public void setData(List<RecordCateBean> data) {
        this.data = data;
    }
}
