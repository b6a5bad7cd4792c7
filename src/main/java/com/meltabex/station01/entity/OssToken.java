/*
 * Holds the values returned for an upload: an access key id and secret, a security token and its
 * Expiration, the bucket name, endpoint and content type, plus the strings mid, remark,
 * resourceUrl, type, uid, url and verify. Every field is a String with a plain getter and setter
 * and no parsing or checking.
 */
package com.meltabex.station01.entity;

/**
 * 上传 OSS 时需要的 token
 */
public class OssToken {
    /**
     * Unlike the other fields, these four names start with a capital letter. Their setters assign
     * them without "this." because the lower-case parameter names do not shadow them.
     */
    private String AccessKeyId;
    private String AccessKeySecret;
    /**
     * Expiration is kept as the string it was given; nothing in this class checks whether the
     * credentials have expired.
     */
    private String Expiration;
    private String SecurityToken;
    private String bucketName;
    private String contentType;
    private String endpoint;
    private String mid;
    private String remark;
    private String resourceUrl;
    private String type;
    private String uid;
    private String url;
    private String verify;

    /**
     * Every getter returns the value exactly as set, or null if its setter never ran.
     */
    public String getAccessKeyId() {
        return AccessKeyId;
    }

    public String getAccessKeySecret() {
        return AccessKeySecret;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getContentType() {
        return contentType;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getExpiration() {
        return Expiration;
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

    public String getSecurityToken() {
        return SecurityToken;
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

    public void setAccessKeyId(String accessKeyId) {
        AccessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        AccessKeySecret = accessKeySecret;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setExpiration(String expiration) {
        Expiration = expiration;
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

    public void setSecurityToken(String securityToken) {
        SecurityToken = securityToken;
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
