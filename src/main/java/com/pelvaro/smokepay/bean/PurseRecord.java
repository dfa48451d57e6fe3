/*
 * Holds one wallet change: its kind, amount changed and time, all as read-only strings that
 * callers parse as needed.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 钱包记录
 */
public class PurseRecord implements Serializable {

    private String pattern;
    private String changeAmount;
    private String time;

    public String getPattern() {
        return pattern;
    }

    public String getChangeAmount() {
        return changeAmount;
    }

    public String getTime() {
        return time;
    }
}
