/*
 * Mutable record of a collected message: the full MsgBean plus its type, key, collection time and
 * the text fields content, name, other and fileName, all exposed through plain getters and
 * setters. The nested MsgBeanConverter is a greenDAO property converter that stores the MsgBean as
 * a JSON string and rebuilds it from that string on read.
 */
package com.meltabex.station01.db;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.meltabex.station01.entity.msg.MsgBean;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * <pre>
 * 说明：    收藏的msg
 * </pre>
 */
@Keep
public class CollectionMsgBean {
    
    /**
     * Boxed Long, so it can be null, unlike time, which defaults to 0.
     */
    private Long id;
    //收藏的消息体
    private MsgBean bean;
    //消息什么类型
    private String msgType;
    private String key;

    //收藏时间
    private long time;

    private String content;
    private String name;
    private String other;
    //文件名字
    private String fileName;

    public CollectionMsgBean(Long id, MsgBean bean, String msgType, String key, long time, String content, String name, String other, String fileName) {
        this.id = id;
        this.bean = bean;
        this.msgType = msgType;
        this.key = key;
        this.time = time;
        this.content = content;
        this.name = name;
        this.other = other;
        this.fileName = fileName;
    }

    public CollectionMsgBean() {
    }

    public MsgBean getBean() {
        return this.bean;
    }

    public String getContent() {
        return this.content;
    }

    public String getFileName() {
        return this.fileName;
    }

    public Long getId() {
        return this.id;
    }

    public String getKey() {
        return this.key;
    }

    public String getMsgType() {
        return this.msgType;
    }

    public String getName() {
        return this.name;
    }

    public String getOther() {
        return this.other;
    }

    public long getTime() {
        return this.time;
    }

    public void setBean(MsgBean msgBean) {
        this.bean = msgBean;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Converts in both directions with Gson, building a new Gson instance on every call, so
     * MsgBean is stored as one JSON text column.
     */
    public static class MsgBeanConverter implements PropertyConverter<MsgBean, String> {
        @Override
        public MsgBean convertToEntityProperty(String databaseValue) {
            Gson gson = new Gson();
            // A null column value gives a null MsgBean, and malformed text makes Gson throw a
            // JsonSyntaxException.
            return gson.fromJson(databaseValue, MsgBean.class);
        }
    
        @Override
        public String convertToDatabaseValue(MsgBean entityProperty) {
            Gson gson = new Gson();
            // A null MsgBean is written as the text null, which reads back as null.
            return gson.toJson(entityProperty);
        }
    }
}
