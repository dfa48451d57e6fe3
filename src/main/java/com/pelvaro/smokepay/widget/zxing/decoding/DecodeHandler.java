package com.pelvaro.smokepay.widget.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pelvaro.smokepay.activity.CaptureActivity;
import com.pelvaro.smokepay.widget.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan: preview frames are decoded one at a time on a worker thread, and the first code
 * found goes to the scan screen's handleDecode on the main thread. Without a code the next frame
 * is asked for. No formats given means every format zxing reads.
 */
public final class DecodeHandler extends Handler {

    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final CaptureActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decoder;

    public DecodeHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        decoder = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == DECODE_SUCCEEDED) {
            activity.handleDecode((Result) message.obj, null);
        } else if (message.what == DECODE_FAILED) {
            CameraManager.get().requestPreviewFrame(decoder, DECODE);
        }
    }

    public void restartPreviewAndDecode() {
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(decoder, DECODE);
        activity.refreshViewfinder();
    }

    public void quitSynchronously() {
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500);
        } catch (InterruptedException e) {
            // give up waiting
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    /**
     * Runs on the worker thread. The frame comes sideways from the camera and is turned upright
     * first, as the preview is shown in portrait.
     */
    private void decode(byte[] data, int width, int height) {
        byte[] upright = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                upright[x * height + height - y - 1] = data[x + y * width];
            }
        }
        Result result = null;
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    CameraManager.get().buildLuminanceSource(upright, height, width)));
            result = reader.decodeWithState(bitmap);
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        if (result != null) {
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }
}
