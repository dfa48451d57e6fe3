/*
 * Holds one cigarette's detail view: name, pictures, description, rich content, and attributes
 * such as type, length, tar, nicotine and carbon monoxide content, pack and sale forms, count,
 * score, taste, best buys and features. Every field is a read-only String, and the class neither
 * parses nor checks any value.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 香烟详情
 */
public class SmokeDetail implements Serializable {

    private String goodsName;
    private String goodsPicList;
    private String goodsDesc;
    /**
     * Kept as one opaque string; this class does not parse or clean it, so whatever displays it
     * decides how.
     */
    private String richContent;
    /**
     * Text, not a boolean, and its accepted values are not defined here.
     */
    private String isTobacco;
    private String tobaccoType;
    private String tobaccoLength;
    private String tarContent;
    private String nicotineContent;
    private String coContent;
    private String packForm;
    private String tobaccoNum;
    private String saleForm;
    private String score;
    private String mouthFeel;
    private String bestBuys;
    private String feature;

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsPicList() {
        return goodsPicList;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public String getRichContent() {
        return richContent;
    }

    public String getIsTobacco() {
        return isTobacco;
    }

    public String getTobaccoType() {
        return tobaccoType;
    }

    public String getTobaccoLength() {
        return tobaccoLength;
    }

    public String getTarContent() {
        return tarContent;
    }

    public String getNicotineContent() {
        return nicotineContent;
    }

    public String getCoContent() {
        return coContent;
    }

    public String getPackForm() {
        return packForm;
    }

    public String getTobaccoNum() {
        return tobaccoNum;
    }

    public String getSaleForm() {
        return saleForm;
    }

    public String getScore() {
        return score;
    }

    public String getMouthFeel() {
        return mouthFeel;
    }

    public String getBestBuys() {
        return bestBuys;
    }

    public String getFeature() {
        return feature;
    }
}
