package com.pelvaro.smokepay.netty.remoting.common;

import io.netty.channel.Channel;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class RemotingHelper {

    /**
     * "ip:port" of the peer, or "" when the channel has none.
     */
    public static String parseChannelRemoteAddr(Channel channel) {
        SocketAddress remote = channel == null ? null : channel.remoteAddress();
        String addr = remote == null ? "" : remote.toString();
        return addr.substring(addr.lastIndexOf('/') + 1);
    }

    /**
     * "host:port" to an address; an empty host stands for this machine.
     */
    public static SocketAddress string2SocketAddress(String addr) {
        int split = addr.lastIndexOf(':');
        return new InetSocketAddress(addr.substring(0, split), Integer.parseInt(addr.substring(split + 1)));
    }
}
