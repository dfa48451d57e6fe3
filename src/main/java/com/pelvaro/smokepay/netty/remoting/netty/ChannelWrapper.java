package com.pelvaro.smokepay.netty.remoting.netty;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

/**
 * A connection in the client's table, from the moment its connect starts.
 */
public class ChannelWrapper {
    private final ChannelFuture channelFuture;

    public ChannelWrapper(ChannelFuture channelFuture) {
        this.channelFuture = channelFuture;
    }

    public boolean isOK() {
        return getChannel() != null && getChannel().isActive();
    }

    public Channel getChannel() {
        return channelFuture.channel();
    }

    public ChannelFuture getChannelFuture() {
        return channelFuture;
    }
}
