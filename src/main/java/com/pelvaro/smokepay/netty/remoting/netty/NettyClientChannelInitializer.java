/*
 * Configures each new client channel. One TLS context is built at construction from two keystores
 * bundled as assets and shared by every channel. Each channel then gets a client-mode SSL engine,
 * a 60-second all-idle timer, the protobuf frame decoder and encoder, and the client's shared
 * connection and message handlers. All pipeline handlers run on the given worker executor group
 * rather than on the channel's I/O thread.
 */
package com.pelvaro.smokepay.netty.remoting.netty;

import android.content.Context;

import com.cydavio.library.utils.LogUtils;
import com.pelvaro.smokepay.api.ApiUrls;
import com.pelvaro.smokepay.app.App;
import com.pelvaro.smokepay.netty.remoting.NettyProto;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.ssl.SslHandler;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManagerFactory;

public class NettyClientChannelInitializer extends ChannelInitializer {
    /**
     * Single instances shared across all channels; both are marked Sharable in
     * NettyRemotingClient.
     */
    private NettyRemotingClient.NettyClientHandler clientHandler;
    private NettyRemotingClient.ConnectionEventHandler connectionHandler;

    private io.netty.util.concurrent.DefaultEventExecutorGroup workerGroup;

    private String clientNameLabel;
    private String serverNameLabel;
    private String endpointName;
    /**
     * Built once in the constructor and reused for every channel's engine; a failure to build it
     * is only logged.
     */
    private SSLContext sslContext;

    public NettyClientChannelInitializer(final io.netty.util.concurrent.DefaultEventExecutorGroup workerGroup,
                                         final NettyRemotingClient.ConnectionEventHandler connectionHandler,
                                         final NettyRemotingClient.NettyClientHandler clientHandler,
                                         String endpointName, String serverNameLabel, String clientNameLabel,
                                         boolean tlsEnable) {
        this.endpointName = endpointName;
        this.serverNameLabel = serverNameLabel;
        this.clientNameLabel = clientNameLabel;
        try {
            this.sslContext = createSslContext();
        } catch (Exception e) {
            LogUtils.error(getClass(),"初始化SSLSocket失败");
        }
        this.workerGroup = workerGroup;
        this.connectionHandler = connectionHandler;
        this.clientHandler = clientHandler;
    }
    /**
     * Builds a TLS context for mutual authentication. app.bks supplies the client's own key
     * material, offered when the server asks for a certificate, and netty_server.bks holds the
     * certificates used to verify the server. Both are BKS keystores opened from the app's assets,
     * and each stream is closed in a finally block even when loading fails. The null SecureRandom
     * lets the provider choose its default.
     */
    private SSLContext createSslContext() throws Exception{
        Context context = App.getInstance().getApplicationContext();
        //管理本地密钥库
        KeyManagerFactory keyManagerFactory = null;
        KeyStore clientKeyStore = KeyStore.getInstance("BKS");
        InputStream clientIn = context.getAssets().open("app.bks");
        try {
            clientKeyStore.load(clientIn,"KEYSTORE_PASSWORD".toCharArray());
        } finally {
            clientIn.close();
        }
        String defaultAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
        keyManagerFactory = KeyManagerFactory.getInstance(defaultAlgorithm);
        keyManagerFactory.init(clientKeyStore, "KEYSTORE_PASSWORD".toCharArray());
        //管理安全证书库
        TrustManagerFactory trustManagerFactory = null;
        String algorithm = TrustManagerFactory.getDefaultAlgorithm();
        trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
        KeyStore caKeyStore = KeyStore.getInstance("BKS");
        InputStream caIn = context.getAssets().open("netty_server.bks");
        try {
            caKeyStore.load(caIn,"KEYSTORE_PASSWORD".toCharArray());
        } finally {
            caIn.close();
        }
        trustManagerFactory.init(caKeyStore);
        // 初始化SSLContext
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(),null);
        return ssl;
    }

    @Override
    protected void initChannel(io.netty.channel.Channel ch) throws Exception {
        ChannelPipeline pipeline = ch.pipeline();
        // A fresh engine is made for each channel, since an SSLEngine holds one connection's
        // handshake state; the peer host comes from ApiUrls and the port is passed as given.
        SSLEngine sslEngine = this.sslContext.createSSLEngine(ApiUrls.getServerIp(),9090);
        // Client mode makes this side start the handshake.
        sslEngine.setUseClientMode(true);
        // Added first so inbound bytes are decrypted before framing and outbound frames are
        // encrypted last.
        pipeline.addLast(workerGroup, "SSL", new SslHandler(sslEngine));
        Integer READER_IDLE_TIME_SECONDS = 60;
        // Reader and writer timeouts are 0 (off), so only ALL_IDLE fires, after 60 seconds with
        // neither a read nor a write; ConnectionEventHandler answers it with a heartbeat.
        pipeline.addLast(workerGroup,"heart",new io.netty.handler.timeout.IdleStateHandler(0,0,READER_IDLE_TIME_SECONDS));
        // A new decoder per channel, because frame decoders keep per-connection buffer state and
        // cannot be shared.
        pipeline.addLast(workerGroup, new MQProtoDecoder(NettyProto.MQProto.getDefaultInstance()));
        pipeline.addLast(workerGroup, new MQProtoEncoder());
        pipeline.addLast(workerGroup,
                connectionHandler,
                clientHandler);
    }
}
