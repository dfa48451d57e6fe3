/*
 * Holds a district's name and zip code; both have setters, so instances can be filled in by code
 * as well as read.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 区县
 */
public class DistrictModel implements Serializable {

    private String name;
    /**
     * Kept as a String, which preserves any leading zeros.
     */
    private String zipcode;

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
}
