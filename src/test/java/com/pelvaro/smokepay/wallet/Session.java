package com.pelvaro.smokepay.wallet;

/** The wallet tests' member (u1, 13800001111, 120 points), as the login stores one. */
final class Session {
    static final String MEMBER = "{\"phoneNo\":\"13800001111\",\"points\":\"120\"}";

    private Session() {
    }
}
