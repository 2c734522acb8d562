/*
 * Listener for the quiz traffic of the local server: posted results together with the endpoint and
 * its credentials, or a statement built as a map of values.
 */
package com.ralvavan.utils.web.server;

import java.util.Map;

/**
 * Told of the quiz results posted to the local quiz web server, to send on to the learning record
 * store of the endpoint.
 */
public interface QuizzWebServerControllerListener extends WebServerControllerListener {

    void onRequestReceived(String endpoint, String userName, String password, Map<String, String> parameters);

    /**
     * A statement built by the reader itself (quiz or media progress), as a map of its values.
     */
    void onRequestReceived(Map<String, Object> tincanMap);
}
