/*
 * Read-only area record with id, name, code and fkAreaId, all strings, exposed through getters
 * only.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 地区（城市、区域）
 */
public class AreaLocation implements Serializable {

    private String id;
    private String name;
    private String code;
    private String fkAreaId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getFkAreaId() {
        return fkAreaId;
    }
}
