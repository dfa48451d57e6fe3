/*
 * Order commit (top-up) response: CommitOrder carries the order id and the top-up record id
 * together with payment data in three forms, an HTML page string, an Alipay string and a
 * structured WechatData object. WechatData groups the WeChat Pay app parameters, each kept as a
 * string, including the timestamp.
 */
package com.pelvaro.smokepay.bean.wrapper;

public class CommitOrderWrapper extends BaseWrapper {
    private CommitOrder data;

    public CommitOrder getData() {
        return data;
    }

    /**
     * 提交订单（充值）的结果与支付参数
     */
    public static class CommitOrder {
        private String orderId;
        private String recordId;// 充值记录id
        private String htmlString;// 银联支付页面
        private String alipayData;// 支付宝支付串
        private WechatData wechatData;// 微信支付参数

        public String getOrderId() {
            return orderId;
        }

        public String getRecordId() {
            return recordId;
        }

        public String getHtmlString() {
            return htmlString;
        }

        public String getAlipayData() {
            return alipayData;
        }

        public WechatData getWechatData() {
            return wechatData;
        }
    }

    /**
     * Seven string fields and getters only; the timestamp is a string, so it needs no conversion
     * before being handed on.
     */
    public static class WechatData {
        private String appid;
        private String partnerid;
        private String prepayid;
        /**
         * Spelled packages because package is a reserved word in Java and cannot name a field.
         */
        private String packages;
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPackages() {
            return packages;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
