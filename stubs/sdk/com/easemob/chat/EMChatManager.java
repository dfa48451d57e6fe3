// Stand-in for the Easemob chat SDK (a chat server): signs in, keeps conversations in memory, and takes the messages that the server delivers (receiveMessage).
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();

    private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
    final Map<EMEventListener, List<EMNotifierEvent.Event>> listeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
    String user;

    public static EMChatManager getInstance() { return instance; }

    // Any user with a password may sign in; the answer comes before login returns.
    public void login(String user, String password, EMCallBack callback) {
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
            callback.onError(-1, "用户名或密码为空");
        } else {
            this.user = user;
            callback.onSuccess();
        }
    }

    public Hashtable<String, EMConversation> getAllConversations() { return conversations; }

    public void unregisterEventListener(EMEventListener listener) { listeners.remove(listener); }

    /** A message that the chat server delivers: kept in its sender's conversation, unread, and told to the listeners. */
    public void receiveMessage(EMMessage message) {
        EMConversation conversation = conversations.get(message.getUserName());
        if (conversation == null) {
            conversation = new EMConversation(message.getUserName());
            conversations.put(message.getUserName(), conversation);
        }
        conversation.add(message);
        EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message);
        for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> entry : new ArrayList<Map.Entry<EMEventListener, List<EMNotifierEvent.Event>>>(listeners.entrySet())) {
            if (entry.getValue().contains(event.getEvent())) {
                entry.getKey().onEvent(event);
            }
        }
    }
}
