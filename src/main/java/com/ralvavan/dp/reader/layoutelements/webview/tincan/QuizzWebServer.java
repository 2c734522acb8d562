package com.ralvavan.dp.reader.layoutelements.webview.tincan;

import android.content.Context;

import com.ralvavan.utils.web.server.NanoHTTPD;
import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuizzWebServer extends NanoHTTPD {

    private Context _context;
    /**
     * Static, so the controller set on any instance is shared by every QuizzWebServer in the
     * process and persists after the server is stopped.
     */
    private static WebServerControllerListener _webServerControler;

    public static final int WEBSERVER_PORT = 1510;

    private static final boolean DEBUG = false;

    private String _endpoint;
    private String _userName;
    private String _password;

    public QuizzWebServer(Context context) {
        // Every instance binds the same fixed port, so only one can be listening at a time.
        super(WEBSERVER_PORT);

        _context = context;
    }

    @Override
    public Response serve(IHTTPSession session) {

        // Let the controler handle the request first; if it did, skip the body parsing.
        if (_webServerControler != null && _webServerControler.onRequestReceived(session)) {
            // A controller that returns true gets this placeholder page, and the body is never
            // parsed or reported.
            return new Response("<html><body><h1>Hello server</h1>\n");
        }

        Map<String, String> map = new HashMap<String, String>();

        Method method = session.getMethod();

        // Only PUT and POST have their body parsed; other methods reach the controller with an
        // empty map.
        if (Method.PUT.equals(method) || Method.POST.equals(method)) {
            try {
                session.parseBody(map);
            } catch (IOException ioe) {
                // A failure while reading the body ends the request here, so the controller gets
                // no onRequestSaved call.
                return new Response(Response.Status.INTERNAL_ERROR, "text/plain", "SERVER INTERNAL ERROR: IOException: " + ioe.getMessage());
            } catch (ResponseException re) {
                return new Response(re.getStatus(), "text/plain", re.getMessage());
            }
        }

        // Hand the parsed request over to the controler.
        if (_webServerControler != null) {

            // Quizz controlers also receive the endpoint and credentials
            if (_webServerControler != null && _webServerControler instanceof QuizzWebServerControllerListener) {
                ((QuizzWebServerControllerListener) _webServerControler).onRequestReceived(_endpoint, _userName, _password, map);
            }

            // Only the parsed values are passed on, not their keys, so the controller cannot tell
            // which part each value came from.
            List calls = new ArrayList<String>(map.values());
            _webServerControler.onRequestSaved(calls);
        }

        return new Response("<html><body><h1>Hello server</h1>\n");
    }

    /**
     * Returns the setted WebServer Controler.
     *
     * @return webServerControler The setted WebServer Controler.
     */
    public WebServerControllerListener getWebServerControler() {
        return _webServerControler;
    }

    /**
     * Sets the WebServer Controler to manage different behaviors.
     */
    public void setWebServerControler(WebServerControllerListener webServerControler) {
        _webServerControler = webServerControler;
    }

    /**
     * Setter for the endpoint
     */
    public void setEndpoint(String endpoint) {
        _endpoint = endpoint;
    }

    /**
     * Setter for the userName
     */
    public void setUserName(String userName) {
        _userName = userName;
    }

    /**
     * Setter for the password
     */
    public void setPassword(String password) {
        _password = password;

    }
}
