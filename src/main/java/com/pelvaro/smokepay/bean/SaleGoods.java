/*
 * Holds one goods record as a mutable Serializable bean of mostly string fields with paired
 * getters and setters. Prices, stock and counts are kept as strings, so callers must parse them
 * before doing arithmetic. The only getter with logic is getAmount, which turns an empty or null
 * amount into "0". The single and dozen counts start at "0" rather than null.
 */
package com.pelvaro.smokepay.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class SaleGoods implements Serializable {

    private String id;
    private String goodsName;
    private String goodsPrice;
    private String marketPrice;
    private String goodsPicList;
    private String amount;
    /**
     * The accessors are isSelect and setSelect, so accessor-based property tools see this property
     * as "select", not "isSelect". A new object starts unselected because boolean fields default
     * to false.
     */
    private boolean isSelect;//是否选中
    private String bestBuys;//0:不是爆款，1：是爆款
    private String mouthFeel;//口感(轻、中、重)
    private String feature;//特征
    private String stock;//库存

    /**
     * Follows the same naming pattern as isSelect: the accessors are isGuessYouLikeFirst and
     * setGuessYouLikeFirst, and the value starts as false.
     */
    private boolean isGuessYouLikeFirst;// 猜你喜欢的第一项
    private String vipPrice;//VIP价格
    private String sortLetters;//分类字母

    /**
     * Starts at "0" so a new object reports zero instead of null. setSingleAmount(null) still
     * stores null, because the setter does no check.
     */
    private String singleAmount = "0"; // 单烟数量
    /**
     * Starts at "0" for the same reason as singleAmount. setDozenAmount accepts null or
     * non-numeric text unchanged.
     */
    private String dozenAmount = "0"; // 条烟数量
    private String isTobacco; // 是否有烟标

    private String specialPrice;//特价价格
    private String dozenNum;//条烟包规
    private String salesType;//特价类型 0量价，1散烟

    public String getSalesType() {
        return salesType;
    }

    public void setSalesType(String salesType) {
        this.salesType = salesType;
    }


    public String getDozenNum() {
        return dozenNum;
    }

    public void setDozenNum(String dozenNum) {
        this.dozenNum = dozenNum;
    }

    public String getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(String specialPrice) {
        this.specialPrice = specialPrice;
    }


    public String getIsTobacco() {
        return isTobacco;
    }

    public void setIsTobacco(String isTobacco) {
        this.isTobacco = isTobacco;
    }

    public String getDozenAmount() {
        return dozenAmount;
    }

    public void setDozenAmount(String dozenAmount) {
        this.dozenAmount = dozenAmount;
    }


    public String getSingleAmount() {
        return singleAmount;
    }

    public void setSingleAmount(String singleAmount) {
        this.singleAmount = singleAmount;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(String vipPrice) {
        this.vipPrice = vipPrice;
    }

    public boolean isGuessYouLikeFirst() {
        return isGuessYouLikeFirst;
    }

    public void setGuessYouLikeFirst(boolean guessYouLikeFirst) {
        isGuessYouLikeFirst = guessYouLikeFirst;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getMouthFeel() {
        return mouthFeel;
    }

    public void setMouthFeel(String mouthFeel) {
        this.mouthFeel = mouthFeel;
    }

    public String getBestBuys() {
        return bestBuys;
    }

    public void setBestBuys(String bestBuys) {
        this.bestBuys = bestBuys;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public String getAmount() {
        // TextUtils.isEmpty is true for both null and "", so either one yields "0". Any other
        // text, including spaces or non-numbers, passes through unchanged. The field itself still
        // holds null or "", so code inside this class that reads amount directly sees a different
        // value than this getter returns.
        return TextUtils.isEmpty(amount) ? "0" : amount;
    }

    public void setAmount(String amount) {
        // Stores the value exactly as given; null or "" is only replaced when read through
        // getAmount.
        this.amount = amount;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsPicList() {
        return goodsPicList;
    }

    public void setGoodsPicList(String goodsPicList) {
        this.goodsPicList = goodsPicList;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getId() {

        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
