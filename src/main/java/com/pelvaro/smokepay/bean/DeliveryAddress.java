/*
 * Describes a delivery address: receiver, phone, city, street address, house number, coordinates
 * and a default marker, all as read-only text.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 收货地址
 */
public class DeliveryAddress implements Serializable {

    private String id;
    private String receiver;
    private String phoneNum;
    private String cityName;
    private String address;
    private String houseNum;
    /**
     * Latitude and longitude are Strings, so any map or distance use must parse them and handle
     * null or non-numeric text.
     */
    private String latitude;
    private String longitude;
    /**
     * Kept as text rather than a boolean; the class does not define which values mean default.
     */
    private String isDefault;

    public String getId() {
        return id;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAddress() {
        return address;
    }

    public String getHouseNum() {
        return houseNum;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getIsDefault() {
        return isDefault;
    }
}
