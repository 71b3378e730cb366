/*
 * Builds one shared OkHttp client with 30-second connect, read and write timeouts. Every get and
 * post goes through send, which enqueues the call and routes its outcome to the DisposeDataHandle.
 */
package cn.dalsano.pelnotec.net;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends the meeting SDK's requests asynchronously. A 2xx answer goes to onSuccess with its body; any
 * other status, a transport error or a null request goes to onFailure. Both run on the main thread.
 */
public class CommonOkHttpClient {

    /**
     * Seconds, applied to each of the three timeouts below.
     */
    private static final int TIME_OUT = 30;

    /**
     * Built once when the class loads and shared by every call, so all requests reuse one
     * dispatcher and connection pool.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .build();

    /**
     * get and post differ only by name; the HTTP method comes from the Request built by
     * CommonRequest.
     */
    public static Call get(Request request, DisposeDataHandle handle) {
        return send(request, handle);
    }

    public static Call post(Request request, DisposeDataHandle handle) {
        return send(request, handle);
    }

    private static Call send(Request request, final DisposeDataHandle handle) {
        // CommonRequest gives a null request when the URL does not parse. The failure is still
        // posted through the handle, and the caller gets no Call to cancel.
        if (request == null) {
            handle.deliverFailure("invalid request url");
            return null;
        }
        Call call = sClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into the text "null" rather than
                // passing null on.
                handle.deliverFailure(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                // try-with-resources closes the body, which releases the connection, even if
                // reading it throws.
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody == null ? "" : responseBody.string();
                }
                // isSuccessful holds for codes 200 to 299; for example a 404 with body "not found"
                // is delivered as the failure "HTTP 404 not found".
                if (response.isSuccessful()) {
                    handle.deliverSuccess(body);
                } else {
                    handle.deliverFailure("HTTP " + response.code() + " " + body);
                }
            }
        });
        // Returned at once, before any answer arrives, so the caller can cancel it.
        return call;
    }
}
