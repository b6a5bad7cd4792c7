package com.meltabex.station01.entity.msg;

import com.meltabex.station01.entity.BaseResData;

import java.util.List;

/**
 * Reply of get_off_line_msg.
 */
public class OffLineData extends BaseResData {

    private OffLineBean data;

    public OffLineBean getData() {
        return data;
    }

    public void setData(OffLineBean data) {
        this.data = data;
    }

    /**
     * Everything that arrived while the user was offline. Every list may be null.
     */
    public static class OffLineBean {

        private List<MsgBean> msg;
        private List<RevokeBean> revoke;
        private List<GroupDelMsgBean> group_del_msg;
        private List<ApplyBean> apply;
        private List<ReadBean> read;
        private PcLoginCacheData pc_login;

        public List<MsgBean> getMsg() {
            return msg;
        }

        public void setMsg(List<MsgBean> msg) {
            this.msg = msg;
        }

        public List<RevokeBean> getRevoke() {
            return revoke;
        }

        public void setRevoke(List<RevokeBean> revoke) {
            this.revoke = revoke;
        }

        public List<GroupDelMsgBean> getGroup_del_msg() {
            return group_del_msg;
        }

        public void setGroup_del_msg(List<GroupDelMsgBean> group_del_msg) {
            this.group_del_msg = group_del_msg;
        }

        public List<ApplyBean> getApply() {
            return apply;
        }

        public void setApply(List<ApplyBean> apply) {
            this.apply = apply;
        }

        public List<ReadBean> getRead() {
            return read;
        }

        public void setRead(List<ReadBean> read) {
            this.read = read;
        }

        public PcLoginCacheData getPc_login() {
            return pc_login;
        }

        public void setPc_login(PcLoginCacheData pc_login) {
            this.pc_login = pc_login;
        }
    }

    /**
     * A pending desktop login. code identifies it for the confirm screen; date is in seconds.
     */
    public static class PcLoginCacheData {

        private String code;
        private long date;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public long getDate() {
            return date;
        }

        public void setDate(long date) {
            this.date = date;
        }
    }

    /**
     * A revoked message. type is "friend" or "group"; id is the group and uid the friend.
     * key is not in the reply: it is set locally to the conversation key (type plus id or uid).
     */
    public static class RevokeBean {

        private String mid;
        private String type;
        private String id;
        private String uid;
        private String key;

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }

    /**
     * A message deleted from a group.
     */
    public static class GroupDelMsgBean {

        private String gid;
        private String mid;

        public String getGid() {
            return gid;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }
    }

    /**
     * A friend request, by the requesting user's uid.
     */
    public static class ApplyBean {

        private String uid;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }

    /**
     * A read receipt: friend from has read up to message mid.
     */
    public static class ReadBean {

        private String from;
        private String mid;

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }
    }
}
