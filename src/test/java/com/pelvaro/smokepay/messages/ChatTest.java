/*
 * Tests the chat message path through HXReceiverMessageService, created before each test. On an
 * incoming chat, the tests expect it to post an unReadMessage event and set the unread flag. It
 * also looks up the sender's nick by phone, stores it and raises a notification. The tests also
 * open HXChatFragmentActivity and its conversation list. The class registers itself on EventBus to
 * collect unread events, and after each test it unregisters itself and the service's chat listener
 * so nothing carries into the next test.
 */
package com.pelvaro.smokepay.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.MainActivity;
import com.pelvaro.smokepay.activity.easeui.EaseConversationActivity;
import com.pelvaro.smokepay.activity.easeui.HXChatFragmentActivity;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.dao.HxUserDao;
import com.pelvaro.smokepay.service.HXReceiverMessageService;
import com.pelvaro.smokepay.session.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

/** Chat: the notifier tells of a merchant's message and opens the chat; the chat and its conversation list. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends Servers {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bodies of unReadMessage events, in arrival order.
     */
    private final List<Object> unread = new ArrayList<Object>();
    private ServiceController<HXReceiverMessageService> service;

    @Before
    public void signIn() {
        // The chat manager is a singleton that outlives each test, so its conversations are
        // cleared to start unread counts and the conversation list empty.
        EMChatManager.getInstance().getAllConversations().clear();
        signIn("token-1", "u1", null);
        // Starting from false lets the later assertTrue prove the service set the flag.
        AppPrefs.getInstance().setUnReadMessage(false);
        EventBus.getDefault().register(this);
        service = Robolectric.buildService(HXReceiverMessageService.class, new Intent(app, HXReceiverMessageService.class)).create();
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        // Detaches this test's service from the singleton chat manager so it does not also handle
        // messages in later tests.
        EMChatManager.getInstance().unregisterEventListener(service.get());
    }

    /**
     * EventBus finds this method by its name and calls it on the main thread; only unReadMessage
     * events are kept.
     */
    public void onEventMainThread(EventBusEntity event) {
        if (event.getName().equals("unReadMessage")) {
            unread.add(event.getBody());
        }
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void newMessageMarksUnreadNotifiesWithTheFetchedNameAndOpensTheChat() {
        backend.answer("c/sto/merchant/queryNameByPhoneNo.do",
                "{\"resultCode\":1,\"data\":[{\"username\":\"13800000001merchant\",\"nick\":\"老王烟酒\"}]}");
        MessageCentreTest.receiveChat("13800000001merchant", "到货了");
        // The name lookup is asynchronous, so waiting for the notification also waits for it.
        Servers.settle(() -> !notifications().isEmpty());

        // Exactly one unread event, with body true.
        assertEquals(Collections.<Object>singletonList(true), unread);
        assertTrue(AppPrefs.getInstance().hasUnReadMessage());
        // The phones parameter is a JSON array holding the sender's username.
        assertEquals("[\"13800000001merchant\"]", backend.posted("c/sto/merchant/queryNameByPhoneNo.do").get(0).get("phones"));
        assertEquals("老王烟酒", HxUserDao.getInstance().findByUsername("13800000001merchant").getNick());
        Notification notification = notifications().get(0);
        assertEquals("老王烟酒:到货了", shadowOf(notification).getContentText().toString());
        // the next one takes the stored name without asking the server again
        MessageCentreTest.receiveChat("13800000001merchant", "明天送");
        Servers.settle(() -> notifications().size() == 2);
        assertEquals("老王烟酒:明天送", shadowOf(notifications().get(1)).getContentText().toString());
        // Still one lookup after two messages: the second name came from HxUserDao.
        assertEquals(1, backend.posted("c/sto/merchant/queryNameByPhoneNo.do").size());

        // the notification opens the chat, titled from the saved name; back leads home
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // The title comes from the saved name, and opening the chat clears the conversation's
        // unread count.
        HXChatFragmentActivity chat = open(HXChatFragmentActivity.class, open);
        assertEquals("老王烟酒", ((TextView) chat.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(0, EMChatManager.getInstance().getAllConversations().get("13800000001merchant").getUnreadMsgCount());
        // Opened from the notification, finishing starts MainActivity; in the next test, opened
        // with hxId and nickname, finishing starts nothing.
        chat.actionFinish(null);
        assertEquals(MainActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void chatTitledByTheCallersNicknameListsConversations() {
        MessageCentreTest.receiveChat("13800000002merchant", "你好");
        Intent intent = new Intent(app, HXChatFragmentActivity.class);
        intent.putExtra("hxId", "13800000002merchant");
        intent.putExtra("nickname", "李记");
        HXChatFragmentActivity chat = open(HXChatFragmentActivity.class, intent);
        assertEquals("李记", ((TextView) chat.findViewById(R.id.tvTitle)).getText().toString());
        chat.actionFinish(null);
        assertNull(shadowOf(chat).getNextStartedActivity());

        chat.findViewById(R.id.tvConv).performClick();
        Intent list = shadowOf(chat).getNextStartedActivity();
        assertEquals(EaseConversationActivity.class.getName(), list.getComponent().getClassName());
        EaseConversationActivity conversations = open(EaseConversationActivity.class, list);
        // The list is the container's first child; position 0 is the single conversation, since
        // setup cleared the rest.
        ListView rows = (ListView) ((android.view.ViewGroup) conversations.findViewById(R.id.container)).getChildAt(0);
        rows.performItemClick(null, 0, 0);
        Intent again = shadowOf(conversations).getNextStartedActivity();
        assertEquals("13800000002merchant", again.getStringExtra("hxId"));
    }

    @Test
    public void noNotificationWhileTheChatIsInFrontAndTheIdAsNameWhenUnknown() {
        // Putting the chat screen on top of the running task makes the service see the chat in
        // front: no notification and no unread event.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, HXChatFragmentActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        MessageCentreTest.receiveChat("13800000003merchant", "在吗");
        Servers.settle();
        assertTrue(notifications().isEmpty());
        assertTrue(unread.isEmpty());

        // An empty task list means the chat is no longer in front.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        // An empty answer finds no nick: the notification uses the id as name and nothing is
        // stored.
        backend.answer("c/sto/merchant/queryNameByPhoneNo.do", "{\"resultCode\":1,\"data\":[]}");
        MessageCentreTest.receiveChat("13800000003merchant", "在吗");
        Servers.settle(() -> !notifications().isEmpty());
        assertEquals("13800000003merchant:在吗", shadowOf(notifications().get(0)).getContentText().toString());
        assertNull(HxUserDao.getInstance().findByUsername("13800000003merchant"));

        // each notification opens its own sender's chat
        MessageCentreTest.receiveChat("13800000004merchant", "好的");
        Servers.settle(() -> notifications().size() == 2);
        // Each notification's text before the first colon must equal the hxId in its own content
        // intent, so two senders do not share one intent.
        for (Notification notification : notifications()) {
            String text = shadowOf(notification).getContentText().toString();
            assertEquals(text.substring(0, text.indexOf(':')), shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("hxId"));
        }
    }
}
