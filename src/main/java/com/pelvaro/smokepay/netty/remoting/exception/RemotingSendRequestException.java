/*
 * Send failure whose message names the address and which keeps the underlying cause.
 */
package com.pelvaro.smokepay.netty.remoting.exception;

/**
 * 请求没能发出
 */
public class RemotingSendRequestException extends Exception {

    public RemotingSendRequestException(String addr, Throwable cause) {
        super("send request to <" + addr + "> failed", cause);
    }
}
