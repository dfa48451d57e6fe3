package com.pelvaro.smokepay.store;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.server.Backend;
import com.pelvaro.smokepay.session.AppPrefs;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** Small helpers for the store tests: backend answers in single-quoted JSON, sign-in, screen reads. */
final class StoreTests {
    private StoreTests() {
    }

    /** The backend, with path answering {resultCode:1,data:<data>} for each path/data pair. */
    static Backend answer(String... pathsAndData) {
        Backend backend = Servers.start();
        for (int i = 0; i < pathsAndData.length; i += 2) {
            backend.answer(pathsAndData[i], ("{'resultCode':1,'data':" + pathsAndData[i + 1] + "}").replace('\'', '"'));
        }
        return backend;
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
        Servers.settle();
        return activity;
    }

    /** Waits until the app has posted to path n times. */
    static void await(Backend backend, String path, int n) {
        Servers.settle(() -> backend.posted(path).size() >= n);
        Servers.settle();
    }

    static Intent next(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    static String text(View view) {
        if (view instanceof TextSwitcher) {
            view = ((TextSwitcher) view).getCurrentView();
        }
        return ((TextView) view).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }
}
