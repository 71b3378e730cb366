/*
 * Each builder parses the URL with OkHttp's HttpUrl and places the RequestParams entries as query,
 * form or JSON values. It then copies the header entries through addHeaders and builds the Request
 * that CommonOkHttpClient sends.
 */
package cn.dalsano.pelnotec.net;

import com.google.gson.Gson;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds the requests of the meeting SDK. A URL that cannot be parsed gives null, which
 * CommonOkHttpClient reports as a failure.
 */
public class CommonRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * GET with params added to the query.
     */
    public static Request createGetRequest(String url, RequestParams params) {
        // Same as the three-argument form, with no headers.
        return createGetRequest(url, params, null);
    }

    public static Request createGetRequest(String url, RequestParams params, RequestParams headers) {
        // A null url is checked first; HttpUrl.parse also returns null for a string without an
        // http or https scheme.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                // addQueryParameter percent-encodes each value, and entries keep the
                // LinkedHashMap's insertion order. For example, put("a","1") then put("b","2")
                // appends a=1&b=2 after any query the url already has.
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).get();
        addHeaders(builder, headers);
        return builder.build();
    }

    /**
     * POST with params as a form body (an empty form when params is null).
     */
    public static Request createPostRequest(String url, RequestParams params, RequestParams headers) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }
        // FormBody sends the entries as application/x-www-form-urlencoded, in insertion order.
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(httpUrl).post(body.build());
        addHeaders(builder, headers);
        return builder.build();
    }

    /**
     * POST with params as a JSON object body ("{}" when params is null).
     */
    public static Request createPostRequestAJ(String url, RequestParams params, RequestParams headers) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }
        // Gson writes the map as a flat object of string values, e.g. {"room_id":"123"}; a new
        // Gson is made for each call.
        String json = params == null ? "{}" : new Gson().toJson(params.getParams());
        Request.Builder builder = new Request.Builder().url(httpUrl).post(RequestBody.create(json, JSON));
        addHeaders(builder, headers);
        return builder.build();
    }

    private static void addHeaders(Request.Builder builder, RequestParams headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> entry : headers.getParams().entrySet()) {
            // header() replaces an earlier value of the same name instead of adding a second one.
            builder.header(entry.getKey(), entry.getValue());
        }
    }
}
