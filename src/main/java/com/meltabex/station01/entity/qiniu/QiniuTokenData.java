/*
 * Holds an upload-credential response that extends BaseResData and carries one nested TokenData
 * payload, reached through getData and setData. TokenData is a plain mutable holder of domestic
 * and abroad tokens and URLs plus identity, type and verification strings, with country_type
 * starting at 1. Nothing here computes anything: each value is stored by its setter and returned
 * unchanged by its getter.
 */
package com.meltabex.station01.entity.qiniu;

import com.meltabex.station01.entity.BaseResData;

/**
 * 七牛上传凭证
 */
public class QiniuTokenData extends BaseResData {

    /**
     * Stays null until setData is called, and getData returns it as is, so callers must handle a
     * missing payload.
     */
    private TokenData data;

    public TokenData getData() {
        return data;
    }

    public void setData(TokenData data) {
        this.data = data;
    }



    /**
     * Declared static, so an instance can be created and filled without any enclosing
     * QiniuTokenData object.
     */
    public static class TokenData {

        /**
         * Domestic and abroad values are kept as separate pairs; no code in this class picks one
         * pair over the other, so that choice rests with the caller.
         */
        private String domestic_token;
        private String abroad_token;
        private String domestic_url;
        private String abroad_url;

        /**
         * Starts at 1 rather than the int default 0, so an instance whose setter is never called
         * still reports 1.
         */
        private int country_type = 1;
        private String mid;
        private String type;
        private String resourceUrl;
        private String contentType;
        private String uid;
        /**
         * Stored apart from domestic_token and abroad_token, and nothing here copies or compares
         * them.
         */
        private String token;
        private String remark;
        private String url;
        private String verify;

        public String getAbroad_token() {
            return abroad_token;
        }

        public String getAbroad_url() {
            return abroad_url;
        }

        public String getContentType() {
            return contentType;
        }

        public int getCountry_type() {
            return country_type;
        }

        public String getDomestic_token() {
            return domestic_token;
        }

        public String getDomestic_url() {
            return domestic_url;
        }

        public String getMid() {
            return mid;
        }

        public String getRemark() {
            return remark;
        }

        public String getResourceUrl() {
            return resourceUrl;
        }

        public String getToken() {
            return token;
        }

        public String getType() {
            return type;
        }

        public String getUid() {
            return uid;
        }

        public String getUrl() {
            return url;
        }

        public String getVerify() {
            return verify;
        }

        public void setAbroad_token(String abroad_token) {
            this.abroad_token = abroad_token;
        }

        public void setAbroad_url(String abroad_url) {
            this.abroad_url = abroad_url;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public void setCountry_type(int country_type) {
            this.country_type = country_type;
        }

        public void setDomestic_token(String domestic_token) {
            this.domestic_token = domestic_token;
        }

        public void setDomestic_url(String domestic_url) {
            this.domestic_url = domestic_url;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setResourceUrl(String resourceUrl) {
            this.resourceUrl = resourceUrl;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setVerify(String verify) {
            this.verify = verify;
        }
    }


}
