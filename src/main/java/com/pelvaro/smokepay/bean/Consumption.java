/*
 * Carries one consumption record's total amount, single and dozen amounts, and id, all as
 * serializable strings. The three amounts are stored independently, and nothing keeps the total
 * consistent with the single and dozen values.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

public class Consumption implements Serializable{


    private String amount;//消费金额

    private String id  ;//消费记录标识

    private String singleAmount;

    public String getSingleAmount() {
        return singleAmount;
    }

    public void setSingleAmount(String singleAmount) {
        this.singleAmount = singleAmount;
    }

    private String dozenAmount;

    public String getDozenAmount() {
        return dozenAmount;
    }

    public void setDozenAmount(String dozenAmount) {
        this.dozenAmount = dozenAmount;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
