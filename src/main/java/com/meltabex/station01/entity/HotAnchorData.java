/*
 * Carries the hot-anchor reply as a TVUser list in data, kept in whatever order it was set.
 */
package com.meltabex.station01.entity;

import com.meltabex.station01.entity.live.TVUser;

import java.util.List;

/** anchor_lists: the hot anchors, ranked. */
public class HotAnchorData extends BaseResData {
    private List<TVUser> data;

    public List<TVUser> getData() {
        return data;
    }

    public void setData(List<TVUser> data) {
        this.data = data;
    }
}
