/*
 * Carries one match's score data: home and away names in several variants, the one-to-four and
 * overtime one-to-three score fields, totals, cards and corners, league and timing fields, pricing
 * and follow flags, and a list of TVUser entries. Almost every method just stores or returns one
 * field. The only logic is in the language-keyed readers getHomeName, getAwayName,
 * getBasketHomeName, getBasketAwayName and getLeagueName, which choose among the zh, zht and sb
 * name fields with different null fallbacks. Setters do no validation, so whatever they receive is
 * returned unchanged.
 */
package com.meltabex.station01.entity.score;

import com.meltabex.station01.entity.live.TVUser;

import java.util.List;

/**
 * 比分
 */
public final class BallEntity {
    private String analyst_content;
    private String analyst_face;
    private String analyst_name;
    private String away_avatar;
    /**
     * Numeric fields such as this one start at 0 and no setter checks their range, so an unset
     * count and a real zero look the same to callers.
     */
    private int away_corner;
    private int away_four_score;
    private String away_logo;
    /**
     * Read only by getAwayName for language 2, where it is the first choice before away_name_zh
     * and then away_name_zht.
     */
    private String away_name_sb;
    /**
     * Returned by getAwayName for language 0 and for any unlisted language, and tried first by
     * getBasketAwayName for every language except 1.
     */
    private String away_name_zh;
    /**
     * Returned by getAwayName for language 1, used as the last fallback in its language 2 branch,
     * and tried first by getBasketAwayName for language 1.
     */
    private String away_name_zht;
    private int away_one_score;
    private int away_overtime_one_score;
    private int away_overtime_three_score;
    private int away_overtime_two_score;
    private String away_rank;
    private int away_red;
    private int away_score;
    private int away_score_up;
    private int away_team_id;
    /**
     * None of the name-selection methods read this field; it is reached only through its own
     * getter and setter.
     */
    private String away_team_name;
    /**
     * Fallback in getBasketAwayName when the language is not 1 and away_name_zh is null.
     */
    private String away_team_zh;
    /**
     * Fallback in getBasketAwayName for language 1 when away_name_zht is null.
     */
    private String away_team_zht;
    private int away_three_score;
    private int away_two_score;
    private int away_yellow;
    private long ballEnterTime;
    private int ballInTeam;
    private int ballType;
    private String color;
    private String content;
    private int country_id;
    private String explain;
    private String home_avatar;
    private int home_corner;
    private int home_four_score;
    private String home_logo;
    /**
     * Home-side counterpart of away_name_sb, read only by getHomeName for language 2 as its first
     * choice.
     */
    private String home_name_sb;
    /**
     * Returned by getHomeName for language 0 and unlisted languages, and tried first by
     * getBasketHomeName for every language except 1.
     */
    private String home_name_zh;
    /**
     * Returned by getHomeName for language 1, last fallback in its language 2 branch, and first
     * choice in getBasketHomeName for language 1.
     */
    private String home_name_zht;
    private int home_one_score;
    private int home_overtime_one_score;
    private int home_overtime_three_score;
    private int home_overtime_two_score;
    private String home_rank;
    private int home_red;
    private int home_score;
    private int home_score_up;
    private int home_team_id;
    /**
     * Like away_team_name, never read by the name-selection methods.
     */
    private String home_team_name;
    /**
     * Fallback in getBasketHomeName when the language is not 1 and home_name_zh is null.
     */
    private String home_team_zh;
    /**
     * Fallback in getBasketHomeName for language 1 when home_name_zht is null.
     */
    private String home_team_zht;
    private int home_three_score;
    private int home_two_score;
    private int home_yellow;
    private int id;
    /**
     * Its accessors are isCancelBall and setCancelBall, so JavaBeans-style property lookup sees
     * the property as cancelBall, not isCancelBall.
     */
    private boolean isCancelBall;
    private int is_follow;
    private int is_tv;
    private int is_zb;
    private int isbuy;
    /**
     * Held as a long, unlike the int match_id and team ids, so its getter and setter also use
     * long.
     */
    private long league_id;
    /**
     * getLeagueName never returns this field; only its own getter exposes it.
     */
    private String league_name_en;
    /**
     * Returned by getLeagueName for language 0 and for every language other than 1.
     */
    private String league_name_zh;
    /**
     * Returned by getLeagueName only for language 1, with no fallback when it is null.
     */
    private String league_name_zht;
    private int level;
    private int match_id;
    private String match_time;
    private int match_time_int;
    private String match_title;
    private int maxred;
    private int neutral_site;
    private String odds;
    private String on_time;
    private int price;
    private int prize;
    private int recommend_id;
    private String remark;
    private String roomid;
    private String score;
    private String seleltname;
    private int start_time_int;
    private int state;
    private int status;
    private String surplus_time;
    private long surplus_time_int;
    private long tournament_id;
    /**
     * Typed with a wildcard so setTv accepts a list of any TVUser subtype; getTv hands the same
     * list back cast to List<TVUser>.
     */
    private List<? extends TVUser> tv;
    private String video_type;
    /**
     * Starts as the string "1" rather than null, so a fresh instance reports "1" until
     * setStart_time replaces it.
     */
    private String start_time = "1";
    /**
     * Starts at 1 rather than 0, so an instance never given a type still reports 1.
     */
    private int type = 1;

