/*
 * On any broadcast received, starts the message service, then opens the launch activity of the
 * hard-coded app package; the intent's action is never checked.
 */
package com.pelvaro.smokepay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvaro.smokepay.service.HXReceiverMessageService;

/**
 * 启动开机服务
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Explicit intent names the service class, so no intent-filter matching is involved.
        Intent service = new Intent(context,HXReceiverMessageService.class);
        context.startService(service);


        Log.v("TAG", "开机自动服务自动启动.....");

        // 启动应用，参数为需要自动启动的应用的包名
        Intent mainActivityIntent = context.getPackageManager().getLaunchIntentForPackage(
                "com.pelvaro.smokepay");
        context.startActivity(mainActivityIntent);
    }

}
