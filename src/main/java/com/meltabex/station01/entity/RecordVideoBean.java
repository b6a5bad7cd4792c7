/*
 * Describes one match video entry. It holds home and away team names, avatars and int scores,
 * along with the match id, time and title. It also holds a separate score string and a video_type
 * string. Every member is a plain field accessor with no checks or conversions.
 */
package com.meltabex.station01.entity;




public final class RecordVideoBean {

    public final String getAway_avatar() {
        return this.away_avatar;
    }

    public final void setAway_avatar(String away_avatar) {
        this.away_avatar = away_avatar;
    }

    public final int getAway_score() {
        return this.away_score;
    }

    public final void setAway_score(int away_score) {
        this.away_score = away_score;
    }

    public final String getAway_team_name() {
        return this.away_team_name;
    }

    public final void setAway_team_name(String away_team_name) {
        this.away_team_name = away_team_name;
    }

    public final String getHome_avatar() {
        return this.home_avatar;
    }

    public final void setHome_avatar(String home_avatar) {
        this.home_avatar = home_avatar;
    }

    public final int getHome_score() {
        return this.home_score;
    }

    public final void setHome_score(int home_score) {
        this.home_score = home_score;
    }

    public final String getHome_team_name() {
        return this.home_team_name;
    }

    public final void setHome_team_name(String home_team_name) {
        this.home_team_name = home_team_name;
    }

    public final int getMatch_id() {
        return this.match_id;
    }

    public final void setMatch_id(int match_id) {
        this.match_id = match_id;
    }

    public final String getMatch_time() {
        return this.match_time;
    }

    public final void setMatch_time(String match_time) {
        this.match_time = match_time;
    }

    public final String getMatch_title() {
        return this.match_title;
    }

    public final void setMatch_title(String match_title) {
        this.match_title = match_title;
    }

    /**
     * score is a string kept apart from home_score and away_score. Nothing here keeps them in
     * step, so setting one leaves the others as they were.
     */
    public final String getScore() {
        return this.score;
    }

    public final void setScore(String score) {
        this.score = score;
    }

    public final String getVideo_type() {
        return this.video_type;
    }

    public final void setVideo_type(String video_type) {
        this.video_type = video_type;
    }

    private String away_avatar;
    /**
     * Scores are ints and read 0 until set, so this object cannot tell a real 0 from a value that
     * was never given.
     */
    private int away_score;

    private String away_team_name;

    private String home_avatar;
    private int home_score;

    private String home_team_name;
    private int match_id;

    /**
     * match_time is held as a string and not parsed, so ordering and formatting are left to
     * whoever reads it.
     */
    private String match_time;

    private String match_title;

    private String score;

    /**
     * video_type is a free string, and no values are checked here.
     */
    private String video_type;

}
