/*
 * Holds the full view of one delivery order: status code and description, the DeliveryAddress,
 * remark, quantity and prices, the courier's name and phone, an urge flag and the goods list.
 * Every field is read-only here, and the address and list are returned as the stored objects.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 配送单详情
 */
public class DispatchOrderDetail implements Serializable {

    private String orderStatus;
    private String deliveryStatusDesc;
    /**
     * Nested DeliveryAddress that may be null, so callers reading its fields must check it first.
     */
    private DeliveryAddress deliverOrderAddress;
    private String remark;
    private String amount;
    private String totalPrice;
    private String deliverPrice;
    private String deliveryManName;
    private String deliveryTel;
    /**
     * Stored as text; the class does not interpret the flag's values.
     */
    private String urgeFlag;
    private ArrayList<SaleGoods> goodsList;

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getDeliveryStatusDesc() {
        return deliveryStatusDesc;
    }

    public DeliveryAddress getDeliverOrderAddress() {
        return deliverOrderAddress;
    }

    public String getRemark() {
        return remark;
    }

    public String getAmount() {
        return amount;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getDeliverPrice() {
        return deliverPrice;
    }

    public String getDeliveryManName() {
        return deliveryManName;
    }

    public String getDeliveryTel() {
        return deliveryTel;
    }

    public String getUrgeFlag() {
        return urgeFlag;
    }

    public ArrayList<SaleGoods> getGoodsList() {
        return goodsList;
    }
}