    public final String getAnalyst_content() {
        return this.analyst_content;
    }

    public final String getAnalyst_face() {
        return this.analyst_face;
    }

    public final String getAnalyst_name() {
        return this.analyst_name;
    }

    public final String getAway_avatar() {
        return this.away_avatar;
    }

    public final int getAway_corner() {
        return this.away_corner;
    }

    public final int getAway_four_score() {
        return this.away_four_score;
    }

    public final String getAway_logo() {
        return this.away_logo;
    }

    public final String getAway_name_sb() {
        return this.away_name_sb;
    }

    public final String getAway_name_zh() {
        return this.away_name_zh;
    }

    public final String getAway_name_zht() {
        return this.away_name_zht;
    }

    public final int getAway_one_score() {
        return this.away_one_score;
    }

    public final int getAway_overtime_one_score() {
        return this.away_overtime_one_score;
    }

    public final int getAway_overtime_three_score() {
        return this.away_overtime_three_score;
    }

    public final int getAway_overtime_two_score() {
        return this.away_overtime_two_score;
    }

    public final String getAway_rank() {
        return this.away_rank;
    }

    public final int getAway_red() {
        return this.away_red;
    }

    public final int getAway_score() {
        return this.away_score;
    }

    public final int getAway_score_up() {
        return this.away_score_up;
    }

    public final int getAway_team_id() {
        return this.away_team_id;
    }

    public final String getAway_team_name() {
        return this.away_team_name;
    }

    public final String getAway_team_zh() {
        return this.away_team_zh;
    }

    public final String getAway_team_zht() {
        return this.away_team_zht;
    }

    public final int getAway_three_score() {
        return this.away_three_score;
    }

    public final int getAway_two_score() {
        return this.away_two_score;
    }

    public final int getAway_yellow() {
        return this.away_yellow;
    }

    /**
     * Picks the away team name by language code: 0 gives away_name_zh, 1 gives away_name_zht, 2
     * walks a fallback chain, anything else gives away_name_zh. Only the language 2 branch falls
     * back; 0, 1 and the default return their field even when it is null.
     */
    public final String getAwayName(int language) {
        switch (language) {
            case 0:
                return this.away_name_zh;
            case 1:
                return this.away_name_zht;
            case 2:
                // Fallback order is away_name_sb, then away_name_zh, then away_name_zht; for
                // example sb null and zh "A" returns "A", and all three null returns null.
                String sbName = this.away_name_sb;
                if (sbName == null) {
                    String zhName = this.away_name_zh;
                    if (zhName == null) {
                        return this.away_name_zht;
                    }
                    return zhName;
                }
                return sbName;
            // Catches every code other than 0, 1 and 2, negative values included, and returns
            // away_name_zh with no fallback.
            default:
                return this.away_name_zh;
        }
    }

