package com.pelvaro.smokepay;

import com.baidu.location.LocationClient;
import com.pelvaro.smokepay.api.ApiUrls;
import com.pelvaro.smokepay.server.Backend;
import com.pelvaro.smokepay.server.PushServer;

import org.robolectric.shadows.ShadowLooper;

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

    private Servers() {
    }

    public static synchronized Backend start() {
        try {
            if (backend == null) {
                backend = new Backend().start();
                push = new PushServer().start();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ApiUrls.baseUrl = backend.baseUrl();
        ApiUrls.serverHost = "localhost";
        System.setProperty(LocationClient.SETTING, XIAMEN);
        return backend;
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
