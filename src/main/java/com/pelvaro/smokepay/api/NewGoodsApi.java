/*
 * Fetches one page of new goods for a store through ApiBase.request(), then forwards the reply to
 * the callback stored by the call.
 */
package com.pelvaro.smokepay.api;

import java.util.HashMap;
import java.util.Map;

import com.cydavio.library.http.callback.HttpCallback2;

public class NewGoodsApi extends ApiBase {
    private HttpCallback2 callback;

    public void getNewGoods(int pageNo, String storeId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", pageNo + "");
        // storeId is always put, even when null or empty, unlike GoodsApi.getGoodsDetail, which
        // leaves it out.
        params.put("storeId", storeId);
        params.put("pageSize", "15");
        request("m/sto/store/getNewGoods.do", params);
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
