/*
 * Turns a plain-text "true" or "false" answer into a Boolean for Volley. Volley calls
 * parseNetworkResponse off the main thread to read the body, then calls deliverResponse with the
 * parsed value, which hands it to the listener given at construction.
 */
package com.dalvotor.event.connectivity;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Volley request whose answer is a bare "true" or "false" body; any other body is a ParseError.
 */
public class BooleanRequest extends Request<Boolean> {

    private final Response.Listener<Boolean> mListener;

    public BooleanRequest(int method, String url, Response.Listener<Boolean> listener,
                          Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        try {
            // Without a charset in Content-Type the body is read as UTF-8; trim lets an answer
            // such as "true\n" still match.
            String body = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8")).trim();
            // The match is case-sensitive, so "TRUE", "1" or an empty body all fall through to the
            // ParseError below.
            if (body.equals("true") || body.equals("false")) {
                // The answer's cache headers go with the value, so Volley can cache it like any
                // other response.
                return Response.success(Boolean.valueOf(body),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
            return Response.error(new ParseError(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Boolean response) {
        // Volley calls this on the main thread, so the listener may touch views directly.
        mListener.onResponse(response);
    }
}
