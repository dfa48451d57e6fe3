/*
 * Describes one coupon with its face value, use condition, validity and receive times, use state
 * and scope as strings, plus two boolean flags. Each flag has a getter named isSelect or
 * isEffective and a setter named setIsSelect or setIsEffective. Tools that pair accessors by bean
 * naming may therefore not match a flag's getter with its setter.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

public class Coupons implements Serializable{

    private String  outTime;//有效期

    private String  amount;//优惠券面额

    private  String couponCondition;//优惠券使用条件

    private  String id;//优惠券id

    private  String name;//优惠券名称

    private  String receiveTime;//领取时间

    private  String useState;//使用状态

    /**
     * A boolean, unlike the string fields around it, so it is false until setIsEffective is
     * called.
     */
    private boolean isEffective;//是否过期

    private String  scopeOfCoupon;//优惠券类型 全场券 和专区券


    public String getScopeOfCoupon() {
        return scopeOfCoupon;
    }

    public void setScopeOfCoupon(String scopeOfCoupon) {
        this.scopeOfCoupon = scopeOfCoupon;
    }
    /**
     * Defaults to false and is not transient, so a selection made before the coupon is serialized
     * is carried along with it.
     */
    private  boolean isSelect;


    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public boolean isEffective() {
        return isEffective;
    }

    public void setIsEffective(boolean isEffective) {
        this.isEffective = isEffective;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCouponCondition() {
        return couponCondition;
    }

    public void setCouponCondition(String couponCondition) {
        this.couponCondition = couponCondition;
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

    public String getOutTime() {
        return outTime;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getUseState() {
        return useState;
    }

    public void setUseState(String useState) {
        this.useState = useState;
    }

}
