// Stand-in for Logan's (Meituan-Dianping log library) upload result callback.
package com.dianping.logan;

public interface SendLogCallback {

    /** statusCode is the HTTP status, or -1 when nothing could be sent; data is the response body (may be null). */
    void onLogSendCompleted(int statusCode, byte[] data);
}
