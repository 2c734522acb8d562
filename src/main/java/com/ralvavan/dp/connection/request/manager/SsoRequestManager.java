/*
 * Produces the URL for a SAML single sign-on request instead of sending it.
 * requireSamlAuthentication builds a core request whose encoded data names the identity provider
 * entity. It then makes sure that data is built and passes the request URL to the callback
 * synchronously, with flags 2 and no error.
 */
package com.ralvavan.dp.connection.request.manager;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.dp.connection.request.builder.CCRequestBuilder;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.Map;

public class SsoRequestManager extends RequestManager {

    public SsoRequestManager(ConnectionManager connectionManager) {
        super(connectionManager);
    }

    public void requireSamlAuthentication(final String entityId, @NonNull final Callback<String> callback
    ) {
        final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {

                Map<String, Object> requestParams = getDefaultDataToEncrypt();
                // The entity id joins the default payload before encoding, so it travels inside
                // the encoded data string, not as its own parameter.
                requestParams.put("idpEntityId", entityId);

                String data = encodeStringWithInfo(requestParams);

                Map<String, Object> params = getDefaultDataMap(CCService.SSO_REQUIRE_SAML_AUTHENTICATION);
                params.put("data", data);

                return params;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> data) {
                // Reports success with a null result; the URL reaches the caller only through the
                // direct callback at the end of the method.
                callback.callback(null, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                callback.callback(null, flags, error);
            }

        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        String cacheKey = getUserCacheKey(join("requireSamlAuthentication", entityId));

        // Flags are fixed at 2, matching the flags passed to the callback below.
        CCRequestBuilder builder = new CCDictRequestBuilder(_connectionManager).setBaseUrl(baseUrl).setController(controller).setCacheKey(cacheKey)
                .setSessionRequired(true).setFlags(2);
        // method 0: GET
        ((CCDictRequestBuilder) builder).setMethod(0);
        CCRequest request = builder.build();
        // Ensures the controller's buildData has run before the URL is read, because this request
        // is not added to the connection manager.
        if (!request.hasDataBuilt()) {
            request.buildData();
        }
        callback.callback(request.getUrl(), 2, ConnectionError.NO_ERROR);
    }
}
