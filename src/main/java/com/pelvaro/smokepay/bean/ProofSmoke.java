/*
 * Holds an authenticity check entry's title and URL as read-only text; both may be null.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 真伪鉴别
 */
public class ProofSmoke implements Serializable {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
