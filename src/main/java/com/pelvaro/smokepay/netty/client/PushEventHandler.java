/*
 * Handles commands the server pushes over the remoting channel: code 302 is forwarded as an
 * EventBus event, code 500 gets a reply, and any other code is ignored. rejectRequest and isAsync
 * both report false.
 */
package com.pelvaro.smokepay.netty.client;

import de.greenrobot.event.EventBus;
import com.cydavio.library.utils.LogUtils;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.netty.remoting.netty.RequestProcessor;
import com.pelvaro.smokepay.netty.remoting.protocol.RemotingCommand;

import io.netty.channel.ChannelHandlerContext;

public class PushEventHandler implements RequestProcessor {


    /**
     * 命令code 推送事件
     */
    public static final int CONSUMER_PUSH_EVENT = 302;


    public static final int CHANNEL_HEART_BEAT = 500;

    @Override
    public RemotingCommand processRequest(ChannelHandlerContext ctx,
                             RemotingCommand request) throws Exception {

        // Stays null for push events and unknown codes; only a heartbeat builds a response
        // command.
        RemotingCommand remotingCommand = null;

        switch (request.getCode()) {
            case CONSUMER_PUSH_EVENT:
                // The body bytes are decoded with the platform default charset and posted to
                // subscribers as an "orderConsumerPush" event.
                String jsonMsg = new String(request.getBody());
                postEvent(jsonMsg, "orderConsumerPush");
                break;
            case CHANNEL_HEART_BEAT:
                // The heartbeat reply is built with code 0, the same code checkLogin treats as
                // success.
                remotingCommand = RemotingCommand.createResponseCommand(0, null);
                LogUtils.debug(getClass(), "");
                break;
            default:
                break;
        }
        return remotingCommand;

    }

    private void postEvent(String jsonMsg, String eventName) {
        EventBusEntity eventBusEntity = new EventBusEntity();
        eventBusEntity.setName(eventName);
        eventBusEntity.setJsonMsg(jsonMsg);
        EventBus.getDefault().post(eventBusEntity);
    }

    @Override
    public boolean rejectRequest() {
        return false;
    }

    @Override
    public boolean isAsync() {
        return false;
    }


}
