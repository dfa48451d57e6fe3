/*
 * Adds, removes, checks and pages through the member's goods and store favorites. Every method
 * stores the caller's callback, fills a string map and hands it to ApiBase.request with its own
 * endpoint. The two overrides then relay the response crossed: the base's onFailure reaches the
 * callback's onSuccess with the constant 1, and the base's onSuccess reaches the callback's
 * onFailure. The callback field is shared by all methods, so a second request issued before the
 * first answers redirects both responses to the newer callback.
 */
package com.pelvaro.smokepay.api;

import com.cydavio.library.http.callback.HttpCallback2;

import java.util.HashMap;
import java.util.Map;

public class CollectionApi extends ApiBase {

    /**
     * Replaced on every request, so this always holds the callback of the last call made on this
     * instance.
     */
    private HttpCallback2 callback;

    /**
     * One endpoint serves both kinds of favorite. mainId is sent as favoritesId, and isGoodOrShop
     * is passed unchanged as type to say which kind it is.
     */
    public void deleteCollection(String mainId, String isGoodOrShop, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("favoritesId", mainId);
        paramMap.put("type", isGoodOrShop);
        request("m/tk/mem/member/deleteCollection.do", paramMap);
    }


    /**
     * Asks whether the given store is in the member's favorites; the answer is left to the
     * callback to read.
     */
    public void isCollectionStore(String storeId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("storeId", storeId);
        request("m/tk/sto/store/isCollectionStores.do", paramMap);
    }


    /**
     * 添加商品收藏
     **/
    public void addGoodsCollection(String goodsId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("goodsId", goodsId);
        request("m/tk/mem/member/addGoodsCollection.do", paramMap);
    }

    /**
     * 删除商品收藏
     **/
    public void deleteGoodsCollection(String goodsId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("goodsId", goodsId);
        request("m/tk/mem/member/deleteGoodsCollection.do", paramMap);
    }

    /**
     * 添加店铺收藏
     **/
    public void addStoreCollection(String storeId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("storeId", storeId);
        request("m/tk/mem/member/addStoreCollection.do", paramMap);
    }

    /**
     * 删除店铺收藏
     **/
    public void deleteStoreCollection(String storeId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("storeId", storeId);
        request("m/tk/mem/member/deleteStoreCollection.do", paramMap);
    }

    /**
     * 商品收藏列表
     **/
    public void getGoodsCollection(int pageNo, HttpCallback2 callback) {
        // pageNo is turned into a string by concatenation (3 becomes "3"). Pages are fixed at 15
        // items, so page 3 covers items 31 to 45.
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("pageNo", "" + pageNo);
        paramMap.put("pageSize", "15");
        request("m/tk/mem/member/getGoodsCollection.do", paramMap);
    }

    /**
     * 店铺收藏
     **/
    public void getShopsCollection(int pageNo, HttpCallback2 callback) {
        // Same paging as getGoodsCollection, including the fixed page size of 15, but against the
        // store-favorites endpoint.
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("pageNo", "" + pageNo);
        paramMap.put("pageSize", "15");
        request("m/tk/mem/member/getShopsCollection.do", paramMap);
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
