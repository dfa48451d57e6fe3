/*
 * Read-only holder of app-wide settings: delivery distance and price, rating values, a point rate,
 * order-share texts and links, a heartbeat time and a list of IndexAlert items. Every scalar is a
 * String, so callers convert numbers and flags themselves.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 系统常量
 */
public class CommonInfo implements Serializable {

    private String distance;
    private String deliverPrice;
    private String areaDeliverTag;
    private String degreeValue;
    private String evaluateValue;
    private String pointRate;
    private String orderShareFlag;
    private String orderShareTitle;
    private String orderShareContent;
    private String orderShareImgUrl;
    private String orderShareUrl;
    /**
     * Unlike the other fields this name is snake_case, and its getter keeps it as
     * getLow_peak_heartbeat_time.
     */
    private String low_peak_heartbeat_time;
    /**
     * Null until filled in. getIndexAlertList returns this list itself, not a copy, so changes a
     * caller makes to it show here.
     */
    private ArrayList<IndexAlert> indexAlertList;

    public String getDistance() {
        return distance;
    }

    public String getDeliverPrice() {
        return deliverPrice;
    }

    public String getAreaDeliverTag() {
        return areaDeliverTag;
    }

    public String getDegreeValue() {
        return degreeValue;
    }

    public String getEvaluateValue() {
        return evaluateValue;
    }

    public String getPointRate() {
        return pointRate;
    }

    public String getOrderShareFlag() {
        return orderShareFlag;
    }

    public String getOrderShareTitle() {
        return orderShareTitle;
    }

    public String getOrderShareContent() {
        return orderShareContent;
    }

    public String getOrderShareImgUrl() {
        return orderShareImgUrl;
    }

    public String getOrderShareUrl() {
        return orderShareUrl;
    }

    public String getLow_peak_heartbeat_time() {
        return low_peak_heartbeat_time;
    }

    public ArrayList<IndexAlert> getIndexAlertList() {
        return indexAlertList;
    }
}
