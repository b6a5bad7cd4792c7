/*
 * Models the reply for one match's live data: the base class gives the code and message, and data
 * holds the match fields. FootDataBase gathers team names, logos, state, per-period scores and
 * paired home and away stats, and its tlive list holds TLiveData events. Every class here is a
 * plain mutable bean whose getters and setters pass values through unchanged, so a field changed
 * in place is seen by every reader of that same object. Both nested classes are static, so they
 * can be built without a reply object around them.
 */
package com.meltabex.station01.entity;

import java.util.List;

/**
 * Reply of football_data / get_basketball_text: one match's live data.
 */
public class FootBallLiveData extends BaseResData {

    /**
     * Null until set, so getData can return null and readers must check it before reading match
     * fields.
     */
    private FootDataBase data;

    public FootDataBase getData() {
        return data;
    }

    /**
     * Replaces the whole match object; code still holding the old FootDataBase keeps the old
     * values.
     */
    public void setData(FootDataBase data) {
        this.data = data;
    }

    /**
     * A match's live data: team names and logos, state, scores per period and the technical
     * stats, plus the text-live events so far. The basketball and football status pages each
     * read their own part; socket pushes update single fields in place.
     */
    public static class FootDataBase {

        /**
         * Match state as the server sends it: 0 not started, -1 ended, other values a
         * period in progress.
         */
        private int state;
        /**
         * name_zh is the preferred team name; team_zh is the fallback when it is null.
         */
        private String home_name_zh;
        /**
         * Away side of the name pair; as with home, the getter returns it as stored, null
         * included, and any fallback to away_team_zh is up to the caller.
         */
        private String away_name_zh;
        /**
         * The fallback names can themselves be null, so when both name_zh and team_zh are unset a
         * reader ends up with no name at all.
         */
        private String home_team_zh;
        private String away_team_zh;
        /**
         * Logo values are kept as the strings sent; nothing here checks or completes them.
         */
        private String home_logo;
        private String away_logo;
        /**
         * Running score as set; it reads 0 both before kick-off and at 0-0, so state must be
         * checked to tell the two apart.
         */
        private int home_score;
        private int away_score;
        /**
         * Per-period scores read 0 until set, so an unplayed period cannot be told from a
         * scoreless one by value alone.
         */
        private int home_one_score;
        private int away_one_score;
        private int home_two_score;
        private int away_two_score;
        private int home_three_score;
        private int away_three_score;
        private int home_four_score;
        private int away_four_score;
        /**
         * Overtime follows the same rule; three pairs are held, so any period beyond the third has
         * no field here.
         */
        private int home_overtime_one_score;
        private int away_overtime_one_score;
        private int home_overtime_two_score;
        private int away_overtime_two_score;
        private int home_overtime_three_score;
        private int away_overtime_three_score;
        /**
         * Separate from home_score and from the period fields, and nothing here sums or syncs
         * them: with periods 20, 25, 18 and 22 the total reads 85 only if it is set to 85.
         */
        private int home_total_score;
        private int away_total_score;
        /**
         * Technical stats come in home/away pairs; each is an int that reads 0 until set, and
         * setting one side leaves the other untouched.
         */
        private int home_threemin_hit;
        private int away_threemin_hit;
        private int home_two_points;
        private int away_two_points;
        /**
         * Foul counts per side, held as ints that change only through a setter call.
         */
        private int home_foul;
        private int away_foul;
        private int home_punishball_hit;
        private int away_punishball_hit;
        /**
         * Held as a whole number, so a rate with a fraction must be rounded before it is set.
         */
        private int home_hit_rate;
        private int away_hit_rate;
        /**
         * Corner, attack and danger counts are plain home/away int pairs with no derived values
         * between them.
         */
        private int home_corner;
        private int away_corner;
        private int home_attack;
        private int away_attack;
        private int home_danger;
        private int away_danger;
        /**
         * Nothing here recomputes home_deflection from this field: with 9 shots and 4 on target
         * the page stores 5, and if this later becomes 5, home_deflection still reads 5 until it
         * is set to 4.
         */
        private int home_shoot_positive;
        private int away_shoot_positive;
        /**
         * Shots off target. The server sends only total shots on a push, so the
         * football page derives this from shots minus shots on target.
         */
        private int home_deflection;
        private int away_deflection;
        /**
         * Also a whole number; setting a home share of 55 does not fill in the away field as 45,
         * each side is set on its own.
         */
        private int home_ball_control;
        private int away_ball_control;
        /**
         * Card counts; changing one side's count leaves the other side's field as it was.
         */
        private int home_red;
        private int away_red;
        private int home_yellow;
        private int away_yellow;
        /**
         * Events oldest first as received; may be null.
         */
        private List<TLiveData> tlive;
        /** The minute played, or "中场" at half time (the timeline's fill). */
        private String on_time;

