/*
 * Defines a statistics operation that reports over HTTP. `process` asks the subclass for a URL,
 * sends a GET request to it, and hands the request back to the subclass. It then reports whether
 * the request succeeded.
 */
package com.ralvavan.dp.reader.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.utils.web.AsyncHTTPRequest;
import com.ralvavan.utils.web.HTTPRequest;

import java.util.HashMap;

public abstract class WebStatOperation extends StatOperation {

    public WebStatOperation(Context context, StatEvent event, int maxRetryNumber, StatSettings statSettings) {
        super(context, event, maxRetryNumber, statSettings);
    }

    public WebStatOperation(Context context, int maxRetryNumber, HashMap<String, Object> mapParam) {
        super(context, maxRetryNumber, mapParam);
    }

    @Override
    protected Boolean process(String token) throws Exception {
        HTTPRequest httpRequest = null;
        String urlRequest = createUrlRequest();
        // With an empty or null URL no request is made, and `process` returns false.
        if (!TextUtils.isEmpty(urlRequest)) {
            httpRequest = new HTTPRequest(urlRequest, AsyncHTTPRequest.HTTPRequestMethodType.GET, null);
            httpRequest.connect();
            // The subclass gets the request whether or not it succeeded, so `processResponse` must
            // check `isSuccess` itself.
            processResponse(httpRequest);
        }
        return httpRequest != null && httpRequest.isSuccess();
    }

    protected abstract String createUrlRequest();

    protected abstract void processResponse(HTTPRequest httpRequest);
}
