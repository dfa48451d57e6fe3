/*
 * Holds one sign-in day as read-only text; its format is not defined here.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 签到日
 */
public class SignTime implements Serializable {

    private String day;

    public String getDay() {
        return day;
    }
}
