/*
 * Holds the details of one live room or match as flat string and int fields, filled through
 * setters or rebuilt from an Android Parcel. The Parcel constructor and writeToParcel form a pair:
 * writeToParcel emits 32 values (29 strings and three ints) in a fixed order, and the constructor
 * reads them back in that same order, so the two lists must always be edited together. Only those
 * 32 fields survive a parcel round trip; every other field comes back as null or 0. The one setter
 * with a side effect is setVideo_url, which can also overwrite url.
 */
package com.meltabex.station01.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltabex.station01.entity.live.TVUser;

import java.util.List;

public class LiveDetailsBean implements Parcelable {

    /**
     * Android's Parcelable contract needs this static CREATOR; createFromParcel hands the Parcel
     * to the Parcel constructor, and newArray only allocates an array of nulls of the requested
     * size.
     */
    public static final Creator<LiveDetailsBean> CREATOR = new Creator<LiveDetailsBean>() {
        @Override
        public LiveDetailsBean createFromParcel(Parcel in) {
            return new LiveDetailsBean(in);
        }

        @Override
        public LiveDetailsBean[] newArray(int size) {
            return new LiveDetailsBean[size];
        }
    };
    /**
     * writeToParcel does not list this field, so after a Parcel round trip it reads as null. The
     * same holds for away_score_up, away_name_zh, day, home_score_up, home_name_zh, league_name,
     * surplus_time, roomid, avatar, uid_authorized, nickname, room_notice_new, screen_url,
     * tournament_type and anchor. The unlisted ints, such as match_time_int, id, is_follow,
     * ad_type, video_type and jump_type, read as 0.
     */
    private String screen_url_m3u8;
    private String away_logo;
    private String away_score;
    private String away_score_up;
    private String away_name_zh;
    private String away_team_zh;
    private String color;
    private String cover;
    private String day;
    private String face;
    private String home_logo;
    private String home_score_up;
    private String home_score;
    private String home_name_zh;
    private String home_team_zh;
    private String league_id;
    private String league_name_zh;
    private String member_id;
    private String on_time;
    private String room_user_num;
    private String skin;
    private String start_time;
    private String league_name;
    /**
     * match_time_int is not parceled, unlike start_time_int, so only start_time_int keeps its
     * value after a bean is rebuilt from a Parcel.
     */
    private int match_time_int;
    /**
     * state is one of the three parceled ints; it is written with writeInt as the 17th value,
     * between start_time and tv_id.
     */
    private int state;
    private String surplus_time;
    private String tv_id;
    /**
     * The value "-1" only applies to objects made with the no-argument constructor. The Parcel
     * constructor replaces it with whatever was written, which is null if type had been set to
     * null before parceling.
     */
    private String type = "-1";
    private String url;
    private String username;
    private String video;
    private String viewer;
    private String room_id;
    private String uid;
    /**
     * is_friend and start_time_int are the 26th and 27th parceled values, both ints.
     */
    private int is_friend;
    private int start_time_int;
    private String title;
    private String tournament_id;
    private String video_url;
    /**
     * roomid is a separate field from room_id; the two are set and read independently, and only
     * room_id is written to a Parcel.
     */
    private String roomid;
    private int id;
    private int is_follow;
    private String avatar;
    private String uid_authorized; //授权uid
    private int is_friend_authorized;
    private int is_authorized;
    private String nickname;
    private int ad_type;
    private String room_notice_new;
    private String screen_url;
    private String lineup_url;
    private String analysis_url;
    /**
     * anchor keeps the list reference passed to setAnchor and is never parceled, so a bean rebuilt
     * from a Parcel has a null anchor list.
     */
    private List<TVUser> anchor;
    private int video_type;
    private String tournament_type;
    private int jump_type;

    /**
     * Leaves every field at its default (null or 0) except type, which is "-1"; the bean is then
     * filled through its setters.
     */
    public LiveDetailsBean() {
    }

