/*
 * Parses the raw response body as one JSON object and passes it to the CCJsonRequest base through
 * getWrappedResponse, together with a cache entry. A bad charset and malformed JSON both become a
 * Volley ParseError, so they reach the error listener and never the success listener.
 */
package com.ralvavan.dp.connection.request;

import android.support.annotation.NonNull;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;
import org.json.JSONException;

/**
 * Request whose whole response body is a JSON object, with no result envelope.
 */
public class CCJsonObjectRequest extends CCJsonRequest<JSONObject> {

    public CCJsonObjectRequest(int method, String url, DataBuilder<Params> dataBuilder,
            @NonNull Listener<JSONObject> listener, @NonNull ErrorListener errorListener) {
        super(method, url, dataBuilder, listener, errorListener);
    }

    @Override
    protected Response<ResponseWrapper<JSONObject>> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, and PROTOCOL_CHARSET is used when
            // none is given.
            String charset = HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET);
            JSONObject result = new JSONObject(new String(response.data, charset));

            Cache.Entry cacheEntry;
            // The server's cache headers are honoured only when useHeadersCacheControl says so;
            // otherwise parseIgnoreCacheHeaders builds the entry.
            if (useHeadersCacheControl()) {
                cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            } else {
                cacheEntry = parseIgnoreCacheHeaders(response);
            }
            return getWrappedResponse(result, cacheEntry);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
