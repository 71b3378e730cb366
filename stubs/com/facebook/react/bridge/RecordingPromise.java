// Stand-in for React Native's native-to-JS promise (host program; not served as a Java library).
// It records the answer so a test or example can read what JS would receive.
package com.facebook.react.bridge;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RecordingPromise implements Promise {

    private final CountDownLatch mDone = new CountDownLatch(1);
    private volatile boolean mSettled;
    private volatile boolean mResolved;
    private volatile Object mValue;
    private volatile String mCode;
    private volatile String mMessage;

    /** As in React Native, only the first resolve or reject counts; later ones are ignored. */
    @Override
    public synchronized void resolve(Object value) {
        if (mSettled) {
            return;
        }
        mValue = value;
        mResolved = true;
        settle();
    }

    @Override
    public synchronized void reject(String code, String message) {
        if (mSettled) {
            return;
        }
        mCode = code;
        mMessage = message;
        settle();
    }

    private void settle() {
        mSettled = true;
        mDone.countDown();
    }

    public boolean isSettled() {
        return mSettled;
    }

    public boolean isResolved() {
        return mResolved;
    }

    public Object getValue() {
        return mValue;
    }

    public String getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    /** Waits up to timeoutMillis for an answer; true once the promise is settled. */
    public boolean await(long timeoutMillis) throws InterruptedException {
        return mDone.await(timeoutMillis, TimeUnit.MILLISECONDS);
    }
}
