package com.pelvaro.smokepay.netty.remoting.netty;

import com.pelvaro.smokepay.netty.remoting.protocol.RemotingCommand;

import io.netty.channel.ChannelHandlerContext;

/**
 * 服务端请求的处理类, registered per request code. A returned command is sent back as the reply.
 */
public interface RequestProcessor {

    RemotingCommand processRequest(ChannelHandlerContext ctx, RemotingCommand request) throws Exception;

    boolean rejectRequest();

    boolean isAsync();
}
