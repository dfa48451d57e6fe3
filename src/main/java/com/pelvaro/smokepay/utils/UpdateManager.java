/*
 * Checks a server-supplied version against the installed app, shows an update dialog, and
 * downloads and installs the new APK through the InstallUtils library. The constructor reads the
 * installed version code, name, label and icon; the remote version comes from the constructor or
 * from setVersion. showUpdateDialog fills the lazily built dialog when needsUpdate is true, and
 * confirming calls startDownload, which turns the same dialog into a progress view before
 * downloadApk runs. isForceUpdate decides whether cancelling exits the app and whether the app
 * exits once the download ends.
 */
package com.pelvaro.smokepay.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydavio.library.activity.ActivityStack;
import com.cydavio.library.utils.DialogUtils;
import com.cydavio.library.utils.LogUtils;
import com.cydavio.library.utils.ToastUtils;
import com.cydavio.library.widget.HorizontalProgressBar;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.session.AppPrefs;

/**
 * 应用版本更新工具类
 *
 * <p>用于比较应用的版本并在新版本存在时弹出新版下载提示信息，准备升级。</p>
 */
public class UpdateManager<V extends UpdateManager.Version> {

    // 回调接口
    public interface UpdateCallback {

        /**
         * 当更新时的错误
         *
         * @param message 错误信息
         */
        public void onError(String message);

        /**
         * 用于更新进度状态
         *
         * @param progress 进度值
         */
        public void onProgress(int progress);

    }

    public interface UpdateEventListener {
    }

    /**
     * 应用的版本内容
     */
    public static class Version implements Parcelable {

        public Version() {

        }

        /**
         * Remote build number; needsUpdate compares it with the installed versionCode.
         */
        public int versionCode;

        /**
         * Lowest build still allowed; an installed build below it makes the update forced.
         */
        public int minVersionCode;

        public String description;

        public String versionName;

        public String downloadUrl;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in this order, and the Parcel constructor must read them in the
            // same order, or values land in the wrong fields.
            dest.writeInt(this.versionCode);
            dest.writeInt(this.minVersionCode);
            dest.writeString(this.downloadUrl);
            dest.writeString(this.versionName);
            dest.writeString(this.description);

        }


        protected Version(Parcel in) {
            this.versionCode = in.readInt();
            this.minVersionCode = in.readInt();
            this.downloadUrl = in.readString();
            this.versionName = in.readString();
            this.description = in.readString();
        }