    /**
     * Reads the 32 values in exactly the order writeToParcel writes them. Parcel data carries no
     * field names, so a skipped, extra or reordered read shifts every later value into the wrong
     * field, or reads an int where a string was written.
     */
    public LiveDetailsBean(Parcel in) {
        away_logo = in.readString();
        away_score = in.readString();
        away_team_zh = in.readString();
        color = in.readString();
        cover = in.readString();
        face = in.readString();
        home_logo = in.readString();
        home_score = in.readString();
        home_team_zh = in.readString();
        league_id = in.readString();
        league_name_zh = in.readString();
        member_id = in.readString();
        on_time = in.readString();
        room_user_num = in.readString();
        skin = in.readString();
        start_time = in.readString();
        // state is read with readInt as the 17th value, matching writeInt in writeToParcel;
        // reading it as a string would misalign tv_id and everything after it.
        state = in.readInt();
        tv_id = in.readString();
        // Overwrites the "-1" default with the parceled value, which may be null.
        type = in.readString();
        url = in.readString();
        username = in.readString();
        video = in.readString();
        viewer = in.readString();
        room_id = in.readString();
        uid = in.readString();
        is_friend = in.readInt();
        start_time_int = in.readInt();
        title = in.readString();
        tournament_id = in.readString();
        video_url = in.readString();
        lineup_url = in.readString();
        // analysis_url is the last of the 32 values; a new parceled field is appended here and at
        // the end of writeToParcel, at the same position in both.
        analysis_url = in.readString();
    }

    public int getAd_type() {
        return ad_type;
    }

    public void setAd_type(int ad_type) {
        this.ad_type = ad_type;
    }

    public String getAnalysis_url() {
        return analysis_url;
    }

