/*
 * Response wrapper for a combined search, whose data holds a SearchAllBallEntity with three result
 * lists.
 */
package com.meltabex.station01.entity;

import com.meltabex.station01.entity.live.TVUser;

import java.util.List;

/**
 * @description: 综合查询
 */
public class SearchAllBallData extends BaseResData {
    private SearchAllBallEntity data;

    public SearchAllBallEntity getData() {
        return data;
    }

    public void setData(SearchAllBallEntity data) {
        this.data = data;
    }

    /**
     * Groups two LiveDetailsBean lists, ball and match_list, with one TVUser list, anchor_list.
     * Each list stays null until set, and each getter returns the stored list without copying.
     */
    public static class SearchAllBallEntity {

        private List<LiveDetailsBean> ball;
        private List<LiveDetailsBean> match_list;
        private List<TVUser> anchor_list;

        public List<TVUser> getAnchor_list() {
            return anchor_list;
        }

        public List<LiveDetailsBean> getBall() {
            return ball;
        }

        public List<LiveDetailsBean> getMatch_list() {
            return match_list;
        }

        public void setAnchor_list(List<TVUser> anchor_list) {
            this.anchor_list = anchor_list;
        }

        public void setBall(List<LiveDetailsBean> ball) {
            this.ball = ball;
        }

        public void setMatch_list(List<LiveDetailsBean> match_list) {
            this.match_list = match_list;
        }
    }
}
