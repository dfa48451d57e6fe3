/*
 * Maps yes and no to 1 and 0, and checks whether an int or a numeric string equals the value of
 * YES.
 */
package com.pelvaro.smokepay.bean;

import android.text.TextUtils;

/**
 * 是否
 */
public enum YesOrNoType {

    YES(1), NO(0);

    private int value;

    private YesOrNoType(int value) {
        this.value = value;
    }

    /**
     * 是否是是
     */
    public static final boolean isYes(String value) {
        // Null or "" gives false without parsing. Otherwise Integer.valueOf parses the text, so
        // "1" gives true, "0" or "2" give false, and text such as "Y" throws
        // NumberFormatException.
        return TextUtils.isEmpty(value) ? false : isYes(Integer.valueOf(value).intValue());
    }

    /**
     * 是否是是
     */
    public static final boolean isYes(int value) {
        // Only an exact 1 counts as yes; every other int, including negatives, counts as no.
        return YesOrNoType.YES.getValue() == value;
    }

    public int getValue() {
        return value;
    }

}
