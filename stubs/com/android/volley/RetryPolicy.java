// Replacement for VolleyPlus's RetryPolicy (HTTP library): timeout and retries of one request.
package com.android.volley;

import com.android.volley.error.VolleyError;

public interface RetryPolicy {

    /** Timeout in milliseconds for the next attempt. */
    int getCurrentTimeout();

    int getCurrentRetryCount();

    /** Prepares another attempt, or throws the error when no attempt is left. */
    void retry(VolleyError error) throws VolleyError;
}
