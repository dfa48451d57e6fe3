/*
 * Queries and issues coupons: paged lists, coupons usable for an order or a set of goods, the best
 * member coupon, and scan-based issuing. Each call stores the callback and sends its map through
 * ApiBase.request. Two of the calls also add the city code that AppPrefs holds at the moment of
 * the call. Responses are relayed crossed, with base failures going to the callback's onSuccess.
 */
package com.pelvaro.smokepay.api;

import com.cydavio.library.http.callback.HttpCallback2;
import com.pelvaro.smokepay.session.AppPrefs;

import java.util.HashMap;
import java.util.Map;

public class CouponApi extends ApiBase {

    private HttpCallback2 callback;

    /**
     * status is sent as useState and isHide as enabled ("true" or "false"). Pages here hold 8
     * items, not the 15 used elsewhere, so pageNo 2 asks for items 9 to 16.
     */
    public void getCouponList(String status, int pageNo, boolean isHide, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("useState", status);
        paramMap.put("pageSize", "8");
        paramMap.put("pageNo", "" + pageNo);
        paramMap.put("enabled", "" + isHide);
        request("m/tk/mem/member/getCouponList.do", paramMap);
    }

    /**
     * The order total is sent as orderPrice and the order id as orderTempId, both as the caller
     * formatted them.
     */
    public void getCouponByOrder(String orderMoney, String orderId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("orderPrice", orderMoney);
        paramMap.put("orderTempId", orderId);
        request("m/tk/mem/member/getCouponByOrder.do", paramMap);
    }

    /**
     * goodsJson is passed through as an already-built JSON string. The area code is read from
     * AppPrefs at call time, so a city change takes effect on the next call.
     */
    public void getCouponByGoods(String orderMoney, String goodsJson, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("orderPrice", orderMoney);
        paramMap.put("goodsJson", goodsJson);
        paramMap.put("areaCode", AppPrefs.getInstance().getCityCode());
        request("/m/tk/mem/member/getCouponByGoods.do", paramMap);
    }

    /**
     * Takes the same three parameters as getCouponByGoods and differs only in the endpoint.
     */
    public void getMaxMemberCoupon(String orderMoney, String goodsJson, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("orderPrice", orderMoney);
        paramMap.put("goodsJson", goodsJson);
        paramMap.put("areaCode", AppPrefs.getInstance().getCityCode());
        request("m/tk/mem/member/getMaxMemberCoupon.do", paramMap);
    }

    /**
     * 扫码发放优惠券使用
     *
     * @param urlParam
     * @param callback
     */
    public void sendCouponByScan(String urlParam, HttpCallback2 callback) {
        // The scanned URL parameter is forwarded unparsed as eventValue.
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("eventValue", urlParam);
        request("m/tk/member/coupon/sendCouponByScan.do", paramMap);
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
