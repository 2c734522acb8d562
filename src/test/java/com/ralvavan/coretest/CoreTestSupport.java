/*
 * Serves in-memory byte arrays over HTTP on the loopback interface for the core tests, and also
 * builds zips, writes files and waits on the main looper. A test puts bytes into files under a
 * request path and gives url(path) to the code under test. The handler answers HEAD, full GET and
 * single-range GET from that map on the server's own threads.
 */
package com.ralvavan.coretest;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Loopback HTTP server of byte arrays (HEAD, GET and Range GET), and helpers of the core tests.
 */
public final class CoreTestSupport {

    public static final class Server implements AutoCloseable {
        /**
         * Keys are request paths with the leading slash, for example "/a.zip", which is served at
         * url("/a.zip"). The map is concurrent because the handler reads it on server threads
         * while the test writes it.
         */
        public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
        private final HttpServer _server;

        public Server() throws IOException {
            // Port 0 lets the system pick a free port, so parallel servers never clash. Backlog 0
            // means the system default.
            _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            _server.createContext("/", exchange -> {
                // getPath leaves out any query string, so "/a.zip?x=1" is served the same bytes as
                // "/a.zip".
                byte[] data = files.get(exchange.getRequestURI().getPath());
                if (data == null) {
                    // A length of -1 sends the headers with no body.
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                // Without a Range header the whole array is sent with 200: start 0, end length -
                // 1.
                int start = 0, end = data.length - 1, status = 200;
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (range != null && range.startsWith("bytes=")) {
                    // The split limit of -1 keeps a trailing empty part. "bytes=10-" gives ["10",
                    // ""], so end stays at the last byte. "bytes=0-99" on 50 bytes is clamped to
                    // end 49.
                    String[] parts = range.substring(6).split("-", -1);
                    start = Math.max(0, Integer.parseInt(parts[0]));
                    if (parts.length > 1 && !parts[1].isEmpty()) end = Math.min(end, Integer.parseInt(parts[1]));
                    status = 206;
                    exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
                }
                exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
                // Inclusive bounds: start 10 and end 49 give a length of 40.
                int length = end - start + 1;
                if ("HEAD".equals(exchange.getRequestMethod())) {
                    // HEAD always answers 200 with the full size and no body, even when a Range
                    // header is present.
                    exchange.getResponseHeaders().add("Content-Length", "" + data.length);
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    // An empty array gives a length of 0, which HttpServer treats as a chunked
                    // response; here that response has no bytes.
                    exchange.sendResponseHeaders(status, length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(data, start, length);
                    }
                }
                exchange.close();
            });
            _server.start();
        }

        public String url(String path) {
            return "http://127.0.0.1:" + _server.getAddress().getPort() + path;
        }

        @Override
        public void close() {
            _server.stop(0);
        }
    }

    private CoreTestSupport() {
    }

    /**
     * A zip of the entries, given as name then content.
     */
    public static byte[] zip(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Arguments come as name/content pairs, so an odd count fails on the last missing
            // content. Entries keep the order given, and contents are encoded as UTF-8.
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        // The bytes are taken only after the ZipOutputStream is closed, so the zip's central
        // directory has been written.
        return bytes.toByteArray();
    }

    public static File write(File file, byte[] data) throws IOException {
        // The file must have a parent path, whose directories are created first. An existing file
        // is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * Runs the main looper until the condition holds; fails after the timeout.
     */
    public static void await(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is tested before each idle, so a condition that already holds costs only
        // the final idle.
        while (!condition.call()) {
            // The deadline is checked only between tries, so a slow condition or idle can run past
            // timeoutMs by one round.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after success runs anything the last step posted before the caller goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
