/*
 * Fetches the member's "mine" summary with an empty parameter map, relying on the token that
 * ApiBase adds to the client config, and forwards the reply to the stored callback.
 */
package com.pelvaro.smokepay.api;

import java.util.HashMap;

import com.cydavio.library.http.callback.HttpCallback2;

public class MineApi extends ApiBase {
    private HttpCallback2 callback;

    public void getMineInfo(HttpCallback2 callback) {
        this.callback = callback;
        request("m/tk/mem/member/memMine.do", new HashMap<String, String>());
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
