/*
 * Describes one goods line of an order being placed; it has only setters, so nothing here reads
 * the values back.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 下单商品
 */
public class PaySmoke implements Serializable {

    private String id;
    /**
     * amount, singleAmount and dozenAmount are set independently, and nothing here keeps them
     * consistent with each other.
     */
    private String amount;
    private String singleAmount;
    private String dozenAmount;
    private String dealPrice;

    public void setId(String id) {
        this.id = id;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setSingleAmount(String singleAmount) {
        this.singleAmount = singleAmount;
    }

    public void setDozenAmount(String dozenAmount) {
        this.dozenAmount = dozenAmount;
    }

    public void setDealPrice(String dealPrice) {
        this.dealPrice = dealPrice;
    }
}
