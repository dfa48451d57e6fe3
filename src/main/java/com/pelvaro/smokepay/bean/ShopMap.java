/*
 * Describes one shop as a Serializable bean: contact details, address, coordinates, delivery
 * details, rating text and a messaging user name, each with a getter and setter. No field is
 * checked or derived from another, and every setter stores exactly what it receives. Coordinates
 * are strings, so any map or distance calculation must parse them first. The distance field alone
 * is an int.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

public class ShopMap implements Serializable {

    private String id;
    private String name;
    private String tel;
    private String linkman;
    private String addr;
    /**
     * Stored as text and null when unset; parse it before using it in any numeric calculation.
     */
    private String longitude;//经度
    /**
     * Stored as text like longitude; the two are independent fields, and nothing here checks that
     * both are present.
     */
    private String latitude;//纬度
    private String qsPrice;
    private String deliverTag;//配送标签（备注）
    private String evaluate;// 评论
    private String deliverTime;
    private String buinourPhone;// 商家电话
    private String imUserName;// 商家IM聊天UserName
    private String storeAbstract;// 摘要
    private String consumerLevel;// 会员等级
    /**
     * This is an int, while Store keeps distance as a String, so values copied between the two
     * beans need conversion. An unset value reads as 0, which cannot be told apart from a real
     * distance of zero.
     */
    private int distance;// 离用户的距离
    private String storeNo;//私有地址 -编号
    private String sysLevel;//私有地址

    public String getBuinourPhone() {
        return buinourPhone;
    }

    public void setBuinourPhone(String buinourPhone) {
        this.buinourPhone = buinourPhone;
    }

    public String getImUserName() {
        return imUserName;
    }

    public void setImUserName(String imUserName) {
        this.imUserName = imUserName;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getConsumerLevel() {
        return consumerLevel;
    }

    public void setConsumerLevel(String consumerLevel) {
        this.consumerLevel = consumerLevel;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getDeliverTag() {
        return deliverTag;
    }

    public void setDeliverTag(String deliverTag) {
        this.deliverTag = deliverTag;
    }

    public String getDeliverTime() {
        return deliverTime;
    }

    public void setDeliverTime(String deliverTime) {
        this.deliverTime = deliverTime;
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


    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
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

    public String getQsPrice() {
        return qsPrice;
    }

    public void setQsPrice(String qsPrice) {
        this.qsPrice = qsPrice;
    }

    public String getStoreAbstract() {
        return storeAbstract;
    }

    public void setStoreAbstract(String storeAbstract) {
        this.storeAbstract = storeAbstract;
    }

    public String getStoreNo() {
        return storeNo;
    }

    public void setStoreNo(String storeNo) {
        this.storeNo = storeNo;
    }

    public String getSysLevel() {
        return sysLevel;
    }

    public void setSysLevel(String sysLevel) {
        this.sysLevel = sysLevel;
    }
}
