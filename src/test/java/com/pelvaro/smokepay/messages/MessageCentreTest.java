/*
 * Drives the notices screen against stubbed server answers, a local message table and the chat
 * manager. It checks that group rows come first with per-user unread badges, and that chat rows
 * follow, newest first. Each test first seeds local rows through saveMessage and chats through
 * receiveChat. It then sets the server answer, opens the screen and waits with settle until the
 * adapter holds the expected rows. Clicks are checked through the intents the screen starts, and
 * the paged notice list is driven through its last-item callback.
 */
package com.pelvaro.smokepay.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvaro.smokepay.activity.easeui.HXChatFragmentActivity;
import com.pelvaro.smokepay.activity.mine.NoticeListActivity;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.bean.HXUser;
import com.pelvaro.smokepay.bean.Message;
import com.pelvaro.smokepay.dao.HxUserDao;
import com.pelvaro.smokepay.dao.MessageDao;
import com.pelvaro.smokepay.session.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;


/** Message centre: the server's groups with their local unread counts, then the chats; a group opens its paged list. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest extends Servers {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A signed-in member, no chats yet. */
    @Before
    public void setUp() {
        // Emptied before each test so that the row counts see only the chats this test receives.
        EMChatManager.getInstance().getAllConversations().clear();
        signIn("token-1", "m1", null);
    }

    /**
     * Builds the row through Gson from spliced JSON with unRead set true, so userId, type, content
     * and the longTime stamp are filled without setters. Nothing is escaped, so the arguments must
     * hold no quote or backslash.
     */
    static void saveMessage(String userId, String type, String content, long time) {
        Message message = new Gson().fromJson("{\"userId\":\"" + userId + "\",\"type\":\"" + type
                + "\",\"content\":\"" + content + "\",\"longTime\":" + time + ",\"unRead\":true}", Message.class);
        MessageDao.getInstance().saveMessage(message);
    }

    static void receiveChat(String from, String text) {
        // Feeds a text message from the given sender into the chat manager; on the notices screen
        // each distinct sender becomes one chat row.
        EMChatManager.getInstance().receiveMessage(new EMMessage(EMMessage.Type.TXT, from, new TextMessageBody(text)));
    }

    private static String rowText(ListView list, int position, int id) {
        // A fresh row is built with no view to recycle, so the bound text can be read without the
        // list ever being laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsGroupsWithUnreadCountsThenChatsNewestFirstAndOpensThem() throws InterruptedException {
        // Starts raised so that the check after the chats are marked read has a flag to see
        // cleared.
        AppPrefs.getInstance().setUnReadMessage(true);
        saveMessage("m1", "2", "系统维护", 1000);
        saveMessage("m1", "2", "新功能", 2000);
        // Belongs to another user, so it must not reach m1's type 1 badge, which row 0 shows
        // hidden.
        saveMessage("u2", "1", "别人的订单", 3000);
        receiveChat("13800000001merchant", "你好");
        Thread.sleep(20); // the chat server stamps each message with the wall clock
        receiveChat("13800000002merchant", "到货了");
        HXUser shop = new HXUser();
        shop.setUsername("13800000002merchant");
        shop.setNick("李记烟酒");
        HxUserDao.getInstance().saveUser(shop);
        backend.answer("m/tk/mem/member/getNewMemberMsg.do", "{\"resultCode\":1,\"data\":["
                + "{\"content\":\"订单已完成\",\"createTime\":\"2024-05-01 10:00\",\"type\":\"1\"},"
                + "{\"content\":\"新功能\",\"createTime\":\"2024-05-02 10:00\",\"type\":\"2\"}]}");

        NoticesActivity notices = open(NoticesActivity.class, new Intent(app, NoticesActivity.class));
        final ListView list = notices.findViewById(R.id.mListView);
        // Four rows: the two groups the server answered with, then one row per sender.
        Servers.settle(() -> list.getAdapter().getCount() == 4);

        // the stored flag is cleared: read chats leave nothing unread
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            conversation.markAllMessagesAsRead();
        }
        assertFalse(AppPrefs.getInstance().hasUnReadMessage());
        ListAdapter rows = list.getAdapter();
        assertEquals(4, rows.getCount());
        assertEquals("交易消息", rowText(list, 0, R.id.tvTitle));
        // m1 has no unread type 1 row, so the badge is hidden rather than showing zero.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.tvUnRead).getVisibility());
        assertEquals("通知消息", rowText(list, 1, R.id.tvTitle));
        // Both type 2 rows saved for m1 are still unread; the server's own type 2 notice does not
        // add to this count.
        assertEquals("2", rowText(list, 1, R.id.tvUnRead));
        assertEquals("到货了", rowText(list, 2, R.id.tvContent));
        // The title is the nickname saved in the user table for that chat id, while the older chat
        // sits below it in row 3.
        assertEquals("李记烟酒", rowText(list, 2, R.id.tvTitle));
        assertEquals("你好", rowText(list, 3, R.id.tvContent));

        // Row 2 is the newest chat, so the started intent carries its id and its saved nickname.
        list.performItemClick(null, 2, 2);
        Intent chat = shadowOf(notices).getNextStartedActivity();
        assertEquals(HXChatFragmentActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13800000002merchant", chat.getStringExtra("hxId"));
        assertEquals("李记烟酒", chat.getStringExtra("nickname"));

        // Row 1 is the type 2 group; its intent is reused below to open the list it names.
        list.performItemClick(null, 1, 1);
        Intent group = shadowOf(notices).getNextStartedActivity();
        assertEquals(NoticeListActivity.class.getName(), group.getComponent().getClassName());

        String path = "m/tk/mem/member/getMemberMsgList.do";
        StringBuilder page = new StringBuilder();
        // Fifteen notices for page one while totalCount says sixteen, which leaves one more page
        // on the server.
        for (int i = 0; i < 15; i++) {
            page.append(i == 0 ? "" : ",").append("{\"content\":\"通知").append(i).append("\",\"type\":\"2\"}");
        }
        backend.answer(path, "{\"resultCode\":1,\"data\":{\"totalCount\":\"16\",\"result\":[" + page + "]}}");
        // Posts made before the list opens are counted, so the indexes below pick out only the
        // list's own requests.
        final int sent = backend.posted(path).size();
        NoticeListActivity noticeList = open(NoticeListActivity.class, group);
        assertEquals("消息", ((TextView) noticeList.findViewById(R.id.tvTitle)).getText().toString());
        // Opening the group list marks that user's type 2 rows read.
        assertEquals(0, MessageDao.getInstance().countUnread("m1", "2"));
        final ListView notes = ((PullToRefreshListView) noticeList.findViewById(R.id.mListView)).getRefreshableView();
        Servers.settle(() -> notes.getCount() >= 15);
        // The first request asks for page 1 of the group's type.
        assertEquals("1", backend.posted(path).get(sent).get("pageNo"));
        assertEquals("2", backend.posted(path).get(sent).get("type"));

        // the next page only while the server holds more than the list
        noticeList.onLastItemVisible();
        // With 15 shown against 16 held, reaching the last item sends exactly one more request,
        // for page 2.
        Servers.settle(() -> backend.posted(path).size() == sent + 2);
        assertEquals("2", backend.posted(path).get(sent + 1).get("pageNo"));
    }

    @Test
    public void withNoNoticesTheChatsStillShow() {
        receiveChat("13800000001merchant", "你好");
        backend.answer("m/tk/mem/member/getNewMemberMsg.do", "{\"resultCode\":1,\"data\":[]}");
        NoticesActivity notices = open(NoticesActivity.class, new Intent(app, NoticesActivity.class));
        final ListView list = notices.findViewById(R.id.mListView);
        Servers.settle(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("你好", rowText(list, 0, R.id.tvContent));
    }

    @Test
    public void unreadCountsMarksAndListsKeepToOneUserAndType() {
        saveMessage("u8", "1", "早", 1000);
        saveMessage("u8", "1", "晚", 3000);
        saveMessage("u8", "2", "通知", 2000);
        saveMessage("u9", "1", "别人的", 4000);
        MessageDao dao = MessageDao.getInstance();
        // Both type 1 rows of u8 count; u8's type 2 row and u9's row do not.
        assertEquals(2, dao.countUnread("u8", "1"));
        // Clears only the pair of u8 and type 1, as the next three counts show.
        dao.markRead("u8", "1");
        assertEquals(0, dao.countUnread("u8", "1"));
        assertEquals(1, dao.countUnread("u8", "2"));
        assertEquals(1, dao.countUnread("u9", "1"));
        List<Message> list = dao.queryMessages("u8", "1");
        assertEquals(2, list.size());
        // Rows come back newest first, the one stamped 3000 before the one stamped 1000, and rows
        // already read are still listed.
        assertEquals("晚", list.get(0).getContent());
    }
}
