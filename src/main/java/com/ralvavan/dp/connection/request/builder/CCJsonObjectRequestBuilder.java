/*
 * Builds requests whose response is a JSON object. The parent requires setMethod before build(),
 * then the base build() passes the controller through getDataBuilder and hands the wrapper to
 * buildRequest, which returns a CCJsonObjectRequest.
 */
package com.ralvavan.dp.connection.request.builder;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.request.CCJsonObjectRequest;
import com.ralvavan.dp.connection.request.CCJsonRequest;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.CacheRequest;

import org.json.JSONObject;

public class CCJsonObjectRequestBuilder extends CCJsonRequestBuilder<JSONObject> {

    public CCJsonObjectRequestBuilder(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
    }

    @Override
    protected CCRequest.DataBuilder<?> getDataBuilder(final BaseController controller) {
        return new CCRequest.DataBuilder<CCJsonRequest.Params>() {
            @Override
            public CCJsonRequest.Params build() {
                // Request parameters are produced lazily when the request invokes build(); the
                // controller set on the builder must implement this class's Controller or the cast
                // throws ClassCastException.
                return ((Controller) controller).buildData();
            }
        };
    }

    @Override
    protected CCRequest<?, ?> buildRequest(ConnectionManager connectionManager, int method, String baseUrl, CCRequest.DataBuilder dataBuilder, CacheRequest.Listener listener, CacheRequest.ErrorListener errorListener) {
        return new CCJsonObjectRequest(method, baseUrl, (CCRequest.DataBuilder<CCJsonRequest.Params>) dataBuilder, listener, errorListener);
    }

    /**
     * The response type JSONObject reaches the controller's onResponse through the base listener.
     */
    public interface Controller extends BaseController<JSONObject> {

        CCJsonRequest.Params buildData();
    }
}
