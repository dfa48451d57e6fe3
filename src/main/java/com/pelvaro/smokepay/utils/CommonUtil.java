/*
 * Collects unrelated static helpers for Android screens: dialogs, Universal Image Loader options,
 * keyboard and display metrics, package and task lookups, off-screen view rendering, gallery Uri
 * paths and Base64 text. No method keeps state between calls, so each works from its arguments and
 * the system services it queries.
 */
package com.pelvaro.smokepay.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.List;

/**
 * 通用工具类
 */
public class CommonUtil {

    /**
     * 加载中对话框
     */
    public static Dialog createLoadingDialog(Context context) {
        // Delegates to createMessageDialog, so both give a ProgressDialog that a tap outside does
        // not dismiss.
        return createMessageDialog(context, "加载中...");
    }

    /**
     * 带提示文字的等待对话框
     */
    public static Dialog createMessageDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        // Returned unshown; the caller calls show.
        return dialog;
    }

    /**
     * 图片加载配置，加载中、空地址和失败时都显示默认图
     */
    public static DisplayImageOptions getDisplayImageOptions(int defaultResId) {
        // The same resource appears while loading, for an empty uri and on failure; RGB_565 takes
        // 2 bytes per pixel instead of the 4 of ARGB_8888 and has no alpha.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 圆形头像的图片加载配置
     */
    public static DisplayImageOptions getRoundedDisplayOptions(int defaultResId) {
        // cloneFrom copies every option of the base set, and only the displayer is swapped for the
        // circular one.
        return new DisplayImageOptions.Builder()
                .cloneFrom(getDisplayImageOptions(defaultResId))
                .displayer(new CircleBitmapDisplayer())
                .build();
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token ties the request to the window the view belongs to.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 2.75 is 8.25, plus 0.5
        // gives 8.75, cast to 8; 10 dp at 1.5 is 15, plus 0.5 gives 15.5, cast to 15.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string, not null, when the package lookup fails.
            return "";
        }
    }

    /**
     * 判断指定的Activity是否在最前面
     */
    public static boolean isTopActivity(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent, whose top activity is then compared by class
        // name.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        // className must be fully qualified, as getClassName returns it; a null top activity
        // counts as not on top.
        return top != null && className.equals(top.getClassName());
    }

    /**
     * 把一个未显示的View按指定宽高画成Bitmap
     */
    public static Bitmap getViewBitmap(View view, int width, int height) {
        // EXACTLY forces the given size, which a view that was never laid out would not otherwise
        // have; layout then places it at the origin before drawing.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // At 4 bytes per pixel, a 1000 by 1000 view makes a bitmap of about 4 MB.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 从相册返回的Uri取得图片的文件路径
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            // A file Uri already carries the path.
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            // Closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }

    /**
     * 保存前编码，读取后解码（用于本地保存的token）
     */
    public static String encodeText(String text) {
        if (text == null) {
            return null;
        }
        // getBytes and the new String in decodeText both use the platform default charset, so the
        // text comes back the same when both run on one device; NO_WRAP keeps the output on one
        // line.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    public static String decodeText(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP));
        } catch (IllegalArgumentException e) {
            // Input that is not valid Base64 gives null, the same as a null input.
            return null;
        }
    }
}
