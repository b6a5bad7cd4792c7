/*
 * Response wrapper carrying a list of TagsList groups, each pairing one key_type string with the
 * list of string values under it.
 */
package com.meltabex.station01.entity;

import java.util.List;

/**
 * Tags总
 */

public class AllTagsData extends BaseResData {

    private List<TagsList> data;

    public List<TagsList> getData() {
        return data;
    }

    public void setData(List<TagsList> data) {
        this.data = data;
    }

    /**
     * Groups are independent entries, and nothing here keeps key_type unique across the list.
     */
    public static class TagsList {

        private String key_type;
        private List<String> value;

        public String getKey_type() {
            return key_type;
        }

        public void setKey_type(String key_type) {
            this.key_type = key_type;
        }

        public List<String> getValue() {
            return value;
        }

        public void setValue(List<String> value) {
            this.value = value;
        }
    }
}
