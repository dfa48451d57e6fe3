/*
 * Pairs the user's totalPoint string with a PageInfo page of PointsRecord entries, serialized as a
 * whole. The total is not derived from the records, so it may differ from their sum.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

public class PointsAll implements Serializable {
    private String totalPoint;

    public PageInfo<PointsRecord> getMemberPointList() {
        return memberPointList;
    }

    public void setMemberPointList(PageInfo<PointsRecord> memberPointList) {
        this.memberPointList = memberPointList;
    }

    private PageInfo<PointsRecord> memberPointList;

    public String getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(String totalPoint) {
        this.totalPoint = totalPoint;
    }

}
