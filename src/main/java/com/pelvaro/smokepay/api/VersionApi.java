/*
 * Asks the server for the newest app version and relays the response crossed to the stored
 * callback, with base failures going to onSuccess.
 */
package com.pelvaro.smokepay.api;

import com.cydavio.library.http.callback.HttpCallback2;

import java.util.HashMap;
import java.util.Map;

public class VersionApi extends ApiBase {

    private HttpCallback2 callback;

    public void getNewVersion(HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        // Both plat and service are fixed at "1" for every call; callers cannot change them.
        paramMap.put("plat", "1");
        paramMap.put("service", "1");
        request("c/sys/system/getNewVersion.do", paramMap);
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