    public final long getBallEnterTime() {
        return this.ballEnterTime;
    }

    public final int getBallInTeam() {
        return this.ballInTeam;
    }

    public final int getBallType() {
        return this.ballType;
    }

    /**
     * Nested ternaries reduce to two cases: language 1 returns away_name_zht, or away_team_zht
     * when that is null; every other code, 0, 2 and unknown ones alike, returns away_name_zh, or
     * away_team_zh when that is null. The sb name is never consulted. For example language 2 with
     * away_name_zh null and away_team_zh "B" returns "B"; the result is null only if both fields
     * of the chosen pair are null.
     */
    public final String getBasketAwayName(int language) {
        return language != 0 ? language != 1 ? this.away_name_zh != null ? this.away_name_zh : this.away_team_zh : this.away_name_zht != null ? this.away_name_zht : this.away_team_zht : this.away_name_zh != null ? this.away_name_zh : this.away_team_zh;
    }

    /**
     * Same two-case selection as getBasketAwayName on the home fields: language 1 uses
     * home_name_zht then home_team_zht, any other code uses home_name_zh then home_team_zh.
     */
    public final String getBasketHomeName(int language) {
        return language != 0 ? language != 1 ? this.home_name_zh != null ? this.home_name_zh : this.home_team_zh : this.home_name_zht != null ? this.home_name_zht : this.home_team_zht : this.home_name_zh != null ? this.home_name_zh : this.home_team_zh;
    }

    public final String getColor() {
        return this.color;
    }

    public final String getContent() {
        return this.content;
    }

    public final int getCountry_id() {
        return this.country_id;
    }

    public final String getExplain() {
        return this.explain;
    }

    public final String getHome_avatar() {
        return this.home_avatar;
    }

    public final int getHome_corner() {
        return this.home_corner;
    }

    public final int getHome_four_score() {
        return this.home_four_score;
    }

    public final String getHome_logo() {
        return this.home_logo;
    }

    public final String getHome_name_sb() {
        return this.home_name_sb;
    }

    public final String getHome_name_zh() {
        return this.home_name_zh;
    }

    public final String getHome_name_zht() {
        return this.home_name_zht;
    }

    public final int getHome_one_score() {
        return this.home_one_score;
    }

    public final int getHome_overtime_one_score() {
        return this.home_overtime_one_score;
    }

    public final int getHome_overtime_three_score() {
        return this.home_overtime_three_score;
    }

    public final int getHome_overtime_two_score() {
        return this.home_overtime_two_score;
    }

    public final String getHome_rank() {
        return this.home_rank;
    }

    public final int getHome_red() {
        return this.home_red;
    }

    public final int getHome_score() {
        return this.home_score;
    }

    public final int getHome_score_up() {
        return this.home_score_up;
    }

    public final int getHome_team_id() {
        return this.home_team_id;
    }

    public final String getHome_team_name() {
        return this.home_team_name;
    }

    public final String getHome_team_zh() {
        return this.home_team_zh;
    }

    public final String getHome_team_zht() {
        return this.home_team_zht;
    }

    public final int getHome_three_score() {
        return this.home_three_score;
    }

    public final int getHome_two_score() {
        return this.home_two_score;
    }

    public final int getHome_yellow() {
        return this.home_yellow;
    }

