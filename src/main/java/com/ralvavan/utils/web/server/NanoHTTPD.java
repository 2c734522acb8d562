/*
 * Extends the NanoHTTPD server library with a Response built from a string and a helper that
 * starts a server. The text is encoded as UTF-8 into a byte array and served with that array's
 * exact length, and a null text gives an empty body. ServerRunner.run calls start and only logs an
 * IOException, so callers learn of a failed start only from the log.
 */
package com.ralvavan.utils.web.server;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Base of the application's small HTTP servers, on NanoHTTPD (org.nanohttpd:nanohttpd), with
 * responses that can be built from a text.
 */
public abstract class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

    public static final String MIME_HTML = "text/html";

    public NanoHTTPD(int port) {
        super(port);
    }

    public NanoHTTPD(String hostname, int port) {
        super(hostname, port);
    }

    /**
     * A response with a fixed text body.
     */
    public static class Response extends fi.iki.elonen.NanoHTTPD.Response {

        /**
         * 200 OK with an HTML body.
         */
        public Response(String html) {
            this(Status.OK, MIME_HTML, html);
        }

        public Response(IStatus status, String mimeType, String text) {
            // The length sent is the byte count, not the character count; for example, "é" is two
            // bytes.
            this(status, mimeType, text == null ? new byte[0] : text.getBytes(Charset.forName("UTF-8")));
        }

        private Response(IStatus status, String mimeType, byte[] bytes) {
            super(status, mimeType, new ByteArrayInputStream(bytes), bytes.length);
        }
    }

    /**
     * Starts a server listening in the background.
     */
    public static class ServerRunner {

        public static void run(NanoHTTPD server) {
            try {
                server.start();
            } catch (IOException e) {
                Log.e("ServerRunner", "Couldn't start server", e);
            }
        }
    }
}
