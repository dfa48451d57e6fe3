package com.pelvaro.smokepay.netty.remoting;

import com.pelvaro.smokepay.netty.remoting.netty.ResponseFuture;

/**
 * 异步请求的回调: called once, with the reply, or without one after a send failure or a timeout.
 */
public interface InvokeCallback {

    void complete(ResponseFuture responseFuture);
}
