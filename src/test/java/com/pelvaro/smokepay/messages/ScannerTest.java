/*
 * Drives the capture screen with decoded texts, either handed straight to handleDecode or read
 * from a picture picked out of a fake gallery, and checks where each text leads. The launching
 * intent's extras choose the route. With none, order links go to the pay screen, store codes to
 * the store page and numeric barcodes to the goods page. A visit-to-pay payload, or a from value
 * naming the web page or the cigarette picker, sends the result back instead. Server answers are
 * set before a decode, and settle waits for the asynchronous steps.
 */
package com.pelvaro.smokepay.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.CaptureActivity;
import com.pelvaro.smokepay.activity.pay.PayTypeSelectActvity;
import com.pelvaro.smokepay.activity.store.StoreInfoActivity;
import com.pelvaro.smokepay.activity.tobacco.TobaccoDetailActivity;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.VisitStoreToPayData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;

/** Scanner: a decoded text goes to the order's pay screen, the store, the goods, or back to the caller; flash; closes on pay. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest extends Servers {
    /**
     * An order code is this prefix followed by the temporary order id, which the pay test expects
     * back as the id extra.
     */
    static final String ORDER_URL = "http://www.shop-portal.example/yyfWeChat/wechat/scan.do?payJsonCode=";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        signIn("token-1", "u1", null);
        // A back-facing camera at index 0 gives the scanner a camera to open once its preview
        // surface exists.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // the device's player: the beep plays as a short sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // One store answer serves every test; its storeId and phone are what the store page and
        // the visit-to-pay result carry.
        backend.answer("m/tk/sto/store/getStoreInfoByQrCode.do",
                "{\"resultCode\":1,\"data\":{\"storeId\":\"s9\",\"storeName\":\"老王烟酒\",\"buinourPhone\":\"13800000001\"}}");
    }

    static CaptureActivity scanner(Intent intent) {
        return open(CaptureActivity.class, intent);
    }

    private static String flashMode() {
        // Reads the mode from the camera the scanner opened last, then releases this handle so it
        // is not left open.
        Camera camera = Camera.open(ShadowCamera.getLastOpenedCameraId());
        String mode = camera.getParameters().getFlashMode();
        camera.release();
        return mode;
    }

    static void decoded(CaptureActivity scanner, String text) {
        // Calls the decode callback directly with a QR result and no picture, so neither the
        // camera nor the decoding step is involved.
        scanner.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
    }

    @Test
    public void scannedOrderOpensItsPayScreenFlashTogglesAndPayCloses() {
        CaptureActivity scanner = scanner(new Intent(app, CaptureActivity.class));
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        // The fake surface does not report creation by itself, so each registered callback is
        // told; only then can the flash button reach a camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // One click turns the torch on and the next turns it off, each read back from the camera's
        // parameters.
        scanner.findViewById(R.id.ivCameraFlash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        scanner.findViewById(R.id.ivCameraFlash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());

        String temp = "{\"resultCode\":1,\"data\":{\"totalAmount\":\"30.00\"}}";
        backend.answer("m/tk/mem/member/getOrderTempJSON.do", temp);
        decoded(scanner, ORDER_URL + "T100");
        // The temporary order is fetched before the pay screen opens, so the test waits for the
        // started intent.
        Servers.settle(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        Intent pay = shadowOf(scanner).getNextStartedActivity();
        assertEquals(PayTypeSelectActvity.class.getName(), pay.getComponent().getClassName());
        assertEquals("T100", pay.getStringExtra("id"));
        // The server's answer is passed on whole as the temporary extra.
        assertEquals(temp, pay.getStringExtra("temporary"));

        EventBusEntity paid = new EventBusEntity();
        paid.setName("pay");
        // An event named pay on the default bus finishes the scanner.
        EventBus.getDefault().post(paid);
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void aQrCodePictureFromTheGalleryIsDecodedAndRouted() throws Exception {
        // Draws a 240 by 240 QR code pixel by pixel, black for set modules and white otherwise,
        // and saves it as the PNG the fake gallery points at.
        BitMatrix matrix = new QRCodeWriter().encode("http://weixin.qq.com/r/abc", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(app.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set before the provider is registered, so that its query has the file to return.
        Gallery.path = file.getPath();
        // Registered under the media store authority, so the picked content URI resolves to this
        // provider.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        CaptureActivity scanner = pickFromGallery(new Intent(app, CaptureActivity.class));
        // The store route ends with the scanner finishing, so the test waits for that before
        // reading the started intent.
        Servers.settle(() -> scanner.isFinishing());
        assertEquals(StoreInfoActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());

        // the goods picker's scanner: a code that is not a cigarette's
        pickFromGallery(new Intent(app, CaptureActivity.class).putExtra("from", "SelectSmokeActivity"));
        // Waits until the refusal toast appears, since the picked QR code is not a cigarette
        // barcode.
        Servers.settle(() -> "不是烟品条形码".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("不是烟品条形码", ShadowToast.getTextOfLatestToast());
    }

    private static CaptureActivity pickFromGallery(Intent intent) {
        // Opens a scanner, taps the photo button and expects a chooser whose wrapped intent is a
        // pick action, then answers it with picture 1 of the external image store.
        CaptureActivity scanner = scanner(intent);
        scanner.findViewById(R.id.ivCameraPhoto).performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The returned URI falls under the media store authority, so the scanner's lookup lands in
        // Gallery.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        return scanner;
    }

    /** The phone's picture store: one picture, where the test put it. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because the framework creates the provider; it must be set before the scanner
         * queries it.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its URI or selection, returns one row with only the image data
            // column, holding the saved path.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        /**
         * The remaining overrides only satisfy the provider contract, and writes change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void storeAndBarcodeGoToTheirScreensOrBackToTheCaller() {
        CaptureActivity home = scanner(new Intent(app, CaptureActivity.class));
        decoded(home, "http://weixin.qq.com/r/abc");
        Servers.settle(() -> home.isFinishing());
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(StoreInfoActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("s9", store.getStringExtra("storeId"));
        // The scanned text is posted as the qrCode parameter of the store lookup.
        assertEquals("http://weixin.qq.com/r/abc", backend.posted("m/tk/sto/store/getStoreInfoByQrCode.do").get(0).get("qrCode"));

        // paying at a store not chosen yet: the scanned store goes back to the pay screen
        Intent toPay = new Intent(app, CaptureActivity.class);
        // An empty payload marks a scan made while paying at a store not yet chosen.
        toPay.putExtra("visitStoreToPayData", new VisitStoreToPayData());
        CaptureActivity visit = scanner(toPay);
        decoded(visit, "http://weixin.qq.com/r/abc");
        Servers.settle(() -> visit.isFinishing());
        // Instead of opening the store page, the scanner returns RESULT_OK with the payload filled
        // from the store lookup.
        assertEquals(Activity.RESULT_OK, shadowOf(visit).getResultCode());
        VisitStoreToPayData data = (VisitStoreToPayData) shadowOf(visit).getResultIntent().getSerializableExtra("visitStoreToPayData");
        assertEquals("s9", data.getStoreId());
        assertEquals("13800000001", data.getBuinourPhone());

        // the web page asks for the text itself
        Intent web = new Intent(app, CaptureActivity.class);
        web.putExtra("from", "ProgressWebViewActivity");
        CaptureActivity page = scanner(web);
        // No request is involved, so the scanner finishes at once and no settle is needed.
        decoded(page, "http://weixin.qq.com/r/abc");
        assertTrue(page.isFinishing());
        assertEquals("http://weixin.qq.com/r/abc", shadowOf(page).getResultIntent().getStringExtra("scanResultString"));

        // An exists value of 1 marks a known goods barcode, whose id opens the detail page.
        backend.answer("c/goo/goods/getBarcode.do", "{\"resultCode\":1,\"exists\":\"1\",\"data\":{\"id\":\"g7\"}}");
        CaptureActivity goods = scanner(new Intent(app, CaptureActivity.class));
        // A numeric text is routed as a goods barcode rather than as a store or order code.
        decoded(goods, "6901028075831");
        Servers.settle(() -> shadowOf(goods).peekNextStartedActivity() != null);
        Intent detail = shadowOf(goods).getNextStartedActivity();
        assertEquals(TobaccoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("g7", detail.getStringExtra("id"));

        // choosing a cigarette: only a cigarette barcode, whose goods go back as "smoke"
        backend.answer("c/goo/goods/getGoodsByBarcode.do", "{\"resultCode\":1,\"data\":\"中华(硬)\"}");
        Intent choose = new Intent(app, CaptureActivity.class);
        choose.putExtra("from", "SelectSmokeActivity");
        CaptureActivity select = scanner(choose);
        decoded(select, "http://weixin.qq.com/r/abc");
        // In the cigarette picker a QR link is refused with a toast, and the scanner stays open
        // for the next decode.
        assertEquals("不是烟品条形码", ShadowToast.getTextOfLatestToast());
        decoded(select, "6901028075831");
        Servers.settle(() -> select.isFinishing());
        // The goods lookup's data string comes back as the smoke extra.
        assertEquals("中华(硬)", shadowOf(select).getResultIntent().getStringExtra("smoke"));
    }
}
