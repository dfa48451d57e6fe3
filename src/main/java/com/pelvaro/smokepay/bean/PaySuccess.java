/*
 * Holds a completed payment's result: order id and number, store, deal price, coupon money, pay
 * method and points.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 支付结果
 */
public class PaySuccess implements Serializable {

    private String orderId;
    private String orderNo;
    private String storeId;
    private String storeName;
    private String orderDealPrice;
    private String couponMoney;
    private String payMethod;
    /**
     * An int, unlike the String fields, so an unset value reads as 0 rather than null.
     */
    private int point;

    public String getOrderId() {
        return orderId;
    }

    /**
     * The only setter in this class, so orderId is the one field code can replace after the others
     * are in place.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getOrderDealPrice() {
        return orderDealPrice;
    }

    public String getCouponMoney() {
        return couponMoney;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public int getPoint() {
        return point;
    }
}
