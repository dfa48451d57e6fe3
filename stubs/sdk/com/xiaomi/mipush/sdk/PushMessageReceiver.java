// Stand-in for the MiPush SDK (a push service): the app's receiver of broadcasts with ACTION, whose extra "message" is a command result or a pushed message ("kind": "arrived", "clicked", else pass-through).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    @Override
    public final void onReceive(Context context, Intent intent) {
        Object message = intent.getSerializableExtra("message");
        if (message instanceof MiPushCommandMessage) {
            onCommandResult(context, (MiPushCommandMessage) message);
        } else if ("arrived".equals(intent.getStringExtra("kind"))) {
            onNotificationMessageArrived(context, (MiPushMessage) message);
        } else if ("clicked".equals(intent.getStringExtra("kind"))) {
            onNotificationMessageClicked(context, (MiPushMessage) message);
        } else {
            onReceivePassThroughMessage(context, (MiPushMessage) message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) { }
    public void onNotificationMessageClicked(Context context, MiPushMessage message) { }
    public void onNotificationMessageArrived(Context context, MiPushMessage message) { }
    public void onCommandResult(Context context, MiPushCommandMessage message) { }
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) { }
}
