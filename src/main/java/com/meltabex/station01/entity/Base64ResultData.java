/*
 * Response wrapper for an uploaded Base64 image. data is a Base64Bean holding two strings, key and
 * img.
 */
package com.meltabex.station01.entity;

/**
 * 上传Base64图片返回的数据
 */

public class Base64ResultData extends BaseResData {

    private Base64Bean data;

    public Base64Bean getData() {
        return data;
    }

    public void setData(Base64Bean data) {
        this.data = data;
    }

    /**
     * Both strings stay null until they are set, and nothing here checks key against img.
     */
    public static class Base64Bean {

        private String key;
        private String img;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }
}
