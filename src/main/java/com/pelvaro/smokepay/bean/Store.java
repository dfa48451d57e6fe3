/*
 * Describes one store in detail as a Serializable bean: identity, contact, photo, rating and level
 * strings, location, messaging user name, delivery terms and promotion text. Every field is a
 * String, including distance, coordinates, prices and flags, so callers convert and compare values
 * themselves. No getter supplies a default, so an unset field reads as null. StoreInfo wraps one
 * Store together with a favourite flag, labels and notices.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

public class Store implements Serializable {
	private String id;// 商家id
	private String name;// 名称
	private String tel;// 电话
	private String storePhoto;// 店铺照片
	private String  avgLevel;//平均等级
	private String remark;
	private String consumerLevel;//会员等级

	private String addr; // 商家地址
	/**
	 * Held as a String here but as an int in ShopMap, so moving a distance between the two beans
	 * needs parsing or formatting.
	 */
	private String distance;//商家距离
	private String evaluate;//商家评分

	/**
	 * Text like the other numeric-looking fields; parse it before any map or distance calculation,
	 * and expect null when unset.
	 */
	private String latitude;//纬度
	private String longitude;//经度
    private String imUserName;//IM聊天的UserName

    /**
     * Stored as text, so any comparison of an order total against it must parse it first. Null
     * means no value was set.
     */
    private String qsPrice;// 起送价格
    private String flagShipFlag;// 旗舰店标识
    /**
     * Compare as text against "1" or "2". An unset field is null and matches neither documented
     * state.
     */
    private String deliveryFlag;// 1：可配送 2：不可配送
    private String deliveryErrorMsg;// 配送错误信息
    private String salesActInfo;// 特卖活动信息
    private String newMemberActInfo;// 新入会员活动信息

    private String deliverPrice;//配送费用
    private String deliverFinishTime;//配送完成时间


    public String getDeliverFinishTime() {
        return deliverFinishTime;
    }

    public void setDeliverFinishTime(String deliverFinishTime) {
        this.deliverFinishTime = deliverFinishTime;
    }

    public String getDeliverPrice() {
        return deliverPrice;
    }

    public void setDeliverPrice(String deliverPrice) {
        this.deliverPrice = deliverPrice;
    }

    public String getQsPrice() {
        return qsPrice;
    }

    public void setQsPrice(String qsPrice) {
        this.qsPrice = qsPrice;
    }

    public String getNewMemberActInfo() {
        return newMemberActInfo;
    }

    public void setNewMemberActInfo(String newMemberActInfo) {
        this.newMemberActInfo = newMemberActInfo;
    }

    public String getSalesActInfo() {
        return salesActInfo;
    }

    public void setSalesActInfo(String salesActInfo) {
        this.salesActInfo = salesActInfo;
    }

    public String getDeliveryErrorMsg() {
        return deliveryErrorMsg;
    }

    public void setDeliveryErrorMsg(String deliveryErrorMsg) {
        this.deliveryErrorMsg = deliveryErrorMsg;
    }

    public String getDeliveryFlag() {
        return deliveryFlag;
    }

    public void setDeliveryFlag(String deliveryFlag) {
        this.deliveryFlag = deliveryFlag;
    }

    public String getFlagShipFlag() {
        return flagShipFlag;
    }

    public void setFlagShipFlag(String flagShipFlag) {
        this.flagShipFlag = flagShipFlag;
    }

    public String getImUserName() {
        return imUserName;
    }

    public void setImUserName(String imUserName) {
        this.imUserName = imUserName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getAvgLevel() {
        return avgLevel;
    }

    public void setAvgLevel(String avgLevel) {
        this.avgLevel = avgLevel;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getConsumerLevel() {
        return consumerLevel;
    }

    public void setConsumerLevel(String consumerLevel) {
        this.consumerLevel = consumerLevel;
    }

    public String getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(String evaluate) {
        this.evaluate = evaluate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }


    public String getStorePhoto() {
        return storePhoto;
    }

    public void setStorePhoto(String storePhoto) {
        this.storePhoto = storePhoto;
    }
}
