// Stand-in for React Native's native-to-JS callback (host program; not served as a Java library).
// It records the answer so a test or example can read what JS would receive.
package com.facebook.react.bridge;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RecordingCallback implements Callback {

    private final CountDownLatch mDone = new CountDownLatch(1);
    private volatile Object[] mArgs;

    /**
     * As in React Native, a callback may be invoked once, and only with values JS can take
     * (null, Boolean, Integer, Double, Float, String, WritableNativeMap, WritableNativeArray).
     */
    @Override
    public synchronized void invoke(Object... args) {
        if (mArgs != null) {
            throw new RuntimeException("Illegal callback invocation from native module. "
                    + "This callback type only permits a single invocation from native code.");
        }
        for (Object arg : args) {
            if (arg != null && !(arg instanceof Boolean || arg instanceof Integer || arg instanceof Double
                    || arg instanceof Float || arg instanceof String
                    || arg instanceof WritableNativeMap || arg instanceof WritableNativeArray)) {
                throw new RuntimeException("Cannot convert argument of type " + arg.getClass());
            }
        }
        mArgs = args;
        mDone.countDown();
    }

    public boolean isInvoked() {
        return mArgs != null;
    }

    /** The arguments of the invocation, or null before it. */
    public Object[] getArgs() {
        return mArgs;
    }

    /** Waits up to timeoutMillis for the invocation; true once it happened. */
    public boolean await(long timeoutMillis) throws InterruptedException {
        return mDone.await(timeoutMillis, TimeUnit.MILLISECONDS);
    }
}
