// Stand-in for EaseUI (a chat UI): a plain fragment that lists the chat conversations by user and tells its listener which one is clicked.
package com.easemob.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row per conversation's user name in the Hashtable's unspecified order, with no
 * sorting, digest or unread count.
 */
public class EaseConversationListFragment extends Fragment {
    public interface EaseConversationListItemClickListener {
        void onListItemClicked(EMConversation conversation);
    }

    private EaseConversationListItemClickListener listener;

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clicks index this snapshot, so conversations received later show only once the view is
        // recreated.
        final List<EMConversation> conversations = new ArrayList<EMConversation>(EMChatManager.getInstance().getAllConversations().values());
        List<String> names = new ArrayList<String>();
        for (EMConversation conversation : conversations) {
            names.add(conversation.getUserName());
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onListItemClicked(conversations.get(position));
                }
            }
        });
        return list;
    }
}
