/*
 * Connect failure whose message names the address it tried.
 */
package com.pelvaro.smokepay.netty.remoting.exception;

/**
 * 连接服务端失败
 */
public class RemotingConnectException extends Exception {

    public RemotingConnectException(String addr) {
        super("connect to <" + addr + "> failed");
    }
}
