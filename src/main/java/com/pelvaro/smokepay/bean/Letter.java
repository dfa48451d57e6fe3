/*
 * Holds one news item from a content system: tree and content ids, title, body, picture URL,
 * author and creation time, all as read-only text.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 烟讯
 */
public class Letter implements Serializable {

    private String cmsTreeId;
    /**
     * Kept as a separate field from cmsTreeId; this class does not relate the two.
     */
    private String cmsContentId;
    private String title;
    private String content;
    private String picUrl;
    private String creator;
    private String createTime;

    public String getCmsTreeId() {
        return cmsTreeId;
    }

    public String getCmsContentId() {
        return cmsContentId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getCreator() {
        return creator;
    }

    public String getCreateTime() {
        return createTime;
    }
}
