/*
 * Carries group details on top of BaseResData. The nested GroupInfoBean holds an ownership flag, a
 * member total, the manager id, supervise ids, a GroupDetailsBean, the member list and a notice.
 * The only logic is in setNotices: it keeps the raw notice string and, as a side effect, fills
 * noticeBean by parsing that string with JsonUtil into a MsgBean. noticeBean therefore holds the
 * last notices value that parsed, unless setNoticeBean is called later.
 */
package com.meltabex.station01.entity.group;

import android.text.TextUtils;

import com.meltabex.station01.db.GroupDetailsBean;
import com.meltabex.station01.entity.BaseResData;
import com.meltabex.station01.entity.msg.MsgBean;
import com.meltabex.station01.entity.user.ExtUserBean;

import lib.json.util.JsonUtil;

import java.util.List;

public class GroupInfoData extends BaseResData {

    private GroupInfoBean data;

    public GroupInfoBean getData() {
        return data;
    }

    public void setData(GroupInfoBean data) {
        this.data = data;
    }

    public static class GroupInfoBean {

        private boolean is_owner;
        private int total;
        private String manager_uid;
        private GroupDetailsBean group;
        private List<ExtUserBean> members;
        /**
         * Supervisors are kept as plain string ids, unlike members, which holds full ExtUserBean
         * entries.
         */
        private List<String> supervise_uid;
        private String notices;
        /**
         * Filled by setNotices or set directly through setNoticeBean, whichever runs last. A
         * notices value that is skipped or fails to parse leaves it unchanged, so it can still
         * hold an older notice.
         */
        private MsgBean noticeBean;

        public boolean isIs_owner() {
            return is_owner;
        }

        public void setIs_owner(boolean is_owner) {
            this.is_owner = is_owner;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public String getManager_uid() {
            return manager_uid;
        }

        public void setManager_uid(String manager_uid) {
            this.manager_uid = manager_uid;
        }

        public GroupDetailsBean getGroup() {
            return group;
        }

        public void setGroup(GroupDetailsBean group) {
            this.group = group;
        }

        public List<ExtUserBean> getMembers() {
            return members;
        }

        public void setMembers(List<ExtUserBean> members) {
            this.members = members;
        }

        public List<String> getSupervise_uid() {
            return supervise_uid;
        }

        public void setSupervise_uid(List<String> supervise_uid) {
            this.supervise_uid = supervise_uid;
        }

        public String getNotices() {
            return notices;
        }

        public MsgBean getNoticeBean() {
            return noticeBean;
        }

        public void setNoticeBean(MsgBean noticeBean) {
            this.noticeBean = noticeBean;
        }

        /**
         * The raw string is stored before parsing, so notices keeps the new value even when no
         * MsgBean can be built from it.
         */
        public void setNotices(String notices) {
            this.notices = notices;
            // Parse the notice JSON into a message bean; malformed input is ignored
            try {
                // TextUtils.isEmpty is true for both null and zero length, so null, "" and the
                // literal "[]" never reach fromJson. In those cases noticeBean is left as it was
                // rather than reset to null.
                if (!TextUtils.isEmpty(notices) && !"[]".equals(notices))
                    noticeBean = JsonUtil.fromJson(notices, MsgBean.class);
            } catch (Exception e) {
            }
        }

    }

}
