/*
 * Summarizes one delivery order: store, delivery status description, total and delivery prices,
 * and the goods. Unlike ConsumptionRecord it carries a readable status description instead of a
 * status code and evaluation flag.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 配送单
 */
public class DispatchOrder implements Serializable {

    private String id;
    private String storeId;
    private String storeName;
    private String deliveryStatusDesc;
    private String totalPrice;
    private String deliverPrice;
    private ArrayList<SaleGoods> goodsList;

    public String getId() {
        return id;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getDeliveryStatusDesc() {
        return deliveryStatusDesc;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getDeliverPrice() {
        return deliverPrice;
    }

    /**
     * Gives back the stored list itself, so edits through it change this order.
     */
    public ArrayList<SaleGoods> getGoodsList() {
        return goodsList;
    }
}
