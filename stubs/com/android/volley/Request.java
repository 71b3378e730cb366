// Replacement for VolleyPlus's Request (HTTP library): one HTTP request that RequestQueue sends over OkHttp.
package com.android.volley;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;
    private Object mTag;
    private RetryPolicy mRetryPolicy;
    private volatile boolean mCanceled;
    /** The OkHttp call of the attempt in flight, so cancel() can stop it. */
    volatile Call mCall;

    public Request(int method, String url, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public Request<?> setTag(Object tag) {
        mTag = tag;
        return this;
    }

    public Object getTag() {
        return mTag;
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    /** No listener is called for this request after this. */
    public void cancel() {
        mCanceled = true;
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** The raw body to send, or null for none. */
    public byte[] getBody() throws AuthFailureError {
        return null;
    }

    /** The OkHttp body to send, or null for none; by default getBody() typed with getBodyContentType(). */
    protected RequestBody getRequestBody() throws AuthFailureError {
        byte[] body = getBody();
        return body == null ? null : RequestBody.create(body, MediaType.parse(getBodyContentType()));
    }

    /** Reads status, headers and the whole body of the OkHttp answer (called on a network thread). */
    protected NetworkResponse readNetworkResponse(okhttp3.Response response) throws IOException {
        ResponseBody body = response.body();
        byte[] data = body == null ? new byte[0] : body.bytes();
        return new NetworkResponse(response.code(), data, headersOf(response), response.code() == 304);
    }

    /** The answer's headers, names compared without case. */
    protected static Map<String, String> headersOf(okhttp3.Response response) {
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < response.headers().size(); i++) {
            headers.put(response.headers().name(i), response.headers().value(i));
        }
        return headers;
    }

    /** Turns a 2xx answer into the result (called on a network thread). */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /** Hands the result to the listener (called on the main thread). */
    protected abstract void deliverResponse(T response);

    /** Hands the error to the error listener (called on the main thread). */
    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}
