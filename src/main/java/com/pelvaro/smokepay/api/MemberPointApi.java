/*
 * Loads the member's point balance, points with exchangeable gifts, and a time list. Each method
 * stores the callback and sends a map, mostly empty, through ApiBase.request. Outcomes are relayed
 * crossed: base failures go to the callback's onSuccess with a middle argument of 1.
 */
package com.pelvaro.smokepay.api;

import com.cydavio.library.http.callback.HttpCallback2;

import java.util.HashMap;
import java.util.Map;

/**
 * 物质积分
 */
public class MemberPointApi extends ApiBase {

    private HttpCallback2 callback;

    /**
     * Sends no parameters, so the server works out the member on its own side.
     */
    public void getMemberPoint(HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        request("m/tk/mem/member/getMemberPoint.do", paramMap);
    }

    /**
     * 物质积分及兑换礼品
     *
     * @param callback
     */
    public void getPointsAndExchangeGift(HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        request("/m/tk/mem/member/getPointsAndExchangeGift.do", paramMap);
    }

    /**
     * type is fixed at "2" for every call; callers cannot change it.
     */
    public void getTimeList(HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("type", "2");
        request("m/tk/mem/member/getTimeList.do", paramMap);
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
