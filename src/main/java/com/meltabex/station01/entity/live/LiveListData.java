/*
 * Describes a match schedule. LiveListData wraps a LiveListEntity holding date_list, an ArrayList
 * of LiveTimeData, and match_list, a list of LiveMatchEntity in which each entry pairs a date
 * string with its LiveBean rows. LiveBean is one match row: teams, logos, scores, state, league
 * and tournament ids, several time fields, and its anchors as TVUser objects. All nested types are
 * plain holders; none of them groups, sorts or validates entries.
 */
package com.meltabex.station01.entity.live;

import com.meltabex.station01.entity.BaseResData;

import java.util.ArrayList;
import java.util.List;

public class LiveListData extends BaseResData {
    private LiveListEntity data;

    public LiveListEntity getData() {
        return data;
    }

    public void setData(LiveListEntity data) {
        this.data = data;
    }

    public static class LiveListEntity {
        /**
         * Declared as the concrete ArrayList, unlike match_list, so setDate_list accepts only an
         * ArrayList and getDate_list returns one.
         */
        private ArrayList<LiveTimeData> date_list;
        private List<LiveMatchEntity> match_list;

        public ArrayList<LiveTimeData> getDate_list() {
            return date_list;
        }

        public void setDate_list(ArrayList<LiveTimeData> date_list) {
            this.date_list = date_list;
        }

        public List<LiveMatchEntity> getMatch_list() {
            return match_list;
        }

        public void setMatch_list(List<LiveMatchEntity> match_list) {
            this.match_list = match_list;
        }

    }

    /**
     * Groups LiveBean rows under one date string. The no-argument constructor leaves both fields
     * null for the setters to fill.
     */
    public static class LiveMatchEntity {
        private String date;
        private List<LiveBean> list;

        /**
         * Stores the given list itself, not a copy, so later changes to that list show through
         * getList.
         */
        public LiveMatchEntity(String date, List<LiveBean> list) {
            this.date = date;
            this.list = list;
        }

        public LiveMatchEntity() {
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public List<LiveBean> getList() {
            return list;
        }

        public void setList(List<LiveBean> list) {
            this.list = list;
        }
    }

    /**
     * A single schedule row. Several id-like or time-like values are strings (tv_ids, member_ids,
     * league_id, tournament_id, start_time_int), while match_time_int, state, type and the scores
     * are ints. Any arithmetic or numeric comparison on the string fields needs parsing first.
     */
    public static class LiveBean {

        /**
         * Int fields such as is_reservation, type, state and is_hot default to 0 when never set,
         * so a missing value reads the same as a real 0.
         */
        private int is_reservation;
        private String day;
        /**
         * tv_ids and member_ids are single strings rather than lists, and this class never splits
         * them into separate ids.
         */
        private String tv_ids;
        private String member_ids;
        private int type;
        private String start_time;
        private String away_team_zh;
        private int state;
        /**
         * Scores are primitive ints, so an unset score is indistinguishable from a real score of
         * 0.
         */
        private int home_score;
        private int away_score;
        private String home_team_zh;
        private String tournament_type;
        private String decorationTitle;
        private int is_hot;
        private String away_logo;
        private String color;
        private String faces;
        private String home_logo;
        /**
         * Despite the matching suffix, start_time_int is a String while match_time_int is an int,
         * and each keeps its own type through its getter and setter.
         */
        private String start_time_int;
        private int match_time_int;
        private String on_time;
        private String match_time;
        private String league_id;
        private String league_name_zh;
        private String tournament_id;
        /**
         * Anchors are held as TVUser objects beside the separate usernames string. Nothing here
         * keeps the two in step, so one can be filled while the other is null.
         */
        private List<TVUser> anchor;
        private String usernames;

        public List<TVUser> getAnchor() {
            return anchor;
        }

        public void setAnchor(List<TVUser> anchor) {
            this.anchor = anchor;
        }

        public int getIs_reservation() {
            return is_reservation;
        }

        public void setIs_reservation(int is_reservation) {
            this.is_reservation = is_reservation;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getTv_ids() {
            return tv_ids;
        }

        public void setTv_ids(String tv_ids) {
            this.tv_ids = tv_ids;
        }

        public String getMember_ids() {
            return member_ids;
        }

        public void setMember_ids(String member_ids) {
            this.member_ids = member_ids;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getAway_team_zh() {
            return away_team_zh;
        }

        public void setAway_team_zh(String away_team_zh) {
            this.away_team_zh = away_team_zh;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getHome_score() {
            return home_score;
        }

        public void setHome_score(int home_score) {
            this.home_score = home_score;
        }

        public int getAway_score() {
            return away_score;
        }

        public void setAway_score(int away_score) {
            this.away_score = away_score;
        }

        public String getHome_team_zh() {
            return home_team_zh;
        }

        public void setHome_team_zh(String home_team_zh) {
            this.home_team_zh = home_team_zh;
        }

        public String getTournament_type() {
            return tournament_type;
        }

        public void setTournament_type(String tournament_type) {
            this.tournament_type = tournament_type;
        }

        public String getDecorationTitle() {
            return decorationTitle;
        }

        public void setDecorationTitle(String decorationTitle) {
            this.decorationTitle = decorationTitle;
        }

        public int getIs_hot() {
            return is_hot;
        }

        public void setIs_hot(int is_hot) {
            this.is_hot = is_hot;
        }

        public String getAway_logo() {
            return away_logo;
        }

        public void setAway_logo(String away_logo) {
            this.away_logo = away_logo;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getFaces() {
            return faces;
        }

        public void setFaces(String faces) {
            this.faces = faces;
        }

        public String getHome_logo() {
            return home_logo;
        }

        public void setHome_logo(String home_logo) {
            this.home_logo = home_logo;
        }

        public String getStart_time_int() {
            return start_time_int;
        }

        public void setStart_time_int(String start_time_int) {
            this.start_time_int = start_time_int;
        }

        public int getMatch_time_int() {
            return match_time_int;
        }

        public void setMatch_time_int(int match_time_int) {
            this.match_time_int = match_time_int;
        }

        public String getOn_time() {
            return on_time;
        }

        public void setOn_time(String on_time) {
            this.on_time = on_time;
        }

        public String getMatch_time() {
            return match_time;
        }

        public void setMatch_time(String match_time) {
            this.match_time = match_time;
        }

        public String getLeague_id() {
            return league_id;
        }

        public void setLeague_id(String league_id) {
            this.league_id = league_id;
        }

        public String getLeague_name_zh() {
            return league_name_zh;
        }

        public void setLeague_name_zh(String league_name_zh) {
            this.league_name_zh = league_name_zh;
        }

        public String getTournament_id() {
            return tournament_id;
        }

        public void setTournament_id(String tournament_id) {
            this.tournament_id = tournament_id;
        }

        public String getUsernames() {
            return usernames;
        }

        public void setUsernames(String usernames) {
            this.usernames = usernames;
        }

    }

}
