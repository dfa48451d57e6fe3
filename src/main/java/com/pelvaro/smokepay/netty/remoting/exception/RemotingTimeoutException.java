/*
 * Thrown when a reply or an async permit does not arrive in time.
 */
package com.pelvaro.smokepay.netty.remoting.exception;

/**
 * 等待应答超时
 */
public class RemotingTimeoutException extends Exception {

    public RemotingTimeoutException(String message) {
        super(message);
    }
}
