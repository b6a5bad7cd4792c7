package com.meltabex.station01.entity.live;

/**
 * One entry of LiveListData's date_list: date ("12月15日") and week ("星期一").
 */
public class LiveTimeData {
    private String date;
    private String week;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
