/*
 * Pages through a store's goods with category, sales type, sort, keyword and brand filters, and
 * loads the member's enjoy-goods list. Both methods save the callback and send a map via
 * ApiBase.request. The overrides relay crossed: base failures go to the callback's onSuccess with
 * the constant 1.
 */
package com.pelvaro.smokepay.api;

import android.text.TextUtils;

import com.cydavio.library.http.callback.HttpCallback2;

import java.util.HashMap;
import java.util.Map;

public class StoreGoodsApi extends ApiBase {

    private HttpCallback2 callback;

    /**
     * @param storeId 店铺id
     */
    public void queryStoreHotGoods(String searchId, String mainService, int pageNo, String pageSize, String storeId, String sort, String upDown,
                                          String searchName, String brandId, HttpCallback2 callback) {
        // pageNo is an int turned into a string, while pageSize comes from the caller as a string.
        // The mapped keys are categoryId, salesType, orderType, searchKeyword and searchType.
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("categoryId", searchId);
        paramMap.put("salesType", mainService);
        paramMap.put("pageNo", "" + pageNo);
        paramMap.put("orderType", sort);
        paramMap.put("searchKeyword", searchName);
        paramMap.put("searchType", upDown);
        // TextUtils.isEmpty is true for null or "", so a missing storeId drops the key entirely
        // rather than sending an empty value.
        if (!TextUtils.isEmpty(storeId)) {
            paramMap.put("storeId", storeId);
        }
        // brandId, the picked brands' ids comma-joined, is left out when none is picked.
        if (!TextUtils.isEmpty(brandId)) {
            paramMap.put("brandId", brandId);
        }
        paramMap.put("pageSize", pageSize);
        request("m/mem/member/storeGoods/queryStoreHotGoodsNew.do", paramMap);

    }

    /**
     * Sends no parameters.
     */
    public void loadEnjoyGoods(HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        request("m/tk/mem/member/getEnjoyGoodsList.do", paramMap);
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
