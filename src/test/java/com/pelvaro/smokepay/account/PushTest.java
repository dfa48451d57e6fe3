/*
 * Sends broadcasts to the application and checks how the app's receivers react. A JPush or MiPush
 * message that arrives is stored as unread for the signed-in member and marks the message icon on
 * the personal centre. An opened message starts the web screen when it carries a URL, or the
 * notices list when it does not. A boot broadcast starts the chat message service and the welcome
 * screen. Each helper idles the main looper after sending, so the receiver has run before the
 * asserts.
 */
package com.pelvaro.smokepay.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.ProgressWebViewActivity;
import com.pelvaro.smokepay.activity.WelcomeActivity;
import com.pelvaro.smokepay.activity.mine.MineActivity;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.dao.MessageDao;
import com.pelvaro.smokepay.service.HXReceiverMessageService;
import com.pelvaro.smokepay.session.AppPrefs;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/** The push receivers (JPush, MiPush) and the boot receiver, as the manifest declares them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends Servers {
    private Application app;

    @Before
    public void setUp() {
        signIn("tok-7", "7", MineTest.MEMBER);
        // The unread flag is cleared first, so the later asserts see it set by the push alone.
        AppPrefs.getInstance().setUnReadMessage(false);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Both push paths carry this JSON under the json key. Type picks the category counted as
     * unread, and an empty url leads to the notices list, not the web screen.
     */
    private static String message(String type, String url) {
        return "{\"title\":\"新品上架\",\"content\":\"快来看看\",\"type\":\"" + type + "\",\"url\":\"" + url
                + "\",\"createTime\":\"2024-05-01 10:00:00\"}";
    }

    private void jpush(String action, String message) {
        // JPush hands its payload over as a JSON object string in the extras, so the message is
        // wrapped as the value of json inside that object.
        app.sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA,
                new Gson().toJson(Collections.singletonMap("json", message))));
        ShadowLooper.idleMainLooper();
    }

    private void mipush(String kind, String message) {
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).putExtra("kind", kind)
                .putExtra("message", new MiPushMessage(null, null, Collections.singletonMap("json", message))));
        ShadowLooper.idleMainLooper();
    }

    private void assertOpened(Class<?> screen) {
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        // A screen started from a receiver has no activity task to join, so the new-task flag must
        // be set.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void jpushMessageIsSavedUnreadAndOpened() {
        MineActivity mine = open(MineActivity.class);
        assertFalse(mine.findViewById(R.id.ivMsg).isSelected());
        jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, message("3", ""));
        // The count is kept per member and type: type 3 for member 7, the id that signIn used.
        assertEquals(1, MessageDao.getInstance().countUnread("7", "3"));
        assertTrue(AppPrefs.getInstance().hasUnReadMessage());
        assertTrue(mine.findViewById(R.id.ivMsg).isSelected());

        jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, message("3", "https://localhost/news.html"));
        // Peeked rather than taken, so assertOpened can still consume the same intent afterwards.
        Intent web = shadowOf(app).peekNextStartedActivity();
        assertOpened(ProgressWebViewActivity.class);
        assertEquals("https://localhost/news.html", web.getStringExtra("extra:url"));
        assertEquals("新品上架", web.getStringExtra("extra:title"));
        // The same message with an empty URL has to open the notices list instead of the web
        // screen.
        jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, message("3", ""));
        assertOpened(NoticesActivity.class);
    }

    @Test
    public void miPushMessageIsSavedUnreadAndOpened() {
        MineActivity mine = open(MineActivity.class);
        mipush("arrived", message("2", ""));
        assertEquals(1, MessageDao.getInstance().countUnread("7", "2"));
        assertTrue(AppPrefs.getInstance().hasUnReadMessage());
        assertTrue(mine.findViewById(R.id.ivMsg).isSelected());

        mipush("clicked", message("2", "https://localhost/act.html"));
        assertEquals("https://localhost/act.html", shadowOf(app).peekNextStartedActivity().getStringExtra("extra:url"));
        assertOpened(ProgressWebViewActivity.class);
        mipush("clicked", message("2", ""));
        assertOpened(NoticesActivity.class);
    }

    @Test
    public void bootStartsTheChatNotifierAndTheApp() {
        // The boot receiver starts a service and a screen; each is checked from the application's
        // started queues.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(HXReceiverMessageService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertOpened(WelcomeActivity.class);
    }
}
