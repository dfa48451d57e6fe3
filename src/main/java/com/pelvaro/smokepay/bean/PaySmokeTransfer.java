/*
 * Carries one goods line with its prices and quantities: goods id and name, picture list, shop
 * name, market, deal and goods prices, an isTobacco flag, a collectionId, a total amount, and
 * separate dozen and single amounts. All values are strings and none is computed from another, so
 * amount is not kept in line with dozenAmount and singleAmount. getGoodsPic and setGoodsPic are a
 * second name for goodsPicList, the same field behind getGoodsPicList.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

public class PaySmokeTransfer implements Serializable {

    private String amount;
    private String collectionId;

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

    /**
     * Starts as "0" rather than null, as singleAmount does, so a fresh object parses to zero
     * dozens and zero singles without a null check. amount, by contrast, starts as null.
     */
    private String dozenAmount="0";

    private String singleAmount="0";

    private String goodsId;

    private String isTobacco;

    private  String marketPrice;

    private  String dealPrice;



    public String getIsTobacco() {
        return isTobacco;
    }

    public void setIsTobacco(String isTobacco) {
        this.isTobacco = isTobacco;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public String getDealPrice() {
        return dealPrice;
    }

    public void setDealPrice(String dealPrice) {
        this.dealPrice = dealPrice;
    }
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    private String goodsPicList;

    private  String goodsPrice;

    private String shopName;

    public String getGoodsPicList() {
        return goodsPicList;
    }

    public void setGoodsPicList(String goodsPicList) {
        this.goodsPicList = goodsPicList;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

   public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    /**
     * Returns goodsPicList, the same value as getGoodsPicList, and setGoodsPic overwrites that
     * same field.
     */
    public String getGoodsPic() {
        return goodsPicList;
    }

    public void setGoodsPic(String goodsPic) {
        this.goodsPicList = goodsPic;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String goodsName;
    private String id;


}
