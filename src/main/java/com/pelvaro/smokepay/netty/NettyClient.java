/*
 * Opens one TLS socket to host:port with Netty, sends a login packet, then blocks the calling
 * thread until that connection closes. connect resets the shared NettyConfig.pendingCount, which
 * ResponseTracker lowers on each pong, and keeps the channel so reconnectIfDisconnected can test
 * it. Because connect returns only after the channel closes and its event loop shuts down,
 * reconnectIfDisconnected runs it on a fresh thread.
 */
package com.pelvaro.smokepay.netty;

import android.content.Context;

import io.netty.channel.EventLoopGroup;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.ssl.SslContext;

import javax.net.ssl.SSLEngine;

public class NettyClient {

    public static interface ReconnectListener {

        void onReconnect();
    }

    private String host;
    private int port;
    private Context context;
    private io.netty.channel.socket.SocketChannel channel;
    private ReconnectListener reconnectListener;
    /**
     * IdleStateHandler limits: reader-idle after 20 s without reads, writer-idle after 30 s
     * without writes, all-idle after 60 s without either.
     */
    private int readerIdleSeconds = 20;
    private int writerIdleSeconds = 30;
    private int allIdleSeconds = 60;

    public NettyClient(int port, String host, Context context) {
        this.port = port;
        this.host = host;
        this.context = context;
        // NettyClientHandler is given this listener, and its onReconnect only runs
        // reconnectIfDisconnected.
        this.reconnectListener = new ReconnectListener() {

            @Override
            public void onReconnect() {
                reconnectIfDisconnected();
            }
        };
    }

    public void connect() {
        NettyConfig.pendingCount = 0;
        // A new event loop for each call; the finally block shuts it down once the channel closes
        // or setup throws, so it lasts no longer than one connection.
        EventLoopGroup group = new io.netty.channel.nio.NioEventLoopGroup();
        try {
            final SslContext sslContext = NettyConfig.createSslContext(this.context);
            io.netty.bootstrap.Bootstrap bootstrap = new
                    io.netty.bootstrap.Bootstrap();
            bootstrap.group(group).channel(io.netty.channel.socket.nio.NioSocketChannel.class).remoteAddress(this.host, this.port).handler(new ChannelInitializer<io.netty.channel.socket.SocketChannel>() {
                @Override
                protected void initChannel(io.netty.channel.socket.SocketChannel channel) throws Exception {
                    SSLEngine engine = sslContext.newEngine(channel.alloc());
                    // Client mode makes this side start the handshake; because SslHandler is
                    // first, later inbound handlers see decrypted bytes and outbound writes are
                    // encrypted last.
                    engine.setUseClientMode(true);
                    channel.pipeline().addLast("ssl", new io.netty.handler.ssl.SslHandler(engine));
                    channel.pipeline().addLast(new ChannelHandler[]{new io.netty.handler.logging.LoggingHandler(LogLevel.DEBUG)});
                    // Inbound bytes pass TLS, logging, ResponseTracker and ProtobufDecoder before
                    // NettyClientHandler; outbound, ProtobufEncoder turns a TcpPacket into bytes
                    // that then pass logging and TLS.
                    channel.pipeline().addLast(new ChannelHandler[]{new ResponseTracker()});
                    channel.pipeline().addLast(new ChannelHandler[]{new ProtobufDecoder(TcpProto.Proto.getDefaultInstance())});
                    channel.pipeline().addLast(new ChannelHandler[]{new ProtobufEncoder()});
                    channel.pipeline().addLast(new ChannelHandler[]{new io.netty.handler.timeout.IdleStateHandler(readerIdleSeconds, writerIdleSeconds, allIdleSeconds)});
                    channel.pipeline().addLast(new ChannelHandler[]{new NettyClientHandler(NettyClient.this.context, NettyClient.this.reconnectListener)});
                }
            });

            // sync waits for the connect to finish and rethrows a connect failure, which the catch
            // prints.
            io.netty.channel.ChannelFuture future = bootstrap.connect().sync();
            this.channel = (io.netty.channel.socket.SocketChannel) future.channel();
            // 连接建立后先发送登录包
            future.channel().writeAndFlush(TcpPacket.newRequest("login", ""));
            // Blocks until the connection closes, and only then does connect return.
            future.channel().closeFuture().sync();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            group.shutdownGracefully();
        }
    }

    public void reconnectIfDisconnected() {
        if (channel == null || (channel != null && !channel.isActive())) {

            // A separate thread is used because connect blocks for the whole life of the
            // connection.
            new Thread() {
                @Override
                public void run() {
                    try {
                        NettyClient.this.connect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }
}
