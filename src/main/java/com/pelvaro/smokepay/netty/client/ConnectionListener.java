/*
 * Reacts to NettyRemotingClient connection callbacks by logging each one. It posts a "dis_connect"
 * EventBusEntity on every handleOneway call, and after repeated handleException calls whose login
 * check fails. The log texts name different events than the method names do.
 */
package com.pelvaro.smokepay.netty.client;

import de.greenrobot.event.EventBus;
import com.cydavio.library.utils.LogUtils;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.netty.remoting.CommandHandler;

import io.netty.channel.Channel;

/**
 * 链路监听
 */
public class ConnectionListener implements CommandHandler {
    private NettyClientManager manager;
    /**
     * Counts handleException calls, and is reset only when a failed login check posts dis_connect.
     */
    private int idleCount = 0;

    public ConnectionListener(NettyClientManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleRequest(String remoteAddr, Channel channel) {
        LogUtils.debug(getClass(), "onChannelConnect");
    }

    @Override
    public void handleResponse(String remoteAddr, Channel channel) {
        LogUtils.debug(getClass(), "onChannelClose");

    }

    @Override
    public void handleOneway(String remoteAddr, Channel channel) {
        LogUtils.debug(getClass(), "onChannelException");
        EventBusEntity eventBusEntity = new EventBusEntity();
        eventBusEntity.setName("dis_connect");
        EventBus.getDefault().post(eventBusEntity);
    }

    @Override
    public void handleException(String remoteAddr, Channel channel) {
        LogUtils.debug(getClass(), "onChannelIdle");
        idleCount++;
        // Login is checked only from the sixth call on; a successful check leaves the count above
        // 5, so every later call checks again.
        if (idleCount > 5) {
            // checkLogin sends a synchronous request, so this call can block for up to its 1000 ms
            // timeout.
            if (!NettyClientManager.getInstance().checkLogin()) {
                EventBusEntity eventBusEntity = new EventBusEntity();
                eventBusEntity.setName("dis_connect");
                EventBus.getDefault().post(eventBusEntity);
                idleCount = 0;
            }
        }
    }
}
