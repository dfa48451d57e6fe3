/*
 * Takes the callback intent WeChat opens, both on creation and when the running page gets a new
 * one, and hands it to the SDK, which calls onReq or onResp on this page. The page shows nothing
 * and finishes after any response.
 */
package com.pelvaro.smokepay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.greenrobot.event.EventBus;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页（微信按包名.wxapi.WXPayEntryActivity打开），把错误码以"wxpay"事件发出
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest callback intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types post no event but still close the page.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBusEntity entity = new EventBusEntity();
            entity.setName("wxpay");
            entity.setBody(resp.errCode);
            EventBus.getDefault().post(entity);
        }
        finish();
    }
}
