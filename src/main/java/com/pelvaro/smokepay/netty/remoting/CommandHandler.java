package com.pelvaro.smokepay.netty.remoting;

import io.netty.channel.Channel;

/**
 * The remoting client hands each channel event to one of these methods, on its
 * event thread.
 */
public interface CommandHandler {

    /**
     * 连接建立
     */
    void handleRequest(String remoteAddr, Channel channel);

    /**
     * 连接关闭
     */
    void handleResponse(String remoteAddr, Channel channel);

    /**
     * 连接异常
     */
    void handleOneway(String remoteAddr, Channel channel);

    /**
     * 心跳没有得到应答
     */
    void handleException(String remoteAddr, Channel channel);
}
