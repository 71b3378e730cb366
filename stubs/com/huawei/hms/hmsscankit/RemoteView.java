// Stand-in for Huawei ScanKit's RemoteView (camera scanner view; a camera device): an empty view that hands scanned text to its callback.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

public class RemoteView extends FrameLayout {

    private OnResultCallback mOnResultCallback;
    private boolean mStarted;

    private RemoteView(Context context) {
        super(context);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
        mStarted = true;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
        mStarted = false;
    }

    public void onDestroy() {
        mStarted = false;
    }

    public void setOnResultCallback(OnResultCallback callback) {
        mOnResultCallback = callback;
    }

    /**
     * Camera side: the scanner read a code with this text. While the view is started (between
     * onStart and onStop) the text goes to the result callback on the main thread, as one HmsScan.
     * Returns false when the camera is not running or no callback is set.
     */
    public boolean deliverScan(String originalValue) {
        final OnResultCallback callback = mOnResultCallback;
        if (!mStarted || callback == null) {
            return false;
        }
        final HmsScan[] result = new HmsScan[]{new HmsScan(originalValue)};
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onResult(result);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        }
        return true;
    }

    public static class Builder {

        private Activity mContext;

        public Builder setContext(Activity context) {
            mContext = context;
            return this;
        }

        /** The scan area; the stand-in camera reads the whole view. */
        public Builder setBoundingBox(Rect rect) {
            return this;
        }

        /** The code formats to read; the stand-in camera hands over whatever text it is given. */
        public Builder setFormat(int format, int... formats) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(mContext);
        }
    }
}
