package com.pelvaro.smokepay.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.server.Backend;
import com.pelvaro.smokepay.session.AppPrefs;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Base of the shop tests: each starts as a signed-in member in Xiamen with the server constants
 * loaded, as the home screen leaves it, and closes the screens it opened.
 */
@RunWith(RobolectricTestRunner.class)
abstract class Shop {
    static Backend backend;
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final AtomicInteger running = new AtomicInteger();
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void signIn() {
        // A fresh event bus: one whose main-thread message a reset looper dropped in an earlier test
        // would hold back every event posted off the main thread (the push link's).
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        backend = Servers.start();
        // billing answers unpaid unless a test says otherwise
        PayTask.setAnswer("6001", "");
        WXAPIFactory.setPayAnswer(-2);
        // the app's requests run on a pool that counts them, so a test can wait for their answers
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            POOL.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        AppPrefs prefs = AppPrefs.getInstance();
        prefs.saveToken("token-1");
        prefs.saveUserId("u1");
        prefs.setVip(false);
        prefs.saveCommonInfo("{\"distance\":\"1000\",\"deliverPrice\":\"5\",\"areaDeliverTag\":\"1\",\"pointRate\":\"0.01\",\"evaluateValue\":\"20\"}");
    }

    /** Answers path with {resultCode:1, data}. */
    static void ok(String path, String data) {
        backend.answer(path, "{\"resultCode\":1,\"message\":\"\",\"data\":" + data + "}");
    }

    /** The last form the app posted to path. */
    static Map<String, String> last(String path) {
        List<Map<String, String>> forms = backend.posted(path);
        return forms.isEmpty() ? null : forms.get(forms.size() - 1);
    }

    /** Checks a posted form: each key, then the value sent under it. */
    static void posted(Map<String, String> form, String... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            assertEquals(keysAndValues[i], keysAndValues[i + 1], form.get(keysAndValues[i]));
        }
    }

    /** Lets the app's requests finish and their answers reach the screens. */
    static void settle() {
        Servers.settle(() -> running.get() == 0 && Looper.getMainLooper().getQueue().isIdle());
        // as Android does, screens that finished are destroyed and stop hearing the app's events
        for (ActivityController<?> controller : opened) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
    }

    /** Waits up to about six seconds for what the push link brings. */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 3 && !done.getAsBoolean(); i++) {
            Servers.settle(done);
        }
    }

    /** An intent for the app's screen cls. */
    static Intent intent(Class<?> cls) {
        return new Intent().setClassName("com.pelvaro.smokepay", cls.getName());
    }

    static <T extends Activity> T open(Class<T> cls) {
        return open(cls, intent(cls));
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        opened.add(controller);
        T activity = controller.setup().get();
        settle();
        return activity;
    }

    /** Destroys the screens a test opened, so none stays subscribed to the app's events. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        opened.clear();
    }

    /** The screen that from started last, which must be a cls. */
    static Intent started(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Hands what callee set as its result to caller, which started it with request. */
    static void answer(Activity caller, Intent request, Activity callee) {
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the screen that from started last, with its intent. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        return open(cls, started(from, cls));
    }

    /** The view of row i of a list, laid out by its adapter. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** The rows a list holds, its pull-to-refresh header and load-more footer aside. */
    static int count(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Types the wallet password into its dialog. */
    static void password(String digits) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etPayPassword)).setText(digits);
        settle();
    }

    /** Confirms the dialog on show. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirmOk).performClick();
        settle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }
}
