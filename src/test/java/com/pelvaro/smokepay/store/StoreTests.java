package com.pelvaro.smokepay.store;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.server.Backend;
import com.pelvaro.smokepay.session.AppPrefs;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/** Small helpers for the store tests: backend answers in single-quoted JSON, sign-in, screen reads. */
final class StoreTests {
    private static final Map<String, Integer> before = new HashMap<String, Integer>();
    private static Backend backend;
    private static final AtomicInteger running = new AtomicInteger();
    /** Runs the app's background tasks as AsyncTask does, counting those not yet done. */
    private static final Executor COUNTED = task -> {
        running.incrementAndGet();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                task.run();
            } finally {
                running.decrementAndGet();
            }
        });
    };

    private StoreTests() {
    }

    /** Answers each path with {resultCode:1,data:<data>} (path/data pairs); posted(path) counts from here. */
    static void answer(String... pathsAndData) {
        backend = Servers.start();
        ShadowPausedAsyncTask.overrideExecutor(COUNTED);
        before.clear();
        for (int i = 0; i < pathsAndData.length; i += 2) {
            backend.answer(pathsAndData[i], ("{'resultCode':1,'data':" + pathsAndData[i + 1] + "}").replace('\'', '"'));
            before.put(pathsAndData[i], backend.posted(pathsAndData[i]).size());
        }
    }

    /** The forms the app posted to an answered path since answer(). */
    static List<Map<String, String>> posted(String path) {
        List<Map<String, String>> all = backend.posted(path);
        return all.subList(before.get(path), all.size());
    }

    /** Waits until the app has posted to path n times since answer() and its requests are answered. */
    static void await(String path, int n) {
        Servers.settle(() -> posted(path).size() >= n && answered());
    }

    /** Lets the app's requests (background tasks) finish and their results reach the screen. */
    static void settle() {
        Servers.settle(StoreTests::answered);
    }

    private static boolean answered() {
        return running.get() == 0;
    }

    /** Signed in as a user whose real name is verified ("1") or not. */
    static void signIn(String ifVerify) {
        AppPrefs.getInstance().saveToken("token1");
        AppPrefs.getInstance().saveUserInfo("{\"phoneNo\":\"13800000000\",\"ifVerify\":\"" + ifVerify + "\"}");
    }

    static void signOut() {
        AppPrefs.getInstance().saveToken(null);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static Intent next(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** The activity that activity started last, which must be a type. */
    static Intent opened(Activity activity, Class<?> type) {
        Intent intent = next(activity);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String text(View view) {
        if (view instanceof TextSwitcher) {
            // Robolectric's view animator keeps its own shown index, so every setText lands in the
            // switcher's next view.
            view = ((TextSwitcher) view).getNextView();
        }
        return ((TextView) view).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /** The texts of the views, joined by "|". */
    static String texts(Activity activity, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            texts.append(texts.length() > 0 ? "|" : "").append(text(activity, id));
        }
        return texts.toString();
    }
}
