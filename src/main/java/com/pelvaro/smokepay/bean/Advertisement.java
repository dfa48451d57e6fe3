/*
 * Read-only ad data: a link URL, a picture URL, a title and two content ids, all strings, with
 * getters and no setters.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 广告
 */
public class Advertisement implements Serializable {

    private String adUrl;
    private String cmsContentId;
    private String cmsTreeId;
    private String picUrl;
    private String title;

    public String getAdUrl() {
        return adUrl;
    }

    public String getCmsContentId() {
        return cmsContentId;
    }

    public String getCmsTreeId() {
        return cmsTreeId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getTitle() {
        return title;
    }
}
