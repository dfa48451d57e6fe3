/*
 * Checks connectivity on every broadcast it receives, and only when a network is available posts
 * an EventBusEntity named "network" with body true on the default EventBus; losing the network
 * posts nothing.
 */
package com.pelvaro.smokepay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;
import com.cydavio.library.utils.NetworkUtil;
import com.pelvaro.smokepay.bean.EventBusEntity;

/**
 * 网络变化监听，网络连上时发出"network"事件，让页面重新加载未加载到的数据
 */
public class NetChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            EventBusEntity entity = new EventBusEntity();
            entity.setName("network");
            entity.setBody(true);
            EventBus.getDefault().post(entity);
        }
    }
}
