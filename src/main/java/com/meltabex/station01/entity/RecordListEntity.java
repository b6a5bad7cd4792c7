/*
 * Response wrapper whose data field holds one RecordListData, with the detail and the three record
 * lists.
 */
package com.meltabex.station01.entity;




public final class RecordListEntity extends BaseResData  {

    public final RecordListData getData() {
        return this.data;
    }

    public final void setData(RecordListData data) {
        this.data = data;
    }

    private RecordListData data;

}
