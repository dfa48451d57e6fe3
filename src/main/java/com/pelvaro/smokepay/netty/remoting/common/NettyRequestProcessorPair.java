package com.pelvaro.smokepay.netty.remoting.common;

/**
 * A request processor and the executor that its requests run on.
 */
public class NettyRequestProcessorPair<P, E> {
    private final P processor;
    private final E executor;

    public NettyRequestProcessorPair(P processor, E executor) {
        this.processor = processor;
        this.executor = executor;
    }

    public P getProcessor() {
        return processor;
    }

    public E getExecutor() {
        return executor;
    }
}
