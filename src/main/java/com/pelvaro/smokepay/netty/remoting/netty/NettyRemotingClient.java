/*
 * Client side of the remoting layer: it keeps one pooled connection per remote address in
 * channelTables, opening connections on demand through one bootstrap whose pipeline comes from
 * NettyClientChannelInitializer. invokeSync resolves a channel with getOrCreateChannel, where a
 * null address means the next reachable name server, and hands the request to the inherited
 * invokeSyncImpl. Channels that fail to send, or are inactive, are closed and dropped from the
 * table. start must run before any connection is made, and afterwards a timer scans the inherited
 * response table every second. The inner handlers forward decoded commands and turn connect,
 * close, exceptions and failed idle heartbeats into queued events for the listener.
 */
package com.pelvaro.smokepay.netty.remoting.netty;

import com.pelvaro.smokepay.netty.remoting.CommandHandler;
import com.pelvaro.smokepay.netty.remoting.InvokeCallback;
import com.pelvaro.smokepay.netty.remoting.MessageDispatcher;
import com.pelvaro.smokepay.netty.remoting.common.NettyRequestProcessorPair;
import com.pelvaro.smokepay.netty.remoting.common.RemotingHelper;
import com.pelvaro.smokepay.netty.remoting.common.RemotingUtil;
import com.pelvaro.smokepay.netty.remoting.exception.RemotingConnectException;
import com.pelvaro.smokepay.netty.remoting.exception.RemotingSendRequestException;
import com.pelvaro.smokepay.netty.remoting.exception.RemotingTimeoutException;
import com.pelvaro.smokepay.netty.remoting.exception.RemotingTooMuchRequestException;
import com.pelvaro.smokepay.netty.remoting.protocol.RemotingCommand;

import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPromise;
import io.netty.handler.timeout.IdleState;

