package com.ralvavan.dp.connection.request.builder;

import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.request.CCDictionaryRequest;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.CacheRequest;

import java.util.Map;

/**
 * Builds a dictionary request whose payload is a string-keyed map supplied by a Controller; unlike
 * the JSON builders it always has a method, so build never fails for a missing one.
 */
public class CCDictRequestBuilder extends CCRequestBuilder {

    /**
     * Defaults to POST, but GET when URL logging is on, so the parameters can appear in the logged
     * URL.
     */
    private int _method = ConnectionManager.DEBUG_LOG_URLS ? Request.Method.GET : Request.Method.POST;

    public CCDictRequestBuilder(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
    }

    @Override
    protected CCRequest.DataBuilder<?> getDataBuilder(final BaseController controller) {
        return new CCRequest.DataBuilder<Map<String, Object>>() {
            @Override
            public Map<String, Object> build() {
                // The cast assumes the controller passed to setController is a
                // CCDictRequestBuilder.Controller; any other type throws ClassCastException when
                // the data is built.
                return ((Controller) controller).buildData();
            }
        };
    }

    /**
     * Set the HTTP method to use to make the request. The method must be one of the {@link com.android.volley.Request.Method}.
     * If not defined, {@link com.android.volley.Request.Method#POST} will be used, or {@link com.android.volley.Request.Method#GET}
     * when URL logging is enabled.
     * @param method the HTTP method to use to make the request.
     * @return Current instance of this builder.
     */
    public CCRequestBuilder setMethod(int method){
        _method = method;
        return this;
    }

    @Override
    protected CCRequest<?, ?> buildRequest(ConnectionManager connectionManager, String baseUrl, CCRequest.DataBuilder dataBuilder, CacheRequest.Listener listener, CacheRequest.ErrorListener errorListener) {
        // The error factory and the DP connection are taken from the connection manager at build
        // time, not stored in the builder.
        return new CCDictionaryRequest(_method, baseUrl, (CCRequest.DataBuilder<Map<String, Object>>) dataBuilder, connectionManager.getErrorFactory(), connectionManager.getDPConnect(), listener, errorListener);
    }

    public interface Controller extends BaseController<Map<String, Object>> {

        Map<String, Object> buildData();
    }
}
