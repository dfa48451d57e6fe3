/*
 * Holds the home page pop-up's text, image URL, button label and link URL, all read-only strings
 * that stay null until something writes the fields.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 首页弹窗
 */
public class IndexAlert implements Serializable {

    private String content;
    private String picUrl;
    private String buttonName;
    private String adUrl;

    public String getContent() {
        return content;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getButtonName() {
        return buttonName;
    }

    public String getAdUrl() {
        return adUrl;
    }
}
