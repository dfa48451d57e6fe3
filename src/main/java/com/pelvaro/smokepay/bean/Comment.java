/*
 * Read-only shop review: the reviewer's name, phone and portrait, plus a level, a publish time and
 * the text.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 店铺评价
 */
public class Comment implements Serializable {

    private String name;
    private String phone;
    private String portrait;
    /**
     * level and publishTime are plain strings; this class does no parsing or formatting.
     */
    private String level;
    private String publishTime;
    private String content;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getLevel() {
        return level;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getContent() {
        return content;
    }
}
