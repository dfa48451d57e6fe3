/*
 * One channel event as queued by putNettyEvent: its kind, the peer address string and the channel,
 * all in final fields; the event thread reads the kind to choose which CommandHandler method
 * receives the other two.
 */
package com.pelvaro.smokepay.netty.remoting.netty;

import io.netty.channel.Channel;

/**
 * A channel event, queued for the client's CommandHandler.
 */
public class NettyEvent {
    private final NettyEventType type;
    private final String remoteAddr;
    private final Channel channel;

    public NettyEvent(NettyEventType type, String remoteAddr, Channel channel) {
        this.type = type;
        this.remoteAddr = remoteAddr;
        this.channel = channel;
    }

    public NettyEventType getType() {
        return type;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public Channel getChannel() {
        return channel;
    }
}
