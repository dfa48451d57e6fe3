/*
 * Requests an SMS code for a phone number and relays the response crossed to the stored callback.
 * Base failures arrive at onSuccess with the constant 1.
 */
package com.pelvaro.smokepay.api;

import com.cydavio.library.http.callback.HttpCallback2;

import java.util.HashMap;
import java.util.Map;

public class SmsCodeApi extends ApiBase {

    private HttpCallback2 callback;

    public void requestSmsCode(String phone, String oper, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("mobile", phone);
        // oper is forwarded unchanged; its accepted values are decided by the server.
        paramMap.put("oper", oper);

        request("c/msg/getSMSCode.do", paramMap);
    }

    @Override
    public void onFailure(String errorMsg, int httpResCode) {
        callback.onSuccess(errorMsg, 1, httpResCode);
    }

    @Override
    public void onSuccess(String response, int httpResCode, int dataType) {
        callback.onFailure(response, httpResCode, dataType);
    }

}
