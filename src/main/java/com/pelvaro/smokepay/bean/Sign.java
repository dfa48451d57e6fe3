/*
 * Holds a message string and an int hasGift, which reads 0 until set. Unlike most beans in this
 * package, the class is not Serializable.
 */
package com.pelvaro.smokepay.bean;

public class Sign {
    private String msg;
    private int hasGift;

    public int getHasGift() {
        return hasGift;
    }

    public void setHasGift(int hasGift) {
        this.hasGift = hasGift;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
