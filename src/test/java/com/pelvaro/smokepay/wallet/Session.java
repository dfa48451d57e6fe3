package com.pelvaro.smokepay.wallet;

import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.server.Backend;
import com.pelvaro.smokepay.session.AppPrefs;

/** A logged-in member (u1, 13800001111, 120 points) with the backend stand-in running. */
final class Session {

    private Session() {
    }

    static Backend login() {
        AppPrefs prefs = AppPrefs.getInstance();
        prefs.saveToken("token-u1");
        prefs.saveUserId("u1");
        prefs.saveUserInfo("{\"phoneNo\":\"13800001111\",\"points\":\"120\"}");
        return Servers.backend;
    }
}