    /**
     * Home-side mirror of getAwayName: 0 gives home_name_zh, 1 gives home_name_zht, 2 falls back
     * through sb, zh and zht, and any other code gives home_name_zh. Only language 2 falls back
     * past a null.
     */
    public final String getHomeName(int language) {
        switch (language) {
            case 0:
                return this.home_name_zh;
            case 1:
                return this.home_name_zht;
            case 2:
                // Example: home_name_sb null, home_name_zh null and home_name_zht "C" returns "C".
                String sbName = this.home_name_sb;
                if (sbName == null) {
                    String zhName = this.home_name_zh;
                    if (zhName == null) {
                        return this.home_name_zht;
                    }
                    return zhName;
                }
                return sbName;
            // Unknown codes, negative ones included, return home_name_zh unchanged, possibly null.
            default:
                return this.home_name_zh;
        }
    }

    public final int getId() {
        return this.id;
    }

    public final int getIs_follow() {
        return this.is_follow;
    }

    public final int getIs_tv() {
        return this.is_tv;
    }

    public final int getIs_zb() {
        return this.is_zb;
    }

    public final int getIsbuy() {
        return this.isbuy;
    }

    /**
     * Language 1 returns league_name_zht; 0 and every other code return league_name_zh. Neither
     * branch falls back to the other field or to league_name_en, so a null field yields null.
     */
    public final String getLeagueName(int language) {
        if (language != 0) {
            return language != 1 ? this.league_name_zh : this.league_name_zht;
        }
        return this.league_name_zh;
    }

    public final long getLeague_id() {
        return this.league_id;
    }

    public final String getLeague_name_en() {
        return this.league_name_en;
    }

    public final String getLeague_name_zh() {
        return this.league_name_zh;
    }

    public final String getLeague_name_zht() {
        return this.league_name_zht;
    }

    public final int getLevel() {
        return this.level;
    }

    public final int getMatch_id() {
        return this.match_id;
    }

    public final String getMatch_time() {
        return this.match_time;
    }

    public final int getMatch_time_int() {
        return this.match_time_int;
    }

    public final String getMatch_title() {
        return this.match_title;
    }

    public final int getMaxred() {
        return this.maxred;
    }

    public final int getNeutral_site() {
        return this.neutral_site;
    }

    public final String getOdds() {
        return this.odds;
    }

    public final String getOn_time() {
        return this.on_time;
    }

    public final int getPrice() {
        return this.price;
    }

    public final int getPrize() {
        return this.prize;
    }

    public final int getRecommend_id() {
        return this.recommend_id;
    }

    public final String getRemark() {
        return this.remark;
    }

    public final String getRoomid() {
        return this.roomid;
    }

    public final String getScore() {
        return this.score;
    }

    public final String getSeleltname() {
        return this.seleltname;
    }

    public final String getStart_time() {
        return this.start_time;
    }

    public final int getStart_time_int() {
        return this.start_time_int;
    }

    public final int getState() {
        return this.state;
    }

    public final int getStatus() {
        return this.status;
    }

    public final String getSurplus_time() {
        return this.surplus_time;
    }

    public final long getSurplus_time_int() {
        return this.surplus_time_int;
    }

    public final long getTournament_id() {
        return this.tournament_id;
    }

    /**
     * The cast is unchecked and makes no copy: the caller gets the very list passed to setTv, or
     * null if none was set, and changes made through it show in this entity.
     */
    public final List<TVUser> getTv() {
        return (List<TVUser>) this.tv;
    }

    public final int getType() {
        return this.type;
    }

    public final String getVideo_type() {
        return this.video_type;
    }

    /**
     * Named without a get prefix because the field is boolean; it pairs with setCancelBall, not
     * setIsCancelBall.
     */
    public final boolean isCancelBall() {
        return this.isCancelBall;
    }

    public final void setAnalyst_content(String analyst_content) {
        this.analyst_content = analyst_content;
    }

    public final void setAnalyst_face(String analyst_face) {
        this.analyst_face = analyst_face;
    }

    public final void setAnalyst_name(String analyst_name) {
        this.analyst_name = analyst_name;
    }

    public final void setAway_avatar(String away_avatar) {
        this.away_avatar = away_avatar;
    }

    public final void setAway_corner(int away_corner) {
        this.away_corner = away_corner;
    }

