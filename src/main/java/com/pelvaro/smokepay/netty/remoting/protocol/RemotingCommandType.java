package com.pelvaro.smokepay.netty.remoting.protocol;

/**
 * 命令类型
 */
public enum RemotingCommandType {

    /**
     * 请求命令
     */
    REQUEST_COMMAND,

    /**
     * 响应命令
     */
    RESPONSE_COMMAND;
}
