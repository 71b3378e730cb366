// Replacement for VolleyPlus's RequestQueue (HTTP library): sends requests over OkHttp on worker threads, delivers answers on the main thread.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public class RequestQueue {

    public interface RequestFilter {
        boolean apply(Request<?> request);
    }

    /** Timeout of a request that has no retry policy. */
    private static final int DEFAULT_TIMEOUT_MS = 2500;

    private final OkHttpClient mClient;
    private final ExecutorService mNetworkThreads = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "Volley-Network");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Set<Request<?>> mCurrentRequests = new HashSet<>();

    RequestQueue(OkHttpClient client) {
        mClient = client;
    }

    public <T> Request<T> add(final Request<T> request) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.add(request);
        }
        // Unlike Volley, requests start at once on add, with no start() call, and never pass
        // through a cache, whereas Volley answers cacheable requests from its cache first.
        mNetworkThreads.execute(() -> perform(request));
        return request;
    }

    /** Cancels the requests whose tag is this very object. */
    public void cancelAll(final Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }
        cancelAll(request -> request.getTag() == tag);
    }

    public void cancelAll(RequestFilter filter) {
        List<Request<?>> matched = new ArrayList<>();
        synchronized (mCurrentRequests) {
            for (Request<?> request : mCurrentRequests) {
                if (filter.apply(request)) {
                    matched.add(request);
                }
            }
        }
        for (Request<?> request : matched) {
            request.cancel();
        }
    }

    private void finish(Request<?> request) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.remove(request);
        }
    }

    /** Runs on a network thread: attempts the request as its retry policy allows, then posts the outcome. */
    private <T> void perform(Request<T> request) {
        RetryPolicy policy = request.getRetryPolicy();
        while (true) {
            if (request.isCanceled()) {
                finish(request);
                return;
            }
            int timeout = policy != null ? policy.getCurrentTimeout() : DEFAULT_TIMEOUT_MS;
            try {
                okhttp3.Request okRequest = toOkHttp(request);
                Call call = mClient.newBuilder()
                        .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                        .readTimeout(timeout, TimeUnit.MILLISECONDS)
                        .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                        .build()
                        .newCall(okRequest);
                request.mCall = call;
                if (request.isCanceled()) {
                    call.cancel();
                }
                NetworkResponse networkResponse;
                try (okhttp3.Response response = call.execute()) {
                    networkResponse = request.readNetworkResponse(response);
                }
                int status = networkResponse.statusCode;
                if (status >= 200 && status < 300) {
                    Response<T> parsed;
                    try {
                        parsed = request.parseNetworkResponse(networkResponse);
                    } catch (RuntimeException e) {
                        parsed = Response.error(new VolleyError(e));
                    }
                    deliver(request, parsed);
                    return;
                }
                if (status == 401 || status == 403) {
                    retryOrThrow(policy, new AuthFailureError(networkResponse));
                    continue;
                }
                // Any other status, 5xx included, fails at once as a plain VolleyError, where
                // Volley throws ServerError (or its subclass ClientError for 4xx).
                throw new VolleyError(networkResponse);
            } catch (InterruptedIOException e) {
                // a timeout (or a cancel, which delivers nothing)
                try {
                    // A timeout reaches the retry policy and the listener as a plain VolleyError,
                    // where Volley uses TimeoutError.
                    retryOrThrow(policy, new VolleyError(e));
                } catch (VolleyError error) {
                    deliver(request, Response.<T>error(error));
                    return;
                }
            } catch (IOException e) {
                // Other I/O failures, such as no connection, are delivered at once as a plain
                // VolleyError, where Volley reports NoConnectionError when no answer came.
                deliver(request, Response.<T>error(new VolleyError(e)));
                return;
            } catch (VolleyError error) {
                deliver(request, Response.<T>error(error));
                return;
            } catch (RuntimeException e) {
                // e.g. a malformed URL
                deliver(request, Response.<T>error(new VolleyError(e)));
                return;
            }
        }
    }

    private static void retryOrThrow(RetryPolicy policy, VolleyError error) throws VolleyError {
        if (policy == null) {
            throw error;
        }
        policy.retry(error);
    }

    private <T> void deliver(final Request<T> request, final Response<T> response) {
        mMainHandler.post(() -> {
            finish(request);
            if (request.isCanceled()) {
                return;
            }
            if (response.isSuccess()) {
                request.deliverResponse(response.result);
            } else {
                request.deliverError(response.error);
            }
        });
    }

    private static okhttp3.Request toOkHttp(Request<?> request) throws AuthFailureError {
        Headers.Builder headers = new Headers.Builder();
        Map<String, String> requestHeaders = request.getHeaders();
        if (requestHeaders != null) {
            for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    headers.addUnsafeNonAscii(header.getKey(), header.getValue());
                }
            }
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                .url(request.getUrl())
                .headers(headers.build());
        RequestBody body = request.getRequestBody();
        switch (request.getMethod()) {
            case Request.Method.POST:
                builder.post(body != null ? body : RequestBody.create(new byte[0], null));
                break;
            case Request.Method.PUT:
                builder.put(body != null ? body : RequestBody.create(new byte[0], null));
                break;
            case Request.Method.DELETE:
                if (body != null) {
                    builder.delete(body);
                } else {
                    builder.delete();
                }
                break;
            // HEAD, OPTIONS, TRACE, PATCH and the deprecated get-or-post method are all sent as
            // GET in this stub, while Volley sends each as its own method.
            default:
                builder.get();
                break;
        }
        return builder.build();
    }
}