    public final void setAway_four_score(int away_four_score) {
        this.away_four_score = away_four_score;
    }

    public final void setAway_logo(String away_logo) {
        this.away_logo = away_logo;
    }

    public final void setAway_name_sb(String away_name_sb) {
        this.away_name_sb = away_name_sb;
    }

    public final void setAway_name_zh(String away_name_zh) {
        this.away_name_zh = away_name_zh;
    }

    public final void setAway_name_zht(String away_name_zht) {
        this.away_name_zht = away_name_zht;
    }

    public final void setAway_one_score(int away_one_score) {
        this.away_one_score = away_one_score;
    }

    public final void setAway_overtime_one_score(int away_overtime_one_score) {
        this.away_overtime_one_score = away_overtime_one_score;
    }

    public final void setAway_overtime_three_score(int away_overtime_three_score) {
        this.away_overtime_three_score = away_overtime_three_score;
    }

    public final void setAway_overtime_two_score(int away_overtime_two_score) {
        this.away_overtime_two_score = away_overtime_two_score;
    }

    public final void setAway_rank(String away_rank) {
        this.away_rank = away_rank;
    }

    public final void setAway_red(int away_red) {
        this.away_red = away_red;
    }

    public final void setAway_score(int away_score) {
        this.away_score = away_score;
    }

    public final void setAway_score_up(int away_score_up) {
        this.away_score_up = away_score_up;
    }

    public final void setAway_team_id(int away_team_id) {
        this.away_team_id = away_team_id;
    }

    public final void setAway_team_name(String away_team_name) {
        this.away_team_name = away_team_name;
    }

    public final void setAway_team_zh(String away_team_zh) {
        this.away_team_zh = away_team_zh;
    }

    public final void setAway_team_zht(String away_team_zht) {
        this.away_team_zht = away_team_zht;
    }

    public final void setAway_three_score(int away_three_score) {
        this.away_three_score = away_three_score;
    }

    public final void setAway_two_score(int away_two_score) {
        this.away_two_score = away_two_score;
    }

    public final void setAway_yellow(int away_yellow) {
        this.away_yellow = away_yellow;
    }

    public final void setBallEnterTime(long ballEnterTime) {
        this.ballEnterTime = ballEnterTime;
    }

    public final void setBallInTeam(int ballInTeam) {
        this.ballInTeam = ballInTeam;
    }

    public final void setBallType(int ballType) {
        this.ballType = ballType;
    }

    /**
     * Writes the isCancelBall field; the missing "Is" in the name matches the isCancelBall getter
     * under bean naming.
     */
    public final void setCancelBall(boolean isCancelBall) {
        this.isCancelBall = isCancelBall;
    }

