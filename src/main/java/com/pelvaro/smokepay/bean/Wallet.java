/*
 * Holds wallet balances, total and available, plus whether a payment password exists and a pass
 * flag, all as read-only text.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 钱包
 */
public class Wallet implements Serializable {

    private String amount;
    private String availableAmount;
    /**
     * hasPassword and isPass are Strings; the class defines no values for them.
     */
    private String hasPassword;
    private String isPass;

    public String getAmount() {
        return amount;
    }

    public String getAvailableAmount() {
        return availableAmount;
    }

    public String getHasPassword() {
        return hasPassword;
    }

    public String getIsPass() {
        return isPass;
    }
}
