/*
 * Stand-in for the app's push server, which this machine cannot reach. Netty on 127.0.0.1, port
 * 9090 (the port the app's netty/ code names), speaking what netty/remoting speaks: TLS with the
 * key of push_server.p12 (whose certificate the app trusts through assets/netty_server.bks; it
 * asks for the app's key from assets/app.bks), then frames of a 4-byte length and one
 * NettyProto.MQProto. It answers login (code 100; a token in extFields gives code 0, none a
 * refusal) and heartbeat (code 500) with the request's opaque, keeps what the app sent, pushes
 * order results (code 302) and can count and drop the app's links. A run points
 * ApiUrls.serverHost at its address.
 */
package com.pelvaro.smokepay.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.ByteString;
import com.pelvaro.smokepay.netty.remoting.NettyProto.MQProto;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.ssl.ClientAuth;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

public class PushServer {
    public static final int PORT = 9090;
    public static final int LOGIN = 100;
    public static final int ORDER_CONSUMER_PUSH = 302;
    public static final int HEART_BEAT = 500;
    private static final int RESPONSE_FLAG = 1;

    private final List<MQProto> received = new CopyOnWriteArrayList<MQProto>();
    private final ChannelGroup clients = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
    private final AtomicInteger opaque = new AtomicInteger(1 << 20);
    private EventLoopGroup group;

    public PushServer start() throws Exception {
        return start("127.0.0.1");
    }

    /** On another loopback address (127.0.0.x), for runs side by side on one machine. */
    public PushServer start(String host) throws Exception {
        final SslContext ssl = sslContext();
        group = new NioEventLoopGroup(1);
        new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        clients.add(ch);
                        ch.pipeline().addLast(ssl.newHandler(ch.alloc()),
                                new LengthFieldBasedFrameDecoder(16 * 1024 * 1024, 0, 4, 0, 4),
                                new LengthFieldPrepender(4),
                                new ProtobufDecoder(MQProto.getDefaultInstance()),
                                new ProtobufEncoder(),
                                new CommandHandler());
                    }
                }).bind(host, PORT).sync();
        return this;
    }

    public void stop() {
        dropClients();
        group.shutdownGracefully().syncUninterruptibly();
    }

    /**
     * Closes every link to the app, as a server that restarts does.
     */
    public void dropClients() {
        clients.close().awaitUninterruptibly();
    }

    /**
     * The app's links still open.
     */
    public int links() {
        return clients.size();
    }

    /**
     * The commands the app sent, in order.
     */
    public List<MQProto> received() {
        return received;
    }

    /**
     * Sends a request with this code and UTF-8 body to every app linked.
     */
    public void push(int code, String body) {
        clients.writeAndFlush(MQProto.newBuilder().setCode(code).setOpaque(opaque.incrementAndGet())
                .setBody(ByteString.copyFromUtf8(body)).build());
    }

    /**
     * A shop took the order: the reply that SendingOrderActivity reads.
     */
    public void pushOrderAccepted(String shopName, String avgLevel, String phone) {
        JSONObject shop = new JSONObject();
        shop.put("name", shopName);
        shop.put("avgLevel", avgLevel);
        shop.put("buinourPhone", phone);
        JSONObject result = new JSONObject();
        result.put("resultCode", 1);
        result.put("message", "已接单");
        result.put("data", shop);
        push(ORDER_CONSUMER_PUSH, result.toJSONString());
    }

    private SslContext sslContext() throws Exception {
        char[] password = "push_server".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream("stubs/server/push_server.p12");
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        return SslContextBuilder.forServer(keys).trustManager(trust).clientAuth(ClientAuth.REQUIRE).build();
    }

    private class CommandHandler extends SimpleChannelInboundHandler<MQProto> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, MQProto command) {
            received.add(command);
            if (command.getCode() == LOGIN) {
                JSONObject header = JSON.parseObject(command.getExtFields());
                String token = header == null ? null : header.getString("token");
                boolean hasToken = token != null && !token.isEmpty();
                reply(ctx, command, hasToken ? 0 : 1, hasToken ? "" : "请先登录");
            } else if (command.getCode() == HEART_BEAT) {
                reply(ctx, command, 0, "");
            }
        }

        private void reply(ChannelHandlerContext ctx, MQProto request, int code, String remark) {
            ctx.writeAndFlush(MQProto.newBuilder().setCode(code).setOpaque(request.getOpaque())
                    .setFlag(RESPONSE_FLAG).setRemark(remark).build());
        }
    }
}
