package com.meltabex.station01.entity;

/**
 * Reply of get_version: the newest app version for this channel.
 */
public class UpdateData extends BaseResData {

    private UpdateBean data;

    public UpdateBean getData() {
        return data;
    }

    public void setData(UpdateBean data) {
        this.data = data;
    }

    public static class UpdateBean {

        /**
         * Compared part by part as numbers with the installed version name.
         */
        private String ver;
        /**
         * Update mode handed to the update dialog (whether the update is forced).
         */
        private int state;
        private String content;
        /**
         * Where the apk is downloaded from; md5_sign is the hash the file must match.
         */
        private String url;
        private String md5_sign;

        public String getVer() {
            return ver;
        }

        public void setVer(String ver) {
            this.ver = ver;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getMd5_sign() {
            return md5_sign;
        }

        public void setMd5_sign(String md5_sign) {
            this.md5_sign = md5_sign;
        }
    }
}
