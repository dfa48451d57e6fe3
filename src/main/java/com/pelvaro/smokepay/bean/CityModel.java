/*
 * City node of the address tree: a name, a zipcode and its districts, all settable, so a parser
 * can fill it step by step. AddrSelectActivity reads the district list and ends at the city when
 * it is empty.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 市
 */
public class CityModel implements Serializable {

    private String name;
    private String zipcode;
    /**
     * Null until setDistrictList is called.
     */
    private List<DistrictModel> districtList;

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

    public List<DistrictModel> getDistrictList() {
        return districtList;
    }

    public void setDistrictList(List<DistrictModel> districtList) {
        this.districtList = districtList;
    }
}
