/*
 * Runs keyword goods searches with price filters and sort options, and loads hot brands for the
 * current city. Both methods store the callback, build a string map and send it via
 * ApiBase.request. The responses are relayed crossed: the base's onFailure reaches the callback's
 * onSuccess with the constant 1.
 */
package com.pelvaro.smokepay.api;

import com.cydavio.library.http.callback.HttpCallback2;
import com.pelvaro.smokepay.session.AppPrefs;

import java.util.HashMap;
import java.util.Map;

public class GoodsSearchApi extends ApiBase {

    private HttpCallback2 callback;

    /**
     * The parameters are renamed for the server: maxPrice becomes highPrice, minPrice becomes
     * lowPrice, priceSort becomes orderBySmart and newsSort becomes orderByType. pageNo is already
     * a string and is sent as is, with a fixed page size of 15.
     */
    public void searchGoods(String searchName, String maxPrice, String minPrice, String priceSort, String newsSort,
                            String pageNo, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("highPrice", maxPrice);
        paramMap.put("keyword", searchName);
        paramMap.put("lowPrice", minPrice);
        paramMap.put("orderBySmart", priceSort);
        paramMap.put("orderByType", newsSort);
        paramMap.put("pageNo", pageNo);
        paramMap.put("pageSize", "15");

        request("m/goo/goods/smartSearchGoods.do", paramMap);
    }

    /**
     * 热门品牌
     *
     * @param httpCallback2
     */
    public void loadHotBrands(HttpCallback2 httpCallback2) {
        this.callback = httpCallback2;
        Map<String, String> paramMap = new HashMap<String, String>();
        // The city code is read from AppPrefs when this runs, not when the object is built.
        paramMap.put("areaCode", AppPrefs.getInstance().getCityCode());

        request("m/goo/goods/getHotBrands.do", paramMap);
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
