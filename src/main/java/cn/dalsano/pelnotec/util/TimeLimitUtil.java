package cn.dalsano.pelnotec.util;

import android.os.SystemClock;

/**
 * Throttles taps: isClick() lets one through, then refuses until the interval has passed.
 */
public class TimeLimitUtil {

    private long mIntervalTime = 1000L;
    private long mLastClickTime = -1;

    public void setIntervalTime(long intervalTime) {
        mIntervalTime = intervalTime;
    }

    public boolean isClick() {
        long now = SystemClock.elapsedRealtime();
        if (mLastClickTime >= 0 && now - mLastClickTime < mIntervalTime) {
            return false;
        }
        mLastClickTime = now;
        return true;
    }
}