import java.net.SocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NettyRemotingClient extends RemotingAbstract {
    //启动客户端,发送消息的类
    private final io.netty.bootstrap.Bootstrap bootstrap = new io.netty.bootstrap.Bootstrap();
    //消息协议事件的线程池
    private final EventLoopGroup eventLoopGroup;
    //客户端配置信息
    private final NettyClientConfig nettyClientConfig;
    //注册事件
    private final CommandHandler channelEventListener;
    //公共线程池,一些未注册事件使用
    private final ExecutorService publicExecutor;
    //消息接收者的远程地址与通道的对应关系
    private final ConcurrentHashMap<String, ChannelWrapper> channelTables = new ConcurrentHashMap<String, ChannelWrapper>();

    /**
     * Serializes changes to channelTables, while lookups skip it. Every holder waits at most 3
     * seconds, and when that fails the operation gives up quietly.
     */
    private final Lock channelTablesLock = new ReentrantLock();

    //执行定时任务,定时扫描
    private final Timer housekeepingTimer = new Timer("ClientHouseKeepingService", true);

    /**
     * Name server addresses tried in rotation by getNameServerChannel, which reads one snapshot of
     * the list per call.
     */
    private final AtomicReference<List<String>> nameServerAddresses = new AtomicReference<List<String>>();

    /**
     * Last name server getNameServerChannel tried. It is set before the connection attempt, so it
     * names a server whether or not that attempt succeeded.
     */
    private final AtomicReference<String> selectedNameServerAddr = new AtomicReference<String>();

    /**
     * Rotation counter, seeded at a random 0 to 998 so separate clients do not all start at the
     * first address.
     */
    private final AtomicInteger nameServerIndex = new AtomicInteger(nextRandomIndex());
    //消息处理hook的统一注册
    private MessageDispatcher rpcHook;

    /**
     * Lets only one thread at a time choose and connect a name server.
     */
    private final Lock nameServerLock = new ReentrantLock();

    /**
     * Created in start and shut down in shutdown; null before start.
     */
    private io.netty.util.concurrent.DefaultEventExecutorGroup workerGroup;

    /**
     * nextInt() % 999 lies in -998..998, and abs maps it into 0..998 (for example -1000 gives -1,
     * then 1); the outer % 999 leaves that range unchanged.
     */
    private static int nextRandomIndex() {
        return Math.abs((new Random()).nextInt() % 999) % 999;
    }

    public NettyRemotingClient(NettyClientConfig nettyClientConfig, CommandHandler channelEventListener) {
        super(nettyClientConfig.getClientOnewaySemaphoreValue(), nettyClientConfig.getClientAsyncSemaphoreValue());
        this.nettyClientConfig = nettyClientConfig;
        this.channelEventListener = channelEventListener;

        int publicThreadNums = nettyClientConfig.getClientCallbackExecutorThreads();
        // A non-positive thread count in the config falls back to four threads.
        if (publicThreadNums <= 0) {
            publicThreadNums = 4;
        }

        // Runs processors registered without their own executor, and, through getCallbackExecutor,
        // the callbacks as well.
        this.publicExecutor = Executors.newFixedThreadPool(publicThreadNums, new ThreadFactory() {
            private AtomicInteger threadIndex = new AtomicInteger(0);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "NettyClientPublicExecutor_" + this.threadIndex.incrementAndGet());
            }
        });

        // One selector thread drives the I/O of all connections; handler work goes to workerGroup
        // instead.
        this.eventLoopGroup = new io.netty.channel.nio.NioEventLoopGroup(1, new ThreadFactory() {
            private AtomicInteger threadIndex = new AtomicInteger(0);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, String.format("NettyClientSelector_%d", this.threadIndex.incrementAndGet()));
            }
        });
    }

    /**
     * Must be called before the first connection. It builds workerGroup before the channel
     * initializer that captures it, configures the bootstrap and schedules the response-table
     * scan. Nagle's algorithm is off so small requests leave at once, and TCP keepalive is off;
     * liveness is checked by the idle heartbeat instead.
     */
    public void start() {
        //设置处理的任务线程池
        workerGroup = new io.netty.util.concurrent.DefaultEventExecutorGroup(
                this.nettyClientConfig.getClientWorkerThreads(),
                new ThreadFactory() {

                    private AtomicInteger threadIndex = new AtomicInteger(0);

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "NettyClientWorkerThread_" + this.threadIndex.incrementAndGet());
                    }
                });
        this.bootstrap
                .group(this.eventLoopGroup)
                .channel(io.netty.channel.socket.nio.NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.SO_KEEPALIVE, false)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, nettyClientConfig.getConnectTimeoutMillis())
                .option(ChannelOption.SO_SNDBUF, nettyClientConfig.getClientSocketSndBufSize())
                .option(ChannelOption.SO_RCVBUF, nettyClientConfig.getClientSocketRcvBufSize())
                .handler(new NettyClientChannelInitializer(this.workerGroup, new ConnectionEventHandler(), new NettyClientHandler(), nettyClientConfig.getEndpointName(), nettyClientConfig.getServerNameLabel(), nettyClientConfig.getClientNameLabel(), false));

        //延迟3秒后每秒扫描一次超时的response
        this.housekeepingTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Catches everything because an exception escaping a TimerTask would cancel the
                // whole timer and stop later scans.
                try {
                    NettyRemotingClient.this.scanResponseTable();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 3000L, 1000L);
        // The event executor is started only when there is a listener, matching the handlers,
        // which queue events only in that case.
        if (this.channelEventListener != null) {
            this.nettyEventExecutor.start();
        }

    }

    /**
     * Stops the timer first so no scan runs during teardown, closes every pooled channel, then
     * stops the I/O loop, the event executor and the workers. The public executor is shut down in
     * its own try block, so an exception earlier still lets it stop.
     */
    public void shutdown() {
        try {
            this.housekeepingTimer.cancel();

            for (ChannelWrapper cw : this.channelTables.values()) {
                // A null address makes closeChannel derive the key from the channel's remote
                // address.
                this.closeChannel(null, cw.getChannel());
            }

            this.channelTables.clear();
            this.eventLoopGroup.shutdownGracefully();
            if (this.nettyEventExecutor != null) {
                this.nettyEventExecutor.stop();
            }

            if (this.workerGroup != null) {
                this.workerGroup.shutdownGracefully();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.publicExecutor != null) {
            try {
                this.publicExecutor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Closes a channel and removes the entry for addr (or for the channel's remote address when
     * addr is null), but only when that entry still holds this same channel. The identity check
     * keeps a stale channel from evicting a newer connection to the same address, while the
     * channel itself is closed either way. Nothing happens if the lock is not acquired within 3
     * seconds, and exceptions are swallowed.
     */
    public void closeChannel(final String addr, final io.netty.channel.Channel channel) {
        if (null != channel) {
            String addrRemote = null == addr ? RemotingHelper.parseChannelRemoteAddr(channel) : addr;

            try {
                if (channelTablesLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                    try {
                        boolean removeItemFromTable = true;
                        final ChannelWrapper prevCW = channelTables.get(addrRemote);

                        if (null == prevCW) {
                            removeItemFromTable = false;
                        } else if (prevCW.getChannel() != channel) {
                            removeItemFromTable = false;
                        }

                        if (removeItemFromTable) {
                            this.channelTables.remove(addrRemote);
                        }

                        RemotingUtil.closeChannel(channel);
                    } catch (Exception e) {
                    } finally {
                        this.channelTablesLock.unlock();
                    }
                }
            } catch (InterruptedException e) {
            }
        }

    }

    /**
     * Variant for callers that hold only the channel, used by the connection handlers; it searches
     * the table for the entry holding this exact channel. Unlike the other overload, it closes the
     * channel only when such an entry exists. The entry is removed first, so a repeated call for
     * the same channel finds nothing and does not close it again.
     */
    public void closeChannel(final io.netty.channel.Channel channel) {
        if (null == channel)
            return;

        try {
            if (this.channelTablesLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                try {
                    //标志,导航到地址后要删除的是哪一个地址
                    boolean removeItemFromTable = true;
                    ChannelWrapper prevCW = null;
                    String addrRemote = null;
                    //迭代删除
                    for (Map.Entry<String, ChannelWrapper> entry : channelTables.entrySet()) {
                        String key = entry.getKey();
                        ChannelWrapper prev = entry.getValue();
                        if (prev.getChannel() != null) {
                            if (prev.getChannel() == channel) {
                                prevCW = prev;
                                addrRemote = key;
                                break;
                            }
                        }
                    }

                    if (null == prevCW) {
                        removeItemFromTable = false;
                    }

                    if (removeItemFromTable) {
                        this.channelTables.remove(addrRemote);
                        RemotingUtil.closeChannel(channel);
                    }
                } catch (Exception e) {
                } finally {
                    this.channelTablesLock.unlock();
                }
            }
        } catch (InterruptedException e) {
        }

    }

    /**
     * Sends a request and blocks for its reply for up to timeoutMillis, where a null addr routes
     * to a name server. A channel that is missing or inactive is closed and reported as a connect
     * failure. A send failure always closes the channel and a timeout only when the config asks
     * for it; both exceptions are rethrown.
     */
    public RemotingCommand invokeSync(String addr, final RemotingCommand request, long timeoutMillis) throws InterruptedException, RemotingConnectException, RemotingSendRequestException, RemotingTimeoutException {
        io.netty.channel.Channel channel = this.getOrCreateChannel(addr);
        if (channel != null && channel.isActive()) {
            try {
                if (this.rpcHook != null) {
                    this.rpcHook.dispatch(addr, request);
                }
                //发送同步请求
                RemotingCommand response = this.invokeSyncImpl(channel, request, timeoutMillis);

                if (this.rpcHook != null) {
                    // The after-hook gets the address parsed from the channel, which is the
                    // concrete name server when addr was null.
                    this.rpcHook.dispatchWithCallback(RemotingHelper.parseChannelRemoteAddr(channel), request, response);
                }

               //返回响应请求
                return response;
            } catch (RemotingSendRequestException e) {
                this.closeChannel(addr, channel);
                throw e;
            } catch (RemotingTimeoutException e) {
                if (this.nettyClientConfig.isCloseChannelWhenTimeout()) {
                    this.closeChannel(addr, channel);
                }

                throw e;
            }
        } else {
            this.closeChannel(addr, channel);
            throw new RemotingConnectException(addr);
        }
    }

    /**
     * 获取或者创建一个channel
     * @param addr 地址为null,或为其他
     */
    public io.netty.channel.Channel getOrCreateChannel(String addr) throws InterruptedException {
        if (null == addr) {
            return this.getNameServerChannel();
        } else {
            ChannelWrapper wrapper = this.channelTables.get(addr);
            // A cached entry is reused only while it reports OK; otherwise createChannel takes
            // over and rechecks under the lock.
            return wrapper != null && wrapper.isOK() ? wrapper.getChannel() : this.createChannel(addr);
        }
    }

    /**
     * 查找NameServerChannel
     */
    private io.netty.channel.Channel getNameServerChannel() throws InterruptedException {
        // Fast path without the lock: reuse the selected name server's channel if it is healthy.
        String address = this.selectedNameServerAddr.get();
        ChannelWrapper wrapper;
        if (address != null) {
            wrapper = this.channelTables.get(address);
            if (wrapper != null && wrapper.isOK()) {
                return wrapper.getChannel();
            }
        }
        List<String> addressList = this.nameServerAddresses.get();
        // After the lock is obtained, the selection is checked again, since another thread may
        // have connected meanwhile. Otherwise each address is tried at most once in rotation: with
        // 3 addresses and the counter at 7, the attempts go to index 8 % 3 = 2, then 0, then 1.
        // The result is null when the lock is not obtained in 3 seconds, the list is null or
        // empty, or every attempt fails.
        if (this.nameServerLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
            try {
                address = this.selectedNameServerAddr.get();
                if (address != null) {
                    wrapper = this.channelTables.get(address);
                    if (wrapper != null && wrapper.isOK()) {
                        return wrapper.getChannel();
                    }
                }
                if (addressList != null && !addressList.isEmpty()) {
                    for (int i = 0; i < addressList.size(); ++i) {
                        int index = this.nameServerIndex.incrementAndGet();
                        index = Math.abs(index);
                        index %= addressList.size();
                        String newAddress = addressList.get(index);
                        this.selectedNameServerAddr.set(newAddress);
                        io.netty.channel.Channel channelNew = this.createChannel(newAddress);
                        if (channelNew != null) {
                            return channelNew;
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                this.nameServerLock.unlock();
            }
        }
        return null;
    }

    /**
     * 创建channel通道
     */
    private io.netty.channel.Channel createChannel(String addr) throws InterruptedException {
        // Returns a healthy pooled channel, or connects one and waits for it. Under the lock, an
        // entry whose connect is still pending is kept so concurrent callers wait on the same
        // attempt instead of dialing again. An entry whose connect finished without a healthy
        // channel is dropped and replaced. A new wrapper is stored before its connect completes
        // for the same reason.
        ChannelWrapper wrapper = this.channelTables.get(addr);
        if (wrapper != null && wrapper.isOK()) {
            return wrapper.getChannel();
        } else {
            if (this.channelTablesLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                try {
                    boolean createNewConnection = false;
                    wrapper = this.channelTables.get(addr);
                    if (wrapper != null) {
                        if (wrapper.isOK()) {
                            return wrapper.getChannel();
                        }

                        if (!wrapper.getChannelFuture().isDone()) {
                            createNewConnection = false;
                        } else {
                            this.channelTables.remove(addr);
                            createNewConnection = true;
                        }
                    } else {
                        createNewConnection = true;
                    }

                    if (createNewConnection) {
                        io.netty.channel.ChannelFuture channelFuture = this.bootstrap.connect(RemotingHelper.string2SocketAddress(addr));
                        wrapper = new ChannelWrapper(channelFuture);
                        this.channelTables.put(addr, wrapper);
                    }
                } catch (Exception e) {}finally {
                    this.channelTablesLock.unlock();
                }
            }

            // The wait happens outside the lock, so a slow connect does not block other addresses.
            // If the lock was not obtained, this waits on the wrapper found earlier, if any. Null
            // is returned on timeout or when the finished connection is not healthy.
            if (wrapper != null) {
                io.netty.channel.ChannelFuture channelFuture = wrapper.getChannelFuture();
                if (channelFuture.awaitUninterruptibly(this.nettyClientConfig.getConnectTimeoutMillis())) {
                    if (wrapper.isOK()) {
                        return wrapper.getChannel();
                    }
                }
            }
            return null;
        }
    }

    public void registerProcessor(int requestCode, RequestProcessor processor, ExecutorService executor) {
        // A null executor means the shared public pool runs this processor.
        ExecutorService executorThis = executor == null ? this.publicExecutor : executor;
        NettyRequestProcessorPair pair = new NettyRequestProcessorPair<>(processor, executorThis);
        this.processorTable.put(requestCode, pair);
    }

    @Override
    public CommandHandler getChannelEventListener() {
        return channelEventListener;
    }

    @Override
    public MessageDispatcher getRpcHook() {
        return rpcHook;
    }

    @Override
    public ExecutorService getCallbackExecutor() {
        return publicExecutor;
    }

    /**
     * One instance serves every channel, hence Sharable, and it holds no per-channel state.
     * Messages reach it only after MQProtoDecoder, so each one is a RemotingCommand, and it passes
     * them to the inherited processMessageReceived.
     */
    @io.netty.channel.ChannelHandler.Sharable
    class NettyClientHandler extends SimpleChannelInboundHandler {
        NettyClientHandler() {
        }

        @Override
        protected void channelRead0(io.netty.channel.ChannelHandlerContext ctx, Object msg) throws Exception {
            this.processMessage(ctx, (RemotingCommand) msg);
        }

        protected void processMessage(io.netty.channel.ChannelHandlerContext ctx, RemotingCommand msg) throws Exception {
            NettyRemotingClient.this.processMessageReceived(ctx, msg);
        }
    }

    /**
     * Shared by every channel. It sees outbound connect, disconnect and close calls as well as
     * idle events and exceptions, and queues a NettyEvent for the listener when one exists.
     */
    @io.netty.channel.ChannelHandler.Sharable
    class ConnectionEventHandler extends io.netty.channel.ChannelDuplexHandler {
        ConnectionEventHandler() {
        }

        @Override
        public void connect(final io.netty.channel.ChannelHandlerContext ctx, SocketAddress remoteAddress, SocketAddress localAddress, ChannelPromise promise) throws Exception {
            final String local = null == localAddress ? "UNKNOWN" : localAddress.toString();
            final String remote = null == remoteAddress ? "UNKNOWN" : remoteAddress.toString();

            // The CONNECT event is queued right after the connect request is passed on, without
            // waiting on the promise, so it also appears for attempts that later fail.
            super.connect(ctx, remoteAddress, localAddress, promise);

            if (NettyRemotingClient.this.channelEventListener != null) {
                NettyRemotingClient.this.putNettyEvent(new NettyEvent(NettyEventType.CONNECT, remoteAddress.toString(), ctx.channel()));
            }
        }

        @Override
        public void disconnect(io.netty.channel.ChannelHandlerContext ctx, ChannelPromise promise) throws Exception {
            // The address is read before the channel is removed and closed, so the CLOSE event can
            // still name the peer.
            final String remoteAddress = RemotingHelper.parseChannelRemoteAddr(ctx.channel());
            NettyRemotingClient.this.closeChannel(ctx.channel());
            super.disconnect(ctx, promise);

            if (NettyRemotingClient.this.channelEventListener != null) {
                NettyRemotingClient.this.putNettyEvent(new NettyEvent(NettyEventType.CLOSE, remoteAddress.toString(), ctx.channel()));
            }
        }

        @Override
        public void close(io.netty.channel.ChannelHandlerContext ctx, ChannelPromise promise) throws Exception {
            final String remoteAddress = RemotingHelper.parseChannelRemoteAddr(ctx.channel());
            NettyRemotingClient.this.closeChannel(ctx.channel());
            super.close(ctx, promise);

            if (NettyRemotingClient.this.channelEventListener != null) {
                NettyRemotingClient.this.putNettyEvent(new NettyEvent(NettyEventType.CLOSE, remoteAddress.toString(), ctx.channel()));
            }
        }

        @Override
        public void userEventTriggered(final io.netty.channel.ChannelHandlerContext ctx, Object evt) throws Exception {
            //空闲时发送心跳,失败则通知IDLE事件
            if (evt instanceof io.netty.handler.timeout.IdleStateEvent) {
                io.netty.handler.timeout.IdleStateEvent event = (io.netty.handler.timeout.IdleStateEvent) evt;
                if (event.state().equals(IdleState.ALL_IDLE)) {
                    final io.netty.channel.Channel channel = ctx.channel();
                    final String remoteAddress = RemotingHelper.parseChannelRemoteAddr(channel);
                    // Heartbeat sent on ALL_IDLE with a one-second timeout. An IDLE event is
                    // queued when the send fails, no response arrives, the response code is not 0,
                    // or invokeAsync throws. A reply with code 0 counts as a live peer and queues
                    // nothing.
                    RemotingCommand request = RemotingCommand.createRequestCommand(500, null);
                    try {
                        NettyRemotingClient.this.invokeAsync(channel, request, 1000L, new InvokeCallback() {
                            @Override
                            public void complete(ResponseFuture responseFuture) {
                                if (!(responseFuture.isSendRequestOK() && responseFuture.getResponseCommand() != null && responseFuture.getResponseCommand().getCode() == 0) && NettyRemotingClient.this.getChannelEventListener() != null) {
                                    NettyRemotingClient.this.putNettyEvent(new NettyEvent(NettyEventType.IDLE, remoteAddress.toString(), channel));
                                }
                            }
                        });
                    } catch (InterruptedException | RemotingTooMuchRequestException | RemotingTimeoutException | RemotingSendRequestException e) {
                        if (NettyRemotingClient.this.getChannelEventListener() != null) {
                            NettyRemotingClient.this.putNettyEvent(new NettyEvent(NettyEventType.IDLE, remoteAddress.toString(), channel));
                        }
                    }
                }
            }

            // The idle event is passed on in every case, so later handlers still see it.
            ctx.fireUserEventTriggered(evt);
        }

        @Override
        public void exceptionCaught(io.netty.channel.ChannelHandlerContext ctx, Throwable cause) throws Exception {
            // The channel is closed and an EXCEPTION event queued; the exception is not passed
            // further along the pipeline.
            final String remoteAddress = RemotingHelper.parseChannelRemoteAddr(ctx.channel());
            NettyRemotingClient.this.closeChannel(ctx.channel());
            if (NettyRemotingClient.this.channelEventListener != null) {
                NettyRemotingClient.this.putNettyEvent(new NettyEvent(NettyEventType.EXCEPTION, remoteAddress.toString(), ctx.channel()));
            }

        }
    }
}
