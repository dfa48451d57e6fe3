/*
 * Plain data holder: string fields with getters, setters for every field except logo, and one
 * boolean, isSelect, which defaults to false.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 品牌（也用于城市、企业的字母排序列表）
 */
public class Brand implements Serializable {

    private String id;
    private String cnName;
    private String logo;
    private String areaCode;
    private String fkAreaId;
    /**
     * Holds the letter key for the sorted lists; whoever builds the list sets it, and nothing here
     * derives it from cnName.
     */
    private String sortLetters;
    /**
     * Mutable flag, false until setSelect(true). Its accessors are named isSelect and setSelect,
     * so bean-style tools see a property called select.
     */
    private boolean isSelect;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public String getLogo() {
        return logo;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getFkAreaId() {
        return fkAreaId;
    }

    public void setFkAreaId(String fkAreaId) {
        this.fkAreaId = fkAreaId;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
