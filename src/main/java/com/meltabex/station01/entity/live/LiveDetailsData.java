/*
 * Wraps a LiveDetailsEntity in data. It holds two independent LiveDetailsBean fields, data and
 * detail, and a TVUser list named more. No code copies one bean into the other, so a caller has to
 * read whichever of the two was filled, and the other may be null.
 */
package com.meltabex.station01.entity.live;

import com.meltabex.station01.entity.BaseResData;
import com.meltabex.station01.entity.LiveDetailsBean;

import java.util.List;

public class LiveDetailsData extends BaseResData {

    private LiveDetailsEntity data;

    public LiveDetailsEntity getData() {
        return data;
    }

    public void setData(LiveDetailsEntity data) {
        this.data = data;
    }

    public static class LiveDetailsEntity {
        private LiveDetailsBean data;
        private List<TVUser> more;
        private LiveDetailsBean detail;

        public LiveDetailsBean getDetail() {
            return detail;
        }

        public void setDetail(LiveDetailsBean detail) {
            this.detail = detail;
        }

        public LiveDetailsBean getData() {
            return data;
        }

        public void setData(LiveDetailsBean data) {
            this.data = data;
        }

        public List<TVUser> getMore() {
            return more;
        }

        public void setMore(List<TVUser> more) {
            this.more = more;
        }

    }

}
