// Stand-in for the Vloud client SDK's connect settings bean (native core).
package org.dalsano.webrtc.sdk.bean;

public class VloudConnectConfig {
    private final int retryTimes;
    private final int retryInterval;

    /**
     * @param retryTimes    connect attempts
     * @param retryInterval pause between attempts, ms
     */
    public VloudConnectConfig(int retryTimes, int retryInterval) {
        this.retryTimes = retryTimes;
        this.retryInterval = retryInterval;
    }
}
