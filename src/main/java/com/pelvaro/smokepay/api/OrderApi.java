/*
 * Builds and sends member order requests: creating and paying orders, reporting Alipay and WeChat
 * payment results, listing and detailing consumption and delivery orders, cancelling, reminding
 * and looking up points for a price. Each public method stores the caller's callback in one shared
 * field, fills a new string map of form parameters and passes it, with a relative endpoint path,
 * to the inherited request method. The response handlers at the bottom read that field, so they
 * reach whichever callback the most recent call on this instance stored.
 */
package com.pelvaro.smokepay.api;

import android.text.TextUtils;

import com.cydavio.library.http.callback.HttpCallback2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class OrderApi extends ApiBase {
    /**
     * Overwritten by every request method before it sends, and null until the first one runs on
     * this instance.
     */
    private HttpCallback2 callback;


    public void createOrder(String storeId, String itemListJSON, String otherPrice, String dealPrice,
                            String deliverTag, String deliverPrice, String deliverOrderId,
                            String channelType, String oldOrderId, String merchantId,
                            String couponId, String usePoints, String sourceChannels, HttpCallback2 callback) {
        // Stored before request is called so the response handlers can reach it.
        this.callback = callback;
        // A new map on every call, so fields from an earlier request never carry over into this
        // one.
        Map<String, String> params = new HashMap<>();
        params.put("storeId", storeId);
        params.put("itemListJSON", itemListJSON);
        params.put("otherPrice", otherPrice);
        params.put("dealPrice", dealPrice);
        params.put("deliverTag", deliverTag);
        params.put("deliverPrice", deliverPrice);
        params.put("channelType", channelType);
        params.put("oldOrderId", oldOrderId);
        params.put("merchantId", merchantId);
        // The field name differs from the parameter: deliverOrderId is sent as deliveryOrderId. A
        // null or empty value leaves the key out, while every other argument is put into the map
        // unconditionally.
        if (!TextUtils.isEmpty(deliverOrderId))
            params.put("deliveryOrderId", deliverOrderId);
        params.put("couponId", couponId);
        params.put("usePoints", usePoints);
        params.put("sourceChannels", sourceChannels);
        params.put("appSource", "android");
        request("m/tk/mem/member/createOrder.do", params);
    }

    /**
     * Same endpoint and fields as createOrder, but with no delivery order id and with an optional
     * key field that is left out when null or empty.
     */
    public void createOrderWithKey(String storeId, String itemListJSON, String otherPrice, String dealPrice,
                            String deliverTag, String deliverPrice,
                            String channelType, String oldOrderId, String merchantId,
                            String couponId, String usePoints, String sourceChannels, String key, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("storeId", storeId);
        params.put("itemListJSON", itemListJSON);
        params.put("otherPrice", otherPrice);
        params.put("dealPrice", dealPrice);
        params.put("deliverTag", deliverTag);
        params.put("deliverPrice", deliverPrice);
        params.put("channelType", channelType);
        params.put("oldOrderId", oldOrderId);
        params.put("merchantId", merchantId);
        params.put("couponId", couponId);
        params.put("usePoints", usePoints);
        params.put("sourceChannels", sourceChannels);
        if(!TextUtils.isEmpty(key)) {
            params.put("key", key);
        }
        params.put("appSource", "android");
        request("m/tk/mem/member/createOrder.do", params);
    }

    /**
     * Looks up a stored order by id only; no other parameter is sent.
     */
    public void getOrderTempJson(String orderId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        request("m/tk/mem/member/getOrderTempJSON.do", params);
    }

    /**
     * 会员购买订单支付后回调接口
     */
    public void afterOrderPay(String orderId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        request("m/tk/mem/member/afterOrderPay.do", params);
    }

    public void alipayPayCallback(String orderId, String payResult, String resultStatus, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        // The & characters become @@@ before encoding, so the encoded text carries no separator of
        // its own: a=1&b=2 becomes a=1@@@b=2 and then a%3D1%40%40%40b%3D2. A null payResult throws
        // NullPointerException here.
        payResult = payResult.replaceAll("&", "@@@");
        try {
            payResult = URLEncoder.encode(payResult, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Fallback when encoding throws: only plus signs are escaped, and the rest stays as it
            // was after the @@@ substitution. The JVM is required to support UTF-8, so this branch
            // is not expected to run.
            payResult = payResult.replace("+", "%2B");
        }
        params.put("payResult", payResult);
        params.put("resultStatus", resultStatus);
        request("m/tk/alipay/pay/newAppPayCallbackSyn.do", params);
    }

    /**
     * Unlike the Alipay variant, only the order id is sent and no payment result text is
     * forwarded.
     */
    public void wechatPayCallback(String orderId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        request("m/tk/wechat/pay/appPayCallbackSyn.do", params);
    }

    /**
     * page is sent as its decimal text, so 3 becomes "3", with no range check; a zero or negative
     * page goes through unchanged. pageSize is fixed at 15.
     */
    public void getMyOrderList(int page, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", page + "");
        params.put("pageSize", "15");
        request("m/tk/mem/member/getMyOrderList.do", params);
    }

    /**
     * Uses the consumption-order detail endpoint, unlike getMyOrderDetailAndQuery, though both
     * take just the order id.
     */
    public void getConsumptionOrderDetail(String orderId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        request("m/tk/mem/member/getMemConsumptionOrderDetail.do", params);
    }

    public void getMyOrderDetailAndQuery(String orderId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        request("m/tk/mem/member/getMyOrderDetailAndQuery.do", params);
    }

    /**
     * Pays an existing order instead of creating one. It shares its endpoint with
     * newPayForOrderWithKey, which only adds key.
     */
    public void newPayForOrder(String orderId, String channelType, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("channelType", channelType);
        params.put("appSource", "android");
        request("m/tk/mem/member/newPayForOrder.do", params);
    }

    /**
     * Unlike createOrderWithKey, key is put into the map even when it is null or empty.
     */
    public void newPayForOrderWithKey(String orderId, String channelType, String key, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("channelType", channelType);
        params.put("key", key);
        params.put("appSource", "android");
        request("m/tk/mem/member/newPayForOrder.do", params);
    }

    public void cancelOrder(String orderId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        request("m/tk/mem/member/cancelOrder.do", params);
    }

    /**
     * Keyed deliverOrderId, not the deliveryOrderId field that createOrder sends.
     */
    public void cancelDeliverOrder(String deliverOrderId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("deliverOrderId", deliverOrderId);
        request("m/tk/mem/member/cancelDeliverOrder.do", params);
    }

    public void submitDeliverOrder(String storeId, String addressId, String itemListJSON, String remark,
                                   String latitude, String longitude, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        // storeId is optional and left out when null or empty; the address, items, remark and both
        // coordinates are put as given.
        if (!TextUtils.isEmpty(storeId))
            params.put("storeId", storeId);
        params.put("addressId", addressId);
        params.put("itemListJSON", itemListJSON);
        params.put("remark", remark);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        request("m/tk/mem/member/submitDeliverOrder.do", params);
    }

    /**
     * 获取用户的消费订单
     */
    public void getMemConsumptionOrderList(int page, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        // Same paging as getMyOrderList: page as text, pageSize fixed at 15.
        params.put("pageNo", page + "");
        params.put("pageSize", "15");
        request("m/tk/mem/member/getMemConsumptionOrderList.do", params);
    }

    /**
     * 获取订单可购买的订单项列表
     */
    public void getAgainBuyOrderItems(String orderId, HttpCallback2 callback) {
        // Sends the order id of an earlier order; nothing from the local cart is included.
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        request("m/tk/mem/member/getAgainBuyOrderItems.do", params);
    }

    /**
     * 获取用户的配送订单
     */
    public void getMemDeliverOrderList(int page, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        // Same fixed page size of 15 as the other order lists, sent to the delivery-order list
        // endpoint.
        params.put("pageNo", page + "");
        params.put("pageSize", "15");
        request("m/tk/mem/member/memDeliverOrderList.do", params);
    }

    /**
     * 根据积分最大可代替金额计算所需积分
     */
    public void getPointInfoByPrice(String price, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        // price is passed as text without any parsing or check here.
        params.put("price", price);
        request("m/tk/mem/member/getPointInfoByPrice.do", params);
    }

    /**
     * 获取用户的配送订单详情
     */
    public void getMemDeliverOrderDetail(String deliverOrderId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        // Takes a delivery order id, keyed deliverOrderId like cancelDeliverOrder.
        params.put("deliverOrderId", deliverOrderId);
        request("m/tk/mem/member/memDeliverOrderDetail.do", params);
    }

    /**
     * 会员提醒配送信息
     */
    public void remindDeliverOrder(String deliverOrderId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        // Sends only the delivery order id to the reminder endpoint.
        params.put("deliverOrderId", deliverOrderId);
        request("m/tk/mem/member/reminder.do", params);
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
