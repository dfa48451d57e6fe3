package com.pelvaro.smokepay.account;

import android.app.Activity;
import android.content.Intent;

import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.server.Backend;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the account tests: starts the server stand-ins before each test, opens its screens and
 * destroys them after it, so that no screen stays subscribed to EventBus (or registered for
 * broadcasts) into a later test.
 */
abstract class Screens {
    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
    protected Backend backend;

    @Before
    public void startServers() {
        backend = Servers.start();
    }

    @After
    public void closeAll() {
        for (ActivityController<?> controller : opened) {
            controller.destroy();
        }
        opened.clear();
    }

    static <T extends Activity> ActivityController<T> create(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        opened.add(controller);
        return controller.create();
    }

    /** Started, resumed and visible, as the intent's sender would have it. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return create(screen, intent).start().postCreate(null).resume().visible().get();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, null);
    }
}
