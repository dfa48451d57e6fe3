/*
 * Runs as a background Android service that listens to chat SDK events and turns each incoming
 * message into a system notification while the chat screen is not in front. onEvent filters for
 * new messages, posts an unread-message bus event and picks a sender display name. The name comes
 * from the EaseUI profile provider when it has a nickname; otherwise notifyNewMessage asks the
 * MerchantApi server by user name and caches the result in HxUserDao. Both paths end in
 * showNotification, which builds a notification that opens HXChatFragmentActivity for that sender.
 * The nickname field and the notificationId counter are shared across these calls.
 */
package com.pelvaro.smokepay.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import de.greenrobot.event.EventBus;
import com.cydavio.library.http.callback.HttpCallback2;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifier;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.controller.EaseUI;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.easeui.HXChatFragmentActivity;
import com.pelvaro.smokepay.api.MerchantApi;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.HXUser;
import com.pelvaro.smokepay.bean.wrapper.HXUserWrapper;
import com.pelvaro.smokepay.dao.HxUserDao;
import com.pelvaro.smokepay.utils.CommonUtil;

import java.util.ArrayList;

public class HXReceiverMessageService extends Service implements EMEventListener {

    /**
     * Reassigned on every showNotification call, so only the most recently built notification is
     * kept here.
     */
    private Notification notification;
    private NotificationManager notificationManager;
    /**
     * Serves as both the notification id and the PendingIntent request code, then is incremented,
     * so each message gets its own notification instead of replacing the previous one.
     */
    private int notificationId = 0;
    private Context context;
    /**
     * Shared by onEvent and the asynchronous callbacks in notifyNewMessage; each path sets it just
     * before building its notification text.
     */
    private String nickname;
    /**
     * Request list for queryNamesByPhones, reused across calls; notifyNewMessage clears it so each
     * request carries exactly one user name.
     */
    private ArrayList<String> userNames;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, 1, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Registers for four event kinds, but onEvent acts only on EventNewMessage; offline
        // messages and delivery and read acknowledgements fall through to the default branch.
        EMNotifier.getInstance(this).registerEventListener(this, new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage,
                EMNotifierEvent.Event.EventDeliveryAck, EMNotifierEvent.Event.EventReadAck});
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        switch (event.getEvent()) {
            case EventNewMessage:
                // When the chat screen is the top activity, the message is left to that screen: no
                // unread event is posted and no notification is shown.
                if (!CommonUtil.isTopActivity(getApplicationContext(), HXChatFragmentActivity.class.getName())) {
                    postUnreadEvent();
                    EMMessage message = (EMMessage) event.getData();
                    EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
                    // Tests provider, then user, then nick, so a missing piece at any level routes
                    // to the server lookup instead of dereferencing null; the locally known
                    // nickname is used only when all three exist.
                    if (EaseUI.getInstance().getUserProfileProvider() == null || EaseUI.getInstance().getUserProfileProvider().getUser(message.getUserName()) == null || EaseUI.getInstance().getUserProfileProvider().getUser(message.getUserName()).getNick() == null) {
                        notifyNewMessage(message, false);
                    } else {
                        nickname = provider.getUser(message.getUserName()).getNick();
                        // Only image, location, text and voice messages produce a notification;
                        // other types show nothing. Non-text types put a bracketed placeholder
                        // after the nickname, while text uses the body itself, e.g. nickname "A"
                        // and body "hi" give "A:hi".
                        if (message.getType() == EMMessage.Type.IMAGE) {
                            showNotification(nickname + ":[图片]", message.getUserName());
                        } else if (message.getType() == EMMessage.Type.LOCATION) {
                            showNotification(nickname + ":[地图]", message.getUserName());
                        } else if (message.getType() == EMMessage.Type.TXT) {
                            TextMessageBody body = (TextMessageBody) message.getBody();
                            showNotification(nickname + ":" + body.getMessage(), message.getUserName());
                        } else if (message.getType() == EMMessage.Type.VOICE) {
                            showNotification(nickname + ":[语音]", message.getUserName());
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the sender's display name on the server and then notifies. With silent true, a
     * found user is only saved to HxUserDao and nothing is shown; the call in onEvent passes
     * false. The result arrives on a callback, so the notification appears only after the request
     * returns.
     */
    private void notifyNewMessage(final EMMessage message, final boolean silent) {
        if (userNames == null) {
            userNames = new ArrayList<>();
        } else {
            userNames.clear();
        }
        userNames.add(message.getUserName());

        MerchantApi api = new MerchantApi();
        api.queryNamesByPhones(userNames, new HttpCallback2() {
            @Override
            public void onSuccess(String jsonObject, int transfer, int stateCode) {
                // An empty data list means the server returned no user for this name; the raw user
                // name is then shown in place of a nickname.
                ArrayList<HXUser> hxUsers = new Gson().fromJson(jsonObject, HXUserWrapper.class).getData();
                // Only the first returned user is used, since the request carries a single name.
                if (silent && hxUsers.size() > 0) {
                    HxUserDao.getInstance().saveUser(hxUsers.get(0));
                } else {
                    if (hxUsers.size() > 0) {
                        nickname = hxUsers.get(0).getNick();
                        HxUserDao.getInstance().saveUser(hxUsers.get(0));
                    } else {
                        nickname = message.getUserName();
                    }

                    if (message.getType() == EMMessage.Type.IMAGE) {
                        showNotification(nickname + ":[图片]", message.getUserName());
                    } else if (message.getType() == EMMessage.Type.LOCATION) {
                        showNotification(nickname + ":[地图]", message.getUserName());
                    } else if (message.getType() == EMMessage.Type.TXT) {
                        TextMessageBody body = (TextMessageBody) message.getBody();
                        showNotification(nickname + ":" + body.getMessage(), message.getUserName());
                    } else if (message.getType() == EMMessage.Type.VOICE) {
                        showNotification(nickname + ":[语音]", message.getUserName());
                    }
                }
            }

            @Override
            public void onFailure(String response, int transfer, int stateCode) {

                // On request failure a non-silent call still notifies, using the raw user name; a
                // silent call does nothing.
                if (!silent) {
                    nickname = message.getUserName();
                    if (message.getType() == EMMessage.Type.IMAGE) {
                        showNotification(nickname + ":[图片]", message.getUserName());
                    } else if (message.getType() == EMMessage.Type.LOCATION) {
                        showNotification(nickname + ":[地图]", message.getUserName());
                    } else if (message.getType() == EMMessage.Type.TXT) {
                        TextMessageBody body = (TextMessageBody) message.getBody();
                        showNotification(nickname + ":" + body.getMessage(), message.getUserName());
                    } else if (message.getType() == EMMessage.Type.VOICE) {
                        showNotification(nickname + ":[语音]", message.getUserName());
                    }
                }
            }
        });
    }

    /**
     * Builds and posts one notification whose tap opens the chat screen for the given sender,
     * passed as the hxId extra with from set to service. SINGLE_TOP reuses an instance of the
     * activity already on top instead of stacking a new one.
     */
    private void showNotification(String message, String name) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, HXChatFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("hxId", name);
        intent.putExtra("from", "service");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, 128);
        notification = new NotificationCompat.Builder(this).setContentTitle("新消息")
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_launcher)
                .build();
        // These fields are set after build, so they replace what the builder produced: sound as
        // the only default, and auto-cancel so the notification disappears once tapped.
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.contentIntent = pendingIntent;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.when = System.currentTimeMillis();
        notificationManager.notify(notificationId, notification);
        notificationId++;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EMChatManager.getInstance().unregisterEventListener(this);//取消之前的监听事件
        Intent reGet = new Intent();
        reGet.setClass(this, HXReceiverMessageService.class);
        // Starting the service again from its own onDestroy brings up a new instance, whose
        // onCreate registers the event listener again.
        startService(reGet);//再次启动服务
    }

    /**
     * 发送未读消息事件
     */
    private void postUnreadEvent() {
        // Subscribers recognise this event by the name unReadMessage; the body true signals that
        // unread messages exist.
        EventBusEntity busEntity = new EventBusEntity();
        busEntity.setName("unReadMessage");
        busEntity.setBody(true);
        EventBus.getDefault().post(busEntity);
    }
}
