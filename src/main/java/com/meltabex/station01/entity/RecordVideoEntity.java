/*
 * Page of RecordVideoBean entries with a count and a next value. All three fields are set and read
 * as they are.
 */
package com.meltabex.station01.entity;


import java.util.List;



public final class RecordVideoEntity {
    private int count;
    private List<RecordVideoBean> list;
    /**
     * next and count are ints that read 0 when never set. The list is returned as the stored
     * reference, without copying.
     */
    private int next;

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final List<RecordVideoBean> getList() {
        return this.list;
    }

    public final void setList(List<RecordVideoBean> list) {
        this.list = list;
    }

    public final int getNext() {
        return this.next;
    }

    public final void setNext(int next) {
        this.next = next;
    }

}
