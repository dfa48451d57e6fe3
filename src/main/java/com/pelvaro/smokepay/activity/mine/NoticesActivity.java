/*
 * Builds the combined message inbox: one row per server notice category from
 * MessageApi.getNewMessages, then the user's chat conversations from EMChatManager, newest first.
 * initData clears the app-wide unread flag and announces this over EventBus, then starts the
 * notice request. The request's success callback fills the conversations list and only then
 * appends the chat rows and refreshes the adapter. Tapping a chat row (type 4) opens the chat
 * screen; any other row opens NoticeListActivity for that notice type. The activity registers with
 * EventBus when its layout is set and unregisters in onDestroy.
 */
package com.pelvaro.smokepay.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.util.DateUtils;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.easeui.HXChatFragmentActivity;
import com.pelvaro.smokepay.adapter.NoticeConvAdapter;
import com.pelvaro.smokepay.api.MessageApi;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.NoticeConv;
import com.pelvaro.smokepay.dao.MessageDao;
import com.pelvaro.smokepay.session.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;

    /**
     * Holds the user id from AppPrefs, used as the owner key for unread counts in MessageDao.
     */
    private String userName;

    /**
     * Filled by both loaders and read by the item-click handler, which indexes it by row position,
     * so it must hold rows in display order.
     */
    private ArrayList<NoticeConv> conversations;

    private EaseUI.EaseUserProfileProvider userProfileProvider;

    private NoticeConvAdapter adapter;

    private MessageDao messageDao;

    @Override
    public void initContentView(Bundle savedInstanceState, String path) {
        setContentView(R.layout.acitivity_notices);
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        listView = (ListView) this.findViewById(R.id.mListView);

        listView.setOnItemClickListener(this);

        messageDao = MessageDao.getInstance();
    }

    @Override
    public void initData() {
        userName = AppPrefs.getInstance().getUserId();
        conversations = new ArrayList<>();

        adapter = new NoticeConvAdapter(context);
        listView.setAdapter(adapter);
        adapter.setData(conversations);
        userProfileProvider = EaseUI.getInstance().getUserProfileProvider();

        clearUnreadFlag();
        loadSystemNotices();
    }

    public void refreshNotices() {

    }

    private void clearUnreadFlag() {
        AppPrefs.getInstance().setUnReadMessage(false);
        //通知会话页改变状态
        EventBusEntity eventBusEntity = new EventBusEntity();
        // onEventMainThread in this class handles the same event name, so this activity also
        // receives its own post if it is registered by then.
        eventBusEntity.setName("unReadMessage");
        eventBusEntity.setBody(false);
        EventBus.getDefault().post(eventBusEntity);
    }

    private void loadSystemNotices() {
        MessageApi messageApi = new MessageApi();
        messageApi.getNewMessages(new HttpCallback2() {
            @Override
            public void onSuccess(String json, int code, int id) {
                try {
                    JSONObject result = new JSONObject(json);
                    // getJSONArray throws when "data" is missing or is not an array. The catch
                    // below then only logs the error, and no chat rows are added.
                    JSONArray itemsJson = result.getJSONArray("data");
                    NoticeConv conv;
                    // Chat conversations follow the notice items, also when "data" is empty.
                    if(itemsJson.length() > 0) {
                        for (int i=0;i<itemsJson.length();i++) {
                            JSONObject item = itemsJson.getJSONObject(i);
                            conv = new NoticeConv();
                            conv.setContent(item.getString("content"));
                            conv.setLastTime(item.getString("createTime"));
                            // The type arrives as a string and is stored as an int, and its string
                            // form is also the key for the unread count.
                            conv.setType(Integer.parseInt(item.getString("type")));
                            conv.setUnReadNum(messageDao.countUnread(userName, item.getString("type")));
                            conversations.add(conv);
                        }
                    }
                    loadChatConversations();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg, int code, int id) {
                ToastUtils.show(context, msg);
            }
        });
    }

    private void loadChatConversations() {
        List<EMConversation> list = getChatConversations();
        for (EMConversation conv : list) {
            NoticeConv noticeConv = new NoticeConv();
            // Type 4 marks chat rows, and onItemClick uses it to open the chat screen instead of a
            // notice list.
            noticeConv.setType(4);
            noticeConv.setLastTime(DateUtils.getTimestampString(new Date(conv.getLastMessage().getMsgTime())));
            // The nickname comes from EaseUI's profile provider, looked up by the conversation's
            // user name.
            noticeConv.setTitle(userProfileProvider.getUser(conv.getUserName()).getNick());
            noticeConv.setEmMessage(conv.getLastMessage());
            conversations.add(noticeConv);
        }
        adapter.setData(conversations);
    }

    protected List<EMConversation> getChatConversations() {
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        // The Hashtable's values are iterated under its lock, so its own synchronized methods
        // cannot change the map mid-loop.
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                // Conversations with no messages are skipped, since the last message's time is
                // needed both for sorting and for the row's timestamp.
                if (conversation.getAllMessages().size() != 0) {
                    sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                }
            }
        }
        try {
            // If sorting throws, the error is logged and the list keeps its unsorted order.
            sortByTime(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<EMConversation> list = new ArrayList<EMConversation>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            list.add(sortItem.second);
        }
        return list;
    }

    private void sortByTime(List<Pair<Long, EMConversation>> conversationList) {
        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(Pair<Long, EMConversation> con1, Pair<Long, EMConversation> con2) {
                // Orders by last-message time, descending. With times 100 and 200, con1 at 100
                // returns 1, so the conversation at 200 comes first.
                if (con1.first.longValue() == con2.first.longValue()) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }

    public void onEventMainThread(EventBusEntity eventBusEntity) {
        if(eventBusEntity.getName().equals("unReadMessage")) {
            refreshNotices();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes conversations directly, in the order the rows were added.
        int type = conversations.get(position).getType();
        Intent intent = new Intent();
        switch (type) {
            case 4:
                intent = new Intent(context, HXChatFragmentActivity.class);
                // The chat partner id comes from the last message's user name and reaches the chat
                // screen as "hxId".
                intent.putExtra("hxId", conversations.get(position).getEmMessage().getUserName());
                intent.putExtra("nickname", conversations.get(position).getTitle());
                startActivity(intent);
                break;
            default:
                intent.setClass(context, NoticeListActivity.class);
                // The int type is passed back as a string, e.g. 1 becomes "1", which
                // NoticeListActivity maps to its title and fetch type.
                intent.putExtra("type", "" + type);
                startActivity(intent);
                break;
        }

    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, before the superclass's onResume.
        refreshNotices();
        super.onResume();
    }
}
