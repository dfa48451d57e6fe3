/*
 * Requests the CMS content list and relays the outcome to the caller's callback. The relay is
 * crossed: the base's onFailure calls onSuccess with 1, and the base's onSuccess calls onFailure.
 */
package com.pelvaro.smokepay.api;

import com.cydavio.library.http.callback.HttpCallback2;

import java.util.HashMap;
import java.util.Map;

public class CmsContentApi extends ApiBase {

    private HttpCallback2 callback;

    /***
     * 加载cms内容列表
     */
    public void loadCmsContentList(HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        // Every call sends this same fixed level code, and the method takes no argument to change
        // it.
        paramMap.put("levelCode", "zsHBXBuU");

        request("c/sys/system/getCmsContentList.do", paramMap);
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
