// Stand-in for the Vloud client SDK's Wi-Fi helper: the signal strength is read from WifiManager when asked.
package org.dalsano.webrtc.sdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiUtil {
    private static WifiUtil instance;
    private final Context context;

    private WifiUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized WifiUtil getInstance(Context context) {
        if (instance == null) {
            instance = new WifiUtil(context);
        }
        return instance;
    }

    /**
     * Nothing to listen to: the strength is read on each getWifiStrength call.
     */
    public void register() {
    }

    public void destory() {
    }

    /**
     * Signal level 0..4 of the current Wi-Fi connection.
     */
    public int getWifiStrength() {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        return WifiManager.calculateSignalLevel(info.getRssi(), 5);
    }
}
