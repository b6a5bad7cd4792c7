package com.meltabex.station01.entity.msg;

import com.meltabex.station01.entity.BaseResData;

/**
 * Reply of set_agora_token, sent when starting a voice or video call.
 */
public class AgoreTokenData extends BaseResData {

    private AgoreTokenBean data;

    public AgoreTokenBean getData() {
        return data;
    }

    public void setData(AgoreTokenBean data) {
        this.data = data;
    }

    public static class AgoreTokenBean {

        /**
         * The caller's token for joining the call channel.
         */
        private String uid_token;

        public String getUid_token() {
            return uid_token;
        }

        public void setUid_token(String uid_token) {
            this.uid_token = uid_token;
        }
    }
}
