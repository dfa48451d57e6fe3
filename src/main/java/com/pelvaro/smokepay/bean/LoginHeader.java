/*
 * Holds a token and type for the long-lived connection's login; it has setters only and is not
 * Serializable.
 */
package com.pelvaro.smokepay.bean;

/**
 * 长连接登录信息
 */
public class LoginHeader {

    private String token;
    private String type;

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(String type) {
        this.type = type;
    }
}
