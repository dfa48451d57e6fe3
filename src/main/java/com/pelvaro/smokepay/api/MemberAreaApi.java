/*
 * Reads and saves a member's area history, passing memberId explicitly as a parameter. Each method
 * stores the callback and POSTs through ApiBase.request(). The hooks below hand the reply to that
 * callback.
 */
package com.pelvaro.smokepay.api;

import java.util.HashMap;
import java.util.Map;

import com.cydavio.library.http.callback.HttpCallback2;

public class MemberAreaApi extends ApiBase {
    private HttpCallback2 callback;

    public void getAreaHistory(String memberId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("memberId", memberId);
        request("m/mem/member/getMemberAreaHistory.do", params);
    }

    /**
     * memberId and areaId are sent as given, with no null or empty check here.
     */
    public void saveAreaHistory(String memberId, String areaId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("memberId", memberId);
        params.put("areaId", areaId);
        request("m/mem/member/saveMemberAreaHistory.do", params);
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
