/*
 * Serves as the base for the per-feature API classes. request() appends a relative path to
 * ApiUrls.baseUrl, writes session and device values into the shared HTTP client's config and POSTs
 * the parameters, or sends nothing when the network is down. One lazily built HttpManager turns
 * each JSON body into a status code and reports through a single listener. That listener routes
 * onResponse to the subclass's onFailure and onError to its onSuccess, then broadcasts a
 * package-scoped intent. Subclasses store their caller's callback before calling request() and
 * forward both hooks to it.
 */
package com.pelvaro.smokepay.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.cydavio.library.http.HttpManager;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.http.config.HttpConfig;
import com.cydavio.library.http.entity.HttpRequest;
import com.cydavio.library.utils.NetworkUtil;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.app.App;
import com.pelvaro.smokepay.session.AppPrefs;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract class ApiBase extends DeviceInfoBase {
    private boolean broadcastEnabled = true;
    private HttpManager httpClient;
    /**
     * Passed to the HttpManager when it is built, and also called directly by request() when
     * offline. Both methods run the subclass hook before the broadcast, so the caller's callback
     * sees the result first.
     */
    private HttpCallback2 responseListener = new HttpCallback2() {

        @Override
        public void onResponse(String response, int status, int errorNo) {
            ApiBase.this.onFailure(response, errorNo);
            sendDefaultBroadcast(App.getInstance());
        }

        @Override
        public void onError(String response, int status, int errorNo) {
            ApiBase.this.onSuccess(response, status, errorNo);
            sendDefaultBroadcast(App.getInstance());
        }
    };

    protected final void request(String url, Map<String, String> params) {
        // Without a network no request is made. The network_err string goes through onError with
        // -1 for both numbers, so callers get it on the same path as server results, followed by
        // the broadcast.
        if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
            responseListener.onError(App.getInstance().getString(R.string.network_err), -1, -1);
        } else {
            // url is relative to baseUrl. For example, "m/tk/mem/member/memMine.do" is appended to
            // baseUrl to form the full endpoint.
            String u = ApiUrls.baseUrl + url;
            HttpConfig config = getHttpClient().getConfig();
            // These six config values are written before every request. Each call therefore
            // carries the session token, version name and Android id, plus the last stored
            // location and city code as they are at that moment.
            config.put("token", this.fetchSession());
            config.put("appNo", this.getVersionName(App.getInstance()));
            config.put("i", this.getAndroidId(App.getInstance()));
            config.put("longitude", AppPrefs.getInstance().getLastLng());
            config.put("latitude", AppPrefs.getInstance().getLastLat());
            config.put("areaCode", AppPrefs.getInstance().getCityCode());
            getHttpClient().request("POST", u, params);
        }

    }

    /**
     * Builds the HttpManager on first use and keeps it for the life of this instance. Because it
     * is built with responseListener, all of its results reach this instance's hooks.
     */
    private HttpManager getHttpClient() {
        if (httpClient == null) {
            httpClient = new HttpManager(responseListener, App.getInstance().getApplicationContext()) {
                @Override
                public HttpRequest parseResponse(HttpRequest request) throws JSONException {
                    // A body that isn't a JSON object throws here, and one whose resultCode is
                    // missing or null throws below. In both cases no status or message is set.
                    JSONObject jsonObject = new JSONObject(request.response.body);
                    if (!jsonObject.isNull("resultCode")) {
                        int resultCode = jsonObject.getInt("resultCode");
                        // resultCode 1 maps to 200. Code 2 logs the user out and maps to 2 (the
                        // screens' "log in again" code) with the forced-offline message. Any other
                        // code maps to 99991 with the server's message, or an empty one.
                        if (1 == resultCode) {
                            request.status = 200;
                        } else if (resultCode == 2) {
                            AppPrefs.getInstance().logout();
                            request.response.message = App.getInstance().getApplicationContext().getString(R.string.login_forced_offline);
                            request.status = 2;
                        } else {
                            if (!jsonObject.isNull("message")) {
                                request.response.message = jsonObject.getString("message");
                            } else {
                                request.response.message = "";
                            }
                            request.status = 99991;
                        }
                    } else {
                        throw new JSONException("error to parse!");
                    }
                    return request;
                }
            };
        }
        return httpClient;
    }

    // called from the listener's onResponse
    public abstract void onFailure(String t, int errorNo);

    // called from the listener's onError, also when there is no network
    public abstract void onSuccess(String t, int errorNo, int code);

    /**
     * 发送默认广播
     *
     * @param context
     */
    private void sendDefaultBroadcast(Context context) {
        // Always passes false, and this is the only caller of sendBroadcast, so state is never
        // true in this class.
        sendBroadcast(context, false);
    }

    /**
     * 发送广播
     *
     * @param context
     * @param state
     */
    private void sendBroadcast(Context context, Boolean state) {
        if (broadcastEnabled) {
            try {
                // The package lookup only supplies the package name for the action. For example,
                // package "a.b" gives the action "a.b.broadcast". If the lookup fails, the error
                // is logged and nothing is broadcast.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                Intent intent = new Intent();
                intent.setAction(packageInfo.packageName + ".broadcast");
                intent.putExtra("intent", 36864);
                intent.putExtra("state", state);
                // Sent through the application instance. The context argument is used only to read
                // the package.
                App.getInstance().sendBroadcast(intent);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("HttpBiz", e.getMessage());
            }
        }
    }
}