        /**
         * Returns null until set; because the value may be text rather than a minute, parsing it
         * as a number needs a check first.
         */
        public String getOn_time() {
            return on_time;
        }

        /**
         * Stores any string, null included; no format is enforced.
         */
        public void setOn_time(String on_time) {
            this.on_time = on_time;
        }

        /**
         * A bean whose state was never set reads 0, which the state codes count as not started.
         */
        public int getState() {
            return state;
        }

        /**
         * Takes any int; no check limits it to the documented codes, so an unknown value passes
         * through.
         */
        public void setState(int state) {
            this.state = state;
        }

        /**
         * Returns the preferred name as stored, possibly null; the getter itself does not fall
         * back to home_team_zh.
         */
        public String getHome_name_zh() {
            return home_name_zh;
        }

        public void setHome_name_zh(String home_name_zh) {
            this.home_name_zh = home_name_zh;
        }

        public String getAway_name_zh() {
            return away_name_zh;
        }

        public void setAway_name_zh(String away_name_zh) {
            this.away_name_zh = away_name_zh;
        }

        public String getHome_team_zh() {
            return home_team_zh;
        }

        public void setHome_team_zh(String home_team_zh) {
            this.home_team_zh = home_team_zh;
        }

        public String getAway_team_zh() {
            return away_team_zh;
        }

        public void setAway_team_zh(String away_team_zh) {
            this.away_team_zh = away_team_zh;
        }

        public String getHome_logo() {
            return home_logo;
        }

        public void setHome_logo(String home_logo) {
            this.home_logo = home_logo;
        }

        public String getAway_logo() {
            return away_logo;
        }

