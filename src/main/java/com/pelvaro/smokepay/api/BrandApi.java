/*
 * Sends the two brand-list queries through ApiBase.request. The caller's callback is kept in a
 * field, so that the base's response hooks can relay each result: the base's onFailure goes to the
 * callback's onSuccess with a middle argument of 1, and the base's onSuccess goes to the
 * callback's onFailure.
 */
package com.pelvaro.smokepay.api;

import com.cydavio.library.http.callback.HttpCallback2;

import java.util.HashMap;
import java.util.Map;

public class BrandApi extends ApiBase {

    /**
     * Each request method overwrites this field. Whatever response arrives next therefore reaches
     * the most recently passed callback, so keep one request in flight per instance.
     */
    private HttpCallback2 callback;

    /**
     * 查询品牌列表
     *
     * @param areaCode
     * @param callback
     */
    public void loadBrandList(String areaCode, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("areaCode", areaCode);

        request("m/mem/brand/brandList.do", paramMap);
    }

    /**
     * Sends an empty parameter map; only the endpoint differs from loadBrandList.
     */
    public void loadAllBrandList(HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();

        request("m/mem/brand/allBrandList.do", paramMap);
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
