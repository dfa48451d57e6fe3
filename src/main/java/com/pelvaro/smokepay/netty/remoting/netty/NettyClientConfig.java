/*
 * Client settings with fixed defaults and getters only: worker and callback thread counts, permit
 * counts for oneway and async requests, a 3000 ms connect timeout, 65535-byte send and receive
 * socket buffers, a close-on-timeout switch and three name labels that default to null. No setters
 * are shown, so these values change only through code outside this class.
 */
package com.pelvaro.smokepay.netty.remoting.netty;

/**
 * 客户端配置信息
 */
public class NettyClientConfig {
    private int clientWorkerThreads = 4;
    /**
     * Evaluated once per config object, so it follows the processor count reported when the object
     * is created.
     */
    private int clientCallbackExecutorThreads = Runtime.getRuntime().availableProcessors();
    private int clientOnewaySemaphoreValue = 65535;
    private int clientAsyncSemaphoreValue = 65535;
    private int connectTimeoutMillis = 3000;
    private int clientSocketSndBufSize = 65535;
    private int clientSocketRcvBufSize = 65535;
    private boolean closeChannelWhenTimeout = false;
    private String endpointName;
    private String serverNameLabel;
    private String clientNameLabel;

    public int getClientWorkerThreads() {
        return clientWorkerThreads;
    }

    public int getClientCallbackExecutorThreads() {
        return clientCallbackExecutorThreads;
    }

    public int getClientOnewaySemaphoreValue() {
        return clientOnewaySemaphoreValue;
    }

    public int getClientAsyncSemaphoreValue() {
        return clientAsyncSemaphoreValue;
    }

    public int getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    public int getClientSocketSndBufSize() {
        return clientSocketSndBufSize;
    }

    public int getClientSocketRcvBufSize() {
        return clientSocketRcvBufSize;
    }

    public boolean isCloseChannelWhenTimeout() {
        return closeChannelWhenTimeout;
    }

    public String getEndpointName() {
        return endpointName;
    }

    public String getServerNameLabel() {
        return serverNameLabel;
    }

    public String getClientNameLabel() {
        return clientNameLabel;
    }
}
