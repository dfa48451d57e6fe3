/*
 * Looks up merchant names for a list of phone numbers in one POST through ApiBase.request(), and
 * forwards the reply to the stored callback.
 */
package com.pelvaro.smokepay.api;

import com.google.gson.Gson;
import com.cydavio.library.http.callback.HttpCallback2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MerchantApi extends ApiBase {
    private HttpCallback2 callback;

    public void queryNamesByPhones(ArrayList<String> list, HttpCallback2 callback) {
        this.callback = callback;
        Gson gson = new Gson();
        // The whole list becomes one JSON array string, so a list of "a" and "b" is sent as
        // ["a","b"] under phones, with type fixed at "1".
        String phones = gson.toJson(list);
        Map<String, String> params = new HashMap<>();
        params.put("phones", phones);
        params.put("type", "1");
        request("c/sto/merchant/queryNameByPhoneNo.do", params);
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
