/*
 * Holds chat room content on top of BaseResData. The nested ChatRoomBean carries a list of MsgBean
 * messages and three String arrays named assistant, service and manage. It has no logic, and the
 * setters store the array and list references they receive, so a caller that changes a passed
 * array afterwards changes what the bean returns.
 */
package com.meltabex.station01.entity.live;

import com.meltabex.station01.entity.BaseResData;
import com.meltabex.station01.entity.msg.MsgBean;

import java.util.List;

public class ChatRoomData extends BaseResData {

    private ChatRoomBean data;

    public ChatRoomBean getData() {
        return data;
    }

    public void setData(ChatRoomBean data) {
        this.data = data;
    }

    public static class ChatRoomBean {
        private String[] assistant;
        /**
         * This field is named data like the outer field, so messages are reached through
         * getData().getData().
         */
        private List<MsgBean> data;
        private String[] service;
        private String[] manage;


        public String[] getAssistant() {
            return assistant;
        }

        public void setAssistant(String[] assistant) {
            this.assistant = assistant;
        }

        public List<MsgBean> getData() {
            return data;
        }

        public void setData(List<MsgBean> data) {
            this.data = data;
        }

        public String[] getService() {
            return service;
        }

        public void setService(String[] service) {
            this.service = service;
        }

        public String[] getManage() {
            return manage;
        }

        public void setManage(String[] manage) {
            this.manage = manage;
        }

    }

}
