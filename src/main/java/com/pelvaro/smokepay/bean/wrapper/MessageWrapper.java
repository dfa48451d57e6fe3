/*
 * Carries a JSON string in json instead of a data field.
 */
package com.pelvaro.smokepay.bean.wrapper;

/**
 * 推送附加数据，json 为消息（Message）的 JSON 文本
 */
public class MessageWrapper extends BaseWrapper {
    private String json;

    public String getJson() {
        return json;
    }
}
