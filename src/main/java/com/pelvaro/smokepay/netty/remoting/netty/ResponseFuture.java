/*
 * Keeps one sent request open until its reply arrives. A synchronous caller blocks in waitResponse
 * until putResponse stores the reply and opens the one-shot latch. An asynchronous caller has its
 * InvokeCallback run through executeInvokeCallback. Atomic flags make the callback and the
 * optional semaphore release take effect once, even when racing paths call them. isTimeout
 * measures age from construction, and sendRequestOK and cause record how sending went.
 */
package com.pelvaro.smokepay.netty.remoting.netty;

import com.pelvaro.smokepay.netty.remoting.InvokeCallback;
import com.pelvaro.smokepay.netty.remoting.protocol.RemotingCommand;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A request waiting for its reply (RemotingAbstract keeps it by the request's opaque).
 */
public class ResponseFuture {
    private final long timeoutMillis;
    private final InvokeCallback invokeCallback;
    /**
     * Optional permit pool: release gives back one permit at most once per future, and does
     * nothing when this is null.
     */
    private final Semaphore semaphore;
    /**
     * Set when the future is created, so the timeout counts from construction, not from when the
     * request is written.
     */
    private final long beginTimestamp = System.currentTimeMillis();
    private final CountDownLatch countDownLatch = new CountDownLatch(1);
    private final AtomicBoolean callbackDone = new AtomicBoolean(false);
    private final AtomicBoolean released = new AtomicBoolean(false);
    private volatile RemotingCommand responseCommand;
    private volatile boolean sendRequestOK = true;
    private volatile Throwable cause;

    public ResponseFuture(long timeoutMillis, InvokeCallback invokeCallback, Semaphore semaphore) {
        this.timeoutMillis = timeoutMillis;
        this.invokeCallback = invokeCallback;
        this.semaphore = semaphore;
    }

    /**
     * Runs the callback once, whoever comes first: the reply, a send failure or the timeout scan.
     */
    public void executeInvokeCallback() {
        // compareAndSet lets only the first caller through, so a reply racing the timeout scan
        // cannot run the callback twice; with no callback nothing runs and the flag stays unset.
        if (invokeCallback != null && callbackDone.compareAndSet(false, true)) {
            invokeCallback.complete(this);
        }
    }

    public void release() {
        // The flag keeps the semaphore's permit count from growing when several paths release the
        // same future, since Semaphore.release adds a permit every time it is called.
        if (semaphore != null && released.compareAndSet(false, true)) {
            semaphore.release();
        }
    }

    public boolean isTimeout() {
        // Strictly greater: with a 3000 ms timeout an age of exactly 3000 ms is not timed out,
        // while 3001 ms is.
        return System.currentTimeMillis() - beginTimestamp > timeoutMillis;
    }

    public RemotingCommand waitResponse(long timeoutMillis) throws InterruptedException {
        // Returns once the reply arrives or the wait runs out; in the second case responseCommand
        // is still null, so null means no reply in time.
        countDownLatch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        return responseCommand;
    }

    public void putResponse(RemotingCommand responseCommand) {
        // Written before countDown, so a thread woken in waitResponse reads this reply;
        // setResponseCommand stores a reply without waking anyone.
        this.responseCommand = responseCommand;
        countDownLatch.countDown();
    }

    public InvokeCallback getInvokeCallback() {
        return invokeCallback;
    }

    public RemotingCommand getResponseCommand() {
        return responseCommand;
    }

    public void setResponseCommand(RemotingCommand responseCommand) {
        this.responseCommand = responseCommand;
    }

    public boolean isSendRequestOK() {
        return sendRequestOK;
    }

    public void setSendRequestOK(boolean sendRequestOK) {
        this.sendRequestOK = sendRequestOK;
    }

    public Throwable getCause() {
        return cause;
    }

    public void setCause(Throwable cause) {
        this.cause = cause;
    }
}
