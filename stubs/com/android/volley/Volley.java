// Replacement for VolleyPlus's Volley entry point (HTTP library): makes a request queue that sends over OkHttp.
package com.android.volley;

import android.content.Context;

import okhttp3.OkHttpClient;

public class Volley {

    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue(new OkHttpClient());
    }
}
