/*
 * Covers the points-mall flow: a paged goods list, the detail of one item and the exchange of an
 * item, each keyed by pointGoodsId after the list. The list endpoint has no "tk" segment, while
 * detail and exchange do. Each method stores the callback and POSTs through ApiBase.request(), and
 * the hooks forward the reply.
 */
package com.pelvaro.smokepay.api;

import java.util.HashMap;
import java.util.Map;

import com.cydavio.library.http.callback.HttpCallback2;

public class PointGoodsApi extends ApiBase {
    private HttpCallback2 callback;

    public void getPointGoodsList(int pageNo, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        // pageNo is sent as its string form, so 1 becomes "1", with the page size fixed at 15.
        params.put("pageNo", pageNo + "");
        params.put("pageSize", "15");
        request("m/jfMall/pointGoods/getPointGoodsList.do", params);
    }

    public void getPointGoodsDetail(String pointGoodsId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("pointGoodsId", pointGoodsId);
        request("m/tk/jfMall/pointGoods/getPointGoodsDetail.do", params);
    }

    public void exchangePointGoods(String pointGoodsId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("pointGoodsId", pointGoodsId);
        // Sends only the item id. Which member is exchanging is carried by the token from
        // request().
        request("m/tk/jfMall/pointGoods/exchangePointGoods.do", params);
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
