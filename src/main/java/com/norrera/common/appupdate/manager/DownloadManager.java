/*
 * Downloads an APK with OkHttp on its own thread and shows progress in a low-importance
 * notification. Start, progress, error and done go to a single listener on the main thread, and a
 * finished download opens the package installer through a FileProvider URI. Set the name, URL,
 * authority, folder and icon with the chained setters before download(), because run() reads them
 * on the worker thread. The threads share mListener and mReleased: release() clears the listener
 * so queued callbacks are dropped, and it stops the copy loop at its next chunk. A static slot
 * shares one instance until release() empties it.
 */
package com.norrera.common.appupdate.manager;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.norrera.common.appupdate.listener.OnDownloadListener;
import com.norrera.common.appupdate.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an APK over HTTP into the download folder with a progress notification, tells the
 * listener on the main thread, then opens the installer through the FileProvider of the given
 * authority.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";
    private static final String CHANNEL_ID = "appUpdate";
    /**
     * A fixed id, so each progress update replaces the same notification and each cancel removes
     * it.
     */
    private static final int NOTIFY_ID = 1011;

    private static DownloadManager sManager;

    private final Context mContext;
    /**
     * Callbacks and the install step are posted here, so they run on the main thread whatever
     * thread queued them.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile OnDownloadListener mListener;
    /**
     * These two are volatile because release() writes them on the caller's thread while run() and
     * the posted callbacks read them on other threads.
     */
    private volatile boolean mReleased;
    private String mApkName;
    private String mApkUrl;
    private String mAuthorities;
    private String mDownloadPath;
    private int mSmallIcon;

    private DownloadManager(Context context) {
        // Only the application context is kept, so the shared instance holds no reference to the
        // Activity passed to getInstance.
        mContext = context.getApplicationContext();
    }

    /** The manager of the running download; a new one after release(). */
    public static synchronized DownloadManager getInstance(Activity activity) {
        if (sManager == null) {
            sManager = new DownloadManager(activity);
        }
        return sManager;
    }

    public void setDownloadListener(OnDownloadListener listener) {
        mListener = listener;
    }

    public DownloadManager setApkName(String apkName) {
        mApkName = apkName;
        return this;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        mApkUrl = apkUrl;
        return this;
    }

    public DownloadManager setAuthorities(String authorities) {
        mAuthorities = authorities;
        return this;
    }

    public DownloadManager setDownloadPath(String downloadPath) {
        mDownloadPath = downloadPath;
        return this;
    }

    public DownloadManager setSmallIcon(int smallIcon) {
        mSmallIcon = smallIcon;
        return this;
    }

    /** Starts the download on its own thread. */
    public void download() {
        new Thread(this::run, "AppUpdate").start();
    }

    /** Stops the download and the callbacks; the next getInstance makes a new manager. */
    public void release() {
        mReleased = true;
        mListener = null;
        // Clears the static slot only while it still holds this manager, so releasing an old
        // manager cannot drop a newer one. It locks on the class object, as the static
        // synchronized getInstance does.
        synchronized (DownloadManager.class) {
            if (sManager == this) {
                sManager = null;
            }
        }
    }

    private void run() {
        // Queued before any network work, so the listener hears start before any progress.
        post(l -> l.start());
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "AppUpdate", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder notice = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(mSmallIcon).setContentTitle(mApkName).setOngoing(true).setOnlyAlertOnce(true);
        // The folder must exist before FileOutputStream can create the file in it.
        FileUtil.createDirDirectory(mDownloadPath);
        File apk = new File(mDownloadPath, mApkName);
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(mApkUrl).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                // A non-2xx status or a missing body takes the same error path as a network
                // failure.
                throw new IOException("HTTP " + response.code());
            }
            // contentLength() is -1 when the server sends no length, and the listener receives
            // that as max.
            int max = (int) response.body().contentLength();
            int progress = 0;
            int lastPercent = -1;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked before each write. After release() the notification is removed and
                    // run returns with neither a done nor an error callback, leaving whatever
                    // bytes were already written in the file.
                    if (mReleased) {
                        nm.cancel(NOTIFY_ID);
                        return;
                    }
                    out.write(buffer, 0, read);
                    progress += read;
                    // progress keeps changing, so an effectively final copy is captured for the
                    // lambda.
                    final int done = progress;
                    post(l -> l.downloading(max, done));
                    // Uses long arithmetic so progress * 100 cannot overflow an int: 5,000,000 of
                    // 20,000,000 bytes gives 25. With an unknown length, percent stays 0 and the
                    // bar is indeterminate.
                    int percent = max > 0 ? (int) (progress * 100L / max) : 0;
                    // The notification is redrawn only when the whole percent changes, at most 101
                    // times, while the listener is told after every chunk read.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        nm.notify(NOTIFY_ID, notice.setProgress(100, percent, max <= 0).build());
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, whether HTTP, network or file, removes the notification, reports error
            // and skips the install.
            nm.cancel(NOTIFY_ID);
            post(l -> l.error(e));
            return;
        }
        nm.cancel(NOTIFY_ID);
        post(l -> l.done(apk));
        // Posted straight to the handler rather than through post(), so the install runs even when
        // no listener is set.
        mMainHandler.post(() -> install(apk));
    }

    private void install(File apk) {
        try {
            // getUriForFile throws when the provider for mAuthorities does not cover the download
            // folder. That failure, like a missing installer activity, is only logged.
            Uri uri = FileProvider.getUriForFile(mContext, mAuthorities, apk);
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "install : " + e.getMessage());
        }
    }

    private interface Call {
        void on(OnDownloadListener listener);
    }

    private void post(Call call) {
        mMainHandler.post(() -> {
            // The listener is read when the callback runs, not when it was queued, so callbacks
            // still queued at release() are dropped.
            OnDownloadListener listener = mListener;
            if (listener != null) {
                call.on(listener);
            }
        });
    }
}
