/*
 * Holds one points change: its kind, amount, description and time, all as read-only strings.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 积分记录
 */
public class PointsRecord implements Serializable {

    /**
     * Field and getter are both spelled pattren; renaming either breaks any code that uses the
     * current spelling.
     */
    private String pattren;
    private String num;
    private String content;
    private String operTime;

    public String getPattren() {
        return pattren;
    }

    public String getNum() {
        return num;
    }

    public String getContent() {
        return content;
    }

    public String getOperTime() {
        return operTime;
    }
}
