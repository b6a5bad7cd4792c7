/*
 * Models the muted-state reply as an outer object whose data field holds a nested
 * ForbiddenStateBean with one flag, read through isForbidden().
 */
package com.meltabex.station01.entity;

/**
 * Reply of forbidden_status: whether a member is muted in a group.
 */
public class ForbiddenStateData extends BaseResData {

    /**
     * Null until setData runs; calling isForbidden() on a null data throws.
     */
    private ForbiddenStateBean data;

    public ForbiddenStateBean getData() {
        return data;
    }

    public void setData(ForbiddenStateBean data) {
        this.data = data;
    }

    public static class ForbiddenStateBean {

        private boolean isForbidden;

        public boolean isForbidden() {
            return isForbidden;
        }

        public void setForbidden(boolean isForbidden) {
            this.isForbidden = isForbidden;
        }
    }
}
