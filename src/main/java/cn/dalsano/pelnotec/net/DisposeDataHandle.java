/*
 * Wraps a DisposeDataListener and posts each result to the main looper, so OkHttp's background
 * callbacks reach the listener on the UI thread.
 */
package cn.dalsano.pelnotec.net;

import android.os.Handler;
import android.os.Looper;

/**
 * Carries a request's listener and delivers its result on the main thread.
 */
public class DisposeDataHandle {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final DisposeDataListener mListener;

    public DisposeDataHandle(DisposeDataListener listener) {
        mListener = listener;
    }

    void deliverSuccess(final String body) {
        if (mListener == null) {
            return;
        }
        // Posting instead of calling directly moves the call off the worker thread; with a null
        // listener the result is dropped.
        sMainHandler.post(() -> mListener.onSuccess(body));
    }

    void deliverFailure(final String reason) {
        if (mListener == null) {
            return;
        }
        sMainHandler.post(() -> mListener.onFailure(reason));
    }
}
