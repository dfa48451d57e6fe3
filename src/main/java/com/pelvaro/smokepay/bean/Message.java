/*
 * Stores a pushed message as an ORMLite table row: title, body, link, type code, creation time
 * text and its millisecond form, owner user id and an unread flag.
 */
package com.pelvaro.smokepay.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 推送消息表
 */
public class Message implements Serializable {

    /**
     * The database assigns this id on insert, so a new instance holds 0 until it is saved.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String title;
    @DatabaseField
    private String content;
    @DatabaseField
    private String url;
    @DatabaseField
    private String type;// 1：交易消息 2：通知消息 3：活动消息
    @DatabaseField
    private String createTime;
    /**
     * Stored in the column named publicTime, not longTime, so raw queries or ordering must use
     * that column name.
     */
    @DatabaseField(columnName = "publicTime")
    private long longTime;// createTime 的毫秒值
    /**
     * A column of its own, so queries can filter rows by owner.
     */
    @DatabaseField
    private String userId;
    @DatabaseField
    private boolean unRead;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setLongTime(long longTime) {
        this.longTime = longTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUnRead(boolean unRead) {
        this.unRead = unRead;
    }
}
