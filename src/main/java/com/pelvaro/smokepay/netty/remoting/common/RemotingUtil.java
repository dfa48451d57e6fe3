/*
 * Closes a channel if one is given; a null channel is ignored.
 */
package com.pelvaro.smokepay.netty.remoting.common;

import io.netty.channel.Channel;

public class RemotingUtil {

    public static void closeChannel(Channel channel) {
        if (channel != null) {
            channel.close();
        }
    }
}
