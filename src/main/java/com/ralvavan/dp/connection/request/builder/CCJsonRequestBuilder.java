package com.ralvavan.dp.connection.request.builder;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.CacheRequest;

/**
 * Base for JSON builders: it adds a required HTTP method and passes it to the subclass factory.
 */
public abstract class CCJsonRequestBuilder<T> extends CCRequestBuilder<T> {

    /**
     * -1 marks the method as not yet set.
     */
    private int _method = -1;

    public CCJsonRequestBuilder(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * Set the HTTP method to use to make the request. The method must be one of the {@link com.android.volley.Request.Method}.
     * If not defined, an {@link IllegalStateException} will be thrown on build execution.
     * @param method the HTTP method to use to make the request.
     * @return Current instance of this builder.
     */
    public CCJsonRequestBuilder<T> setMethod(int method){
        _method = method;
        return this;
    }

    @Override
    protected CCRequest<?, ?> buildRequest(ConnectionManager connectionManager, String baseUrl, CCRequest.DataBuilder dataBuilder, CacheRequest.Listener listener, CacheRequest.ErrorListener errorListener) {
        // This check runs after CCRequestBuilder.checkState, so a missing controller or URL is
        // reported first.
        if (_method == -1) {
            throw new IllegalStateException("No method provided");
        }

        return buildRequest(connectionManager, _method, baseUrl, dataBuilder, listener, errorListener);
    }

    protected abstract CCRequest<?, ?> buildRequest(ConnectionManager connectionManager, int method, String baseUrl, CCRequest.DataBuilder dataBuilder, CacheRequest.Listener listener, CacheRequest.ErrorListener errorListener);
}
