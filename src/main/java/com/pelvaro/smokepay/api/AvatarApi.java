/*
 * Requests an upload authorization, and separately submits a file path to be used as the member's
 * head portrait. Both are POSTs through ApiBase.request(), and the two hooks forward each reply to
 * the callback stored by the most recent call.
 */
package com.pelvaro.smokepay.api;

import java.util.HashMap;
import java.util.Map;

import com.cydavio.library.http.callback.HttpCallback2;

public class AvatarApi extends ApiBase {
    private HttpCallback2 callback;

    public void getUploadAuth(HttpCallback2 callback) {
        this.callback = callback;
        request("c/up/upLoad/getAuth.do", new HashMap<String, String>());
    }

    public void uploadAvatar(String filePath, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("filePath", filePath);
        request("m/tk/mem/member/qiNiuHeadPortrait.do", params);
    }

    @Override
    public void onFailure(String t, int errorNo) {
        // Caller's onResponse always gets status 1 from this path.
        callback.onResponse(t, 1, errorNo);
    }

    @Override
    public void onSuccess(String t, int errorNo, int code) {
        callback.onError(t, errorNo, code);
    }
}
