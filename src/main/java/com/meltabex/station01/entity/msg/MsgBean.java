/*
 * Holds one chat message as plain mutable fields, with a second group of view-state fields after
 * the stored ones. An object comes from one of three places: the no-argument constructor plus
 * setters, the all-stored-fields constructor, or CREATOR, which rebuilds it from a Parcel.
 * writeToParcel and the Parcel constructor are a pair that must walk the same fields in the same
 * order with matching write and read calls, because the Parcel carries no names and order alone
 * decides which value lands where. Getters and setters do no checks or conversion, and the class
 * does no synchronisation, so sharing one object across threads is left to callers.
 */
package com.meltabex.station01.entity.msg;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * A chat message: parsed from the server's JSON (fastjson and Gson, field names are the JSON keys),
 * stored by DbDao in MSG_BEAN, and passed between screens as a Parcelable.
 */
@Keep
public class MsgBean implements Parcelable {

    /** Local row key (autoincrement). Not a server field. */
    private Long id;
    /** Conversation key set by DbDao: type + peer id, e.g. "friend42" or "group7". */
    private String key;
    /** Server message id. A locally built message carries a temporary one until the server echoes sendId. */
    private String mid;
    private String sendId;
    /** "friend" or "group". */
    private String type;
    private String from;
    private String to;
    private String uid;
    private String content;
    /** "txt", "img", "voice", "video", "file", "call", "notice", "group_notice", "system" ... */
    private String content_type;
    private String sub_type;
    /** Per type: voice length, video cover, file info JSON, or the mention list of a text. */
    private String remark;
    private String quote;
    /** Seconds. */
    private int timestamp;
    private int time;
    /** 0 received, 1 sent by this user. */
    private int orientation;
    /** 0 sent, 1 sending, 2 failed. */
    private int msgStatus;
    private int verifyStatus;
    private boolean isRead;
    private boolean isVoicePlay;
    private int isAutoClean;
    private String localAudioPath;
    private String compressPath;
    private String avatar;
    private String nickname;
    private String from_name;
    private String from_name_remark;
    private String from_name_ios;
    private String from_avatar;
    /**
     * An int flag, kept apart from the boolean anchor below, which the database does not keep and
     * the all-fields constructor does not take.
     */
    private int from_anchor;
    private String to_name;
    private String to_avatar;
    private int role;
    private int is_disturb;

    // Not stored in the database.
    /** Selection state of multi-select screens. */
    private boolean isChecked;
    /** True while the voice player plays this message. */
    private boolean isPlay;
    /** True once the file of a file message is on the device. */
    private boolean fileExist;
    /** Date header text of history screens. */
    private String groupname;
    /** Colour string of the sender name in a live room. */
    private String textColor;
    private String platform;
    /** Live room of a room message, "room-" + room id. */
    private String roomId;
    /** Sender roles in a live room. */
    private boolean anchor;
    private boolean manager;
    private boolean customServer;
    private boolean assistant;
    private boolean self;

    /**
     * Fills only the stored fields, in declaration order from id to is_disturb. The view-state
     * fields and isReSending keep their defaults (null or false), so a message built here starts
     * unselected, not playing and with no room role flags.
     */
    public MsgBean(Long id, String key, String mid, String sendId, String type, String from, String to, String uid, String content, String content_type, String sub_type, String remark, String quote, int timestamp, int time, int orientation, int msgStatus, int verifyStatus, boolean isRead, boolean isVoicePlay, int isAutoClean, String localAudioPath, String compressPath, String avatar, String nickname, String from_name, String from_name_remark, String from_name_ios, String from_avatar, int from_anchor, String to_name, String to_avatar, int role, int is_disturb) {
        this.id = id;
        this.key = key;
        this.mid = mid;
        this.sendId = sendId;
        this.type = type;
        this.from = from;
        this.to = to;
        this.uid = uid;
        this.content = content;
        this.content_type = content_type;
        this.sub_type = sub_type;
        this.remark = remark;
        this.quote = quote;
        this.timestamp = timestamp;
        this.time = time;
        this.orientation = orientation;
        this.msgStatus = msgStatus;
        this.verifyStatus = verifyStatus;
        this.isRead = isRead;
        this.isVoicePlay = isVoicePlay;
        this.isAutoClean = isAutoClean;
        this.localAudioPath = localAudioPath;
        this.compressPath = compressPath;
        this.avatar = avatar;
        this.nickname = nickname;
        this.from_name = from_name;
        this.from_name_remark = from_name_remark;
        this.from_name_ios = from_name_ios;
        this.from_avatar = from_avatar;
        this.from_anchor = from_anchor;
        this.to_name = to_name;
        this.to_avatar = to_avatar;
        this.role = role;
        this.is_disturb = is_disturb;
    }

    /**
     * Leaves every field at its default (id and strings null, ints 0, booleans false), which gives
     * JSON parsers and setter-based code an empty message to fill.
     */
    public MsgBean() {
    }

