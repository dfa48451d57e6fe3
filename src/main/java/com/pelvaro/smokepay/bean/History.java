/*
 * Holds one browsed goods entry: its object id, name, picture list text and price, all as
 * read-only strings.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 浏览记录
 */
public class History implements Serializable {

    private String objId;
    private String goodsName;
    /**
     * A single String even though the name suggests several pictures; any splitting is up to the
     * caller.
     */
    private String goodsPicList;
    private String goodsPrice;

    public String getObjId() {
        return objId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsPicList() {
        return goodsPicList;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }
}
