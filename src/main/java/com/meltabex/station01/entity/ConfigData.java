/*
 * Response wrapper whose data is a ConfigBean of settings: two forward counts, a group member
 * limit, an original and a new domain string, and a domain_replace flag. The bean only stores
 * these values, and nothing here compares or applies them. Fields left unset stay at 0, false or
 * null, so a limit that was never set reads as 0 rather than as no limit.
 */
package com.meltabex.station01.entity;

public class ConfigData extends BaseResData {

    private ConfigBean data;

    public ConfigBean getData() {
        return data;
    }

    public void setData(ConfigBean data) {
        this.data = data;
    }

    public static class ConfigBean {

        private int forward_message_count;
        private int forward_chat_count;
        private String original_domain;
        private String new_domain;
        /**
         * Defaults to false, and the two domain strings are carried whatever this flag holds, so
         * reading them alone does not say whether they apply.
         */
        private boolean domain_replace;
        private int group_member_limit;

        public int getForward_message_count() {
            return forward_message_count;
        }

        public void setForward_message_count(int forward_message_count) {
            this.forward_message_count = forward_message_count;
        }

        public int getForward_chat_count() {
            return forward_chat_count;
        }

        public void setForward_chat_count(int forward_chat_count) {
            this.forward_chat_count = forward_chat_count;
        }

        public String getOriginal_domain() {
            return original_domain;
        }

        public void setOriginal_domain(String original_domain) {
            this.original_domain = original_domain;
        }

        public String getNew_domain() {
            return new_domain;
        }

        public void setNew_domain(String new_domain) {
            this.new_domain = new_domain;
        }

        public boolean isDomain_replace() {
            return domain_replace;
        }

        public void setDomain_replace(boolean domain_replace) {
            this.domain_replace = domain_replace;
        }

        public int getGroup_member_limit() {
            return group_member_limit;
        }

        public void setGroup_member_limit(int group_member_limit) {
            this.group_member_limit = group_member_limit;
        }
    }
}