        public void setAway_logo(String away_logo) {
            this.away_logo = away_logo;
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

        public int getHome_one_score() {
            return home_one_score;
        }

        public void setHome_one_score(int home_one_score) {
            this.home_one_score = home_one_score;
        }

        public int getAway_one_score() {
            return away_one_score;
        }

        public void setAway_one_score(int away_one_score) {
            this.away_one_score = away_one_score;
        }

        public int getHome_two_score() {
            return home_two_score;
        }

        public void setHome_two_score(int home_two_score) {
            this.home_two_score = home_two_score;
        }

        public int getAway_two_score() {
            return away_two_score;
        }

        public void setAway_two_score(int away_two_score) {
            this.away_two_score = away_two_score;
        }

        public int getHome_three_score() {
            return home_three_score;
        }

        public void setHome_three_score(int home_three_score) {
            this.home_three_score = home_three_score;
        }

        public int getAway_three_score() {
            return away_three_score;
        }

        public void setAway_three_score(int away_three_score) {
            this.away_three_score = away_three_score;
        }

        public int getHome_four_score() {
            return home_four_score;
        }

        public void setHome_four_score(int home_four_score) {
            this.home_four_score = home_four_score;
        }

        public int getAway_four_score() {
            return away_four_score;
        }

        public void setAway_four_score(int away_four_score) {
            this.away_four_score = away_four_score;
        }

        public int getHome_overtime_one_score() {
            return home_overtime_one_score;
        }

        public void setHome_overtime_one_score(int home_overtime_one_score) {
            this.home_overtime_one_score = home_overtime_one_score;
        }

        public int getAway_overtime_one_score() {
            return away_overtime_one_score;
        }

        public void setAway_overtime_one_score(int away_overtime_one_score) {
            this.away_overtime_one_score = away_overtime_one_score;
        }

        public int getHome_overtime_two_score() {
            return home_overtime_two_score;
        }

        public void setHome_overtime_two_score(int home_overtime_two_score) {
            this.home_overtime_two_score = home_overtime_two_score;
        }

        public int getAway_overtime_two_score() {
            return away_overtime_two_score;
        }

        public void setAway_overtime_two_score(int away_overtime_two_score) {
            this.away_overtime_two_score = away_overtime_two_score;
        }

        public int getHome_overtime_three_score() {
            return home_overtime_three_score;
        }

        public void setHome_overtime_three_score(int home_overtime_three_score) {
            this.home_overtime_three_score = home_overtime_three_score;
        }

        public int getAway_overtime_three_score() {
            return away_overtime_three_score;
        }

        public void setAway_overtime_three_score(int away_overtime_three_score) {
            this.away_overtime_three_score = away_overtime_three_score;
        }

        public int getHome_total_score() {
            return home_total_score;
        }

        public void setHome_total_score(int home_total_score) {
            this.home_total_score = home_total_score;
        }

        public int getAway_total_score() {
            return away_total_score;
        }

        public void setAway_total_score(int away_total_score) {
            this.away_total_score = away_total_score;
        }

        public int getHome_threemin_hit() {
            return home_threemin_hit;
        }

        public void setHome_threemin_hit(int home_threemin_hit) {
            this.home_threemin_hit = home_threemin_hit;
        }

        public int getAway_threemin_hit() {
            return away_threemin_hit;
        }

        public void setAway_threemin_hit(int away_threemin_hit) {
            this.away_threemin_hit = away_threemin_hit;
        }

        public int getHome_two_points() {
            return home_two_points;
        }

        public void setHome_two_points(int home_two_points) {
            this.home_two_points = home_two_points;
        }

        public int getAway_two_points() {
            return away_two_points;
        }

        public void setAway_two_points(int away_two_points) {
            this.away_two_points = away_two_points;
        }

        public int getHome_foul() {
            return home_foul;
        }

        public void setHome_foul(int home_foul) {
            this.home_foul = home_foul;
        }

        public int getAway_foul() {
            return away_foul;
        }

        public void setAway_foul(int away_foul) {
            this.away_foul = away_foul;
        }

        public int getHome_punishball_hit() {
            return home_punishball_hit;
        }

        public void setHome_punishball_hit(int home_punishball_hit) {
            this.home_punishball_hit = home_punishball_hit;
        }

        public int getAway_punishball_hit() {
            return away_punishball_hit;
        }

        public void setAway_punishball_hit(int away_punishball_hit) {
            this.away_punishball_hit = away_punishball_hit;
        }

        public int getHome_hit_rate() {
            return home_hit_rate;
        }

        public void setHome_hit_rate(int home_hit_rate) {
            this.home_hit_rate = home_hit_rate;
        }

        public int getAway_hit_rate() {
            return away_hit_rate;
        }

        public void setAway_hit_rate(int away_hit_rate) {
            this.away_hit_rate = away_hit_rate;
        }

        public int getHome_corner() {
            return home_corner;
        }

        public void setHome_corner(int home_corner) {
            this.home_corner = home_corner;
        }

        public int getAway_corner() {
            return away_corner;
        }

        public void setAway_corner(int away_corner) {
            this.away_corner = away_corner;
        }

        public int getHome_attack() {
            return home_attack;
        }

        public void setHome_attack(int home_attack) {
            this.home_attack = home_attack;
        }

        public int getAway_attack() {
            return away_attack;
        }

        public void setAway_attack(int away_attack) {
            this.away_attack = away_attack;
        }

        public int getHome_danger() {
            return home_danger;
        }

        public void setHome_danger(int home_danger) {
            this.home_danger = home_danger;
        }

        public int getAway_danger() {
            return away_danger;
        }

        public void setAway_danger(int away_danger) {
            this.away_danger = away_danger;
        }

        public int getHome_shoot_positive() {
            return home_shoot_positive;
        }

        public void setHome_shoot_positive(int home_shoot_positive) {
            this.home_shoot_positive = home_shoot_positive;
        }

        public int getAway_shoot_positive() {
            return away_shoot_positive;
        }

        public void setAway_shoot_positive(int away_shoot_positive) {
            this.away_shoot_positive = away_shoot_positive;
        }

        public int getHome_deflection() {
            return home_deflection;
        }

        public void setHome_deflection(int home_deflection) {
            this.home_deflection = home_deflection;
        }

        public int getAway_deflection() {
            return away_deflection;
        }

        public void setAway_deflection(int away_deflection) {
            this.away_deflection = away_deflection;
        }

        public int getHome_ball_control() {
            return home_ball_control;
        }

        public void setHome_ball_control(int home_ball_control) {
            this.home_ball_control = home_ball_control;
        }

        public int getAway_ball_control() {
            return away_ball_control;
        }

        public void setAway_ball_control(int away_ball_control) {
            this.away_ball_control = away_ball_control;
        }

        public int getHome_red() {
            return home_red;
        }

        public void setHome_red(int home_red) {
            this.home_red = home_red;
        }

        public int getAway_red() {
            return away_red;
        }

        public void setAway_red(int away_red) {
            this.away_red = away_red;
        }

        public int getHome_yellow() {
            return home_yellow;
        }

        public void setHome_yellow(int home_yellow) {
            this.home_yellow = home_yellow;
        }

        public int getAway_yellow() {
            return away_yellow;
        }

        public void setAway_yellow(int away_yellow) {
            this.away_yellow = away_yellow;
        }

        /**
         * Returns the held list itself, not a copy, so adding or removing through it changes this
         * bean; it can be null, so check before iterating.
         */
        public List<TLiveData> getTlive() {
            return tlive;
        }

        /**
         * Stores the passed list by reference, so later changes to that list show through
         * getTlive.
         */
        public void setTlive(List<TLiveData> tlive) {
            this.tlive = tlive;
        }
    }

