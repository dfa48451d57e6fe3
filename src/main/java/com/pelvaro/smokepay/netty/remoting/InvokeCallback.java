package com.pelvaro.smokepay.netty.remoting;

import com.pelvaro.smokepay.netty.remoting.netty.ResponseFuture;

/**
 * The callback of an asynchronous request: called once, with the reply, or without one after a send failure or a timeout.
 */
public interface InvokeCallback {

    void complete(ResponseFuture responseFuture);
}
