// Stand-in for EaseUI (a chat UI): a plain fragment that shows its arguments (the user chatted with) and marks that conversation read.
package com.easemob.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

public class EaseChatFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String userId = args.getString("userId");
        EMConversation conversation = EMChatManager.getInstance().getAllConversations().get(userId);
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
        }
        TextView view = new TextView(getActivity());
        view.setText(userId + " (" + args.getInt("chatType") + ")");
        return view;
    }
}
