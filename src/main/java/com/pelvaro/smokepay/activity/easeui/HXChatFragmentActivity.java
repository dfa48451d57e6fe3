/*
 * Opens a one-to-one chat with the user named by the "hxId" extra, hosting the SDK's chat fragment
 * under a title bar. onCreate asks for microphone access and reads the "hxId", "nickname" and
 * "from" extras. It fills a missing nickname from the local user store, wires the
 * conversation-list button and adds the chat fragment. Leaving through the back key or the title
 * bar's finish action goes through exitChat, which returns to MainActivity first when "from" was
 * "service".
 */
package com.pelvaro.smokepay.activity.easeui;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.easeui.ui.EaseChatFragment;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.MainActivity;
import com.pelvaro.smokepay.bean.HXUser;
import com.pelvaro.smokepay.dao.HxUserDao;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;
import me.weyye.hipermission.HiPermission;

public class HXChatFragmentActivity extends HXEaseBaseActivity {
    private String nickname;
    private String chatUserId;
    private String fromSource;

    private EaseChatFragment chatFragment;
    private TextView titleView;
    private TextView conversationButton;

    LinearLayout actionBarRoot;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<PermissionItem> permissonItems = new ArrayList<PermissionItem>();
        permissonItems.add(new PermissionItem(Manifest.permission.RECORD_AUDIO, "麦克风", R.drawable.permission_ic_micro_phone));
        // The permission callbacks hold no code, so the layout setup below goes ahead whatever the
        // user answers.
        HiPermission.create(this).permissions(permissonItems).title("允许千米寻使用麦克风").msg("请允许使用麦克风，否则无法和商家语音交流").checkMutiPermission(new PermissionCallback() {
            @Override
            public void onClose() {

            }
            @Override
            public void onFinish() {
            }
            @Override
            public void onDeny(String permission, int position) {

            }
            @Override
            public void onGuarantee(String permission, int position) {

            }
        });
        setContentView(R.layout.activity_chat);
        chatUserId = getIntent().getStringExtra("hxId");
        nickname = getIntent().getStringExtra("nickname");
       actionBarRoot=(LinearLayout)findViewById(R.id.action_bar_root);
        fromSource = getIntent().getStringExtra("from");

        // Only a missing extra triggers the lookup; an empty nickname is kept and later falls back
        // to the user id in the title.
        if(nickname==null){
            HXUser hxUser = HxUserDao.getInstance().findByUsername(chatUserId);
            if(hxUser!=null){
                nickname=hxUser.getNick();
            }
        }

        titleView = (TextView) findViewById(R.id.tvTitle);
        conversationButton = (TextView) findViewById(R.id.tvConv);
        conversationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HXChatFragmentActivity.this, EaseConversationActivity.class);
                startActivity(intent);
            }
        });
        showChatFragment();
        // Applies only on API 19 and 20.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT&&Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
          actionBarRoot.setFitsSystemWindows(true);
        }
    }

    private void showChatFragment() {
        chatFragment = new EaseChatFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("chatType", 1);
        // Without a user id no fragment is attached and the title keeps its layout text, though
        // chatFragment has still been assigned.
        if (!TextUtils.isEmpty(chatUserId)) {
            bundle.putString("userId", chatUserId);
            if(!TextUtils.isEmpty(nickname)){
                titleView.setText(nickname);
            }else{
                titleView.setText(chatUserId);
            }
            chatFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
        }
    }

    @Override
    public void actionFinish(View view) {
        exitChat();
    }

    private void exitChat() {
        // For example, "from" set to "service" starts MainActivity and then finishes; any other
        // value, or none, just finishes.
        if (!TextUtils.isEmpty(fromSource) && fromSource.equals("service")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        exitChat();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // chatFragment is assigned in showChatFragment on every onCreate, so this forward has a
        // target even when no fragment was attached.
        chatFragment.onActivityResult(requestCode, resultCode, data);
    }
}
