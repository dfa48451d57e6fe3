// Stand-in for the Easemob chat SDK (a chat server): tells whether this phone is signed in to chat.
package com.easemob.chat;

public class EMChat {
    private static final EMChat instance = new EMChat();

    public static EMChat getInstance() { return instance; }

    public boolean isLoggedIn() { return EMChatManager.getInstance().user != null; }
}
