/*
 * Holds the Chinese name of one brand shown among hot searches; it can be both read and set.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 热门搜索品牌
 */
public class HotBrands implements Serializable {

    private String cnName;

    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }
}
