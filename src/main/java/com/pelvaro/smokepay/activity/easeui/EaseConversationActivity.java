/*
 * Shows the chat SDK's conversation list and opens a chat screen for the tapped conversation.
 * initData initialises EaseUI with this activity before the list fragment is added to the
 * container. Each click starts HXChatFragmentActivity with the conversation's user name under the
 * "hxId" extra, which that screen reads as the chat partner.
 */
package com.pelvaro.smokepay.activity.easeui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cydavio.library.activity.BaseFragmentActivity;
import com.easemob.chat.EMConversation;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.ui.EaseConversationListFragment;
import com.pelvaro.smokepay.R;

public class EaseConversationActivity extends BaseFragmentActivity {

    private Context hostContext;

    @Override
    public void initContentView(Bundle bundle, String tag) {
        setContentView(R.layout.activity_chats);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        EaseUI.getInstance().init(this);
        // Kept so that the click listener, an anonymous class, can build its Intent with this
        // activity as the context.
        hostContext=this;
        showConversationList();
    }

    private void showConversationList() {
        EaseConversationListFragment listFragment = new EaseConversationListFragment();
        listFragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
            @Override
            public void onListItemClicked(EMConversation conversation) {
                Intent intent = new Intent(hostContext, HXChatFragmentActivity.class);
                intent.putExtra("hxId", conversation.getUserName());
                startActivity(intent);
            }
        });

        getSupportFragmentManager().beginTransaction().add(R.id.container, listFragment).commit();
    }
}
