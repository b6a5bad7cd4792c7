/*
 * Extends the base user record with contact, session and chat settings, and keeps it Parcelable by
 * appending its own fields after the base ones. The Parcel constructor calls super(in) before
 * reading anything, and writeToParcel calls super.writeToParcel before writing, so the base fields
 * always come first and both sides stay aligned. Its own CREATOR means a parcel written for this
 * class is read back as ExtUserBean rather than BaseUserBean. Booleans go into the parcel as
 * single bytes, 1 for true and 0 for false.
 */
package com.meltabex.station01.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltabex.station01.entity.TagBean;

import java.util.List;

public class ExtUserBean extends BaseUserBean implements Parcelable {

    private String nid;
    private String phone;                   //手机号
    private String account_state;

    private String ip;
    private String code;

    private String token;
    private String timestamp;

    /**
     * Separate from the inherited isChecked flag; the two are stored, parceled and set
     * independently.
     */
    private boolean isSelected = false; //是否选中
    private boolean is_friend;  //是否是好友
    private boolean isGroupMenu;

    private int resource;
    private String push_name;              //推送昵称

    private String operation;               //操作

    private String qrcode;                  //用户二维码

    private String user_remark;             //用户备注
    private int local;
    private int clear_msg;
    private String name;

    private String remarks;

    private int identity;
    private String msg;
    private int is_disturb;
    private int is_pclogin;

    private List<TagBean> tags;
    private String client_type_text;
    private int client_type;

    /**
     * Calls super(in) first so the base fields are consumed before this class reads its own. The
     * reads below must keep the same order and types as the writes after super.writeToParcel. For
     * example, three single bytes for isSelected, is_friend and isGroupMenu sit between timestamp
     * and resource.
     */
    public ExtUserBean(Parcel in) {
        super(in);
        nid = in.readString();
        phone = in.readString();
        account_state = in.readString();
        ip = in.readString();
        code = in.readString();
        token = in.readString();
        timestamp = in.readString();
        // Any non-zero byte reads as true, matching the 1 or 0 that writeToParcel stores.
        isSelected = in.readByte() != 0;
        is_friend = in.readByte() != 0;
        isGroupMenu = in.readByte() != 0;
        resource = in.readInt();
        push_name = in.readString();
        operation = in.readString();
        qrcode = in.readString();
        user_remark = in.readString();
        local = in.readInt();
        clear_msg = in.readInt();
        name = in.readString();
        remarks = in.readString();
        identity = in.readInt();
        msg = in.readString();
        is_disturb = in.readInt();
    }

    /**
     * Runs the base no-arg constructor and leaves this class's fields at their defaults: null
     * references, 0 ints and false flags.
     */
    public ExtUserBean() {

    }

    /**
     * Hides the base CREATOR. Parcel looks up CREATOR on the concrete class, so this one is used
     * for ExtUserBean instances and returns the subclass.
     */
    public static final Creator<ExtUserBean> CREATOR = new Creator<ExtUserBean>() {
        @Override
        public ExtUserBean createFromParcel(Parcel in) {
            return new ExtUserBean(in);
        }

        @Override
        public ExtUserBean[] newArray(int size) {
            return new ExtUserBean[size];
        }
    };

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAccount_state() {
        return account_state;
    }

    public void setAccount_state(String account_state) {
        this.account_state = account_state;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isIs_friend() {
        return is_friend;
    }

    public void setIs_friend(boolean is_friend) {
        this.is_friend = is_friend;
    }

    public boolean isGroupMenu() {
        return isGroupMenu;
    }

    public void setGroupMenu(boolean groupMenu) {
        isGroupMenu = groupMenu;
    }

    public int getResource() {
        return resource;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public String getPush_name() {
        return push_name;
    }

    public void setPush_name(String push_name) {
        this.push_name = push_name;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getUser_remark() {
        return user_remark;
    }

    public void setUser_remark(String user_remark) {
        this.user_remark = user_remark;
    }

    public int getLocal() {
        return local;
    }

    public void setLocal(int local) {
        this.local = local;
    }

    public int getClear_msg() {
        return clear_msg;
    }

    public void setClear_msg(int clear_msg) {
        this.clear_msg = clear_msg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getIs_disturb() {
        return is_disturb;
    }

    public void setIs_disturb(int is_disturb) {
        this.is_disturb = is_disturb;
    }

    public List<TagBean> getTags() {
        return tags;
    }

    public void setTags(List<TagBean> tags) {
        this.tags = tags;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getClient_type_text() {
        return client_type_text;
    }

    public void setClient_type_text(String client_type_text) {
        this.client_type_text = client_type_text;
    }

    public int getClient_type() {
        return client_type;
    }

    public void setClient_type(int client_type) {
        this.client_type = client_type;
    }

    public int getIs_pclogin() {
        return is_pclogin;
    }

    public void setIs_pclogin(int is_pclogin) {
        this.is_pclogin = is_pclogin;
    }

    /**
     * Returns 0 since nothing written by this class or its base is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the base fields through super first, then this class's fields in the exact order the
     * Parcel constructor reads them. flags is passed to the base method unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first, because the Parcel constructor calls super(in) before any subclass
        // read; moving this call would misalign every field.
        super.writeToParcel(dest, flags);
        dest.writeString(nid);
        dest.writeString(phone);
        dest.writeString(account_state);
        dest.writeString(ip);
        dest.writeString(code);
        dest.writeString(token);
        dest.writeString(timestamp);
        // Each boolean becomes one byte, 1 or 0, so these three flags take three bytes in the
        // stream.
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (is_friend ? 1 : 0));
        dest.writeByte((byte) (isGroupMenu ? 1 : 0));
        dest.writeInt(resource);
        dest.writeString(push_name);
        dest.writeString(operation);
        dest.writeString(qrcode);
        dest.writeString(user_remark);
        dest.writeInt(local);
        dest.writeInt(clear_msg);
        dest.writeString(name);
        dest.writeString(remarks);
        dest.writeInt(identity);
        dest.writeString(msg);
        dest.writeInt(is_disturb);
    }

}
