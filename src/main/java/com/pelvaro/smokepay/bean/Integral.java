/*
 * Describes one points-store item: id, name, type, price, coupon condition, points needed and
 * exchange count. Every numeric quantity is a String, so comparing a user's points with
 * needIntegral requires parsing both and handling null or malformed text.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 积分商城商品
 */
public class Integral implements Serializable {

    private String id;
    private String goodsName;
    private String goodsType;
    private String price;
    private String couponCondition;
    private String needIntegral;
    private String exchangeNum;

    public String getId() {
        return id;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public String getPrice() {
        return price;
    }

    public String getCouponCondition() {
        return couponCondition;
    }

    public String getNeedIntegral() {
        return needIntegral;
    }

    public String getExchangeNum() {
        return exchangeNum;
    }
}
