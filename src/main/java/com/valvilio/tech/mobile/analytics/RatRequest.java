/*
 * Built only through Builder, which hands method, address, body and listeners to the request;
 * Volley then sends the body as UTF-8 JSON, decodes the reply as UTF-8 text and passes it to the
 * success listener, while failures go to the error listener given to the Request constructor.
 */
package com.valvilio.tech.mobile.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;

/**
 * A request to the RAT collector; the response body is handed on as text.
 */
final class RatRequest extends Request<String> {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Nullable private final Response.Listener<String> listener;
    @Nullable private final String body;

    private RatRequest(Builder builder) {
        super(builder.method, builder.url, builder.errorListener);
        this.listener = builder.listener;
        this.body = builder.body;
        // Volley's response cache is switched off for this request.
        setShouldCache(false);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // A response without data yields an empty string rather than null; the bytes are decoded
        // as UTF-8 whatever charset the server names.
        String text = response.data == null ? "" : new String(response.data, UTF8);
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // A request built without onResponse simply discards a successful reply.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // With no body set, as for the default GET, no bytes are sent.
        return body == null ? null : body.getBytes(UTF8);
    }

    static final class Builder {
        @NonNull private final String url;
        /**
         * Requests are GET unless method is called; build copies the builder's fields, so later
         * changes to the builder do not reach a built request.
         */
        private int method = Method.GET;
        @Nullable private Response.Listener<String> listener;
        @Nullable private Response.ErrorListener errorListener;
        @Nullable private String body;

        Builder(@NonNull String url) {
            this.url = url;
        }

        Builder method(int method) {
            this.method = method;
            return this;
        }

        Builder body(@Nullable String body) {
            this.body = body;
            return this;
        }

        Builder onResponse(@Nullable Response.Listener<String> listener) {
            this.listener = listener;
            return this;
        }

        Builder onError(@Nullable Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        RatRequest build() {
            return new RatRequest(this);
        }
    }
}
