// Replacement for VolleyPlus's Cache (HTTP library): only its Entry type, the cache data that Response.success carries (this replacement keeps no cache).
package com.android.volley;

import java.util.Map;

public interface Cache {

    class Entry {

        /** The response body. */
        public byte[] data;

        /** ETag for cache coherency. */
        public String etag;

        /** The response headers. */
        public Map<String, String> responseHeaders;
    }
}
