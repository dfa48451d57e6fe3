// Stand-in for the update library: downloads the file at a URL into "<name>.apk" and reports start, progress, the path or the failure; installing is left to the device and is only reported.
package com.maning.updatelibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class InstallUtils {
    /** Download callbacks: start, progress (total, current bytes), done (file path), failed. */
    public interface DownloadCallBack {
        void onStart();
        void onLoading(long total, long current);
        void onComplete(String path);
        void onFail(Exception e);
    }

    /** Install callbacks: failed, started. */
    public interface InstallCallBack {
        void onFail(Exception e);
        void onSuccess();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String url;
    private final File file;
    private final DownloadCallBack callback;

    public InstallUtils(Context context, String url, String name, DownloadCallBack callback) {
        this.url = url;
        this.file = new File(context.getCacheDir(), name + ".apk");
        this.callback = callback;
    }

    /** Starts the download. */
    public void downloadAPK() {
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URLConnection connection = new URL(url).openConnection();
                    long total = connection.getContentLength();
                    long current = 0;
                    byte[] buffer = new byte[8192];
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            current += n;
                            progress(Math.max(total, current), current);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(file.getPath());
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(e);
                        }
                    });
                }
            }
        }).start();
    }

    private void progress(final long total, final long current) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoading(total, current);
            }
        });
    }

    /** Installs the file at the path: the device's part, so this only reports whether there is a file to install. */
    public static void installAPK(Context context, String path, InstallCallBack callback) {
        if (new File(path).isFile()) {
            callback.onSuccess();
        } else {
            callback.onFail(new FileNotFoundException(path));
        }
    }
}
