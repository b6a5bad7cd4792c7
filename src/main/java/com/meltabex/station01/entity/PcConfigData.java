/*
 * Wraps a configuration response: the fields of BaseResData plus data, a PCConfigBean whose only
 * value is the int auto_login, which reads 0 when unset.
 */
package com.meltabex.station01.entity;

public class PcConfigData extends BaseResData {

    private PCConfigBean data;

    public PCConfigBean getData() {
        return data;
    }

    public void setData(PCConfigBean data) {
        this.data = data;
    }

    public static class PCConfigBean {
        private int auto_login;

        public int getAuto_login() {
            return auto_login;
        }

        public void setAuto_login(int auto_login) {
            this.auto_login = auto_login;
        }
    }
}
