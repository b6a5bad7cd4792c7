/*
 * Holds one match's changes keyed by match_id as plain fields with one-line accessors and no
 * logic. Missing JSON keys leave the ints at 0 and the strings at null, which the unchanged rule
 * reads; e.g. only home_score 2 set means the away score, clock and state stay.
 */
package com.meltabex.station01.entity.socket;

/**
 * One score change of a match in a push (PushMatchEvent): zero or empty fields are unchanged.
 */
public class SocketScoreBean {
    private String match_id;
    private int home_score;
    private int away_score;
    private String on_time;
    private int state;

    public String getMatch_id() { return match_id; }
    public void setMatch_id(String match_id) { this.match_id = match_id; }
    public int getHome_score() { return home_score; }
    public void setHome_score(int home_score) { this.home_score = home_score; }
    public int getAway_score() { return away_score; }
    public void setAway_score(int away_score) { this.away_score = away_score; }
    public String getOn_time() { return on_time; }
    public void setOn_time(String on_time) { this.on_time = on_time; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
}
