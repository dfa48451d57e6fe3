/*
 * Holds the shop that took an order: its name, average rating and phone, all as read-only text;
 * the rating is not parsed here.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 接单商家
 */
public class ReceiveShop implements Serializable {

    private String name;
    private String avgLevel;
    private String buinourPhone;

    public String getName() {
        return name;
    }

    public String getAvgLevel() {
        return avgLevel;
    }

    public String getBuinourPhone() {
        return buinourPhone;
    }
}
