package com.pelvaro.smokepay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.LocationClient;
import com.pelvaro.smokepay.api.ApiUrls;
import com.pelvaro.smokepay.server.Backend;
import com.pelvaro.smokepay.server.PushServer;
import com.pelvaro.smokepay.server.UploadServer;
import com.pelvaro.smokepay.session.AppPrefs;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The tests' harness. Starts the three server stand-ins on loopback once (stubs/server) and points the
 * app at them: the backend through ApiUrls.baseUrl, the push server through ApiUrls.serverHost, the
 * storage SDK's zone host through the upload stand-in's proxy (https.proxyHost, https.proxyPort). The
 * phone stands in Xiamen (the location stand-in's fix). The app's requests (its AsyncTasks) are
 * counted, so that a test can wait for their answers. A test that extends it starts with a fresh
 * session store and event bus and with billing answering unpaid; the screens that it opened here
 * are destroyed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Servers {
    public static final String XIAMEN = "24.4798,118.0894,福建省,厦门市,思明区,湖滨南路,1号";
    public static Backend backend;
    public static PushServer push;
    public static UploadServer upload;
    private static String pushHost;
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
    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void freshStart() {
        // a session store on this test's application
        ReflectionHelpers.setStaticField(AppPrefs.class, "instance", null);
        // a fresh event bus: one whose main-thread message a reset looper dropped in an earlier test
        // would hold back every event posted off the main thread (the push link's)
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // billing answers unpaid unless a test says otherwise
        PayTask.setAnswer("6001", "");
        WXAPIFactory.setPayAnswer(-2);
        standIns();
    }

    /** A signed-in member, as the login stores one: the session token, the user id and the user's JSON (either may be null). */
    public static void signIn(String token, String userId, String userInfo) {
        AppPrefs prefs = AppPrefs.getInstance();
        prefs.saveToken(token);
        prefs.saveUserId(userId);
        prefs.saveUserInfo(userInfo);
    }

    /** Lets requests still running answer (not into the next test) and destroys the screens opened here. */
    @After
    public void closeScreens() {
        settle();
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        opened.clear();
    }

    private static synchronized void standIns() {
        try {
            if (backend == null) {
                backend = new Backend().start();
                push = startPush();
                upload = new UploadServer().start();
                // the storage SDK's HTTPS goes through the stand-in's proxy (loopback stays outside it)
                System.setProperty("https.proxyHost", upload.address());
                System.setProperty("https.proxyPort", String.valueOf(upload.proxyPort()));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ApiUrls.baseUrl = backend.baseUrl();
        ApiUrls.serverHost = pushHost;
        System.setProperty(LocationClient.SETTING, XIAMEN);
        ShadowPausedAsyncTask.overrideExecutor(COUNTED);
    }

    /** Port 9090 on the first loopback address where it is free: other runs on the machine may hold one. */
    private static PushServer startPush() throws Exception {
        for (int i = 1; ; i++) {
            try {
                pushHost = "127.0.0." + i;
                return new PushServer().start(pushHost);
            } catch (BindException e) {
                if (i == 20) {
                    throw e;
                }
            }
        }
    }

    /** Lets the app's requests finish and their answers reach the screens. */
    public static void settle() {
        settle(() -> true);
    }

    /** As settle(), until done holds too (at most about two seconds). */
    public static void settle(BooleanSupplier done) {
        for (int i = 0; i < 40 && !(running.get() == 0 && Looper.getMainLooper().getQueue().isIdle()
                && done.getAsBoolean()); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
        // as Android does, screens that finished are destroyed and stop hearing the app's events
        for (ActivityController<?> controller : opened) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
    }

    /** A screen with the intent its caller built (null: a plain one), destroyed after the test. */
    public static <T extends Activity> ActivityController<T> build(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        opened.add(controller);
        return controller;
    }

    /** The screen started, resumed and visible. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return build(screen, intent).setup().get();
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, null);
    }

    /** Opens the screen and lets the backend answer what it asks. */
    public static <T extends Activity> T load(Class<T> screen, Intent intent) {
        T activity = open(screen, intent);
        settle();
        return activity;
    }

    public static <T extends Activity> T load(Class<T> screen) {
        return load(screen, null);
    }

    /** An intent for the app's screen. */
    public static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(View view) {
        if (view instanceof TextSwitcher) {
            // Robolectric's view animator keeps its own shown index, so every setText lands in the
            // switcher's next view.
            view = ((TextSwitcher) view).getNextView();
        }
        return ((TextView) view).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    public static String text(Dialog dialog, int id) {
        return text(dialog.findViewById(id));
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The rows a list holds, its pull-to-refresh header and load-more footer aside (none before its adapter). */
    public static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The screen that from started last, or null. */
    public static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** The screen that from started last, which must be a screen. */
    public static Intent started(Activity from, Class<?> screen) {
        Intent intent = next(from);
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen that from started last, with its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        return load(screen, started(from, screen));
    }

    /** The last form the app posted to path, or null. */
    public static Map<String, String> last(String path) {
        List<Map<String, String>> forms = backend.posted(path);
        return forms.isEmpty() ? null : forms.get(forms.size() - 1);
    }

    public static int posts(String path) {
        return backend.posted(path).size();
    }
}
