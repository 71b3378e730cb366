/*
 * A Volley request whose body is the given JSON object's text. The answer is decoded in the
 * charset its headers name and parsed into a JSONObject, and cache entries are taken from the
 * response headers.
 */
package com.norrera.common.network.nethandler;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.error.ParseError;
import com.android.volley.request.JsonRequest;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a JSON object (or no body) and reads the answer as a JSON object; an answer that is not
 * one is a ParseError.
 */
public class TTJsonObjectRequest extends JsonRequest<JSONObject> {

    public TTJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                               Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null object sends no body at all, rather than the text "null".
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset falls back to PROTOCOL_CHARSET when the Content-Type header names no
            // charset.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A bad charset name, or text that is not a JSON object (a JSON array, for example),
            // reaches the error listener as a ParseError instead of throwing.
            return Response.error(new ParseError(e));
        }
    }
}
