/*
 * Pairs a time string with a list of LiveListData.LiveBean rows. It is shaped like
 * LiveListData.LiveMatchEntity, but its label field is named time instead of date.
 */
package com.meltabex.station01.entity.live;

import java.util.List;

public class LiveTimeBean {
    private String time;
    private List<LiveListData.LiveBean> list;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<LiveListData.LiveBean> getList() {
        return list;
    }

    public void setList(List<LiveListData.LiveBean> list) {
        this.list = list;
    }
}
