/*
 * Bundles a list of SignTime entries with two strings, giftSuccessTime and isBookin. The class is
 * not Serializable, so it cannot be stored whole in a serialized container the way the
 * Serializable beans can.
 */
package com.pelvaro.smokepay.bean;

import java.util.ArrayList;

public class SignTimeList {

    private String giftSuccessTime;
    /**
     * Null until set. getDayList returns the stored list itself, so a caller that adds to it
     * changes this object.
     */
    private ArrayList<SignTime> dayList;
    private String isBookin;

    public ArrayList<SignTime> getDayList() {
        return dayList;
    }

    public void setDayList(ArrayList<SignTime> dayList) {
        this.dayList = dayList;
    }

    public String getGiftSuccessTime() {
        return giftSuccessTime;
    }

    public void setGiftSuccessTime(String giftSuccessTime) {
        this.giftSuccessTime = giftSuccessTime;
    }

    public String getIsBookin() {
        return isBookin;
    }

    public void setIsBookin(String isBookin) {
        this.isBookin = isBookin;
    }
}
