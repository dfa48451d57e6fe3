/*
 * Fetches company lists and a single company's details. Each method saves the callback and passes
 * a map to ApiBase.request, and the overrides relay the outcome crossed as in the other API
 * classes.
 */
package com.pelvaro.smokepay.api;

import com.cydavio.library.http.callback.HttpCallback2;

import java.util.HashMap;
import java.util.Map;

public class CompanyApi extends ApiBase {

    private HttpCallback2 callback;

    /**
     * Sends no parameters; getCompanyAllList below differs only in the endpoint it calls.
     */
    public void getCompanyList(HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        request("m/mem/company/getCompanyList.do", paramMap);
    }

    public void getCompanyAllList(HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        request("m/mem/company/getCompanyAllList.do", paramMap);
    }

    /**
     * The id argument is sent under the key companyId.
     */
    public void getCompanyDetail(String id, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("companyId", id);
        request("m/mem/company/getCompanyDetail.do", paramMap);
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
