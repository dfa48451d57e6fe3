// Stand-in for the update library (under its shrunk names): downloads the file at a URL into "<name>.apk" and reports start, progress, the path or the failure; installing is left to the device and is only reported.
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

public class a_2 {
    /** Download callbacks: start, progress (total, current bytes), done (file path), failed. */
    public interface a_3 {
        void a();
        void a(long total, long current);
        void a(String path);
        void a(Exception e);
    }

    /** Install callbacks: failed, started. */
    public interface b {
        void a(Exception e);
        void a();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String url;
    private final File file;
    private final a_3 callback;

    public a_2(Context context, String url, String name, a_3 callback) {
        this.url = url;
        this.file = new File(context.getCacheDir(), name + ".apk");
        this.callback = callback;
    }

    /** Starts the download. */
    public void a() {
        callback.a();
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
                            callback.a(file.getPath());
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.a(e);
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
                callback.a(total, current);
            }
        });
    }

    /** Installs the file at the path: the device's part, so this only reports whether there is a file to install. */
    public static void a(Context context, String path, b callback) {
        if (new File(path).isFile()) {
            callback.a();
        } else {
            callback.a(new FileNotFoundException(path));
        }
    }
}
