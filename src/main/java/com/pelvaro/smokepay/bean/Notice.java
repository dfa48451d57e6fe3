/*
 * Holds a shop announcement's text, read-only and null until something writes the field.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 店铺公告
 */
public class Notice implements Serializable {

    private String content;

    public String getContent() {
        return content;
    }
}