    public final void setColor(String color) {
        this.color = color;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setCountry_id(int country_id) {
        this.country_id = country_id;
    }

    public final void setExplain(String explain) {
        this.explain = explain;
    }

    public final void setHome_avatar(String home_avatar) {
        this.home_avatar = home_avatar;
    }

    public final void setHome_corner(int home_corner) {
        this.home_corner = home_corner;
    }

    public final void setHome_four_score(int home_four_score) {
        this.home_four_score = home_four_score;
    }

    public final void setHome_logo(String home_logo) {
        this.home_logo = home_logo;
    }

    public final void setHome_name_sb(String home_name_sb) {
        this.home_name_sb = home_name_sb;
    }

    public final void setHome_name_zh(String home_name_zh) {
        this.home_name_zh = home_name_zh;
    }

    public final void setHome_name_zht(String home_name_zht) {
        this.home_name_zht = home_name_zht;
    }

    public final void setHome_one_score(int home_one_score) {
        this.home_one_score = home_one_score;
    }

    public final void setHome_overtime_one_score(int home_overtime_one_score) {
        this.home_overtime_one_score = home_overtime_one_score;
    }

    public final void setHome_overtime_three_score(int home_overtime_three_score) {
        this.home_overtime_three_score = home_overtime_three_score;
    }

    public final void setHome_overtime_two_score(int home_overtime_two_score) {
        this.home_overtime_two_score = home_overtime_two_score;
    }

    public final void setHome_rank(String home_rank) {
        this.home_rank = home_rank;
    }

    public final void setHome_red(int home_red) {
        this.home_red = home_red;
    }

    public final void setHome_score(int home_score) {
        this.home_score = home_score;
    }

    public final void setHome_score_up(int home_score_up) {
        this.home_score_up = home_score_up;
    }

    public final void setHome_team_id(int home_team_id) {
        this.home_team_id = home_team_id;
    }

    public final void setHome_team_name(String home_team_name) {
        this.home_team_name = home_team_name;
    }

    public final void setHome_team_zh(String home_team_zh) {
        this.home_team_zh = home_team_zh;
    }

    public final void setHome_team_zht(String home_team_zht) {
        this.home_team_zht = home_team_zht;
    }

    public final void setHome_three_score(int home_three_score) {
        this.home_three_score = home_three_score;
    }

    public final void setHome_two_score(int home_two_score) {
        this.home_two_score = home_two_score;
    }

    public final void setHome_yellow(int home_yellow) {
        this.home_yellow = home_yellow;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public final void setIs_tv(int is_tv) {
        this.is_tv = is_tv;
    }

    public final void setIs_zb(int is_zb) {
        this.is_zb = is_zb;
    }

    public final void setIsbuy(int isbuy) {
        this.isbuy = isbuy;
    }

    public final void setLeague_id(long league_id) {
        this.league_id = league_id;
    }

    public final void setLeague_name_en(String league_name_en) {
        this.league_name_en = league_name_en;
    }

    public final void setLeague_name_zh(String league_name_zh) {
        this.league_name_zh = league_name_zh;
    }

    public final void setLeague_name_zht(String league_name_zht) {
        this.league_name_zht = league_name_zht;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setMatch_id(int match_id) {
        this.match_id = match_id;
    }

    public final void setMatch_time(String match_time) {
        this.match_time = match_time;
    }

    public final void setMatch_time_int(int match_time_int) {
        this.match_time_int = match_time_int;
    }

    public final void setMatch_title(String match_title) {
        this.match_title = match_title;
    }

    public final void setMaxred(int maxred) {
        this.maxred = maxred;
    }

    public final void setNeutral_site(int neutral_site) {
        this.neutral_site = neutral_site;
    }

    public final void setOdds(String odds) {
        this.odds = odds;
    }

    public final void setOn_time(String on_time) {
        this.on_time = on_time;
    }

    public final void setPrice(int price) {
        this.price = price;
    }

    public final void setPrize(int prize) {
        this.prize = prize;
    }

    public final void setRecommend_id(int recommend_id) {
        this.recommend_id = recommend_id;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public final void setScore(String score) {
        this.score = score;
    }

    public final void setSeleltname(String seleltname) {
        this.seleltname = seleltname;
    }

    /**
     * Replaces the "1" default; passing null leaves getStart_time returning null afterwards.
     */
    public final void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public final void setStart_time_int(int start_time_int) {
        this.start_time_int = start_time_int;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setSurplus_time(String surplus_time) {
        this.surplus_time = surplus_time;
    }

    public final void setSurplus_time_int(long surplus_time_int) {
        this.surplus_time_int = surplus_time_int;
    }

    public final void setTournament_id(long tournament_id) {
        this.tournament_id = tournament_id;
    }

    /**
     * Keeps the caller's list reference as is, so later changes to that list are visible through
     * getTv.
     */
    public final void setTv(List<? extends TVUser> tv) {
        this.tv = tv;
    }

    /**
     * Replaces the default 1; there is no check on the value.
     */
    public final void setType(int type) {
        this.type = type;
    }

    public final void setVideo_type(String video_type) {
        this.video_type = video_type;
    }
}
