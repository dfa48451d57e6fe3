/*
 * Login response: besides the User in data, it carries the token as a top-level field next to
 * resultCode.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.User;

public class LoginWrapper extends BaseWrapper {
    private String token;
    private User data;

    public String getToken() {
        return token;
    }

    public User getData() {
        return data;
    }
}
