package com.pelvaro.smokepay.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.server.Backend;
import com.pelvaro.smokepay.session.AppPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/** A logged-in member (u1, 13800001111, 120 points) with the backend stand-in running; screens and what they sent. */
final class Session {
    static Backend backend;

    private Session() {
    }

    static Backend login() {
        backend = Servers.start();
        AppPrefs prefs = AppPrefs.getInstance();
        prefs.saveToken("token-u1");
        prefs.saveUserId("u1");
        prefs.saveUserInfo("{\"phoneNo\":\"13800001111\",\"points\":\"120\"}");
        return backend;
    }

    /** Starts a screen with the intent its caller built (or a plain one) and lets the backend answer. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent == null
                ? new Intent(RuntimeEnvironment.getApplication(), screen) : intent).setup().get();
        settle();
        return activity;
    }

    /** Lets the app's requests finish: stops once no request task has run and the main looper has been idle for a few rounds. */
    static void settle() {
        final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        final int[] quiet = {0};
        Servers.settle(() -> {
            boolean idle = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quiet[0] = idle ? quiet[0] + 1 : 0;
            return quiet[0] > 3;
        });
    }

    static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    static String nextScreen(Activity from) {
        Intent intent = next(from);
        return intent == null ? null : intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    static void click(Activity on, int id) {
        on.findViewById(id).performClick();
        settle();
    }

    static void type(Activity on, int id, String text) {
        ((TextView) on.findViewById(id)).setText(text);
    }

    static String text(Activity on, int id) {
        return ((TextView) on.findViewById(id)).getText().toString();
    }

    /** The last form posted to path, or null. */
    static Map<String, String> sent(String path) {
        List<Map<String, String>> forms = backend.posted(path);
        return forms.isEmpty() ? null : forms.get(forms.size() - 1);
    }

    static int count(String path) {
        return backend.posted(path).size();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
