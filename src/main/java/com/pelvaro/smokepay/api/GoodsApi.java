/*
 * Wraps the goods-related server calls: brand goods, goods detail, the member's browse history
 * (list and clear), two barcode lookups, and adding or cancelling a like. Each method stores the
 * caller's callback, builds its parameter map and calls ApiBase.request() to POST it. The hooks at
 * the end forward results to that callback, so only the latest call on an instance receives a
 * reply.
 */
package com.pelvaro.smokepay.api;

import android.text.TextUtils;

import com.cydavio.library.http.callback.HttpCallback2;
import com.pelvaro.smokepay.session.AppPrefs;

import java.util.HashMap;
import java.util.Map;

public class GoodsApi extends ApiBase {
    private HttpCallback2 callback;

    public void getBrandGoods(String brandId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("brandId", brandId);
        request("m/mem/goods/brandGoodsList.do", params);
    }

    public void getGoodsDetail(String id, String storeId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // storeId is optional. A null or empty value leaves the key out rather than sending an
        // empty field.
        if (!TextUtils.isEmpty(storeId)) {
            params.put("storeId", storeId);
        }
        request("m/mem/goods/goodsDetailNew.do", params);
    }

    public void getBrowseHistory(int pageNo, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        // The int is turned into a string, so 3 becomes "3". The page size is fixed at 15.
        params.put("pageNo", pageNo + "");
        params.put("pageSize", "15");
        request("m/tk/mem/member/getMemberHistory.do", params);
    }

    public void clearBrowseHistory(HttpCallback2 callback) {
        this.callback = callback;
        request("m/tk/mem/member/clearMemberHistory.do", new HashMap<String, String>());
    }

    public void getBarcodeInfo(String barcode, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("barcode", barcode);
        request("c/goo/goods/getBarcode.do", params);
    }

    public void getGoodsByBarcode(String barcode, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("barcode", barcode);
        // Unlike getBarcodeInfo, this also puts the stored city code into the parameters, in
        // addition to the copy that ApiBase writes into the client config.
        params.put("areaCode", AppPrefs.getInstance().getCityCode());
        request("c/goo/goods/getGoodsByBarcode.do", params);
    }

    /**
     * 添加商品喜爱
     *
     * @param goodsId
     * @param callback
     */
    public void addLikeCollection(String goodsId, HttpCallback2 callback) {
        // Sends only goodsId; the member is identified by the token that request() adds.
        // cancelLikeCollection is built the same way.
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("goodsId", goodsId);
        request("m/tk/mem/member/addLikeCollection.do", params);
    }

    /**
     * 撤销商品喜爱
     *
     * @param goodsId
     * @param callback
     */
    public void cancelLikeCollection(String goodsId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("goodsId", goodsId);
        request("m/tk/mem/member/cancelLikeCollection.do", params);
    }

    @Override
    public void onFailure(String t, int errorNo) {
        // Caller's onResponse receives status 1 and the listener's errorNo.
        callback.onResponse(t, 1, errorNo);
    }

    @Override
    public void onSuccess(String t, int errorNo, int code) {
        callback.onError(t, errorNo, code);
    }
}
