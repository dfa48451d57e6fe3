package com.pelvaro.smokepay.widget.zxing.decoding;

import android.app.Activity;
import android.os.Handler;

/**
 * Closes the scan screen after five minutes without a scan, so the camera is not left running.
 * Each scan restarts the wait.
 */
public final class CaptureHelper {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler();
    private final Runnable finishRunnable;

    public CaptureHelper(final Activity activity) {
        finishRunnable = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    public void onActivity() {
        handler.removeCallbacks(finishRunnable);
        handler.postDelayed(finishRunnable, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finishRunnable);
    }
}
