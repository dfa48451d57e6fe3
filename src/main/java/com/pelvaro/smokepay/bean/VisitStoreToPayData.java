/*
 * Gathers what an in-store payment needs: store id and name, chat user name, shop phone, delivery
 * flag, total amount and price, other price and the cart's SaleGoods. Nearly every field has a
 * setter, so the data is built up by code step by step; imUserName and otherPrice can be set but
 * have no getter here.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 到店支付数据
 */
public class VisitStoreToPayData implements Serializable {

    private String storeId;
    private String storeName;
    private String imUserName;
    private String buinourPhone;
    private String deliveryFlag;
    /**
     * totalAmount and totalPrice are set independently of the goods list; nothing here recomputes
     * them, so they must be updated whenever the list changes.
     */
    private String totalAmount;
    private String totalPrice;
    private String otherPrice;
    /**
     * The setter keeps the given list and the getter returns it, so the caller and this object
     * share one list, and editing it after setting changes the cart here too.
     */
    private ArrayList<SaleGoods> shoppingCartGoodses;

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setImUserName(String imUserName) {
        this.imUserName = imUserName;
    }

    public String getBuinourPhone() {
        return buinourPhone;
    }

    public void setBuinourPhone(String buinourPhone) {
        this.buinourPhone = buinourPhone;
    }

    public String getDeliveryFlag() {
        return deliveryFlag;
    }

    public void setDeliveryFlag(String deliveryFlag) {
        this.deliveryFlag = deliveryFlag;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setOtherPrice(String otherPrice) {
        this.otherPrice = otherPrice;
    }

    public ArrayList<SaleGoods> getShoppingCartGoodses() {
        return shoppingCartGoodses;
    }

    public void setShoppingCartGoodses(ArrayList<SaleGoods> shoppingCartGoodses) {
        this.shoppingCartGoodses = shoppingCartGoodses;
    }
}
