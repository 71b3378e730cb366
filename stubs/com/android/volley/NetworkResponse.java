// Replacement for VolleyPlus's NetworkResponse (HTTP library): status, body and headers of one HTTP answer.
package com.android.volley;

import java.util.Map;

public class NetworkResponse {

    /** The HTTP status code. */
    public final int statusCode;

    /** The response body, or null. */
    public final byte[] data;

    /** The response headers, or null. */
    public final Map<String, String> headers;

    /** True when the server answered 304 Not Modified. */
    public final boolean notModified;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.notModified = notModified;
    }
}
