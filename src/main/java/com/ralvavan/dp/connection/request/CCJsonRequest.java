/*
 * Volley request that sends an optional JSON body and an optional query string, leaving reply
 * parsing to subclasses. buildData takes a Params from the data builder, appends its query string
 * to the constructor URL and keeps the body's JSON text, both used for any HTTP method. getUrl and
 * getBody then return these, and the body is sent as UTF-8 with content type application/json.
 */
package com.ralvavan.dp.connection.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.AuthFailureError;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public abstract class CCJsonRequest<T> extends CCRequest<T, com.ralvavan.dp.connection.request.CCJsonRequest.Params> {

    private static final String TAG = "CCJsonRequest";

    /**
     * Stays null without a query string, so getUrl returns the constructor URL.
     */
    private String _url = null;
    private String _requestBody = null;

    /**
     * Either part may be null; a null part is simply not applied.
     */
    public static class Params {
        private final String _queryString;
        private final JSONObject _body;

        public Params(@Nullable String queryString, @Nullable JSONObject body) {
            _queryString = queryString;
            _body = body;
        }

        public String getQueryString() {
            return _queryString;
        }

        public JSONObject getBody() {
            return _body;
        }
    }

    public CCJsonRequest(int method, String url, DataBuilder<Params> dataBuilder,
            @NonNull Listener<T> listener, @NonNull ErrorListener errorListener) {
        super(method, url, dataBuilder, listener, errorListener);
    }

    @Override
    public String getUrl() {
        if (_url == null) {
            return super.getUrl();
        }
        return _url;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] body = null;
        if (_requestBody != null) {
            try {
                // Converts to UTF-8; on failure it logs and sends no body.
                body = _requestBody.getBytes(PROTOCOL_CHARSET);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "Body conversion error: ", e);
            }
        }
        return body;
    }

    @Override
    protected void buildData(DataBuilder<Params> dataBuilder) {
        if (dataBuilder != null) {
            Params params = dataBuilder.build();

            String queryString = params.getQueryString();
            if (queryString != null) {
                // Built from super.getUrl(), so repeated calls do not stack query strings.
                _url = super.getUrl() + queryString;
            }

            JSONObject body = params.getBody();
            if (body != null) {
                _requestBody = body.toString();
            }
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

}