    public void setAnalysis_url(String analysis_url) {
        this.analysis_url = analysis_url;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through the returned list are
     * visible in this bean.
     */
    public List<TVUser> getAnchor() {
        return anchor;
    }

    public void setAnchor(List<TVUser> anchor) {
        this.anchor = anchor;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAway_logo() {
        return away_logo;
    }

    public void setAway_logo(String away_logo) {
        this.away_logo = away_logo;
    }

    public String getAway_name_zh() {
        return away_name_zh;
    }

    public void setAway_name_zh(String away_name_zh) {
        this.away_name_zh = away_name_zh;
    }

    public String getAway_score() {
        return away_score;
    }

    public void setAway_score(String away_score) {
        this.away_score = away_score;
    }

    public String getAway_score_up() {
        return away_score_up;
    }

    public void setAway_score_up(String away_score_up) {
        this.away_score_up = away_score_up;
    }

    public String getAway_team_zh() {
        return away_team_zh;
    }

    public void setAway_team_zh(String away_team_zh) {
        this.away_team_zh = away_team_zh;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getHome_logo() {
        return home_logo;
    }

    public void setHome_logo(String home_logo) {
        this.home_logo = home_logo;
    }

    public String getHome_name_zh() {
        return home_name_zh;
    }

    public void setHome_name_zh(String home_name_zh) {
        this.home_name_zh = home_name_zh;
    }

    public String getHome_score() {
        return home_score;
    }

    public void setHome_score(String home_score) {
        this.home_score = home_score;
    }

    public String getHome_score_up() {
        return home_score_up;
    }

    public void setHome_score_up(String home_score_up) {
        this.home_score_up = home_score_up;
    }

    public String getHome_team_zh() {
        return home_team_zh;
    }

    public void setHome_team_zh(String home_team_zh) {
        this.home_team_zh = home_team_zh;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIs_authorized() {
        return is_authorized;
    }

    public void setIs_authorized(int is_authorized) {
        this.is_authorized = is_authorized;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public int getIs_friend() {
        return is_friend;
    }

    public void setIs_friend(int is_friend) {
        this.is_friend = is_friend;
    }

    public int getIs_friend_authorized() {
        return is_friend_authorized;
    }

    public void setIs_friend_authorized(int is_friend_authorized) {
        this.is_friend_authorized = is_friend_authorized;
    }

    public int getJump_type() {
        return jump_type;
    }

    public void setJump_type(int jump_type) {
        this.jump_type = jump_type;
    }

    public String getLeague_id() {
        return league_id;
    }

    public void setLeague_id(String league_id) {
        this.league_id = league_id;
    }

    public String getLeague_name() {
        return league_name;
    }

    public void setLeague_name(String league_name) {
        this.league_name = league_name;
    }

    public String getLeague_name_zh() {
        return league_name_zh;
    }

    public void setLeague_name_zh(String league_name_zh) {
        this.league_name_zh = league_name_zh;
    }

    public String getLineup_url() {
        return lineup_url;
    }

    public void setLineup_url(String lineup_url) {
        this.lineup_url = lineup_url;
    }

    public int getMatch_time_int() {
        return match_time_int;
    }

    public void setMatch_time_int(int match_time_int) {
        this.match_time_int = match_time_int;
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

    public String getOn_time() {
        return on_time;
    }

    public void setOn_time(String on_time) {
        this.on_time = on_time;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getRoom_notice_new() {
        return room_notice_new;
    }

    public void setRoom_notice_new(String room_notice_new) {
        this.room_notice_new = room_notice_new;
    }

    public String getRoom_user_num() {
        return room_user_num;
    }

    public void setRoom_user_num(String room_user_num) {
        this.room_user_num = room_user_num;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getScreen_url() {
        return screen_url;
    }

    public void setScreen_url(String screen_url) {
        this.screen_url = screen_url;
    }

    public String getScreen_url_m3u8() {
        return screen_url_m3u8;
    }

    public void setScreen_url_m3u8(String screen_url_m3u8) {
        this.screen_url_m3u8 = screen_url_m3u8;
    }

    public String getSkin() {
        return skin;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public int getStart_time_int() {
        return start_time_int;
    }

    public void setStart_time_int(int start_time_int) {
        this.start_time_int = start_time_int;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSurplus_time() {
        return surplus_time;
    }

    public void setSurplus_time(String surplus_time) {
        this.surplus_time = surplus_time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTournament_id() {
        return tournament_id;
    }

    public void setTournament_id(String tournament_id) {
        this.tournament_id = tournament_id;
    }

    public String getTournament_type() {
        return tournament_type;
    }

    public void setTournament_type(String tournament_type) {
        this.tournament_type = tournament_type;
    }

    public String getTv_id() {
        return tv_id;
    }

    public void setTv_id(String tv_id) {
        this.tv_id = tv_id;
    }

    /**
     * Returns "-1" for a bean built with the no-argument constructor until setType runs; after a
     * Parcel round trip it returns the written value.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid_authorized() {
        return uid_authorized;
    }

    public void setUid_authorized(String uid_authorized) {
        this.uid_authorized = uid_authorized;
    }

    /**
     * url can also be changed by setVideo_url, so this returns whichever of setUrl or a non-null
     * setVideo_url ran last.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public int getVideo_type() {
        return video_type;
    }

    public void setVideo_type(int video_type) {
        this.video_type = video_type;
    }

    public String getVideo_url() {
        return video_url;
    }

    /**
     * Always writes video_url, but copies the argument into url only when it is non-null. Example:
     * with url "a", setVideo_url("b") leaves both url and video_url as "b"; a later
     * setVideo_url(null) sets video_url to null while url stays "b".
     */
    public void setVideo_url(String url) {
        if (url != null) {
            this.url = url;
        }
        video_url = url;
    }

    public String getViewer() {
        return viewer;
    }

    public void setViewer(String viewer) {
        this.viewer = viewer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(away_logo);
        dest.writeString(away_score);
        dest.writeString(away_team_zh);
        dest.writeString(color);
        dest.writeString(cover);
        dest.writeString(face);
        dest.writeString(home_logo);
        dest.writeString(home_score);
        dest.writeString(home_team_zh);
        dest.writeString(league_id);
        dest.writeString(league_name_zh);
        dest.writeString(member_id);
        dest.writeString(on_time);
        dest.writeString(room_user_num);
        dest.writeString(skin);
        dest.writeString(start_time);
        // state is written as an int at position 17; the constructor reads it back with readInt at
        // the same position.
        dest.writeInt(state);
        dest.writeString(tv_id);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(username);
        dest.writeString(video);
        dest.writeString(viewer);
        dest.writeString(room_id);
        dest.writeString(uid);
        dest.writeInt(is_friend);
        dest.writeInt(start_time_int);
        dest.writeString(title);
        dest.writeString(tournament_id);
        // video_url is written as its own value, separate from url, so both keep their own
        // contents after a round trip even when setVideo_url made them equal.
        dest.writeString(video_url);
        dest.writeString(lineup_url);
        dest.writeString(analysis_url);
    }
}
