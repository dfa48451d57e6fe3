/*
 * Holds one usable coupon's id, name and amount, plus a selection flag that, unlike the other
 * fields, can be changed through setSelect.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 可用优惠券
 */
public class CouponPrice implements Serializable {

    private String id;
    private String name;
    private String amount;
    /**
     * False on a new instance until setSelect(true) is called.
     */
    private boolean isSelect;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