    /**
     * Rebuilds a message from a Parcel by reading each value in exactly the order writeToParcel
     * writes it. A Parcel stores no field names, so adding, removing or moving a field on only one
     * side shifts every later value into the wrong field, or makes the reader run past the data.
     */
    protected MsgBean(Parcel in) {
        // A leading byte marks whether an id follows: 0 means null, and anything else means a long
        // comes next. Example: id 42 is written as byte 1 then 42 and read back as 42; a null id
        // is written as byte 0 alone, and no long is read.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        key = in.readString();
        mid = in.readString();
        sendId = in.readString();
        type = in.readString();
        from = in.readString();
        to = in.readString();
        uid = in.readString();
        content = in.readString();
        content_type = in.readString();
        sub_type = in.readString();
        remark = in.readString();
        quote = in.readString();
        // The five ints come after the twelve strings key to quote, matching the write side block
        // for block.
        timestamp = in.readInt();
        time = in.readInt();
        orientation = in.readInt();
        msgStatus = in.readInt();
        verifyStatus = in.readInt();
        // Each boolean travels as one byte, and any non-zero byte reads as true; the writer only
        // ever uses 1 or 0.
        isRead = in.readByte() != 0;
        isVoicePlay = in.readByte() != 0;
        // isAutoClean is an int, not a byte, even though it sits between two booleans; reading it
        // with readByte would misalign every later value.
        isAutoClean = in.readInt();
        localAudioPath = in.readString();
        compressPath = in.readString();
        avatar = in.readString();
        nickname = in.readString();
        from_name = in.readString();
        from_name_remark = in.readString();
        from_name_ios = in.readString();
        from_avatar = in.readString();
        from_anchor = in.readInt();
        to_name = in.readString();
        to_avatar = in.readString();
        role = in.readInt();
        is_disturb = in.readInt();
        // The view-state fields start here. They are parcelled too, so the selection, playback,
        // file and room-role flags stay intact when a message is passed between screens.
        isChecked = in.readByte() != 0;
        isPlay = in.readByte() != 0;
        fileExist = in.readByte() != 0;
        groupname = in.readString();
        textColor = in.readString();
        platform = in.readString();
        roomId = in.readString();
        anchor = in.readByte() != 0;
        manager = in.readByte() != 0;
        customServer = in.readByte() != 0;
        assistant = in.readByte() != 0;
        // self is the last value read; isReSending is not part of the parcel, so a rebuilt message
        // always starts with it false.
        self = in.readByte() != 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR to unparcel MsgBean objects,
     * including those inside lists or arrays; renaming it or making it non-static breaks
     * unparcelling.
     */
    public static final Creator<MsgBean> CREATOR = new Creator<MsgBean>() {
        @Override
        public MsgBean createFromParcel(Parcel in) {
            // Hands the Parcel to the protected constructor, which does all the reading.
            return new MsgBean(in);
        }

        @Override
        public MsgBean[] newArray(int size) {
            // Returns an array of nulls of the requested length for the framework to fill.
            return new MsgBean[size];
        }
    };

    /**
     * May return null; the parcel code keeps a null id distinct from 0 rather than turning it into
     * 0.
     */
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMid() {
        return this.mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getSendId() {
        return this.sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFrom() {
        return this.from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return this.to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent_type() {
        return this.content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getSub_type() {
        return this.sub_type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getQuote() {
        return this.quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public int getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getTime() {
        return this.time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getMsgStatus() {
        return this.msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public int getVerifyStatus() {
        return this.verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    /**
     * Named getIsRead rather than isRead, so bean introspection reports a property called isRead,
     * the same as the field name.
     */
    public boolean getIsRead() {
        return this.isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean getIsVoicePlay() {
        return this.isVoicePlay;
    }

    public void setIsVoicePlay(boolean isVoicePlay) {
        this.isVoicePlay = isVoicePlay;
    }

    public int getIsAutoClean() {
        return this.isAutoClean;
    }

    public void setIsAutoClean(int isAutoClean) {
        this.isAutoClean = isAutoClean;
    }

    public String getLocalAudioPath() {
        return this.localAudioPath;
    }

    public void setLocalAudioPath(String localAudioPath) {
        this.localAudioPath = localAudioPath;
    }

    public String getCompressPath() {
        return this.compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFrom_name() {
        return this.from_name;
    }

    public void setFrom_name(String from_name) {
        this.from_name = from_name;
    }

    public String getFrom_name_remark() {
        return this.from_name_remark;
    }

    public void setFrom_name_remark(String from_name_remark) {
        this.from_name_remark = from_name_remark;
    }

    public String getFrom_name_ios() {
        return this.from_name_ios;
    }

    public void setFrom_name_ios(String from_name_ios) {
        this.from_name_ios = from_name_ios;
    }

    public String getFrom_avatar() {
        return this.from_avatar;
    }

    public void setFrom_avatar(String from_avatar) {
        this.from_avatar = from_avatar;
    }

    public int getFrom_anchor() {
        return this.from_anchor;
    }

    public void setFrom_anchor(int from_anchor) {
        this.from_anchor = from_anchor;
    }

    public String getTo_name() {
        return this.to_name;
    }

    public void setTo_name(String to_name) {
        this.to_name = to_name;
    }

    public String getTo_avatar() {
        return this.to_avatar;
    }

    public void setTo_avatar(String to_avatar) {
        this.to_avatar = to_avatar;
    }

    public int getRole() {
        return this.role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getIs_disturb() {
        return this.is_disturb;
    }

    public void setIs_disturb(int is_disturb) {
        this.is_disturb = is_disturb;
    }

    /**
     * By bean naming rules the isChecked/setChecked pair exposes a property called checked, while
     * the field itself is isChecked; the same holds for isPlay, whose property is play.
     */
    public boolean isChecked() {
        return this.isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isPlay() {
        return this.isPlay;
    }

    public void setPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }

    public boolean isFileExist() {
        return this.fileExist;
    }

    /** Same flag as isFileExist(), for callers that use the property name fileExist. */
    public boolean getFileExist() {
        return this.fileExist;
    }

    public void setFileExist(boolean fileExist) {
        // One setter serves both isFileExist and getFileExist, since both read the same field.
        this.fileExist = fileExist;
    }

    public String getGroupname() {
        return this.groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getTextColor() {
        return this.textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getPlatform() {
        return this.platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getRoomId() {
        return this.roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public boolean isAnchor() {
        return this.anchor;
    }

    public void setAnchor(boolean anchor) {
        this.anchor = anchor;
    }

    public boolean isManager() {
        return this.manager;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public boolean isCustomServer() {
        return this.customServer;
    }

    public void setCustomServer(boolean customServer) {
        this.customServer = customServer;
    }

    public boolean isAssistant() {
        return this.assistant;
    }

    public void setAssistant(boolean assistant) {
        this.assistant = assistant;
    }

    public boolean isSelf() {
        return this.self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    /**
     * Returns 0 because writeToParcel writes no file descriptors, only bytes, ints, a long and
     * strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field, in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the presence byte before id: 1 followed by the long, or 0 alone when id is null.
        // Passing a null id straight to writeLong would unbox it and throw a NullPointerException.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        // writeString also accepts null, so text fields that were never set come back as null.
        dest.writeString(key);
        dest.writeString(mid);
        dest.writeString(sendId);
        dest.writeString(type);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(uid);
        dest.writeString(content);
        dest.writeString(content_type);
        dest.writeString(sub_type);
        dest.writeString(remark);
        dest.writeString(quote);
        dest.writeInt(timestamp);
        dest.writeInt(time);
        dest.writeInt(orientation);
        dest.writeInt(msgStatus);
        dest.writeInt(verifyStatus);
        // Each boolean is stored as byte 1 or 0, matching the != 0 test on the read side.
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeByte((byte) (isVoicePlay ? 1 : 0));
        // isAutoClean goes out as an int, placed between the two boolean bytes exactly where the
        // reader expects it.
        dest.writeInt(isAutoClean);
        dest.writeString(localAudioPath);
        dest.writeString(compressPath);
        dest.writeString(avatar);
        dest.writeString(nickname);
        dest.writeString(from_name);
        dest.writeString(from_name_remark);
        dest.writeString(from_name_ios);
        dest.writeString(from_avatar);
        dest.writeInt(from_anchor);
        dest.writeString(to_name);
        dest.writeString(to_avatar);
        dest.writeInt(role);
        dest.writeInt(is_disturb);
        // The view-state fields follow the stored ones in the same order the reader uses: three
        // flags, four strings, then five role flags.
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeByte((byte) (isPlay ? 1 : 0));
        dest.writeByte((byte) (fileExist ? 1 : 0));
        dest.writeString(groupname);
        dest.writeString(textColor);
        dest.writeString(platform);
        dest.writeString(roomId);
        dest.writeByte((byte) (anchor ? 1 : 0));
        dest.writeByte((byte) (manager ? 1 : 0));
        dest.writeByte((byte) (customServer ? 1 : 0));
        dest.writeByte((byte) (assistant ? 1 : 0));
        // This is the last byte written, so any field appended after it needs a matching read
        // after self in the Parcel constructor.
        dest.writeByte((byte) (self ? 1 : 0));
    }

    /** Set while a resend of this message is under way, so a second tap does not send it twice. Not stored. */
    private boolean isReSending;

    /**
     * Only setReSending changes this flag, and the class never resets it on its own, so it stays
     * true until a caller sets it to false.
     */
    public boolean isReSending() {
        return this.isReSending;
    }

    public void setReSending(boolean isReSending) {
        this.isReSending = isReSending;
    }
}
