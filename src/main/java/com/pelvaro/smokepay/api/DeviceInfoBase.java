package com.pelvaro.smokepay.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.pelvaro.smokepay.session.AppPrefs;

/**
 * Device and session helpers: the stored token, the app version name and the Android ID. Each is
 * read on demand through AppPrefs or the Android framework.
 */
public abstract class DeviceInfoBase {

    public static String verifyKey = "YOUR_VERIFY_KEY";
    /**
     * Refreshed from AppPrefs on every fetchSession call, so it can be stale between calls.
     */
    public String cachedSession;

    public String fetchSession() {
        cachedSession = AppPrefs.getInstance().getToken();
        return cachedSession;
    }

    public String getVersionName(Context context) {
        // Falls back to "0" when the package lookup throws, so callers always get a
        // non-null-initialised string.
        String version = "0";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = "0";
        }
        return version;
    }

    @SuppressLint("MissingPermission")
    public String getAndroidId(Context ctx) {
        // Reads the value stored under the ANDROID_ID key through the context's content resolver
        // and returns it unchanged.
        String androidId = Settings.System.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

}
