/*
 * Fetches content-management lists using fixed levelCode values. The two letter methods post to
 * their own endpoints. The two content methods share one endpoint and differ only in levelCode,
 * both sending pageSize 8 and an empty fkStoreId. Each stores the callback and POSTs through
 * ApiBase.request().
 */
package com.pelvaro.smokepay.api;

import java.util.HashMap;
import java.util.Map;

import com.cydavio.library.http.callback.HttpCallback2;
import com.pelvaro.smokepay.session.AppPrefs;

public class CmsApi extends ApiBase {
    private HttpCallback2 callback;

    public void getNewLetters(HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("levelCode", "seaak2ah");
        request("c/sys/system/getNewLetters.do", params);
    }

    public void getLetters(HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("levelCode", "68RCUugt");
        // memberId is added only when a member is logged in; otherwise the request goes out with
        // levelCode alone.
        if (AppPrefs.getInstance().isLoggedIn()) {
            params.put("memberId", AppPrefs.getInstance().getUserId());
        }
        request("c/sys/system/getLetters.do", params);
    }

    /**
     * pageNo is sent unchanged as a string, and the page size is fixed at 8.
     */
    public void getCmsContent(String pageNo, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("levelCode", "seaak2ah-L8hEzi3E");
        params.put("pageNo", pageNo);
        params.put("pageSize", "8");
        params.put("fkStoreId", "");
        request("c/sys/system/getCmsContent.do", params);
    }

    /**
     * Same endpoint, page size and empty fkStoreId as getCmsContent; only the levelCode differs.
     */
    public void getCmsPageContent(String pageNo, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("levelCode", "seaak2ah-LL4m04x6");
        params.put("pageNo", pageNo);
        params.put("pageSize", "8");
        params.put("fkStoreId", "");
        request("c/sys/system/getCmsContent.do", params);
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
