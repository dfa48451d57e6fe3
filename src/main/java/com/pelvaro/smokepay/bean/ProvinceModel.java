/*
 * Holds a province's name, zip code and list of CityModel cities, all settable.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 省
 */
public class ProvinceModel implements Serializable {

    private String name;
    private String zipcode;
    /**
     * The getter returns the stored list and the setter keeps the given one, so the caller and
     * this object share the same list.
     */
    private List<CityModel> cityList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public List<CityModel> getCityList() {
        return cityList;
    }

    public void setCityList(List<CityModel> cityList) {
        this.cityList = cityList;
    }
}
