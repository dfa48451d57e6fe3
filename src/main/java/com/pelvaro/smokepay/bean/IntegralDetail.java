/*
 * Holds the detail view of one points-store item: name, type, image, points needed, exchange count
 * and limit, validity dates, description and status. All values are read-only Strings; the dates
 * are text, so any comparison with the current day needs parsing in a format this class does not
 * define.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 积分商品详情
 */
public class IntegralDetail implements Serializable {

    private String goodsName;
    private String goodsType;
    private String imgUrl;
    private String needIntegral;
    private String exchangeNum;
    private String maxExchangeNumber;
    private String beginDate;
    private String endDate;
    private String info;
    /**
     * Status is text whose meanings are not defined here.
     */
    private String status;

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getNeedIntegral() {
        return needIntegral;
    }

    public String getExchangeNum() {
        return exchangeNum;
    }

    public String getMaxExchangeNumber() {
        return maxExchangeNumber;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getInfo() {
        return info;
    }

    public String getStatus() {
        return status;
    }
}
