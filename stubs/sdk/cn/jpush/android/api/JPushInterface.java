// Stand-in for the JPush SDK (a push service): keeps the alias in its preferences ("jpush", key "alias") and answers through the callback (0, or 1 for an empty alias, which it refuses); its notifications are broadcasts with the actions below.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        final boolean ok = !TextUtils.isEmpty(alias);
        if (ok) {
            context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(ok ? 0 : 1, alias, null);
            }
        });
    }

    // Usage statistics: there is no service to count for.
    public static void onResume(Context context) { }
    public static void onPause(Context context) { }
}
