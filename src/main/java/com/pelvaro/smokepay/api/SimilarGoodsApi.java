/*
 * Fetches goods similar to a given one and relays the outcome crossed to the stored callback. The
 * base's onFailure reaches onSuccess with 1, and the base's onSuccess reaches onFailure.
 */
package com.pelvaro.smokepay.api;

import com.cydavio.library.http.callback.HttpCallback2;

import java.util.HashMap;
import java.util.Map;

public class SimilarGoodsApi extends ApiBase {

    private HttpCallback2 callback;

    /**
     * 获取相似商品
     *
     * @param goodId
     * @param callback
     */
    public void getSimilarGoods(String goodId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        // The goods id is sent under the plain key id.
        paramMap.put("id", goodId);

        request("m/mem/goods/getSimilar.do", paramMap);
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
