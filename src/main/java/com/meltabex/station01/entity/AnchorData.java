/*
 * Response wrapper for one anchor. data holds an AnchorEntity, which pairs an AnchorBean profile
 * (detail) with a schedule list of LiveDetailsBean. AnchorBean carries its own live list of the
 * same LiveDetailsBean type, so live entries can be reached both through detail.getLive() and
 * through getSchedule(). The two lists are stored separately, and nothing here keeps them in step.
 * Every field stays null or zero until its setter runs, so callers walking data, detail or either
 * list must allow for null at each level.
 */
package com.meltabex.station01.entity;

import java.util.List;

public class AnchorData extends BaseResData {

    private AnchorEntity data;

    public AnchorEntity getData() {
        return data;
    }

    public void setData(AnchorEntity data) {
        this.data = data;
    }

    /**
     * Holds the two parts of the payload, and either part is null if it was never set.
     */
    public static class AnchorEntity {

        private AnchorBean detail;

        private List<LiveDetailsBean> schedule;
        public AnchorBean getDetail() {
            return detail;
        }

        public void setDetail(AnchorBean detail) {
            this.detail = detail;
        }

        public List<LiveDetailsBean> getSchedule() {
            return schedule;
        }

        public void setSchedule(List<LiveDetailsBean> schedule) {
            this.schedule = schedule;
        }
    }

    public static class AnchorBean {
        private String face;
        private int fans_num;
        /**
         * Stored as a plain int, so any value set is kept as is. fans_num and num are ints in the
         * same way and default to 0.
         */
        private int is_follow;
        private List<LiveDetailsBean> live;
        private String member_id;
        private String nickname;
        private int num;
        private String sign;
        private String uid;
        private String username;

        public String getFace() {
            return face;
        }

        public void setFace(String face) {
            this.face = face;
        }

        public int getFans_num() {
            return fans_num;
        }

        public void setFans_num(int fans_num) {
            this.fans_num = fans_num;
        }

        public int getIs_follow() {
            return is_follow;
        }

        public void setIs_follow(int is_follow) {
            this.is_follow = is_follow;
        }

        public List<LiveDetailsBean> getLive() {
            return live;
        }

        public void setLive(List<LiveDetailsBean> live) {
            this.live = live;
        }

        public String getMember_id() {
            return member_id;
        }

        public void setMember_id(String member_id) {
            this.member_id = member_id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

    }
}
