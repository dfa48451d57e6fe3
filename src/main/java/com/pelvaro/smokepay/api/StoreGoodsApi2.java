/*
 * Requests one page of promotion goods for a store, sending the page number as text with a fixed
 * page size of 20 to the inherited request method. The callback is kept in a field that the
 * response handlers read.
 */
package com.pelvaro.smokepay.api;

import com.cydavio.library.http.callback.HttpCallback2;

import java.util.HashMap;
import java.util.Map;

public class StoreGoodsApi2 extends ApiBase {

    private HttpCallback2 callback;

    public void getPromotionGoods(int page, String storeId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", page + "");
        params.put("storeId", storeId);
        params.put("pageSize", "20");
        request("m/sto/store/getPromotionGoods.do", params);
    }

    @Override
    public void onFailure(String content, int code) {
        callback.onSuccess(content, 1, code);
    }

    @Override
    public void onSuccess(String content, int code, int codeType) {
        callback.onFailure(content, code, codeType);
    }
}
