/*
 * Holds one company goods record as plain string fields with getters and setters, and is
 * Serializable so the whole record can be passed as one object. No method derives or checks a
 * value, so every field, the price included, is kept exactly as set and stays null until set.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

public class CompanySmoke implements Serializable{


    private String goodsChartType;

    private  String goodsId;

    private  String goodsName;

    private String  goodsPicList;

    private String goodsPrice;

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsChartType() {
        return goodsChartType;
    }

    public void setGoodsChartType(String goodsChartType) {
        this.goodsChartType = goodsChartType;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsPicList() {
        return goodsPicList;
    }

    public void setGoodsPicList(String goodsPicList) {
        this.goodsPicList = goodsPicList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Declared after its accessors; field order has no effect in Java, and id is serialized like
     * the other fields.
     */
    private String id;
}
