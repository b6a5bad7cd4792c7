/*
 * Response wrapper whose data is a SingleBean holding only a qr_url string.
 */
package com.meltabex.station01.entity;

public class SingleData extends BaseResData {


    private SingleBean data;

    public SingleBean getData() {
        return data;
    }

    public void setData(SingleBean data) {
        this.data = data;
    }

    /**
     * qr_url is stored exactly as given, with no format check.
     */
    public static class SingleBean{

        private String qr_url;

        public String getQr_url() {
            return qr_url;
        }

        public void setQr_url(String qr_url) {
           this. qr_url =qr_url;
        }

    }

}
