/*
 * Holds what a share action sends: title, text, image URL, target URL and an extra value. Every
 * field has a getter and setter, so one instance can be filled by code and read back unchanged.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 分享内容
 */
public class ShareInfo implements Serializable {

    private String shareTitle;
    private String shareContent;
    private String shareImgUrl;
    private String shareUrl;
    /**
     * No meaning is defined for this in the class; whatever a caller stores is returned unchanged.
     */
    private String value;

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareImgUrl() {
        return shareImgUrl;
    }

    public void setShareImgUrl(String shareImgUrl) {
        this.shareImgUrl = shareImgUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
