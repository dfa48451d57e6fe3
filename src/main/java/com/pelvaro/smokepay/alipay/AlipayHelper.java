/*
 * Runs an Alipay PayTask payment on a new thread, because payV2 blocks until the payment ends,
 * then posts the result map to the main looper. There handleResult overwrites the two static
 * fields with this payment's values and turns the status into exactly one callback call.
 */
package com.pelvaro.smokepay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付：在子线程调起支付宝，结果回到主线程。
 * 最近一次的 resultStatus 和 result 保存在静态字段中，由调用方交给服务器确认。
 */
public class AlipayHelper {

    public static String resultStatus;

    public static String resultInfo;

    private AliPayCallback callback;

    private Activity activity;

    public AlipayHelper(AliPayCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    /**
     * @param orderInfo 服务器签好名的订单信息
     */
    public void pay(final String orderInfo) {
        // Bound to the main looper, so the callback runs on the main thread whichever thread calls
        // pay.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The second argument, true, asks the SDK to show its loading indicator.
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleResult(result);
                    }
                });
            }
        }).start();
    }

    private void handleResult(Map<String, String> result) {
        resultStatus = result.get("resultStatus");
        resultInfo = result.get("result");
        // Only "9000" counts as success. "8000" and "6001" get their own failure texts, and any
        // other status, including a missing one, gets the general failure text.
        if ("9000".equals(resultStatus)) {
            callback.onSuccess(resultInfo);
        } else if ("8000".equals(resultStatus)) {
            callback.onFailure("支付结果确认中");
        } else if ("6001".equals(resultStatus)) {
            callback.onFailure("支付已取消");
        } else {
            callback.onFailure("支付失败");
        }
    }

    public interface AliPayCallback {
        void onSuccess(String resultInfo);

        void onFailure(String message);
    }
}
