/*
 * Downloads an update APK through the app's DownloadManager for a React Native caller, sending
 * progress as device events and the outcome through a JS callback. One lazily created instance
 * holds the callback, React context and manager for a single download at a time. download() first
 * releases any earlier one, and each of done, cancel and error ends in release(), which clears
 * that state and resets isDownLoad. The callback gets SUCCESS or ERROR once, while cancellation
 * reports nothing.
 */
package com.norrera.common.utils;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.norrera.R;
import com.norrera.common.appupdate.listener.OnDownloadListener;
import com.norrera.common.appupdate.manager.DownloadManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;

public class UpdateUtils {
    private final String TAG = "******UpdateUtils";


    private static UpdateUtils mInstance;
    private Callback mCallback;
    private DownloadManager mDownloadManager;
    private ReactContext mReactContext;
    /**
     * True from the start of download() until release() runs.
     */
    private boolean isDownLoad = false;
    /**
     * Time of the last progress event emitted, used to throttle updates.
     */
    private long lastProgressTime = 0;
    /**
     * Both results reach the JS callback as plain strings, not as maps.
     */
    public static final String SUCCESS = "{code:200, message:\"成功\"}";
    public static final String ERROR = "{code:500, message:\"下载失败\"}";

    private UpdateUtils() {
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized UpdateUtils getInstance() {
        if (mInstance == null) mInstance = new UpdateUtils();
        return mInstance;
    }

    public boolean isDownLoad() {
        return isDownLoad;
    }

    public void download(ReactContext reactContext, String url, final Callback callback) {
        Log.d(TAG, "download : download");
        release();
        // Set after release(), which clears the callback of the previous download.
        mCallback = callback;
        if (reactContext == null) {
            // Even without a context the caller receives ERROR, because the callback was stored
            // just above.
            sendMessage(ERROR);
            return;
        }
        mReactContext = reactContext;
        isDownLoad = true;

        mDownloadManager = DownloadManager.getInstance(reactContext.getCurrentActivity());
        mDownloadManager.setDownloadListener(new OnDownloadListener() {
            @Override
            public void start() {
                Log.d(TAG, "download : start");
            }

            @Override
            public void downloading(int max, int progress) {
                if (mReactContext == null) {
                    return;
                }
                long curr = System.currentTimeMillis();
                // With the last event at t=0, callbacks at 300 and 600 ms emit only at 600;
                // progress equal to max always emits, so the final value is never dropped.
                if (curr - lastProgressTime > 500 || progress == max) {//每500毫秒更新一次进度条
                    Log.d(TAG, "download : start progress:" + progress + "max:" + max);
                    WritableMap params = Arguments.createMap();
                    params.putInt("receivedBytes", progress);
                    params.putInt("totalBytes", max);
                    mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("androidDownloadProgress", params);
                    lastProgressTime = curr;
                }
            }

            @Override
            public void done(File apk) {
                // The result is sent before release() because release() nulls mCallback.
                sendMessage(SUCCESS);
                release();
                if (apk == null) return;
                Log.d(TAG, "download : done : " + apk.getAbsolutePath());
            }

            @Override
            public void cancel() {
                // Cancellation releases without invoking the callback, so the JS side receives no
                // result.
                Log.d(TAG, "download : cancel");
                release();
            }

            @Override
            public void error(Exception e) {
                Log.d(TAG, "download : error" + e.getMessage());
                sendMessage(ERROR);
                release();
            }
        });

        String downloadPath = "";
        // Above Android 10 (Q) the APK goes under the app-specific external files directory; on Q
        // and below it goes to an AppUpdate folder at the external storage root.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            downloadPath = reactContext.getExternalFilesDir(null).getAbsolutePath() + "/AppUpdate";
        } else {
            downloadPath = Environment.getExternalStorageDirectory().getPath() + "/AppUpdate";
        }
        // The APK name is fixed, so every download writes to the same file name inside
        // downloadPath.
        mDownloadManager
                .setApkName("ESFileExplorer.apk")
                .setApkUrl(url)
                .setAuthorities(reactContext.getPackageName() + ".provider")
                .setDownloadPath(downloadPath)
                .setSmallIcon(R.mipmap.ic_meeting_launcher)
                .download();
    }

    /**
     * Does nothing once release() has cleared the callback.
     */
    private void sendMessage(String message) {
        if (mCallback != null) {
            mCallback.invoke(message);
        }
    }

    /**
     * Repeat calls only clear the fields again, because the manager is nulled after its first
     * release.
     */
    private void release() {
        isDownLoad = false;
        mCallback = null;
        mReactContext = null;
        if (mDownloadManager != null) {
            mDownloadManager.release();
            mDownloadManager = null;
        }
    }
}
