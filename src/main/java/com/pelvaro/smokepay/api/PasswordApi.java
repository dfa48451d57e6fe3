/*
 * Changes the member's password in one POST through ApiBase.request(). The reply is forwarded to
 * the callback stored by editPassword.
 */
package com.pelvaro.smokepay.api;

import java.util.HashMap;
import java.util.Map;

import com.cydavio.library.http.callback.HttpCallback2;

public class PasswordApi extends ApiBase {
    private HttpCallback2 callback;

    /**
     * All four values are sent whatever their content. This class does not choose between smsCode
     * and oldPassword the way LoginApi chooses between password and smsCode.
     */
    public void editPassword(String account, String smsCode, String oldPassword, String password, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("smsCode", smsCode);
        params.put("oldPassword", oldPassword);
        params.put("password", password);
        request("m/tk/mem/member/editPassword.do", params);
    }

    @Override
    public void onFailure(String t, int errorNo) {
        callback.onResponse(t, 1, errorNo);
    }

    @Override
    public void onSuccess(String t, int errorNo, int code) {
        callback.onError(t, errorNo, code);
    }
}
