/*
 * Holds a listing payload. The nested RecommendHotLiveEntity carries a TVUser list of hot anchors,
 * four LiveDetailsBean lists named banner, hot_matches, recommend and list, and an int is_video.
 * No logic ties the fields together: each list is stored and returned by reference, and any of
 * them may be null until it is set.
 */
package com.meltabex.station01.entity.live;

import com.meltabex.station01.entity.BaseResData;
import com.meltabex.station01.entity.LiveDetailsBean;

import java.util.List;

public class RecommendHotLiveData extends BaseResData {

    private RecommendHotLiveEntity data;

    public RecommendHotLiveEntity getData() {
        return data;
    }

    public void setData(RecommendHotLiveEntity data) {
        this.data = data;
    }

    public static class RecommendHotLiveEntity {
        private List<TVUser> hot_anchor;
        /**
         * The four LiveDetailsBean lists share one element type, so a single bean class serves
         * banner, hot match, recommend and plain list entries. Nothing here stops the same bean
         * object from appearing in more than one list.
         */
        private List<LiveDetailsBean> banner;
        private List<LiveDetailsBean> hot_matches;
        private List<LiveDetailsBean> recommend;
        private List<LiveDetailsBean> list;
        /**
         * Kept as an int rather than a boolean. It reads as 0 when unset, and this class gives no
         * meaning to any value.
         */
        private int is_video;

        public List<TVUser> getHot_anchor() {
            return hot_anchor;
        }

        public void setHot_anchor(List<TVUser> hot_anchor) {
            this.hot_anchor = hot_anchor;
        }

        public List<LiveDetailsBean> getBanner() {
            return banner;
        }

        public void setBanner(List<LiveDetailsBean> banner) {
            this.banner = banner;
        }

        public List<LiveDetailsBean> getHot_matches() {
            return hot_matches;
        }

        public void setHot_matches(List<LiveDetailsBean> hot_matches) {
            this.hot_matches = hot_matches;
        }

        public List<LiveDetailsBean> getRecommend() {
            return recommend;
        }

        public void setRecommend(List<LiveDetailsBean> recommend) {
            this.recommend = recommend;
        }

        public List<LiveDetailsBean> getList() {
            return list;
        }

        public void setList(List<LiveDetailsBean> list) {
            this.list = list;
        }

        public int getIs_video() {
            return is_video;
        }

        public void setIs_video(int is_video) {
            this.is_video = is_video;
        }

    }

}
