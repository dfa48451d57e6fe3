/*
 * Holds the signed-in member's profile: ids, contact and identity data, verification, level,
 * points, coupons, wallet, personal details, location, chat login and agent level. Most fields are
 * read-only; only portrait, real name, ID card, verification flag and agent level have setters, so
 * code can update those after a profile change without rebuilding the object. Every value is a
 * String, including counts and amounts, so callers parse them.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 会员信息
 */
public class User implements Serializable {

    private String mainId;
    private String phoneNo;
    private String nickname;
    private String portrait;
    private String realName;
    /**
     * Personal identity data; since the whole object is Serializable, anything that serializes a
     * User carries this number too.
     */
    private String idCard;
    /**
     * This and the other if-prefixed fields are flags stored as text; this class defines no values
     * for them.
     */
    private String ifVerify;
    private String ifReceiveDegree;
    private String level;
    private String points;
    private String couponNum;
    private String walletAmount;
    private String ifAboutExpiresCoupon;
    private String age;
    private String sex;
    private String startSmokeAge;
    private String loveBrands;
    private String provinceName;
    private String cityName;
    /**
     * imUserName and imPassWord are the chat login credentials and travel with the object wherever
     * it is serialized.
     */
    private String imUserName;
    private String imPassWord;
    private String isRegister;
    private String agentLevel;
    /**
     * A date kept as text; nothing here compares it with the current time.
     */
    private String agentLevelTimeOutDate;
    private String couponMoney;

    public String getMainId() {
        return mainId;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getIfVerify() {
        return ifVerify;
    }

    public void setIfVerify(String ifVerify) {
        this.ifVerify = ifVerify;
    }

    public String getIfReceiveDegree() {
        return ifReceiveDegree;
    }

    public String getLevel() {
        return level;
    }

    public String getPoints() {
        return points;
    }

    public String getCouponNum() {
        return couponNum;
    }

    public String getWalletAmount() {
        return walletAmount;
    }

    public String getIfAboutExpiresCoupon() {
        return ifAboutExpiresCoupon;
    }

    public String getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    public String getStartSmokeAge() {
        return startSmokeAge;
    }

    public String getLoveBrands() {
        return loveBrands;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getImUserName() {
        return imUserName;
    }

    public String getImPassWord() {
        return imPassWord;
    }

    public String getIsRegister() {
        return isRegister;
    }

    public String getAgentLevel() {
        return agentLevel;
    }

    public void setAgentLevel(String agentLevel) {
        this.agentLevel = agentLevel;
    }

    public String getAgentLevelTimeOutDate() {
        return agentLevelTimeOutDate;
    }

    public String getCouponMoney() {
        return couponMoney;
    }
}
