/*
 * Carries the full detail of one order: money amounts, receiver and contact, store and coupon
 * data, delivery data, status and the list of SaleGoods in the order. Every amount, such as
 * amount, dealPrice, pointsPrice, couponPrice, deliverPrice and totalPrice, is a string that the
 * class never adds up or checks. Any total shown to the user must be parsed and computed by the
 * caller. Status and flag fields such as orderStatus, isEvaluate and deliverTag are also strings,
 * and this class defines no values for them.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单详情实体类
 */
public class OrderDetail implements Serializable {


    // 商品总金额
    private String amount;

    public String getBuinourPhone() {
        return buinourPhone;
    }

    public void setBuinourPhone(String buinourPhone) {
        this.buinourPhone = buinourPhone;
    }

    /**
     * Keep this exact name in the field and in both accessors. The class attaches no format to the
     * phone text.
     */
    private String buinourPhone;

    // 其他金额  对应烟的
    private String otherGoodsPrice;

    /**
     * A string, not a boolean. This class defines no values for it and no logic here reads it.
     */
    private String isEvaluate;
    // 其他金额
    private String otherPrice;

    //成交价格
    private String dealPrice;

    //积分使用
    private String pointsPrice;

    /**
     * Held as a string, so order numbers keep any leading zeros or letters.
     */
    private String orderNo;

    /**
     * Free text; no payment methods are defined or checked here.
     */
    private String payMethod;

    /**
     * Stored separately from amount, dealPrice and the other parts, and nothing here keeps it
     * equal to any sum of them.
     */
    private String totalPrice;

    private String remark;

    private  String receiveAddr;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getReceiveAddr() {
        return receiveAddr;
    }

    public void setReceiveAddr(String receiveAddr) {
        this.receiveAddr = receiveAddr;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    private  String  receiver;//收货人

    private  String   contact;//联系电话

    private String storeId;//发货商id

    private  String  couponName;//优惠券名称

    /**
     * Independent of couponName, so either one can be null while the other is set.
     */
    private  String  couponPrice;

    private String  deliverTag;

    //订单创建时间
    private String createTime;

    // 物流金额
    private String deliverPrice;

    /**
     * Null until set. The setter stores the given list object itself, so changes made through
     * getMyGoodsList also show in this OrderDetail.
     */
    private ArrayList<SaleGoods> myGoodsList;

    /**
     * A string code; this class defines neither the status values nor any order between them.
     */
    private String orderStatus;

    private String storeName;

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getDealPrice() {
        return dealPrice;
    }

    public void setDealPrice(String dealPrice) {
        this.dealPrice = dealPrice;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(String couponPrice) {
        this.couponPrice = couponPrice;
    }

    public String getDeliverTag() {
        return deliverTag;
    }

    public void setDeliverTag(String deliverTag) {
        this.deliverTag = deliverTag;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDeliverPrice() {
        return deliverPrice;
    }

    public void setDeliverPrice(String deliverPrice) {
        this.deliverPrice = deliverPrice;
    }

    public ArrayList<SaleGoods> getMyGoodsList() {
        return myGoodsList;
    }

    public void setMyGoodsList(ArrayList<SaleGoods> myGoodsList) {
        this.myGoodsList = myGoodsList;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOtherPrice() {
        return otherPrice;
    }

    public void setOtherPrice(String otherPrice) {
        this.otherPrice = otherPrice;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getPointsPrice() {
        return pointsPrice;
    }

    public void setPointsPrice(String pointsPrice) {
        this.pointsPrice = pointsPrice;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getOtherGoodsPrice() {
        return otherGoodsPrice;
    }

    public void setOtherGoodsPrice(String otherGoodsPrice) {
        this.otherGoodsPrice = otherGoodsPrice;
    }

  public String getIsEvaluate() {
    return isEvaluate;
  }

  public void setIsEvaluate(String isEvaluate) {
    this.isEvaluate = isEvaluate;
  }
}
