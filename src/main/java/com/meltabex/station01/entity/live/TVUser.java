/*
 * Holds one anchor or room entry and can be passed between Android components as a Parcelable. A
 * Parcel carries no field names, so writeToParcel and the Parcel constructor must handle the same
 * fields in the same order with the same types; CREATOR calls that constructor to rebuild
 * instances. Only sixteen of the twenty-one fields travel through the Parcel: uid, avatar,
 * is_live, is_top and is_push are not written. After a round trip those five are null or 0.
 */
package com.meltabex.station01.entity.live;

import android.os.Parcel;
import android.os.Parcelable;

public class TVUser implements Parcelable {

    private String uid;
    private String username;
    private String avatar;
    private String nickname;
    /**
     * Int flags such as is_follow, is_live, is_top and is_push default to 0 when unset. Of these,
     * only is_follow survives parceling.
     */
    private int is_follow;
    private int is_live;
    private int tv_id;
    private int is_top;
    private String viewer;
    private String cover;
    private String skin;
    private String face;
    private String url;
    private String member_id;
    private int online_num;
    private String roomid;
    private String room_user_num;
    private String tournament_id;
    private int num;
    /**
     * Starts as false. Unlike the other flags, which are ints, it crosses the Parcel as a single
     * byte.
     */
    private boolean isPlaying = false;
    private int is_push;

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public int getIs_live() {
        return is_live;
    }

    public void setIs_live(int is_live) {
        this.is_live = is_live;
    }

    public int getTv_id() {
        return tv_id;
    }

    public void setTv_id(int tv_id) {
        this.tv_id = tv_id;
    }

    public String getViewer() {
        return viewer;
    }

    public void setViewer(String viewer) {
        this.viewer = viewer;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public int getOnline_num() {
        return online_num;
    }

    public void setOnline_num(int online_num) {
        this.online_num = online_num;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getRoom_user_num() {
        return room_user_num;
    }

    public void setRoom_user_num(String room_user_num) {
        this.room_user_num = room_user_num;
    }

    public String getTournament_id() {
        return tournament_id;
    }

    public void setTournament_id(String tournament_id) {
        this.tournament_id = tournament_id;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getIs_top() {
        return is_top;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public int getIs_push() {
        return is_push;
    }

    public void setIs_push(int is_push) {
        this.is_push = is_push;
    }

    public String getSkin() {
        return skin;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }


    /**
     * The Parcelable contract requires this static field; Android uses it to rebuild TVUser
     * objects. newArray returns a typed array whose slots are all null.
     */
    public static final Creator<TVUser> CREATOR = new Creator<TVUser>() {
        @Override
        public TVUser createFromParcel(Parcel in) {
            return new TVUser(in);
        }

        @Override
        public TVUser[] newArray(int size) {
            return new TVUser[size];
        }
    };

    /**
     * Leaves every field at its Java default: null strings, 0 ints, isPlaying false.
     */
    public TVUser() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: cover, face, online_num, roomid, tv_id,
     * url, username, skin, member_id, room_user_num, tournament_id, viewer, isPlaying, is_follow,
     * num, nickname. A new field must go into the same position in both methods. Any mismatch
     * shifts every later read; for example, an int could be read where a string was written.
     */
    public TVUser(Parcel in) {
        cover = in.readString();
        face = in.readString();
        online_num = in.readInt();
        roomid = in.readString();
        tv_id = in.readInt();
        url = in.readString();
        username = in.readString();
        skin = in.readString();
        member_id = in.readString();
        room_user_num = in.readString();
        tournament_id = in.readString();
        viewer = in.readString();
        // Any nonzero byte is read as true, and the writer only ever emits 1 or 0.
        isPlaying = in.readByte() != 0;
        is_follow = in.readInt();
        num = in.readInt();
        nickname = in.readString();
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(cover);
        parcel.writeString(face);
        parcel.writeInt(online_num);
        parcel.writeString(roomid);
        parcel.writeInt(tv_id);
        parcel.writeString(url);
        parcel.writeString(username);
        parcel.writeString(skin);
        parcel.writeString(member_id);
        parcel.writeString(room_user_num);
        parcel.writeString(tournament_id);
        parcel.writeString(viewer);
        // The boolean becomes one byte, 1 for true and 0 for false, to match the readByte check in
        // the constructor.
        parcel.writeByte((byte) (isPlaying ? 1 : 0));
        parcel.writeInt(is_follow);
        parcel.writeInt(num);
        // This is the last value written, so the constructor must read nickname last as well.
        parcel.writeString(nickname);
    }
}
