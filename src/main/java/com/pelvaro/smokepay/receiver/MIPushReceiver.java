package com.pelvaro.smokepay.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import de.greenrobot.event.EventBus;
import com.google.gson.Gson;
import com.pelvaro.smokepay.activity.ProgressWebViewActivity;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.Message;
import com.pelvaro.smokepay.dao.MessageDao;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.DateUtils2;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Xiaomi push receiver: stores arrived notifications as unread messages, routes clicks, and
 * records command results in the fields below.
 */
public class MIPushReceiver extends PushMessageReceiver {
    private String mRegId;
    private String mAlias;
    private String mAccount;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // Topic wins over alias; only one of them is recorded per message.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    Message message;
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        try {
            // Unlike the JPush payload, the extra's "json" entry is the Message JSON itself, with
            // no wrapper.
            String json = (String) message.getExtra().get("json");
            this.message = new Gson().fromJson(json, Message.class);
        } catch (Exception e) {

        }
        // A message with a URL opens in the web view under its title; otherwise the notice list
        // opens.
        if (this.message != null && !TextUtils.isEmpty(this.message.getUrl())) {
            Intent intentWeb = new Intent(context, ProgressWebViewActivity.class);
            intentWeb.putExtra("extra:title", this.message.getTitle());
            intentWeb.putExtra("extra:url", this.message.getUrl());
            // NEW_TASK is needed because the start comes from a receiver context.
            intentWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intentWeb);
        } else {
            Intent intentWeb = new Intent(context, NoticesActivity.class);
            intentWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intentWeb);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        try {
            String json = (String) message.getExtra().get("json");
            Log.e("MiPush",json);
            this.message = new Gson().fromJson(json, Message.class);
            // createTime is also kept as milliseconds, and the message starts unread.
            this.message.setLongTime(DateUtils2.toTimeMillis(this.message.getCreateTime()));
            this.message.setUnRead(true);
            if (TextUtils.isEmpty(this.message.getUserId()) && !TextUtils.isEmpty(AppPrefs.getInstance().getUserId())) {
                this.message.setUserId(AppPrefs.getInstance().getUserId());
            }
            MessageDao.getInstance().saveMessage(this.message);

            // Reached only after a successful save; any exception above skips the unread flag and
            // the event.
            AppPrefs.getInstance().setUnReadMessage(true);
            updateView();
        } catch (Exception e) {

        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Absent or short argument lists give null instead of an index error.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Only result code 0 is treated as success; otherwise the recorded fields keep their
            // old values.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // accept-time is the only command read with two arguments, stored as start and
                // end.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
        Log.e("MiPush",cmdArg1);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Registration results also update mRegId here, again only when the result code is 0.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else {
            message.getReason();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }

    /**
     * Posts the same "unReadMessage" event as the JPush receiver, so listeners treat both sources
     * alike.
     */
    private void updateView() {
        EventBusEntity eventBusEntity = new EventBusEntity();
        eventBusEntity.setName("unReadMessage");
        eventBusEntity.setBody(true);
        EventBus.getDefault().post(eventBusEntity);
    }
}
