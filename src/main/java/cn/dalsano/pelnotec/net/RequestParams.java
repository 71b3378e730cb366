package cn.dalsano.pelnotec.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Name/value pairs of a request: used for query, form or JSON parameters and for headers.
 */
public class RequestParams {

    private final Map<String, String> urlParams = new LinkedHashMap<>();

    public RequestParams() {
    }

    /**
     * A null key or value is not stored; the same key again replaces the value.
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    Map<String, String> getParams() {
        return urlParams;
    }
}
