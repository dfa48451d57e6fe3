/*
 * Sends the payment request at construction and keeps nothing afterwards. At most one of the two
 * messages is reported, and a request that was sent reports nothing here.
 */
package com.pelvaro.smokepay.wxpay;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：创建时就调起微信。回调只报告调起失败；
 * 支付结果由 wxapi.WXPayEntryActivity 以"wxpay"事件（body为错误码）发出。
 */
public class WxPayHelper {

    public WxPayHelper(Context context, PayReq req, WxPayCallback callback) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, req.appId);
        api.registerApp(req.appId);
        // Checked first, so sendReq is never tried without the app installed.
        if (!api.isWXAppInstalled()) {
            callback.onResult("请先安装微信客户端");
        } else if (!api.sendReq(req)) {
            callback.onResult("调起微信支付失败");
        }
    }

    public interface WxPayCallback {
        void onResult(String message);
    }
}
