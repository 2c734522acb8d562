package com.ralvavan.utils.web.server;

import java.util.List;

/**
 * Told of the requests received by a local web server.
 */
public interface WebServerControllerListener {

    /**
     * @return true when the request is fully handled, so the server answers at once
     */
    boolean onRequestReceived(NanoHTTPD.IHTTPSession session);

    /**
     * The values posted by the request.
     */
    void onRequestSaved(List<String> calls);
}
