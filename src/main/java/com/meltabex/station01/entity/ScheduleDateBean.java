package com.meltabex.station01.entity;

/**
 * A tab of a tab bar: its key (date, e.g. a record category) and the title it shows.
 */
public final class ScheduleDateBean {
    private final String date;
    private final String title;

    public ScheduleDateBean(String date, String title) {
        this.date = date;
        this.title = title;
    }

    public final String getDate() {
        return date;
    }

    public final String getTitle() {
        return title;
    }
}
