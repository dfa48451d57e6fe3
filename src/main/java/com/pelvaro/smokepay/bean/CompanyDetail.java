/*
 * Groups a company with its brand list and three lists of CompanySmoke products, split into main,
 * new and hot charts. The getters hand back the stored ArrayList itself rather than a copy, so a
 * caller that edits a returned list changes this object's state too.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 企业详情
 */
public class CompanyDetail implements Serializable {

    private Company company;
    private ArrayList<CompanyBrand> companyBrandList;
    private ArrayList<CompanySmoke> companyGoodsChartMainList;
    private ArrayList<CompanySmoke> companyGoodsChartNewList;
    private ArrayList<CompanySmoke> companyGoodsChartHotList;

    public Company getCompany() {
        return company;
    }

    public ArrayList<CompanyBrand> getCompanyBrandList() {
        return companyBrandList;
    }

    public ArrayList<CompanySmoke> getCompanyGoodsChartMainList() {
        return companyGoodsChartMainList;
    }

    public ArrayList<CompanySmoke> getCompanyGoodsChartNewList() {
        return companyGoodsChartNewList;
    }

    public ArrayList<CompanySmoke> getCompanyGoodsChartHotList() {
        return companyGoodsChartHotList;
    }
}
