/*
 * Reports connectivity from ConnectivityManager's active network; a null context or manager counts
 * as offline.
 */
package cn.dalsano.pelnotec.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpsUtils {

    /**
     * True when the device has a connected network.
     */
    public static boolean getNetworkState(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Null when no default network is active, which returns false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
