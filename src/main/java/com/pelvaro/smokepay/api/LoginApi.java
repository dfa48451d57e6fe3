/*
 * Logs a member in with either a password or an SMS code, posting the account and the stored city
 * code. When the base listener's onResponse path fires, onFailure schedules a "login" EventBus
 * event 200 ms later and at once forwards the response to the caller. The caller's handler
 * therefore runs before the event is posted. The other path only forwards to the caller.
 */
package com.pelvaro.smokepay.api;

import android.os.Handler;

import de.greenrobot.event.EventBus;
import com.cydavio.library.http.callback.HttpCallback2;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.session.AppPrefs;

import java.util.HashMap;
import java.util.Map;

public class LoginApi extends ApiBase {


    private HttpCallback2 callback;

    public void login(String account, String password, String smsCode, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("areaCode", AppPrefs.getInstance().getCityCode());
        // A non-empty password takes precedence and smsCode is not sent. With an empty password,
        // only smsCode is sent. A null password throws NullPointerException here.
        if (!password.isEmpty()) {
            params.put("password", password);
        } else {
            params.put("smsCode", smsCode);
        }
        request("m/mem/member/doLogin.do", params);
    }

    @Override
    public void onFailure(String t, int errorNo) {
        // new Handler() binds to the calling thread's Looper, so this hook has to run on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                postLoginEvent();
            }
        }, 200);
        callback.onResponse(t, 1, errorNo);
    }

    @Override
    public void onSuccess(String t, int errorNo, int code) {
        callback.onError(t, errorNo, code);
    }

    //发送登录通知
    private void postLoginEvent() {
        // Posts name "login" with body true to every subscriber on the default EventBus.
        EventBusEntity bean = new EventBusEntity();
        bean.setName("login");
        bean.setBody(true);
        EventBus.getDefault().post(bean);
    }
}
