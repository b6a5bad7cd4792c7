/*
 * Response wrapper whose data field holds one RecordVideoEntity page of match videos.
 */
package com.meltabex.station01.entity;




public final class RecordVideoData extends BaseResData  {

    public final RecordVideoEntity getData() {
        return this.data;
    }

    public final void setData(RecordVideoEntity data) {
        this.data = data;
    }

    private RecordVideoEntity data;

}
