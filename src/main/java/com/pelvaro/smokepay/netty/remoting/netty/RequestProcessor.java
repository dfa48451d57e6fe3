package com.pelvaro.smokepay.netty.remoting.netty;

import com.pelvaro.smokepay.netty.remoting.protocol.RemotingCommand;

import io.netty.channel.ChannelHandlerContext;

/**
 * Handles a request from the server, registered per request code. A returned command is sent back as the reply.
 */
public interface RequestProcessor {

    RemotingCommand processRequest(ChannelHandlerContext ctx, RemotingCommand request) throws Exception;

    boolean rejectRequest();

    boolean isAsync();
}
