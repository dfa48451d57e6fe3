/*
 * Registers a phone number with an SMS code. When the base calls onFailure, the text is read as a
 * login response. The token, the user JSON, the user id and the phone number are saved to
 * AppPrefs, the callback's onSuccess is called, and a "login" event is posted on EventBus 200 ms
 * later.
 */
package com.pelvaro.smokepay.api;

import android.os.Handler;

import de.greenrobot.event.EventBus;
import com.cydavio.library.http.callback.HttpCallback2;
import com.google.gson.Gson;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.wrapper.LoginWrapper;
import com.pelvaro.smokepay.session.AppPrefs;

import java.util.HashMap;
import java.util.Map;

public class RegisterApi extends ApiBase {

    private HttpCallback2 callback;

    public void register(String phone, String checkCode, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("mobile", phone);
        paramMap.put("smsCode", checkCode);

        request("m/mem/member/registerd.do", paramMap);
    }

    @Override
    public void onFailure(String errorMsg, int httpResCode) {
        // The text must be JSON that Gson can map to LoginWrapper. The next lines call getData()
        // without a null check, so a response without data stops here before the callback runs.
        LoginWrapper wrapper = new Gson().fromJson(errorMsg, LoginWrapper.class);
        AppPrefs.getInstance().saveToken(wrapper.getToken());
        AppPrefs.getInstance().saveUserInfo(new Gson().toJson(wrapper.getData()));
        AppPrefs.getInstance().saveUserId(wrapper.getData().getMainId());
        AppPrefs.getInstance().saveLoginName(wrapper.getData().getPhoneNo());

        // new Handler() binds to the calling thread's Looper, so this hook must run on a thread
        // that has one. The post is delayed, so the callback below runs before the login event
        // fires.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getHttpClient();
            }
        }, 200);
        callback.onSuccess(errorMsg, 1, httpResCode);
    }

    @Override
    public void onSuccess(String response, int httpResCode, int dataType) {
        callback.onFailure(response, httpResCode, dataType);
    }

    /**
     * 发送登录事件
     **/
    private void getHttpClient() {
        EventBusEntity eventBusEntity = new EventBusEntity();
        eventBusEntity.setName("login");
        eventBusEntity.setBody(true);
        EventBus.getDefault().post(eventBusEntity);
    }
}
