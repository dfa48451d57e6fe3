/*
 * Shared static state for the TLS client: a packed protocol version, a channel attribute key for
 * the login header, a pending-pong counter and a connected flag. It also builds a client TLS
 * context that carries both a client key store and a trust store.
 */
package com.pelvaro.smokepay.netty;

import android.content.Context;

import com.pelvaro.smokepay.bean.LoginHeader;

import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

public class NettyConfig {

    static int versionMajor = 3055;
    static int versionMinor = 1;
    static int versionPatch = 0;

    public static int version() {
        // Puts major in bits 16 and up, minor in bits 8–15 and patch in bits 0–7: 3055<<16 | 1<<8
        // | 0 = 200212736.
        return versionMajor << 16 | versionMinor << 8 | versionPatch;
    }

    public static final io.netty.util.AttributeKey<LoginHeader> HEADER = io.netty.util.AttributeKey.valueOf("header");

    public static int pendingCount = 0;
    /**
     * Set by NettyClientManager.start and cleared by its stop and closeChannel.
     */
    public static Boolean connected = false;

    /**
     * Returns null if any step throws, after printing the stack trace.
     */
    public static SslContext createSslContext(Context context) {
        SslContext sslContext = null;
        try {
            final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");

            KeyStore ks = KeyStore.getInstance("BKS");
            KeyStore tks = KeyStore.getInstance("BKS");
            // the same stores, from the same assets, as the remoting client's
            InputStream keyIn = context.getAssets().open("app.bks");
            ks.load(keyIn, "KEYSTORE_PASSWORD".toCharArray());
            keyIn.close();
            InputStream trustIn = context.getAssets().open("netty_server.bks");
            tks.load(trustIn, "KEYSTORE_PASSWORD".toCharArray());
            trustIn.close();

            keyManagerFactory.init(ks, "KEYSTORE_PASSWORD".toCharArray());
            trustManagerFactory.init(tks);

            // The key manager gives this client's own certificate for mutual TLS, and the trust
            // manager decides which server certificates are accepted.
            sslContext = SslContextBuilder.forClient()
                    .keyManager(keyManagerFactory)
                    .trustManager(trustManagerFactory)
                    .build();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sslContext;
    }
}
