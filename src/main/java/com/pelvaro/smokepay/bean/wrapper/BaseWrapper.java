/*
 * Status part that every wrapper here extends; an unset resultCode stays 0, which matches neither
 * listed value.
 */
package com.pelvaro.smokepay.bean.wrapper;

/**
 * 接口返回数据的公共部分：{resultCode, message, data}
 */
public class BaseWrapper {
    private int resultCode;// 1：成功 2：登录失效
    private String message;

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }
}