        public static final Parcelable.Creator<Version> CREATOR = new Parcelable
                .Creator<Version>() {
            @Override
            public Version createFromParcel(Parcel source) {
                return new Version(source);
            }

            @Override
            public Version[] newArray(int size) {
                return new Version[size];
            }
        };
    }

    private Context context;

    private Dialog dialog;

    private UpdateCallback updateCallback;

    private UpdateEventListener eventListener;

    private String appName; // 应用名称

    private Drawable appIcon; // 应用图标

    private int currentVersionCode; // 现在版本号

    private String currentVersionName; // 现在版本名

    private Version version;

    private ImageView thumbnailView; // 应用缩略图

    private TextView titleView; // 更新标题

    private TextView contentView; // 更新内容

    private TextView cancelButton; // 更新取消

    private TextView confirmButton; // 更新确认

    private HorizontalProgressBar progressBar; // 更新进度条

    private String apkFileName = null; // 应用更新下载的文件名

    /**
     * On cancel, this id is removed from DownloadManager only when it is nonzero.
     */
    private long downloadId = 0;

    /**
     * Set when a download starts and cleared on cancel; onComplete checks it so that a download
     * finishing after the user cancelled is not installed.
     */
    private boolean downloadStarted = false;

    private DownloadManager dm;

    public UpdateManager(Context context) {
        this(context, null);
    }

    /**
     * If the package lookup fails, the defaults set above remain, so currentVersionCode stays 0
     * and any remote versionCode above 0 counts as newer.
     */
    public UpdateManager(Context context, V v) {
        this.currentVersionCode = 0;
        this.appName = "";
        this.downloadStarted = false;
        this.context = context;
        this.version = v;
        try {
            PackageManager pm = this.context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(this.context.getPackageName(), 0);
            this.currentVersionCode = pm.getPackageInfo(this.context.getPackageName(), 0).versionCode;
            this.currentVersionName = pm.getPackageInfo(this.context.getPackageName(), 0).versionName;
            this.appName = pm.getApplicationLabel(info).toString();
            this.appIcon = info.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error(getClass(), e.getMessage());
        }
        apkFileName = this.appName + ".apk";
        dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Replaces any version passed to the constructor; it must run before showUpdateDialog or
     * startDownload, which read this.version.
     */
    public void setVersion(int versionCode, String versionName, int minVersionCode, String downloadUrl, String description, UpdateEventListener eventListener) {
        this.version = new Version();
        this.version.versionCode = versionCode;
        this.version.versionName = versionName;
        this.version.minVersionCode = minVersionCode;
        this.version.downloadUrl = downloadUrl;
        this.version.description = description;
        this.eventListener = eventListener;
    }

    /**
     * 显示更新对话框
     *
     * <p>给用户显示新版的下载功能。用户可以选择是否下载。</p>
     */
    public void showUpdateDialog(boolean showLatest) {
        // With no update to offer, the dialog is shown only when showLatest asks for an up-to-date
        // notice.
        if (!this.needsUpdate()) {
            if (showLatest) {
                showLatestVersionDialog();
            }
            return;
        }
        // Called first so the views used below exist; getDialog inflates them on first use.
        this.getDialog();
        Resources r = this.context.getResources();
        titleView.setText(Html.fromHtml(r.getString(R.string.update_title, this.version.versionName)));
        if (TextUtils.isEmpty(this.version.description)) {
            contentView.setText(context.getResources().getString(R.string.update_content, this.appName));

        } else {
            contentView.setText(Html.fromHtml(this.version.description));
        }

        // A forced update relabels cancel as exit and blocks both back presses and outside taps.
        // Otherwise outside taps cancel the dialog, and the cancel listener below routes that to
        // the cancel button.
        if (isForceUpdate()) {
            cancelButton.setText(context.getString(R.string.update_exit));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        } else {
            dialog.setCanceledOnTouchOutside(true);
        }


        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getDialog().dismiss();

                if (downloadId != 0) {
                    dm.remove(downloadId);
                }
                // the update library's download runs on, but it is no longer installed
                downloadStarted = false;

                // For a forced update, declining ends the app.
                if (isForceUpdate()) {
                    ActivityStack.exitApp(context);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });

        // Back-press or outside-tap cancellation runs the same cleanup as the cancel button,
        // including exiting the app for a forced update.
        getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelButton.performClick();
            }
        });
        getDialog().show();
    }

    // lazy load the dialog
    private Dialog getDialog() {
        // Built once and reused, so texts and listeners set by earlier calls persist until
        // overwritten; showUpdateDialog and showLatestVersionDialog each reset the ones they use.
        // The context must be an Activity for the inflater cast.
        if (dialog == null) {
            View view = ((Activity) context).getLayoutInflater().inflate(R.layout.version_update_dialog, null);

            thumbnailView = (ImageView) view.findViewById(R.id.thumbnail_iv);
            thumbnailView.setImageDrawable(appIcon);

            titleView = (TextView) view.findViewById(R.id.title_tv);
            contentView = (TextView) view.findViewById(R.id.content_tv);
            progressBar = (HorizontalProgressBar) view.findViewById(R.id.update_pb);
            progressBar.setVisibility(View.INVISIBLE);
            cancelButton = (TextView) view.findViewById(R.id.cancel_btn);
            confirmButton = (TextView) view.findViewById(R.id.confirm_btn);
            confirmButton.setVisibility(View.VISIBLE);
            dialog = DialogUtils.createDialog(context, view);
        }

        return dialog;
    }

    /**
     * Reuses the update dialog layout as an up-to-date notice in which both buttons only dismiss.
     * The texts can be set after show because getDialog has already bound the views.
     */
    private void showLatestVersionDialog() {
        this.getDialog().show();
        titleView.setText(context.getResources().getString(R.string.update_not_newest));
        contentView.setText(context.getResources().getString(R.string.update_not_need_warn, this.appName, this.currentVersionName));
        confirmButton.setText(context.getResources().getString(R.string.yes));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 比较应用的版本
     *
     * @return 是否需要更新
     */
    public boolean needsUpdate() {
        // Example: installed 10, remote 12 and ignored 0 give true; ignored 12 gives false,
        // although the has-new-version flag is still stored as true. A null version returns false
        // and, when a callback is set, reports onError with a null message.
        boolean needsUpdate = false;

        if (this.version == null) {
            if (updateCallback != null) {
                this.updateCallback.onError(null);
            }
        } else if (this.version.versionCode <= this.currentVersionCode) {
            AppPrefs.getInstance().setHasNewVersion(false);
        } else {
            AppPrefs.getInstance().setHasNewVersion(true);
            IgnoredVersionStore s = new IgnoredVersionStore(this.context);
            if (s.getIgnoredVersionCode() < this.version.versionCode) {
                needsUpdate = true;
            }
        }
        return needsUpdate;

    }

    /**
     * 启动新版下载
     */
    public void startDownload() {
        // The check runs again first, so the call does nothing when no update is pending.
        // showUpdateDialog then reshows the dialog, and the lines below switch it into progress
        // mode.
        if (needsUpdate()) {
            showUpdateDialog(false);
            // Update dialog
            progressBar.setVisibility(View.VISIBLE);
            // A forced update offers no way to hide the dialog during the download. An optional
            // update turns confirm into a background button that only dismisses the dialog while
            // the download continues.
            if (isForceUpdate()) {
                confirmButton.setVisibility(View.GONE);
            } else {
                confirmButton.setText(context.getResources().getString(R.string.background_update));
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.show(context, R.string.background_wait);
                        dialog.dismiss();
                    }
                });
            }
        } else {
            return;
        }

        // Start download
        downloadApk();
    }

    private void downloadApk() {
        // Set before the request so that onComplete can tell the download was not cancelled
        // meanwhile.
        downloadStarted = true;

        com.maning.updatelibrary.InstallUtils installUtils = new com.maning.updatelibrary.InstallUtils(context, version.downloadUrl, "newVersion", new com.maning.updatelibrary.InstallUtils.DownloadCallBack() {


            @Override
            public void onStart() {
                Log.i("UpdateManager", "InstallUtils---onStart");
                progressBar.setProgress(0);//开始下载
            }

            @Override
            public void onLoading(long total, long current) {
                Log.i("UpdateManager", "InstallUtils----onLoading:" + "-----total:" + total+ ",current:" + current);
                // Float division avoids integer truncation to 0; e.g. 3,000,000 of 12,000,000
                // bytes gives 25.
                int progress = (int) (current / (float) total * 100);
                // The bar is updated only while the dialog is visible; a download running in the
                // background reports progress through the callback alone.
                if (dialog != null && dialog.isShowing()) {
                    //对话框显示时刷新进度
                    progressBar.setProgress(progress);//更新进度
                }
                if (updateCallback != null) {
                    updateCallback.onProgress(progress);
                }

            }

            @Override
            public void onComplete(String apkFilePath) {
                Log.i("UpdateManager", "InstallUtils---onComplete:" + apkFilePath);
                // A cancel during the download clears downloadStarted, so the finished file is not
                // installed.
                if (!downloadStarted) {
                    return;
                }

                // The install result is reported only by toast; the callback below receives 100
                // whether or not installation succeeds.
                com.maning.updatelibrary.InstallUtils.installAPK(context, apkFilePath, new com.maning.updatelibrary.InstallUtils.InstallCallBack() {

                    @Override
                    public void onFail(Exception e) {
                        Toast.makeText(context, "安装失败:" +e.toString(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess() {
                        Toast.makeText(context, "正在安装程序", Toast.LENGTH_SHORT).show();
                    }
                });
                if (updateCallback != null) {
                    updateCallback.onProgress(100);
                }
                // A forced update exits the app after handing the file to the installer.
                if (isForceUpdate()) {
                    closeDialogAndExit();
                }

            }

            @Override
            public void onFail(Exception e) {
                Log.i("UpdateManager", "InstallUtils---onFail:" + e.getMessage());
                //如果强制更新 -- 结束应用
                if (isForceUpdate()) {
                    closeDialogAndExit();
                }

                //下载失败
                if (updateCallback != null) {
                    updateCallback.onError(context.getString(R.string.update_fail));
                } else {
                    Toast.makeText(context, context.getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });
        installUtils.downloadAPK();
    }

    public boolean isForceUpdate() {
        // Example: minVersionCode 11 with installed 10 is forced, while 10 with installed 10 is
        // not. this.version must be set before this is called.
        return this.version.minVersionCode > this.currentVersionCode;
    }

    /**
     * Reads the version code the user chose to skip from the version_config preferences. It
     * returns 0 when none is stored, so any newer remote version is offered.
     */
    private class IgnoredVersionStore {

        private Context context;

        public IgnoredVersionStore(Context context) {
            this.context = context;
        }

        public int getIgnoredVersionCode() {
            return this.getPreferences().getInt("ignore_version_code", 0);
        }

        private SharedPreferences getPreferences() {
            return this.context.getSharedPreferences("version_config", Context.MODE_PRIVATE);
        }
    }

    /**
     * Dismiss is skipped when the dialog is absent or hidden, so this can run from download
     * callbacks after the user has put the dialog away.
     */
    private void closeDialogAndExit() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        ActivityStack.exitApp(this.context);
    }

}
