/*
 * Holds three independent strings, jsonString, myPoint and pointRate, with no parsing or checking.
 * jsonString is stored and returned exactly as given, so decoding it is left to callers.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 临时使用的数据类
 */
public class Temporary implements Serializable {

    private String jsonString;
    private String myPoint;// 我的积分
    private String pointRate;// 积分排名

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public String getMyPoint() {
        return myPoint;
    }

    public void setMyPoint(String myPoint) {
        this.myPoint = myPoint;
    }

    public String getPointRate() {
        return pointRate;
    }

    public void setPointRate(String pointRate) {
        this.pointRate = pointRate;
    }
}
