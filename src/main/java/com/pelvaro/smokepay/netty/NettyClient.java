package com.pelvaro.smokepay.netty;

import android.content.Context;

import io.netty.channel.al;
import io.netty.channel.j;
import io.netty.channel.o;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.ssl.aj;

import javax.net.ssl.SSLEngine;

/**
 * Opens a TLS channel on each connect call. Drops reported through the listener lead back to
 * reconnectIfDisconnected.
 */
public class NettyClient {

    public static interface ReconnectListener {

        void onReconnect();
    }

    private String host;
    private int port;
    private Context context;
    private io.netty.channel.socket.d channel;
    private ReconnectListener reconnectListener;
    private int readerIdleSeconds = 20;
    private int writerIdleSeconds = 30;
    private int allIdleSeconds = 60;

    public NettyClient(int port, String host, Context context) {
        this.port = port;
        this.host = host;
        this.context = context;
        // NettyClientHandler gets this listener. Every callback goes through the null-or-G check
        // in reconnectIfDisconnected before any new connect.
        this.reconnectListener = new ReconnectListener() {

            @Override
            public void onReconnect() {
                reconnectIfDisconnected();
            }
        };
    }

    public void connect() {
        // ResponseTracker decrements this shared counter on each pong. It is reset here so a new
        // link starts counting from zero.
        NettyConfig.pendingCount = 0;
        al group = new io.netty.channel.b.d();
        try {
            final aj sslContext = NettyConfig.createSslContext(this.context);
            io.netty.a.c bootstrap = new
                    io.netty.a.c();
            bootstrap.a(group).a(io.netty.channel.socket.a.a_2.class).a(this.host, this.port).a(new o<io.netty.channel.socket.d>() {
                @Override
                protected void a(io.netty.channel.socket.d channel) throws Exception {
                    // The ssl handler goes in first. The decoder is built from the TcpProto.Proto
                    // default instance, which its casts to TcpProto.Proto rely on.
                    SSLEngine engine = sslContext.a(channel.e());
                    engine.setUseClientMode(true);
                    channel.d().a("ssl", new io.netty.handler.ssl.al(engine));
                    channel.d().a(new j[]{new io.netty.handler.logging.a_2(LogLevel.DEBUG)});
                    channel.d().a(new j[]{new ResponseTracker()});
                    channel.d().a(new j[]{new ProtobufDecoder(TcpProto.Proto.getDefaultInstance())});
                    channel.d().a(new j[]{new ProtobufEncoder()});
                    // The 20, 30 and 60 second limits are read for each new channel, so changing
                    // the fields only affects later connects.
                    channel.d().a(new j[]{new io.netty.handler.timeout.b(readerIdleSeconds, writerIdleSeconds, allIdleSeconds)});
                    channel.d().a(new j[]{new NettyClientHandler(NettyClient.this.context, NettyClient.this.reconnectListener)});
                }
            });

            io.netty.channel.h future = bootstrap.m().f();
            // Stored before the login packet goes out, so reconnectIfDisconnected sees a non-null
            // channel from here on.
            this.channel = (io.netty.channel.socket.d) future.e();
            // 连接建立后先发送登录包
            future.e().b(TcpPacket.newRequest("login", ""));
            future.e().n().f();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after a successful connect and after any caught exception alike.
            group.n();
        }
    }

    public void reconnectIfDisconnected() {
        if (channel == null || (channel != null && !channel.G())) {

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
