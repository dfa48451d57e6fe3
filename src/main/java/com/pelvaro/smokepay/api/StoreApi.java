/*
 * Store lookups and evaluations: store info by id or QR code, recommended and self-run stores
 * within a distance, recently visited stores, paged evaluations and evaluation submission. Every
 * method saves the callback into the shared field, builds a string map and calls ApiBase.request.
 * getStoreEvaluates chooses between two endpoints with the same parameters. Responses are relayed
 * crossed: the base's onFailure calls the callback's onSuccess with 1, and the base's onSuccess
 * calls onFailure. Keep one request in flight per instance, since a later call replaces the
 * callback.
 */
package com.pelvaro.smokepay.api;

import com.cydavio.library.http.callback.HttpCallback2;

import java.util.HashMap;
import java.util.Map;

public class StoreApi extends ApiBase {

    /**
     * Overwritten by every request method; the most recent caller receives the next response.
     */
    private HttpCallback2 callback;

    /**
     * Uses a path without the tk segment, unlike getStoreInfoByQrCode.
     */
    public void getStoreInfo(String storeId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("storeId", storeId);

        request("m/sto/store/getStoreInfo.do", paramMap);
    }

    /**
     * 扫码根据二维码获取店铺信息
     *
     * @param qrCode
     * @param callback
     */
    public void getStoreInfoByQrCode(String qrCode, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        // The scanned code is sent raw; decoding it is left to the server.
        paramMap.put("qrCode", qrCode);
        request("m/tk/sto/store/getStoreInfoByQrCode.do", paramMap);
    }

    /**
     * distance is a caller-formatted string passed through as is; findSelfSupportStore sends the
     * same single parameter to a different endpoint.
     */
    public void getRecommendedStore(String distance, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("distance", distance);
        request("m/sto/store/getRecommendedStore.do", paramMap);
    }

    /**
     * 自营店铺
     *
     * @param distance
     * @param callback
     */
    public void findSelfSupportStore(String distance, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("distance", distance);
        request("m/sto/store/findSelfSupportStore.do", paramMap);
    }

    /**
     * 最近浏览店铺列表
     *
     * @param callback
     */
    public void getRecentVisitStore(HttpCallback2 callback) {
        // Sends no parameters.
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        request("m/tk/sto/store/getRecentVisitStore.do", paramMap);
    }

    /**
     * 获取店铺评价
     *
     * @param isNotEmpty
     * @param beEvaluateId
     * @param pageNo
     * @param label
     * @param callback
     */
    public void getStoreEvaluates(boolean isNotEmpty, String beEvaluateId, String pageNo, String label, HttpCallback2 callback) {
        // The four map entries are identical for both endpoints, and isNotEmpty only selects the
        // path. For example, true with pageNo "2" fetches page 2, 15 per page, from
        // getNotEmptyEvaluate.do.
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("beEvaluateId", beEvaluateId);
        paramMap.put("label", label);
        paramMap.put("pageNo", pageNo);
        paramMap.put("pageSize", "15");
        if (isNotEmpty) {
            request("c/sys/evaluate/getNotEmptyEvaluate.do", paramMap);
        } else {
            request("c/sys/evaluate/getEvaluate.do", paramMap);
        }
    }

    /**
     * 提交评价
     *
     * @param content
     * @param level
     * @param orderId
     * @param storeId
     * @param anonymous
     * @param evaluateDesc
     * @param callback
     */
    public void submitEvaluate(String content, String level, String orderId, String storeId, String anonymous, String evaluateDesc, HttpCallback2 callback) {
        // All six values go out unchanged as strings. Level and the anonymous flag are formatted
        // by the caller.
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("content", content);
        paramMap.put("level", level);
        paramMap.put("anonymous", anonymous);
        paramMap.put("evaluateDesc", evaluateDesc);
        paramMap.put("orderId", orderId);
        paramMap.put("storeId", storeId);
        request("m/tk/sys/evaluate/memberSubmitEvaluate.do", paramMap);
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