    /**
     * One text-live event, from the reply's tlive list or pushed by the match socket
     * ("text_live" / "btlive"). Football rows use time, kind and text; basketball rows use
     * last_time and content. is_home is 1 for the home side and 2 for the away side, and
     * delete 1 marks an event that was withdrawn.
     */
    public static class TLiveData {

        /**
         * The event's own state code, kept apart from the match state on FootDataBase; the two are
         * not linked here.
         */
        private int state;
        /**
         * An int code that reads 0 when unset; this class gives no meaning to any value.
         */
        private int kind;
        /**
         * Reads 0 when unset, which is neither 1 nor 2, so such an event names no side.
         */
        private int is_home;
        /**
         * Reads 0 when unset, so an event counts as not withdrawn unless delete is set to 1.
         */
        private int delete;
        /**
         * Football time and basketball last_time are separate strings, so a reader of one sport's
         * events may find the other's field null.
         */
        private String time;
        private String last_time;
        /**
         * text and content are split by sport in the same way, and neither getter falls back to
         * the other.
         */
        private String text;
        private String content;
        /**
         * Scores carried on the event itself, separate from FootDataBase's home_score and
         * away_score; setting one pair does not touch the other, so after a pushed event the match
         * fields keep their older value until they are set too.
         */
        private int home_score;
        private int away_score;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getKind() {
            return kind;
        }

        public void setKind(int kind) {
            this.kind = kind;
        }

        public int getIs_home() {
            return is_home;
        }

        public void setIs_home(int is_home) {
            this.is_home = is_home;
        }

        public int getDelete() {
            return delete;
        }

        public void setDelete(int delete) {
            this.delete = delete;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getLast_time() {
            return last_time;
        }

        public void setLast_time(String last_time) {
            this.last_time = last_time;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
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
    }
}
