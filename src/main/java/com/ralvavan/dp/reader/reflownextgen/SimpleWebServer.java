/*
 * Process-wide NanoHTTPD singleton. Its routing lists are static copy-on-write lists, so code on
 * any thread can add or remove folders, native URI prefixes and listeners while requests are being
 * served. serve checks the first path segment against the native prefixes and sends a match to
 * serveNative. serveNative parses a POST or PUT body and offers the request to each listener in
 * turn. Any other request is looked up as a file under the hosted folders. The lists can be filled
 * before or after start.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.ralvavan.dp.reader.reflownextgen.listener.NativeRequestListener;
import com.ralvavan.dp.reader.reflownextgen.listener.ServerListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;

/**
 * The local web server of the reflow next-gen view, on localhost:8888: it serves the files of the
 * folders added to its host (the reflow applications of the issues), and hands the requests to a
 * native URI ("/api/...") to its {@link NativeRequestListener}s.
 */
public class SimpleWebServer extends NanoHTTPD
{
    private static final String LOG_TAG = "SimpleWebServer";
    public static final String HOST = "localhost";
    public static final int PORT = 8888;

    private static SimpleWebServer sInstance;
    /**
     * The lists are static and copy-on-write, so every instance sees the same lists, and a loop in
     * serve never fails on a concurrent add or remove.
     */
    private static final CopyOnWriteArrayList<String> sHostedPaths = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<String> sNativeUris = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<NativeRequestListener> sListeners = new CopyOnWriteArrayList<>();

    private SimpleWebServer()
    {
        super(HOST, PORT);
    }

    /**
     * Starts the server once (later calls find it running) and tells the listener.
     */
    public static synchronized void start(Context context, ServerListener listener)
    {
        try
        {
            // A server that has stopped listening is replaced rather than restarted, so a second
            // call while it is running neither binds the port again nor throws.
            if (sInstance == null || !sInstance.isAlive())
            {
                sInstance = new SimpleWebServer();
                // The false argument is NanoHTTPD's daemon flag, so the listening thread is not a
                // daemon thread.
                sInstance.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
            }
            if (listener != null)
            {
                // The listener is called even when the server was already running, so each caller
                // gets the instance; a failed start is only logged and skips the callback.
                listener.serverStarted(sInstance);
            }
        }
        catch (IOException e)
        {
            Log.e(LOG_TAG, "Can't start the reflow server on port " + PORT, e);
        }
    }

    public static void addNativeUri(String uri)
    {
        // addIfAbsent keeps each prefix once, so adding the same URI twice changes nothing and a
        // single remove drops it.
        sNativeUris.addIfAbsent(uri);
    }

    public static void removeNativeUri(String uri)
    {
        sNativeUris.remove(uri);
    }

    public static void addListener(NativeRequestListener listener)
    {
        sListeners.addIfAbsent(listener);
    }

    public static void removeListener(NativeRequestListener listener)
    {
        sListeners.remove(listener);
    }

    public static void addPathToHost(String absolutePath)
    {
        sHostedPaths.addIfAbsent(absolutePath);
    }

    public static void addPathsToHost(List<String> absolutePaths)
    {
        sHostedPaths.addAllAbsent(absolutePaths);
    }

    public static void removePathToHost(String absolutePath)
    {
        sHostedPaths.remove(absolutePath);
    }

    @Override
    public Response serve(IHTTPSession session)
    {
        String uri = session.getUri() != null ? session.getUri() : "/";
        // The limit of 3 keeps the rest of the path in one piece: "/api/notes/1" gives "", "api"
        // and "notes/1", so segments[1] is the first path segment and is compared with
        // sNativeUris.
        String[] segments = uri.split("/", 3);
        if (segments.length > 1 && sNativeUris.contains(segments[1]))
        {
            return serveNative(session, uri);
        }
        File file = findHostedFile(uri);
        if (file == null)
        {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + uri);
        }
        try
        {
            return newFixedLengthResponse(Response.Status.OK, mimeTypeOf(file), new FileInputStream(file), file.length());
        }
        catch (IOException e)
        {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }

    private Response serveNative(IHTTPSession session, String uri)
    {
        String data = null;
        // Only POST and PUT bodies are parsed; for any other method, data stays null.
        if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT)
        {
            Map<String, String> body = new HashMap<>();
            try
            {
                session.parseBody(body);
            }
            catch (Exception e)
            {
                // A parse failure is only logged: the listeners still run, with whatever body
                // entries were filled.
                Log.e(LOG_TAG, "Bad request body for " + uri, e);
            }
            // A plain POST body is stored under postData, and a PUT body is stored under content.
            data = body.containsKey("postData") ? body.get("postData") : body.get("content");
        }
        // NanoHTTPD lower-cases header names, so this key must stay lower case.
        String dataType = session.getHeaders().get("content-type");
        // Listeners are asked in the order they were added, and the first non-null response wins;
        // when all of them return null, the request gets a 404.
        for (NativeRequestListener listener : sListeners)
        {
            Response response = listener.onNativeRequest(session.getMethod(), uri, dataType, data);
            if (response != null)
            {
                return response;
            }
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "No handler for " + uri);
    }

    /**
     * The file of the URI in the first hosted folder that holds it; none outside those folders.
     */
    private File findHostedFile(String uri)
    {
        // An empty path, as for "/", is served as index.html from each folder.
        String relative = uri.startsWith("/") ? uri.substring(1) : uri;
        if (relative.isEmpty())
        {
            relative = "index.html";
        }
        for (String path : sHostedPaths)
        {
            try
            {
                // Both paths are made canonical before they are compared, so ".." and symbolic
                // links are resolved; the appended separator stops a root "/a/web" from matching
                // the sibling "/a/webx".
                File root = new File(path).getCanonicalFile();
                File file = new File(root, relative).getCanonicalFile();
                if (file.getPath().startsWith(root.getPath() + File.separator) && file.isFile())
                {
                    return file;
                }
            }
            catch (IOException e)
            {
                // A folder that can't be resolved is logged and skipped, and the next folder is
                // tried.
                Log.e(LOG_TAG, "Bad path " + uri, e);
            }
        }
        return null;
    }

    private static String mimeTypeOf(File file)
    {
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        // The extension is lower-cased first, so "PAGE.HTML" and "page.html" get the same type; an
        // unknown or missing extension falls back to application/octet-stream.
        String type = extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase()) : null;
        return type != null ? type : "application/octet-stream";
    }
}
