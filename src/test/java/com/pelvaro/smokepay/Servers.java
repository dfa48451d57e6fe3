package com.pelvaro.smokepay;

import com.baidu.location.LocationClient;
import com.pelvaro.smokepay.api.ApiUrls;
import com.pelvaro.smokepay.server.Backend;
import com.pelvaro.smokepay.server.PushServer;

import org.robolectric.shadows.ShadowLooper;

import java.net.BindException;
import java.util.function.BooleanSupplier;

/**
 * Starts the two server stand-ins on loopback once (stubs/server) and points the app at them: the
 * backend through ApiUrls.baseUrl, the push server through ApiUrls.serverHost. The phone stands in
 * Xiamen (the location stand-in's fix).
 */
public final class Servers {
    public static final String XIAMEN = "24.4798,118.0894,福建省,厦门市,思明区,湖滨南路,1号";
    public static Backend backend;
    public static PushServer push;
    private static String pushHost;

    private Servers() {
    }

    public static synchronized Backend start() {
        try {
            if (backend == null) {
                backend = new Backend().start();
                push = startPush();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ApiUrls.baseUrl = backend.baseUrl();
        ApiUrls.serverHost = pushHost;
        System.setProperty(LocationClient.SETTING, XIAMEN);
        return backend;
    }

    /** Port 9090 on the first loopback address where it is free: other runs on the machine may hold one. */
    private static PushServer startPush() throws Exception {
        for (int i = 1; ; i++) {
            try {
                pushHost = "127.0.0." + i;
                return new PushServer().start(pushHost);
            } catch (BindException e) {
                if (i == 20) {
                    throw e;
                }
            }
        }
    }

    /** Lets the app's requests (background tasks) finish and their results reach the main thread. */
    public static void settle() {
        settle(() -> false);
    }

    /** As settle(), stopping early once done holds (at most about two seconds). */
    public static void settle(BooleanSupplier done) {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
