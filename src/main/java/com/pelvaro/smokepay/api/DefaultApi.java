package com.pelvaro.smokepay.api;

import com.cydavio.library.http.callback.HttpCallback2;

/**
 * An ApiBase subclass with no request methods; its overrides relay responses to the held callback
 * in the same crossed way as its sibling classes.
 */
public class DefaultApi extends ApiBase {

    private HttpCallback2 callback;

    @Override
    public void onFailure(String errorMsg, int httpResCode) {
        callback.onSuccess(errorMsg, 1, httpResCode);
    }

    @Override
    public void onSuccess(String response, int httpResCode, int dataType) {
        callback.onFailure(response, httpResCode, dataType);
    }

}
