package com.meltabex.station01.entity;

/**
 * Envelope of every API reply: a status code (200 on success) and a message; subclasses add data.
 */
public class BaseResData {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
