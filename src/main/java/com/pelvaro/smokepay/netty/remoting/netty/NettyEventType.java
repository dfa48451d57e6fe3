/*
 * The four channel event kinds that the event thread maps to handler methods.
 */
package com.pelvaro.smokepay.netty.remoting.netty;

public enum NettyEventType {
    CONNECT,
    CLOSE,
    IDLE,
    EXCEPTION
}
