/*
 * Carries the hot-search reply: data is a list of HotKey items, each wrapping one hot_key string.
 */
package com.meltabex.station01.entity;

import java.util.List;

/** hot_key: the hot search keys. */
public class HotKeyData extends BaseResData {
    /**
     * Null until setData runs; getData returns this same list, not a copy.
     */
    private List<HotKey> data;

    public List<HotKey> getData() {
        return data;
    }

    public void setData(List<HotKey> data) {
        this.data = data;
    }

    public static class HotKey {
        private String hot_key;

        public String getHot_key() {
            return hot_key;
        }

        public void setHot_key(String hot_key) {
            this.hot_key = hot_key;
        }
    }
}
