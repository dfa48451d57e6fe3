/*
 * Thrown by invokeAsync when no permit is free and the timeout is zero or less.
 */
package com.pelvaro.smokepay.netty.remoting.exception;

/**
 * 未应答的异步请求太多
 */
public class RemotingTooMuchRequestException extends Exception {

    public RemotingTooMuchRequestException(String message) {
        super(message);
    }
}
