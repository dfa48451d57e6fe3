// Stand-in for the Easemob chat SDK (a chat server): the messages from one user, kept in memory, and how many are unread.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final String userName;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    int unread;

    EMConversation(String userName) {
        this.userName = userName;
    }

    void add(EMMessage message) {
        messages.add(message);
        unread++;
    }

    public String getUserName() { return userName; }
    public List<EMMessage> getAllMessages() { return messages; }
    public int getUnreadMsgCount() { return unread; }

    public EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public void markAllMessagesAsRead() {
        unread = 0;
    }
}
