// Stand-in for the Easemob chat SDK (a chat server): registers listeners for chat events.
package com.easemob.chat;

import android.content.Context;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.Arrays;

public class EMNotifier {
    private static final EMNotifier instance = new EMNotifier();

    public static EMNotifier getInstance(Context context) { return instance; }

    public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        EMChatManager.getInstance().listeners.put(listener, Arrays.asList(events));
    }
}
