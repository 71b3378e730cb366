/*
 * Single shared holder that links the scan screen with the React Native callback waiting for its
 * result. setCallback() stores the callback and tells the registered listener whether to resume
 * scanning.
 */
package com.zxing;

import com.facebook.react.bridge.Callback;

public class ScanManager {

    private static ScanManager mInstance;

    private OnScanCallbackListener scanCallbackListener;

    private Callback callback;

    private ScanManager() {
    }

    /**
     * Created lazily on the first call.
     */
    public static ScanManager getInstance() {
        if (mInstance == null) {
            mInstance = new ScanManager();
        }
        return mInstance;
    }

    public void setCallback(boolean flag, Callback callback) {
        this.callback = callback;
        if (scanCallbackListener != null) {
            // In DefinedActivity, true re-enables result delivery and false closes the screen.
            scanCallbackListener.onScan(flag);
        }
    }

    public Callback getCallback() {
        return this.callback;
    }

    /**
     * After this, getCallback() returns null and setCallback() notifies no one.
     */
    public void clear(){
        scanCallbackListener = null;
        callback = null;
    }

    public void setOnScanCallbackListener(OnScanCallbackListener imageListener) {
        this.scanCallbackListener = imageListener;
    }

    public interface OnScanCallbackListener {
        void onScan(boolean flag);
    }
}
