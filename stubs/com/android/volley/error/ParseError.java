// Replacement for VolleyPlus's ParseError (HTTP library): the answer could not be parsed.
package com.android.volley.error;

public class ParseError extends VolleyError {

    public ParseError(Throwable cause) {
        super(cause);
    }
}
