package com.pelvaro.smokepay.account;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the screens of a test and destroys them after it, so that no screen stays subscribed to
 * EventBus (or registered for broadcasts) into a later test.
 */
final class Screens {
    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    private Screens() {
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

    static void closeAll() {
        for (ActivityController<?> controller : opened) {
            controller.destroy();
        }
        opened.clear();
    }
}
