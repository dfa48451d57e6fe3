/*
 * Two sending paths share responseTable: invokeSyncImpl blocks the caller on a ResponseFuture,
 * while invokeAsync takes a permit from semaphoreAsync and finishes through an InvokeCallback on
 * the callback executor. Replies enter through processMessageReceived, which takes the future out
 * of the table by opaque. Async requests that never get a reply leave the table only through
 * scanResponseTable, so it has to be called periodically or their permits stay taken. Subclasses
 * supply the event handler and the callback executor, and channel events reach the handler only
 * after nettyEventExecutor has been started.
 */
package com.pelvaro.smokepay.netty.remoting.netty;

import com.pelvaro.smokepay.netty.remoting.CommandHandler;
import com.pelvaro.smokepay.netty.remoting.InvokeCallback;
import com.pelvaro.smokepay.netty.remoting.MessageDispatcher;
import com.pelvaro.smokepay.netty.remoting.common.NettyRequestProcessorPair;
import com.pelvaro.smokepay.netty.remoting.common.RemotingHelper;
import com.pelvaro.smokepay.netty.remoting.exception.RemotingSendRequestException;
import com.pelvaro.smokepay.netty.remoting.exception.RemotingTimeoutException;
import com.pelvaro.smokepay.netty.remoting.exception.RemotingTooMuchRequestException;
import com.pelvaro.smokepay.netty.remoting.protocol.RemotingCommand;
import com.pelvaro.smokepay.netty.remoting.protocol.RemotingCommandType;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * What requests and replies share: matches replies to requests by opaque, runs the registered processors
 * for requests from the server and hands channel events to the CommandHandler on its own thread.
 */
public abstract class RemotingAbstract {
    //限制未应答的异步请求数
    protected final Semaphore semaphoreAsync;
    //等待应答的请求, 按opaque
    protected final ConcurrentHashMap<Integer, ResponseFuture> responseTable = new ConcurrentHashMap<Integer, ResponseFuture>();
    //请求code与处理类
    protected final HashMap<Integer, NettyRequestProcessorPair<RequestProcessor, ExecutorService>> processorTable = new HashMap<Integer, NettyRequestProcessorPair<RequestProcessor, ExecutorService>>();
    /**
     * Its thread runs only after nettyEventExecutor.start() is called; until then putNettyEvent
     * just queues events.
     */
    protected final NettyEventExecutor nettyEventExecutor = new NettyEventExecutor();

    /**
     * This client sends no oneway requests, so permitsOneway limits nothing.
     */
    public RemotingAbstract(int permitsOneway, int permitsAsync) {
        // A fair semaphore, so waiting async callers get permits in arrival order; each permit is
        // handed to its ResponseFuture, and every async completion path here calls release() on
        // that future.
        this.semaphoreAsync = new Semaphore(permitsAsync, true);
    }

    public abstract CommandHandler getChannelEventListener();

    public abstract MessageDispatcher getRpcHook();

    /**
     * Runs async callbacks; it must return an executor by the time any async reply, failure or
     * timeout can arrive.
     */
    public abstract ExecutorService getCallbackExecutor();

    /**
     * The queue's capacity is Integer.MAX_VALUE, so add returns at once on the calling thread.
     */
    public void putNettyEvent(NettyEvent event) {
        nettyEventExecutor.queue.add(event);
    }

    public void processMessageReceived(ChannelHandlerContext ctx, RemotingCommand msg) {
        if (msg == null) {
            return;
        }
        // Anything not marked as a response, including an unknown type, is handled as a request
        // from the server.
        if (msg.getType() == RemotingCommandType.RESPONSE_COMMAND) {
            processResponseCommand(msg);
        } else {
            processRequestCommand(ctx, msg);
        }
    }

