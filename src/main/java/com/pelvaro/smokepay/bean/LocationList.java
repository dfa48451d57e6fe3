/*
 * Groups three AreaLocation lists used to choose a default location. Each is an ArrayList, so the
 * whole object can be serialized with its contents as long as AreaLocation is serializable too. A
 * list stays null until its setter is called, so check for null before iterating.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 默认位置获取
 */

public class LocationList implements Serializable{

    private  ArrayList<AreaLocation> memberAreaHistoryList ;// 最近浏览

    private ArrayList<AreaLocation> sysHotAreaList ;  //  系统定义热门城市

    private ArrayList<AreaLocation> cityRegionList ;   // 城市区域数据

    public ArrayList<AreaLocation> getMemberAreaHistoryList() {
        return memberAreaHistoryList;
    }

    public void setMemberAreaHistoryList(ArrayList<AreaLocation> memberAreaHistoryList) {
        this.memberAreaHistoryList = memberAreaHistoryList;
    }

    public ArrayList<AreaLocation> getSysHotAreaList() {
        return sysHotAreaList;
    }

    public void setSysHotAreaList(ArrayList<AreaLocation> sysHotAreaList) {
        this.sysHotAreaList = sysHotAreaList;
    }

    public ArrayList<AreaLocation> getCityRegionList() {
        return cityRegionList;
    }

    public void setCityRegionList(ArrayList<AreaLocation> cityRegionList) {
        this.cityRegionList = cityRegionList;
    }


}
