package com.pelvaro.smokepay.netty.remoting;

import com.pelvaro.smokepay.netty.remoting.protocol.RemotingCommand;

/**
 * A hook that sees each synchronous request before it is sent and again with its reply.
 */
public interface MessageDispatcher {

    void dispatch(String remoteAddr, RemotingCommand request);

    void dispatchWithCallback(String remoteAddr, RemotingCommand request, RemotingCommand response);
}
