/*
 * Single-method callback that lets a listener observe each outgoing request of the connection
 * layer once its response is known.
 */
package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.ConnectionResponse;
import com.ralvavan.utils.web.HTTPRequest;

import java.util.Map;

public interface OnRequestSentListener {
    /**
     * Called after a request went out, with its response and the parameters it carried.
     */
    void onRequestSent(HTTPRequest request, ConnectionResponse response, Map<String, Object> parameters, String source, String defaultTarget);
}
