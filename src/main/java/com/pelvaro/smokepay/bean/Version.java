/*
 * Holds update info: minimum version, latest version code and name, download URL and update notes.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 版本信息
 */
public class Version implements Serializable {

    /**
     * Public with no getter, unlike the other fields, so callers read it directly; as a String it
     * must be parsed before versions can be compared numerically.
     */
    public String minVersion;
    private String lastVersion;
    private String lastVersionName;
    private String updateUrl;
    private String updateContext;

    public String getLastVersion() {
        return lastVersion;
    }

    public String getLastVersionName() {
        return lastVersionName;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getUpdateContext() {
        return updateContext;
    }
}
