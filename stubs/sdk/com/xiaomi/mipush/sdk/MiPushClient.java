// Stand-in for the MiPush SDK's client (a push service): keeps the alias in its preferences ("mipush", key "alias") and answers with a command result to the app's PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Collections;

public class MiPushClient {
    /** Sets the alias. */
    public static void setAlias(Context context, String alias, String category) {
        command(context, "set-alias", alias, alias);
    }

    /** Unsets the alias. */
    public static void unsetAlias(Context context, String alias, String category) {
        command(context, "unset-alias", alias, null);
    }

    private static void command(Context context, String command, String alias, String kept) {
        boolean ok = !TextUtils.isEmpty(alias);
        if (ok) {
            context.getSharedPreferences("mipush", Context.MODE_PRIVATE).edit().putString("alias", kept).apply();
        }
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra("message", new MiPushCommandMessage(command, Collections.singletonList(alias),
                        ok ? 0 : 1, ok ? null : "alias is empty")));
    }
}
