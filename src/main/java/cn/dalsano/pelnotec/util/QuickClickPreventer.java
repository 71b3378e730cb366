/*
 * Throttles clicks: mayResponse approves a call only if more than minInterval milliseconds have
 * passed since the last approved call.
 */
package cn.dalsano.pelnotec.util;

/**
 * 类或接口描述：快速点击时间间隔参数获取
 */
public class QuickClickPreventer {
    private long lastClickTime;
    private long minInterval;

    public QuickClickPreventer(long minInterval) {
        this.minInterval = minInterval;
    }

    public boolean mayResponse() {
        long currentClickTime = System.currentTimeMillis();
        // lastClickTime starts at zero, so the first call passes; rejected calls leave the timer
        // unchanged.
        boolean approved = currentClickTime - lastClickTime > minInterval;
        if(approved) {
            lastClickTime = currentClickTime;
        }
        return approved;
    }
}
