/*
 * Pairs the detail of one integral goods item with the user's myPoint value so both travel
 * together when serialized. myPoint is a string and is never checked against the goods detail.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

public class IntegralGoodsDetail implements Serializable {


    private  IntegralDetail goodsDetail;

    private String  myPoint;

    public IntegralDetail getGoodsDetail() {
        return goodsDetail;
    }

    public void setGoodsDetail(IntegralDetail goodsDetail) {
        this.goodsDetail = goodsDetail;
    }

    public String getMyPoint() {
        return myPoint;
    }

    public void setMyPoint(String myPoint) {
        this.myPoint = myPoint;
    }

}
