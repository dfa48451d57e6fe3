/*
 * Saves the member's lung-volume value with a single POST through ApiBase.request(). The string
 * goes out unchanged as "value", and the reply reaches the callback given to saveLungVolume
 * through the two forwarding hooks.
 */
package com.pelvaro.smokepay.api;

import java.util.HashMap;
import java.util.Map;

import com.cydavio.library.http.callback.HttpCallback2;

/**
 * 保存用户肺活量参数
 */
public class LungVolumeApi extends ApiBase {

    private HttpCallback2 callback;

    public void saveLungVolume(String value, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("value", value);
        request("m/tk/mem/member/saveMemberLungVolume.do", params);
    }

    @Override
    public void onFailure(String t, int errorNo) {
        callback.onResponse(t, 1, errorNo);
    }

    @Override
    public void onSuccess(String t, int errorNo, int code) {
        callback.onError(t, errorNo, code);
    }
}
