/*
 * Holds a user record's fields and moves it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, because
 * a Parcel carries values by position with no names. The static CREATOR calls that constructor
 * when a parcel is read back. Subclasses extend the stream by calling this class's Parcel
 * constructor and writeToParcel first, then adding their own fields after. The letter and
 * sortLetters fields are linked only through setSortLetters, which copies one value into both.
 */
package com.meltabex.station01.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Stops code shrinking from removing or renaming this class.
 */
@Keep
public class BaseUserBean implements Parcelable {
    /**
     * Boxed Long so it can be null, which is why the parcel code puts a presence byte before it.
     */
    private Long _id;
    private String uid;
    private String remark;

    private String nickname;
    private String username;
    private String avatar;

    private String sign;

    private String letter;

    private boolean isChecked = false;


    private String sortLetters;

    private int role;
    /**
     * Starts at 1. The field constructor doesn't set it, so objects built that way keep 1 until
     * setCountry_type is called.
     */
    private int country_type = 1;

    private String qiniu_url_1;
    private String qiniu_url_2;
    private int is_assistant;
    private String state;
    private int logout_timestamp;
    private int is_live;
    private String member_id;

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Changing one list without the
     * other shifts every later value onto the wrong field. It is public so subclass parcel
     * constructors can call it first.
     */
    public BaseUserBean(Parcel in) {
        // A 0 byte means _id was null and no long follows; any other value means the next long is
        // the id. For example, a null _id is written as the single byte 0 and read back as null
        // without consuming a long.
        if (in.readByte() == 0) {
            _id = null;
        } else {
            _id = in.readLong();
        }
        uid = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        remark = in.readString();
        sign = in.readString();
        sortLetters = in.readString();
        username = in.readString();
        letter = in.readString();
        isChecked = in.readByte() != 0;
        role = in.readInt();
        country_type = in.readInt();
        qiniu_url_1 = in.readString();
        qiniu_url_2 = in.readString();
        is_assistant = in.readInt();
        state = in.readString();
        logout_timestamp = in.readInt();
        is_live = in.readInt();
        member_id = in.readString();
    }

    /**
     * Leaves every field at its declared default: null references, 0 ints, false flags and
     * country_type 1.
     */
    public BaseUserBean() {

    }

    /**
     * Sets thirteen of the fields. isChecked, sortLetters, country_type, qiniu_url_1, qiniu_url_2
     * and is_assistant keep their defaults, so sortLetters stays null even though letter is set.
     */
    public BaseUserBean(Long _id, String uid, String nickname, String avatar,
                        String remark, String sign, String username, String letter, int role, String state,
                        int logout_timestamp, int is_live, String member_id) {
        this._id = _id;
        this.uid = uid;
        this.nickname = nickname;
        this.avatar = avatar;
        this.remark = remark;
        this.sign = sign;
        this.username = username;
        this.letter = letter;
        this.role = role;
        this.state = state;
        this.logout_timestamp = logout_timestamp;
        this.is_live = is_live;
        this.member_id = member_id;
    }

    /**
     * Parcel uses this to rebuild objects of this class. newArray only allocates an empty array of
     * the requested size.
     */
    public static final Creator<BaseUserBean> CREATOR = new Creator<BaseUserBean>() {
        @Override
        public BaseUserBean createFromParcel(Parcel in) {
            return new BaseUserBean(in);
        }

        @Override
        public BaseUserBean[] newArray(int size) {
            return new BaseUserBean[size];
        }
    };

    public Long get_id() {
        return this._id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSign() {
        return this.sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    /**
     * Also overwrites letter with the same value, so getLetter and getSortLetters agree until
     * setLetter changes letter alone.
     */
    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
        this.letter = sortLetters;

    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getRole() {
        return this.role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getLogout_timestamp() {
        return logout_timestamp;
    }

    public void setLogout_timestamp(int logout_timestamp) {
        this.logout_timestamp = logout_timestamp;
    }

    public int getIs_live() {
        return is_live;
    }

    public void setIs_live(int is_live) {
        this.is_live = is_live;
    }

    public int getIs_assistant() {
        return is_assistant;
    }

    public void setIs_assistant(int is_assistant) {
        this.is_assistant = is_assistant;
    }

    public String getQiniu_url_1() {
        return qiniu_url_1;
    }

    public void setQiniu_url_1(String qiniu_url_1) {
        this.qiniu_url_1 = qiniu_url_1;
    }

    public String getQiniu_url_2() {
        return qiniu_url_2;
    }

    public void setQiniu_url_2(String qiniu_url_2) {
        this.qiniu_url_2 = qiniu_url_2;
    }

    public int getCountry_type() {
        return country_type;
    }

    public void setCountry_type(int country_type) {
        this.country_type = country_type;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes _id behind a presence byte, then the strings, flag and ints in the order the Parcel
     * constructor reads them. The flags argument isn't used here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(_id);
        }
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(remark);
        dest.writeString(sign);
        dest.writeString(sortLetters);
        dest.writeString(username);
        dest.writeString(letter);
        // Encodes isChecked as 1 or 0 to match the readByte() != 0 check on the reading side.
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeInt(role);
        dest.writeInt(country_type);
        dest.writeString(qiniu_url_1);
        dest.writeString(qiniu_url_2);
        dest.writeInt(is_assistant);
        dest.writeString(state);
        dest.writeInt(logout_timestamp);
        dest.writeInt(is_live);
        dest.writeString(member_id);
    }

}
