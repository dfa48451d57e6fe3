/*
 * Stores the id of an order with a payment abnormality as an ORMLite row. orderId is the table's
 * id column, so each order id maps to at most one row.
 */
package com.pelvaro.smokepay.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 订单异常信息表
 */
public class PayAbnormalMessage implements Serializable{
    /**
     * 订单ID
     */
    @DatabaseField(id = true)
    protected String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
