/*
 * Fetches the recommendation rule with no parameters and relays the response crossed to the stored
 * callback, with base failures going to onSuccess.
 */
package com.pelvaro.smokepay.api;

import com.cydavio.library.http.callback.HttpCallback2;

import java.util.HashMap;
import java.util.Map;

public class RecommendRuleApi extends ApiBase {

    private HttpCallback2 callback;

    public void loadRecommendRule(HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        request("m/cou/coupon/getRecommendRule.do", paramMap);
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
