/*
 * Starts the system crop activity for an image Uri and reads its output back. cropFromIntent takes
 * the Uri picked from the gallery, and cropFromCamera points at temp.jpg in external storage. Both
 * go through startCrop with different request codes, which the caller's onActivityResult tells
 * apart. getCroppedBitmap takes the result either from the returned Intent's data extra or from a
 * file path.
 */
package com.pelvaro.smokepay.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;

/**
 * 头像裁剪：相册图片的裁剪结果用请求码2返回，拍照图片的裁剪结果用请求码4112返回
 */
public class ImageCropUtil {

    public static final int REQUEST_CROP = 2;

    public static final int REQUEST_CROP_CAMERA = 4112;

    /**
     * 裁剪相册选中的图片
     */
    public static void cropFromIntent(Intent data, Activity activity) {
        // With no picked image, no crop is started.
        if (data != null && data.getData() != null) {
            startCrop(activity, data.getData(), REQUEST_CROP);
        }
    }

    /**
     * 裁剪拍照保存的 temp.jpg
     */
    public static void cropFromCamera(Activity activity) {
        // Must be the same file the camera shot was written to; Uri.fromFile gives a file Uri for
        // it.
        File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        startCrop(activity, Uri.fromFile(file), REQUEST_CROP_CAMERA);
    }

    private static void startCrop(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Square aspect with a 200 by 200 output; return-data true asks for the cropped bitmap in
        // the result extras under data, which getCroppedBitmap reads.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 取得裁剪后的图片：path为空时取返回数据中的图片，否则按inSampleSize缩小读取文件
     */
    public static Bitmap getCroppedBitmap(Intent data, String path, int inSampleSize) {
        if (path == null) {
            Bundle extras = data == null ? null : data.getExtras();
            // A missing Intent or missing extras gives null instead of throwing.
            return extras == null ? null : (Bitmap) extras.getParcelable("data");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 4 decodes a quarter of the width and height; 0 or negative values are
        // raised to 1, the full size.
        options.inSampleSize = Math.max(inSampleSize, 1);
        return BitmapFactory.decodeFile(path, options);
    }
}
