// Replacement for VolleyPlus's AuthFailureError (HTTP library): the server answered 401/403, or headers/body could not be built.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

public class AuthFailureError extends VolleyError {

    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
