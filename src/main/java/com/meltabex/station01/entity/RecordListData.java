/*
 * Groups one RecordVideoBean detail with three separate RecordBean lists (list, more and record)
 * in one payload. Each list is stored and returned as the same reference, with no copying, and
 * stays null until its setter runs.
 */
package com.meltabex.station01.entity;


import java.util.List;



public final class RecordListData {

    public final RecordVideoBean getDetail() {
        return this.detail;
    }

    public final void setDetail(RecordVideoBean detail) {
        this.detail = detail;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object.
     */
    public final List<RecordBean> getList() {
        return this.list;
    }

    public final void setList(List<RecordBean> list) {
        this.list = list;
    }

    public final List<RecordBean> getMore() {
        return this.more;
    }

    public final void setMore(List<RecordBean> more) {
        this.more = more;
    }

    public final List<RecordBean> getRecord() {
        return this.record;
    }

    public final void setRecord(List<RecordBean> record) {
        this.record = record;
    }

    private RecordVideoBean detail;

    private List<RecordBean> list;

    private List<RecordBean> more;

    private List<RecordBean> record;

}
