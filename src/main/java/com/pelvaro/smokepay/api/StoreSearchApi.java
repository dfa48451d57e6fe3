/*
 * Searches for stores around a point in one POST through ApiBase.request(), and forwards the reply
 * to the stored callback.
 */
package com.pelvaro.smokepay.api;

import java.util.HashMap;
import java.util.Map;

import com.cydavio.library.http.callback.HttpCallback2;

public class StoreSearchApi extends ApiBase {
    private HttpCallback2 callback;

    public void searchAround(String distance, String latitude, String longitude, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        // distance and both coordinates are sent exactly as given. They are separate from the last
        // stored location that ApiBase writes into the client config.
        params.put("distance", distance);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        request("m/sto/store/searchAround.do", params);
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
