package com.meltabex.station01.entity.score;

/** A row of the league filter: a group header (isHorizontal, hTitle) or a league with its match count and check. */
public class SelectionBase {
    public boolean isHorizontal;
    public String hTitle;
    public long league_id;
    public String gb_short;
    public int num;
    public int is_hot;
    public int level;
    public boolean isCheckBox;

    public SelectionBase() {
    }

    public SelectionBase(boolean isHorizontal, String hTitle) {
        this.isHorizontal = isHorizontal;
        this.hTitle = hTitle;
    }
}
