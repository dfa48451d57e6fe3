/*
 * Describes one past purchase: the store, order status, evaluation flag, prices and the SaleGoods
 * bought. Status, evaluation flag and both prices are Strings, so callers compare or parse the
 * text themselves; the class does no conversion.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 消费记录
 */
public class ConsumptionRecord implements Serializable {

    private String id;
    private String storeId;
    private String storeName;
    private String orderStatus;
    private String isEvaluate;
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

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getIsEvaluate() {
        return isEvaluate;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getDeliverPrice() {
        return deliverPrice;
    }

    /**
     * Returns the stored list itself, not a copy, and returns null when nothing set it.
     */
    public ArrayList<SaleGoods> getGoodsList() {
        return goodsList;
    }
}