    /**
     * Runs the processor registered for the code on its executor; a command that it returns goes
     * back with the request's opaque. Codes without a processor are dropped.
     */
    private void processRequestCommand(final ChannelHandlerContext ctx, final RemotingCommand request) {
        // A plain HashMap read without locking, so registrations must be complete before messages
        // arrive.
        final NettyRequestProcessorPair<RequestProcessor, ExecutorService> pair = processorTable.get(request.getCode());
        // A request that is unregistered or refused by rejectRequest gets no reply at all.
        if (pair == null || pair.getProcessor().rejectRequest()) {
            return;
        }
        pair.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    RemotingCommand response = pair.getProcessor().processRequest(ctx, request);
                    if (response != null) {
                        // Copying the opaque ties the reply to the request: a request with opaque
                        // 42 is answered with opaque 42.
                        response.setOpaque(request.getOpaque());
                        ctx.writeAndFlush(response);
                    }
                } catch (Exception e) {
                    // Processor failures are only printed; no reply is written, and the executor
                    // goes on with later tasks.
                    e.printStackTrace();
                }
            }
        });
    }

    private void processResponseCommand(RemotingCommand response) {
        // Using remove rather than get means a late reply, arriving after the sync cleanup or a
        // timeout scan has taken the entry, finds nothing and is dropped.
        ResponseFuture responseFuture = responseTable.remove(response.getOpaque());
        if (responseFuture == null) {
            return;
        }
        // Set before either branch so that the callback or the sync waiter can read the reply from
        // the future.
        responseFuture.setResponseCommand(response);
        if (responseFuture.getInvokeCallback() != null) {
            executeInvokeCallback(responseFuture);
        } else {
            // Sync futures have no callback; putResponse hands the reply to the caller waiting in
            // invokeSyncImpl's waitResponse.
            responseFuture.putResponse(response);
            responseFuture.release();
        }
    }

    private void executeInvokeCallback(final ResponseFuture responseFuture) {
        // Callbacks run on the callback executor, off the thread that delivered the reply, so a
        // slow callback does not hold up reading.
        getCallbackExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    responseFuture.executeInvokeCallback();
                } finally {
                    responseFuture.release();
                }
            }
        });
    }

    /**
     * Scans for timed-out requests: each one leaves the table and its callback runs without a reply.
     */
    public void scanResponseTable() {
        // ConcurrentHashMap iterators are weakly consistent, so scanning while replies arrive
        // neither throws nor blocks, and it.remove deletes the entry from the map itself.
        Iterator<ResponseFuture> it = responseTable.values().iterator();
        while (it.hasNext()) {
            ResponseFuture responseFuture = it.next();
            if (responseFuture.isTimeout()) {
                it.remove();
                executeInvokeCallback(responseFuture);
            }
        }
    }

    /**
     * Blocks the calling thread until the reply arrives, the send fails or timeoutMillis passes,
     * and returns the server's reply.
     */
    public RemotingCommand invokeSyncImpl(final Channel channel, final RemotingCommand request, final long timeoutMillis)
            throws InterruptedException, RemotingSendRequestException, RemotingTimeoutException {
        // The opaque must be unique among outstanding requests: put overwrites, so a second
        // request with the same opaque would replace the first one's future.
        final int opaque = request.getOpaque();
        final String addr = RemotingHelper.parseChannelRemoteAddr(channel);
        try {
            // No callback and no semaphore: a sync request is limited only by its caller's thread
            // being blocked.
            final ResponseFuture responseFuture = new ResponseFuture(timeoutMillis, null, null);
            // Registered before the write, so a fast reply cannot arrive before its future is in
            // the table.
            responseTable.put(opaque, responseFuture);
            channel.writeAndFlush(request).addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture f) {
                    // On success nothing happens here, because the reply comes through
                    // processResponseCommand; on failure putResponse(null) wakes the waiter at
                    // once instead of leaving it to wait the full timeout.
                    if (!f.isSuccess()) {
                        responseFuture.setSendRequestOK(false);
                        responseFuture.setCause(f.cause());
                        responseFuture.putResponse(null);
                    }
                }
            });
            RemotingCommand response = responseFuture.waitResponse(timeoutMillis);
            // A null result means either no reply in time or a failed send; sendRequestOK is set
            // false only by the failure listener above, and that flag selects which exception is
            // thrown.
            if (response == null) {
                if (responseFuture.isSendRequestOK()) {
                    throw new RemotingTimeoutException("wait response on <" + addr + "> timeout, " + timeoutMillis + "ms");
                }
                throw new RemotingSendRequestException(addr, responseFuture.getCause());
            }
            return response;
        } finally {
            // Runs on every exit, including exceptions and interrupts, so a finished sync request
            // does not stay in the table.
            responseTable.remove(opaque);
        }
    }

    /**
     * Returns once the write has been queued; the outcome reaches invokeCallback later, on the
     * callback executor.
     */
    public void invokeAsync(final Channel channel, final RemotingCommand request, final long timeoutMillis, final InvokeCallback invokeCallback)
            throws InterruptedException, RemotingTooMuchRequestException, RemotingTimeoutException, RemotingSendRequestException {
        // Waits up to timeoutMillis for a permit, and a value of 0 or less does not wait: with no
        // permit free, timeoutMillis 0 throws RemotingTooMuchRequestException at once, while 500
        // throws RemotingTimeoutException after 500 ms.
        if (!semaphoreAsync.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS)) {
            if (timeoutMillis <= 0) {
                throw new RemotingTooMuchRequestException("invokeAsync: too many requests waiting");
            }
            throw new RemotingTimeoutException("invokeAsync: no permit within " + timeoutMillis + "ms");
        }
        final int opaque = request.getOpaque();
        // The future receives the semaphore so that its release() returns the permit taken above.
        final ResponseFuture responseFuture = new ResponseFuture(timeoutMillis, invokeCallback, semaphoreAsync);
        // Put before the write, as in the sync path, so an early reply finds its future.
        responseTable.put(opaque, responseFuture);
        try {
            channel.writeAndFlush(request).addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture f) {
                    // The remove must succeed before the failure path runs, so if a reply or a
                    // scan has already taken the future, the callback is not run again here.
                    if (!f.isSuccess() && responseTable.remove(opaque) != null) {
                        responseFuture.setSendRequestOK(false);
                        responseFuture.setCause(f.cause());
                        executeInvokeCallback(responseFuture);
                    }
                }
            });
        } catch (Exception e) {
            // A write that throws at once never reaches the listener, so the table entry and the
            // permit are undone here before the exception goes to the caller.
            responseTable.remove(opaque);
            responseFuture.release();
            throw new RemotingSendRequestException(RemotingHelper.parseChannelRemoteAddr(channel), e);
        }
    }

    /**
     * The channel event thread: hands each queued event to the CommandHandler, one at a time.
     */
    class NettyEventExecutor implements Runnable {
        /**
         * Filled by putNettyEvent from other threads and drained only by this executor's thread,
         * so events reach the handler one at a time in queue order.
         */
        private final LinkedBlockingQueue<NettyEvent> queue = new LinkedBlockingQueue<NettyEvent>();
        private Thread thread;

        public void start() {
            thread = new Thread(this, "NettyEventExecutor");
            // A daemon thread, so this thread alone does not keep the JVM running.
            thread.setDaemon(true);
            thread.start();
        }

        public void stop() {
            if (thread != null) {
                // The interrupt makes a blocked take throw InterruptedException, which ends run; a
                // thread busy in a handler stops at its next loop check unless the handler has
                // cleared the flag.
                thread.interrupt();
            }
        }

        @Override
        public void run() {
            // Read once when the thread starts, so a listener returned later by
            // getChannelEventListener is not used by this thread.
            CommandHandler listener = getChannelEventListener();
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    NettyEvent event = queue.take();
                    // Each type goes to the CommandHandler method whose doc comment describes it:
                    // CONNECT to handleRequest, CLOSE to handleResponse, EXCEPTION to handleOneway
                    // and IDLE to handleException.
                    switch (event.getType()) {
                        case CONNECT:
                            listener.handleRequest(event.getRemoteAddr(), event.getChannel());
                            break;
                        case CLOSE:
                            listener.handleResponse(event.getRemoteAddr(), event.getChannel());
                            break;
                        case EXCEPTION:
                            listener.handleOneway(event.getRemoteAddr(), event.getChannel());
                            break;
                        case IDLE:
                            listener.handleException(event.getRemoteAddr(), event.getChannel());
                            break;
                        default:
                            break;
                    }
                } catch (InterruptedException e) {
                    // An interrupt from stop() ends the thread; events still in the queue are not
                    // handled.
                    return;
                } catch (Exception e) {
                    // Handler errors, including the NullPointerException a null event type causes
                    // in the switch, are printed and the loop goes on, so one bad event does not
                    // block later ones.
                    e.printStackTrace();
                }
            }
        }
    }
}
