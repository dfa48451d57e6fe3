/*
 * Runs a camera barcode and QR scanner and routes each decoded text to a matching action. onResume
 * opens the camera once the preview surface exists, either directly or through surfaceCreated.
 * startCamera then creates the decode handler, and decoded results reach handleDecode. onPause
 * quits that handler and closes the camera driver, so each resume starts afresh. handleScanResult
 * chooses a route from the caller named in the "from" extra and from the form of the text: it
 * returns the result to the caller, queries an order, store or barcode through the API classes, or
 * opens a web page. A picked gallery image is decoded off the main thread and joins the same
 * routing.
 */
package com.pelvaro.smokepay.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.activity.pay.PayTypeSelectActvity;
import com.pelvaro.smokepay.activity.store.StoreInfoActivity;
import com.pelvaro.smokepay.activity.tobacco.TobaccoDetailActivity;
import com.pelvaro.smokepay.api.GoodsApi;
import com.pelvaro.smokepay.api.OrderApi;
import com.pelvaro.smokepay.api.StoreApi;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.VisitStoreToPayData;
import com.pelvaro.smokepay.bean.wrapper.BracodeWrapper;
import com.pelvaro.smokepay.bean.wrapper.GoodsWrapper;
import com.pelvaro.smokepay.bean.wrapper.QrStoreWrapper;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.ConfirmDialog;
import com.pelvaro.smokepay.widget.zxing.camera.BitmapLuminanceSource;
import com.pelvaro.smokepay.widget.zxing.camera.CameraManager;
import com.pelvaro.smokepay.widget.zxing.decoding.CaptureHelper;
import com.pelvaro.smokepay.widget.zxing.decoding.DecodeHandler;
import com.pelvaro.smokepay.widget.zxing.view.ViewfinderView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Vector;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private ViewfinderView viewfinderView;

    /**
     * True between surfaceCreated and surfaceDestroyed. onResume uses it to decide whether to
     * start the camera at once or wait for the surface callback.
     */
    private boolean surfaceReady;
    private CaptureHelper captureHelper;
    /**
     * Null while paused and until the camera first opens; startCamera creates it and onPause quits
     * and clears it.
     */
    private DecodeHandler decodeHandler;

    /**
     * Both are reset to null in onResume and passed to each newly created decode handler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;

    /**
     * Set false when the ringer is silent or on vibrate, which also keeps initBeep from creating
     * the player.
     */
    private boolean playBeep;
    private boolean vibrate;
    private MediaPlayer myMediaPlayer;

    private View photoButton, flashButton;
    private boolean flashOn;

    /**
     * Beep playback volume for both channels, on MediaPlayer's 0 to 1 scale.
     */
    private static final float BEEP_VOLUME = 0.10f;

    /**
     * Order QR codes carry this prefix, and the text after it is used as the order id.
     */
    private final String scanUrlPrefix = "http://www.shop-portal.example/yyfWeChat/wechat/scan.do?payJsonCode=";

    private ConfirmDialog permissionDialog;

    /**
     * Main-thread handler for the delayed rescan; onPause clears it so no restart runs while the
     * screen is paused.
     */
    private final Handler restartHandler = new Handler();

    //选择二维码
    private String picturePath;
    /**
     * Holds the bitmap most recently decoded from a picked image.
     */
    private Bitmap scanBitmap;
    /**
     * Store visit data from the launching intent. When it is present, a scanned store code fills
     * it in and returns it to the caller instead of opening the store page.
     */
    private VisitStoreToPayData visitData;

    /**
     * Its selected state marks unread messages; onResume and unReadMessage events set it.
     */
    private ImageView msgIcon;   // 未读消息

    /**
     * Name of the launching screen, read from the "from" extra; it selects the routing in
     * handleScanResult and queryBarcode.
     */
    private String fromActivity;

    /**
     * The availability probe runs before startCamera, so its test camera is already released when
     * the driver opens. The camera opens here only if the surface already exists; otherwise this
     * activity registers as the holder's callback and surfaceCreated opens it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        msgIcon.setSelected(AppPrefs.getInstance().hasUnReadMessage()); // 未读消息
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        boolean cameraAvailable = isCameraAvailable();
        if (surfaceReady) {
            startCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeep();
        vibrate = true;
        // onPause closed the driver, so the flash is switched off here and the button deselected
        // to match.
        if (flashOn) {
            flashButton.setSelected(false);
            CameraManager.get().closeFlash();
            this.flashOn = false;
        }

        // Offers to open this app's settings page so that camera permission can be granted;
        // cancelling does nothing.
        if (!cameraAvailable) {
            permissionDialog = new ConfirmDialog(context, new ConfirmDialog.PermissionDialogListener() {
                @Override
                public void onConfirm() {
                    Uri packageURI = Uri.parse("package:com.pelvaro.smokepay");
                    Intent in = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    startActivity(in);
                }

                @Override
                public void onCancel() {

                }
            }, "摄像头权限已被关闭：权限管理->相机");
            permissionDialog.show();
        }
    }

    /**
     * 判断摄像头是否可用
     */
    public boolean isCameraAvailable() {
        // Probes the back camera by opening it and releasing it at once. Any exception from
        // opening or setting the orientation, including one from a null camera, counts as
        // unavailable.
        boolean isCanuse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            mCamera.setDisplayOrientation(90);
        } catch (Exception e) {
            // 摄像头无法打开
            isCanuse = false;
        }
        if (isCanuse) {
            mCamera.release();
            mCamera = null;
        }
        return isCanuse;
    }

    /**
     * The pending rescan is dropped and the decode handler is quit before the driver closes, so
     * that decoding stops first. Nulling the handler makes the next startCamera build a new one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        restartHandler.removeCallbacksAndMessages(null);
        if (decodeHandler != null) {
            decodeHandler.quitSynchronously();
            decodeHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    /**
     * Releases the beep player and unregisters from the event bus that initData registered with.
     */
    @Override
    protected void onDestroy() {
        captureHelper.shutdown();
        if (myMediaPlayer != null) {
            myMediaPlayer.release();
            myMediaPlayer = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Records scan activity with the capture helper, gives beep and vibration feedback, then
     * routes the decoded text.
     */
    public void handleDecode(Result obj, Bitmap barcode) {
        captureHelper.onActivity();
        playBeepAndVibrate();
        handleScanResult(obj.getText());
    }

    private void handleScanResult(String result) {
        // From the cigarette picker, only codes beginning with "690" are looked up; anything else
        // shows a toast, and no restart of decoding is scheduled here.
        if (!TextUtils.isEmpty(fromActivity) && fromActivity.equals("SelectSmokeActivity")) { // 选择香烟的二维码

            if (result.startsWith("690")) {
                queryBarcode(result);
            } else {
                ToastUtils.show(context, "不是烟品条形码");
            }

        } else if ("ProgressWebViewActivity".equals(fromActivity)) { // 网页扫码,结果交回网页
            // Scans started from the web page hand the raw text back to that page as
            // scanResultString, and this screen closes.
            Intent intent = new Intent();
            intent.putExtra("scanResultString", result);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // The id is everything after the prefix length; for the prefix followed by "1234", the
            // id is "1234".
            if (result.contains(scanUrlPrefix)) {  // 扫面线上二维码
                String orderId = result.substring(scanUrlPrefix.length(), result.length());
                queryPayOrder(orderId);
            } else if (isShopPortalUrl(result)) {
                // Shop portal links open in the in-app web view with the login token appended as
                // page_address. The match requires an http or https scheme and an exact host, both
                // compared case-insensitively.
                Intent intent = new Intent(context, ProgressWebViewActivity.class);
                intent.putExtra("extra:url", result + "&page_address=" + AppPrefs.getInstance().getToken());
                startActivity(intent);
            } else if (result.startsWith("http://weixin.qq.com")) { // 扫描店铺二维码
                queryStore(result);
            } else if (result.startsWith("690")) { // 扫描烟品条形码
                queryBarcode(result);
            } else {
                // Unrecognised text waits two seconds, then reopens the camera and restarts
                // decoding; onPause cancels this if the screen leaves first.
                restartHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startCamera(((SurfaceView) findViewById(R.id.preview_view)).getHolder());
                        if (decodeHandler != null) {
                            decodeHandler.restartPreviewAndDecode();
                        }
                    }
                }, 2000);
            }
        }
    }

    /**
     * A string with no scheme, another scheme or another host yields false. An HTTPS link whose
     * host matches the portal host in upper case passes.
     */
    private boolean isShopPortalUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && "www.shop-portal.example".equalsIgnoreCase(uri.getHost());
    }

    /**
     * 根据扫码查询订单，并进入购烟页面。
     */
    private void queryPayOrder(final String orderId) {
        // On success, the raw response goes to the payment type screen as the "temporary" extra,
        // together with the order id. A failure shows the server text.
        new OrderApi().getOrderTempJson(orderId, new HttpCallback2() {
            @Override
            public void onSuccess(String result, int tag, int flags) {
                Intent intent = new Intent(CaptureActivity.this, PayTypeSelectActvity.class);
                intent.putExtra("id", orderId);
                intent.putExtra("temporary", result);
                CaptureActivity.this.startActivity(intent);
            }

            @Override
            public void onFailure(String result, int tag, int flags) {
                ToastUtils.show(context, result);
            }
        });
    }

    /**
     * 通过条码查询烟品
     */
    private void queryBarcode(String result) {
        // In picker mode, the goods found are returned to the caller and this screen finishes; a
        // failure shows a toast and resumes decoding.
        if (!TextUtils.isEmpty(fromActivity) && fromActivity.equals("SelectSmokeActivity")) {
            new GoodsApi().getGoodsByBarcode(result, new HttpCallback2() {
                @Override
                public void onSuccess(String re, int tag, int flags) {
                    Intent intent = new Intent();
                    GoodsWrapper goodsWrapper = new Gson().fromJson(re, GoodsWrapper.class);
                    intent.putExtra("smoke", goodsWrapper.getData());
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onFailure(String resultString, int tag, int flags) {
                    ToastUtils.show(context, resultString);
                    if (decodeHandler != null) {
                        decodeHandler.restartPreviewAndDecode();
                    }
                }
            });
        } else {
            // Outside picker mode, an exists value of "1" opens the tobacco detail page with the
            // item id; any other value does nothing.
            new GoodsApi().getBarcodeInfo(result, new HttpCallback2() {
                @Override
                public void onSuccess(String re, int tag, int flags) {
                    BracodeWrapper bracodeWrapper = new Gson().fromJson(re, BracodeWrapper.class);
                    if (bracodeWrapper.getExists().equals("1")) {
                        Intent intent = new Intent();
                        intent.setClass(CaptureActivity.this, TobaccoDetailActivity.class);
                        intent.putExtra("id", bracodeWrapper.getData().getId());
                        startActivity(intent);
                    }
                }

                @Override
                public void onFailure(String resultString, int tag, int flags) {
                    ToastUtils.show(context, resultString);
                }
            });
        }
    }

    /**
     * 查询店铺
     */
    private void queryStore(String result) {
        // With visit data, fills in the store id, phone and name and returns the data to the
        // caller. Without it, opens the store page with hxId set to the store phone plus
        // "merchant". Both paths finish this screen; a failure shows a toast and resumes decoding.
        new StoreApi().getStoreInfoByQrCode(result, new HttpCallback2() {
            @Override
            public void onSuccess(String re, int tag, int flags) {
                QrStoreWrapper qrStoreWrapper = new Gson().fromJson(re, QrStoreWrapper.class);
                if (visitData != null) {
                    Intent intent = new Intent();
                    visitData.setStoreId(qrStoreWrapper.getData().getStoreId());
                    visitData.setBuinourPhone(qrStoreWrapper.getData().getBuinourPhone());
                    visitData.setStoreName(qrStoreWrapper.getData().getStoreName());
                    intent.putExtra("visitStoreToPayData", visitData);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent(context, StoreInfoActivity.class);
                    intent.putExtra("storeId", qrStoreWrapper.getData().getStoreId());
                    intent.putExtra("hxId", qrStoreWrapper.getData().getBuinourPhone() + "merchant");
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(String resultString, int tag, int flags) {
                ToastUtils.show(context, resultString);
                if (decodeHandler != null) {
                    decodeHandler.restartPreviewAndDecode();
                }
            }
        });
    }

    /**
     * An open failure returns quietly without creating a decode handler. An existing handler is
     * kept, so decodeFormats and characterSet only take effect when a new handler is created.
     */
    private void startCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (decodeHandler == null) {
            decodeHandler = new DecodeHandler(this, decodeFormats, characterSet);
        }
    }

    /**
     * Created once, and only while beeping is on. If loading the raw beep fails, the player is
     * dropped and later beeps are skipped.
     */
    private void initBeep() {
        if (playBeep && myMediaPlayer == null) {
            // The volume keys then adjust the music stream that the beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            myMediaPlayer = new MediaPlayer();
            myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            myMediaPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                myMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                        file.getLength());
                file.close();
                myMediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                myMediaPlayer.prepare();
            } catch (IOException e) {
                myMediaPlayer = null;
            }
        }
    }

    /**
     * The beep needs a prepared player; the vibration is a fixed 200 milliseconds.
     */
    private void playBeepAndVibrate() {
        if (playBeep && myMediaPlayer != null) {
            myMediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        }
    }

    /**
     * Rewinds the beep after each play so the next start plays it from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener =
            new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.seekTo(0);
                }
            };

    /**
     * The flag guards against a repeated callback opening the camera twice.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!surfaceReady) {
            surfaceReady = true;
            startCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Cleared so that the next onResume waits for a fresh surface before starting the camera.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public void refreshViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Exposes the decode handler, which is null while paused.
     */
    public Handler getHandler() {
        return decodeHandler;
    }

    /**
     * The image picker uses request code 1, which onActivityResult handles. Before KitKat it uses
     * GET_CONTENT, and later PICK over external images. The flash button toggles the camera light
     * and keeps its selected state in step with flashOn.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.ivCameraPhoto:  // 选择二维码
                Intent innerIntent = new Intent();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    innerIntent.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    innerIntent.setAction(Intent.ACTION_PICK);
                }
                innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                String title = "选择二维码图片";
                Intent wrapperIntent = Intent.createChooser(innerIntent, title);
                startActivityForResult(wrapperIntent, 1);
                break;
            case R.id.ivCameraFlash:
                if (!flashOn) {
                    flashButton.setSelected(true);
                    CameraManager.get().openFlash();
                    this.flashOn = true;
                } else {
                    flashButton.setSelected(false);
                    CameraManager.get().closeFlash();
                    this.flashOn = false;
                }
                break;

            default:
                break;
        }
    }

    /**
     * CameraManager is initialised here, before onResume can open the driver. The "from" extra and
     * the visit data are read once, for the life of this screen.
     */
    @Override
    public void initContentView(Bundle savedInstanceState, String fromSource) {
        setContentView(R.layout.activity_2d_capture);
        CameraManager.init(getApplication());
        photoButton = findViewById(R.id.ivCameraPhoto);
        flashButton = findViewById(R.id.ivCameraFlash);
        msgIcon = (ImageView) findViewById(R.id.ivMsg);
        photoButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        fromActivity = getIntent().getStringExtra("from");
        if (!TextUtils.isEmpty(fromActivity) && fromActivity.equals("SelectSmokeActivity")) {
        }
        visitData = (VisitStoreToPayData) getIntent().getSerializableExtra("visitStoreToPayData");
    }

    @Override
    public void initView() {
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        surfaceReady = false;
        captureHelper = new CaptureHelper(this);
    }

    /**
     * Registered here and unregistered in onDestroy; events arrive in onEventMainThread.
     */
    @Override
    public void initData() {
        EventBus.getDefault().register(this);
    }

    /**
     * A "pay" event closes the scanner. An "unReadMessage" event sets the message icon from its
     * Boolean body.
     */
    public void onEventMainThread(EventBusEntity event) {
        if (event.getName().equals("pay")) {
            finish();
        } else if (event.getName().equals("unReadMessage")){
            if ((Boolean) event.getBody()) {
                msgIcon.setSelected(true);
            } else {
                msgIcon.setSelected(false);
            }
        }
    }

    /**
     * 选择二维码图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK, so cancelled picks are ignored.
        if (resultCode == -1) {
            switch (requestCode) {
                case 1:
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // The file path comes from the media DATA column, and a path derived from the
                    // URI is used when that column is null. A null cursor means nothing is
                    // decoded.
                    Cursor cursor = getContentResolver().query(data.getData(), proj, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            picturePath = cursor.getString(columnIndex);
                            if (picturePath == null)
                                picturePath = CommonUtil.getFilePathFromUri(getApplicationContext(), data.getData());
                        }
                        cursor.close();
                        // Decoding runs on a worker thread. The toast and the routing are posted
                        // back to the UI thread because they touch views and start screens.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Result result = null;
                                try {
                                    result = decodeFile(picturePath);
                                } catch (NotFoundException e) {
                                    e.printStackTrace();
                                }
                                if (result == null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "图片格式有误", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    // The text is passed through fixCharset, then through the same
                                    // routing used for camera scans.
                                    final String recode = fixCharset(result.toString());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            handleScanResult(recode);
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                    break;
            }
        }

    }


    /**
     * 扫描二维码图片的方法
     */
    protected Result decodeFile(String path) throws NotFoundException {
        // Returns null for an empty path, for an image that cannot be decoded, or when the reader
        // throws checksum or format errors; NotFoundException is passed to the caller.
        Result result = null;
        if (TextUtils.isEmpty(path)) {
            return null;
        } else {
            Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); //设置二维码内容的编码

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills in only the image size and decodes no pixels.
            options.inJustDecodeBounds = true; // 先获取原大小
            scanBitmap = BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false; // 获取新的大小
            // Scales the height toward about 200 pixels: a 1000-pixel-high image gives 5. An image
            // under 200 pixels high gives 0, which is raised to 1 so it is decoded at full size.
            int sampleSize = (int) (options.outHeight / (float) 200);

            if (sampleSize <= 0)
                sampleSize = 1;
            options.inSampleSize = sampleSize;
            scanBitmap = BitmapFactory.decodeFile(path, options);
            if (scanBitmap == null) {
                return null;
            }

            BitmapLuminanceSource source = new BitmapLuminanceSource(scanBitmap);
            BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
            QRCodeReader reader = new QRCodeReader();
            try {
                result = reader.decode(bitmap1, hints);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (ChecksumException e) {
                e.printStackTrace();
            } catch (FormatException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * Text in which every character fits ISO-8859-1 is turned back into those bytes and re-read as
     * GB2312; any other text is returned unchanged. If an encoding is unsupported, the result is
     * an empty string.
     */
    private String fixCharset(String str) {
        String content_new = "";
        try {
            boolean isCharsetCompatible = Charset.forName("ISO-8859-1")
                    .newEncoder().canEncode(str);
            if (isCharsetCompatible) {
                byte bs[] = str.getBytes("ISO-8859-1");
                content_new = new String((bs), "GB2312");
            } else {
                content_new = str;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return content_new;
    }

    /**
     * Opens the notices screen only for a logged-in user; otherwise the tap does nothing.
     */
    public void msg(View view) {
        if (AppPrefs.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, NoticesActivity.class));
        }
    }
}
