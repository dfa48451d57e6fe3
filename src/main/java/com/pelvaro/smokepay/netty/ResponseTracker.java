/*
 * Frame decoder that does nothing on open and close and lowers NettyConfig.pendingCount by one on
 * each pong.
 */
package com.pelvaro.smokepay.netty;

public class ResponseTracker extends TcpFrameDecoder {

    @Override
    public void onOpen() {
        // do nothing
    }

    @Override
    public void onClose() {
        // do nothing
    }

    @Override
    public void onPong() {
        NettyConfig.pendingCount--;
    }

}
