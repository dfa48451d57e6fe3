/*
 * Sends wallet requests: recharging, reporting Alipay and WeChat recharge results, querying the
 * wallet, paging its transaction records, and fetching agent level data. Each method stores the
 * callback in a shared field, builds a new parameter map and passes it with an endpoint path to
 * the inherited request method. The response handlers therefore reach the callback of the most
 * recent call.
 */
package com.pelvaro.smokepay.api;

import com.cydavio.library.http.callback.HttpCallback2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 钱包相关操作
 */
public class WalletApi extends ApiBase {
    private HttpCallback2 callback;

    /**
     * 用户充值
     *
     * @param payType  支付方式
     * @param amount   充值金额
     */
    public void rechargeWallet(String amount, String payType, String remark,
                               String extraParam, HttpCallback2 callback) {
        // Note the argument order: amount comes before payType. All five fields are put even when
        // null, and appSource is fixed to android.
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("extraParam", extraParam);
        params.put("amount", amount);
        params.put("appSource", "android");
        params.put("payType", payType);
        params.put("remark", remark);
        request("m/tk/mem/member/wallet/recharge.do", params);
    }

    /**
     * 充值支付完成后回调接口
     */
    public void alipayRechargeCallback(String recordId, String payResult, String resultStatus, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("recordId", recordId);
        // Same encoding as the order Alipay callback: & turns into @@@, then the whole string is
        // URL-encoded in UTF-8, so x&y is sent as x%40%40%40y. A null payResult throws
        // NullPointerException here.
        payResult = payResult.replaceAll("&", "@@@");
        try {
            payResult = URLEncoder.encode(payResult, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            payResult = payResult.replace("+", "%2B");
        }
        params.put("payResult", payResult);
        params.put("resultStatus", resultStatus);
        request("m/tk/alipay/pay/rechargeCallbackSyn.do", params);
    }

    public void wechatRechargeCallback(String recordId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        // Identifies the recharge by recordId only; no payment result text is sent, unlike the
        // Alipay path.
        params.put("recordId", recordId);
        request("m/tk/wechat/pay/rechargeCallbackSyn.do", params);
    }

    /**
     * 查询钱包信息
     */
    public void queryWallet(HttpCallback2 callback) {
        this.callback = callback;
        // There are no parameters, but an empty map is still passed to request.
        Map<String, String> params = new HashMap<>();
        request("m/tk/mem/member/wallet/queryWallet.do", params);
    }

    /**
     * 查询钱包交易记录
     */
    public void queryWalletRecord(String pageNo, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        // The paging keys are nested under pageInfo, unlike the order lists. pageNo arrives as a
        // String and is passed through unchanged, and the page size is fixed at 15.
        params.put("pageInfo.pageNo", pageNo);
        params.put("pageInfo.pageSize", "15");
        request("m/tk/mem/member/wallet/queryWalletRecord.do", params);
    }

    /**
     * 获取推广代理信息
     */
    public void getAgentLevelMsg(HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        request("/m/tk/mem/member/wallet/getAgentLevelMsg.do", params);
    }

    @Override
    public void onSuccess(String content, int code, int codeType) {
        callback.onFailure(content, code, codeType);
    }

    @Override
    public void onFailure(String content, int code) {
        callback.onSuccess(content, 1, code);
    }

}
