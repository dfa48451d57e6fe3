// Stand-in for the WeChat SDK (billing): answers each payment unpaid (errCode -2), or -1 when the request lacks its ids or sign, by starting the app's .wxapi.WXPayEntryActivity as WeChat would; only a test's call to setPayAnswer changes the answer.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String ERR_CODE = "wxapi_errcode";
    private static int payAnswer = -2;

    /** For tests only: the errCode that a complete payment request gets. */
    public static void setPayAnswer(int errCode) {
        payAnswer = errCode;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            // This stand-in plays the WeChat app.
            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                PayReq pay = (PayReq) req;
                boolean complete = !TextUtils.isEmpty(pay.appId) && !TextUtils.isEmpty(pay.partnerId)
                        && !TextUtils.isEmpty(pay.prepayId) && !TextUtils.isEmpty(pay.sign);
                context.startActivity(new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(ERR_CODE, complete ? payAnswer : -1));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
