package com.pelvaro.smokepay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import de.greenrobot.event.EventBus;
import com.google.gson.Gson;
import com.pelvaro.smokepay.activity.ProgressWebViewActivity;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.Message;
import com.pelvaro.smokepay.bean.wrapper.MessageWrapper;
import com.pelvaro.smokepay.dao.MessageDao;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.DateUtils2;

/**
 * 自定义接收器
 */
public class JpushReceiver extends BroadcastReceiver {
    private static String emptyText = "";

    private Context context;

    /**
     * Handles two actions: a received notification is parsed, stored as unread and announced; an
     * opened one routes to a web page or the notice list.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Bundle bundle = intent.getExtras();
        // Reset each call so a failed parse below leaves null and the opened branch falls back to
        // the notice list.
        message = null;
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            String json = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Log.e("JPush","EXTRA_EXTRA:  " + bundle.getString(JPushInterface.EXTRA_EXTRA));
            try {
                // The extra is double-encoded: a wrapper whose json field holds the Message JSON
                // as a string.
                MessageWrapper wrapper = new Gson().fromJson(json,MessageWrapper.class);
                message = new Gson().fromJson(wrapper.getJson(), Message.class);
                message.setLongTime(DateUtils2.toTimeMillis(message.getCreateTime()));
                message.setUnRead(true);
                // Messages without a user id are assigned to the logged-in user, when there is
                // one.
                if (TextUtils.isEmpty(message.getUserId()) && !TextUtils.isEmpty(AppPrefs.getInstance().getUserId())) {
                    message.setUserId(AppPrefs.getInstance().getUserId());
                }
                MessageDao.getInstance().saveMessage(message);
                // Reached only after a successful save; any exception above skips the unread flag
                // and the event.
                AppPrefs.getInstance().setUnReadMessage(true);
                notifyUnreadMessage();
            } catch (Exception e) {

            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            String json = bundle.getString(JPushInterface.EXTRA_EXTRA);
            try {
                MessageWrapper wrapper = new Gson().fromJson(json,MessageWrapper.class);
                message = new Gson().fromJson(wrapper.getJson(), Message.class);
            } catch (Exception e) {

            }
            if (message != null && !TextUtils.isEmpty(message.getUrl())) {
                Intent intentWeb = new Intent(this.context, ProgressWebViewActivity.class);
                intentWeb.putExtra("extra:title", message.getTitle());
                intentWeb.putExtra("extra:url", message.getUrl());
                // NEW_TASK is needed to start an activity from a receiver context.
                intentWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.context.startActivity(intentWeb);
            } else {
                Intent intentWeb = new Intent(this.context, NoticesActivity.class);
                intentWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.context.startActivity(intentWeb);
            }
        }
    }


    private Message message;

    private void notifyUnreadMessage() {
        EventBusEntity eventBusEntity = new EventBusEntity();
        eventBusEntity.setName("unReadMessage");
        eventBusEntity.setBody(true);
        EventBus.getDefault().post(eventBusEntity);
    }
}
