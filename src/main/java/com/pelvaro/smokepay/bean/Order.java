/*
 * Summarizes one order: id, store name, creation time, deal price, status and the SaleGoods list.
 * Price and status stay Strings, and getGoodsList hands back the stored list, so changing it
 * changes this order.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单
 */
public class Order implements Serializable {

    private String orderId;
    private String storeName;
    private String createTime;
    private String dealPrice;
    private String orderStatus;
    private ArrayList<SaleGoods> goodsList;

    public String getOrderId() {
        return orderId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDealPrice() {
        return dealPrice;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public ArrayList<SaleGoods> getGoodsList() {
        return goodsList;
    }
}
