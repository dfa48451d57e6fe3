package com.pelvaro.smokepay.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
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
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(final Runnable task) {
                running.incrementAndGet();
                POOL.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } finally {
                            running.decrementAndGet();
                        }
                    }
                });
            }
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

    /** Opens the screen that from started last, with its intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("started " + intent);
        }
        return open(cls, intent);
    }

    /** The view of row i of a list, laid out by its adapter. */
    static View row(ListView list, int i) {
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** The rows a list holds, its pull-to-refresh header and load-more footer aside. */
    static int count(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }
}
