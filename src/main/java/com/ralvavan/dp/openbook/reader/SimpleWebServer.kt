/*
 * Answers each WebView request from local files first and from the remote book second. serve
 * allows only GET and HEAD and maps the path under the root with resolve. It then serves the file,
 * or a folder's index or listing, and otherwise hands the path and query to fetchRemote. All
 * remote fetches share one OkHttp client and its cookie jar, which openSession fills once, under a
 * lock, before the first fetch. Every failure ends in a plain-text 403, 404 or 405.
 */
package com.ralvavan.dp.openbook.reader

import android.content.Context
import android.util.Log
import fi.iki.elonen.NanoHTTPD
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileInputStream
import java.io.IOException

private const val TAG = "SimpleWebServer"
private const val INDEX_FILE = "index.html"

/**
 * Serves the folder of a downloaded open book on [host]:[port] for the reader's WebView.
 *
 * A path is looked up under [rootDir] (a folder gives its index.html, or a listing of its content);
 * a file not yet on the device is fetched from the book's remote [url] (its session query opened
 * once, its cookies kept for the later requests). Requests are logged unless [quiet].
 */
class SimpleWebServer(
    context: Context,
    host: String,
    port: Int,
    private val rootDir: File,
    private val url: String,
    private val quiet: Boolean
) : NanoHTTPD(host, port) {

    /**
     * Falls back to the given context when it has no application context; it is read only for the
     * package name in the log line.
     */
    private val appContext: Context = context.applicationContext ?: context
    /**
     * The book url without its query: remote file paths are appended to this, while the query is
     * used once by openSession.
     */
    private val baseUrl = url.substringBefore('?')
    /**
     * One client for every fetch, so the cookies that openSession's request stores are the ones
     * sent with later file requests.
     */
    private val httpClient = OkHttpClient.Builder().cookieJar(SimpleWebServerCookieJar()).build()
    private var sessionOpened = false

    override fun serve(session: IHTTPSession): Response {
        val uri = session.uri ?: "/"
        if (!quiet) {
            Log.d(TAG, "${session.method} $uri (${appContext.packageName})")
        }
        // Any other method gets a 405 before the path is even resolved.
        if (session.method != Method.GET && session.method != Method.HEAD) {
            return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, MIME_PLAINTEXT, "Method not allowed")
        }

        // resolve returns null only for a path that ends outside the root, which gives 403 rather
        // than 404.
        val file = resolve(uri)
            ?: return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Forbidden")

        if (file.isDirectory) {
            val index = File(file, INDEX_FILE)
            return if (index.isFile) serveFile(index) else listDirectory(uri, file)
        }
        if (file.isFile) {
            return serveFile(file)
        }
        // Reached when the path is neither a file nor a folder on the device; a failed or
        // impossible fetch gives 404.
        return fetchRemote(uri, session.queryParameterString)
            ?: newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: $uri")
    }

    /**
     * The file of [uri] under the root, or null when the path leaves the root.
     */
    private fun resolve(uri: String): File? {
        val root = rootDir.canonicalFile
        val file = File(root, uri.trimStart('/')).canonicalFile
        // Both sides are canonical, so "..", "." and symlinks are already resolved. For a root
        // /data/book, "/a/../b.html" becomes /data/book/b.html and is kept, "/../x" becomes
        // /data/x and is refused, and the added separator stops a sibling such as /data/book2 from
        // passing the prefix test.
        return if (file == root || file.path.startsWith(root.path + File.separator)) file else null
    }

    private fun serveFile(file: File): Response =
        newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.name), FileInputStream(file), file.length())

    private fun listDirectory(uri: String, dir: File): Response {
        // A trailing slash is added so the listed names join onto the folder: "/img" with "a.png"
        // gives "/img/a.png".
        val base = if (uri.endsWith("/")) uri else "$uri/"
        val html = StringBuilder("<html><head><meta charset=\"UTF-8\"><title>")
            .append(escape(base)).append("</title></head><body><ul>")
        // Folders come first and files after, each sorted by name, and folder links end in "/".
        // dir.list returns null when the folder can't be read, which leaves the list empty.
        dir.list(DirectoryNameFilter)?.sorted()?.forEach {
            html.append("<li><a href=\"").append(escape(base + it)).append("/\">").append(escape(it)).append("/</a></li>")
        }
        dir.list(FileNameFilter)?.sorted()?.forEach {
            html.append("<li><a href=\"").append(escape(base + it)).append("\">").append(escape(it)).append("</a></li>")
        }
        html.append("</ul></body></html>")
        return newFixedLengthResponse(Response.Status.OK, MIME_HTML, html.toString())
    }

    /**
     * Fetches [uri] from the remote book, or null when there is no remote book or it fails.
     */
    private fun fetchRemote(uri: String, query: String?): Response? {
        // An empty base means the book has no remote url, so a missing file goes straight to 404.
        if (baseUrl.isEmpty()) {
            return null
        }
        return try {
            openSession()
            // The base's trailing slashes are dropped so the uri's leading one isn't doubled: a
            // base ending in "book/", uri "/img/a.png" and query "w=2" give
            // ".../book/img/a.png?w=2".
            val remote = baseUrl.trimEnd('/') + uri + if (query.isNullOrEmpty()) "" else "?$query"
            val response = httpClient.newCall(Request.Builder().url(remote).build()).execute()
            val body = response.body()
            // A failed response is closed here to free its connection; on success the body stream
            // is handed to NanoHTTPD, which reads it out.
            if (!response.isSuccessful || body == null) {
                response.close()
                null
            } else {
                // The server's Content-Type wins, and the uri's extension is the fallback.
                val mime = body.contentType()?.toString() ?: getMimeTypeForFile(uri)
                val length = body.contentLength()
                // contentLength is -1 when the server gives no length, so the body is sent
                // chunked.
                if (length >= 0) {
                    newFixedLengthResponse(Response.Status.OK, mime, body.byteStream(), length)
                } else {
                    newChunkedResponse(Response.Status.OK, mime, body.byteStream())
                }
            }
        } catch (e: IOException) {
            Log.w(TAG, "Cannot fetch $uri", e)
            null
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Bad remote url for $uri", e)
            null
        }
    }

    /**
     * Requests the book url with its session query once, so its cookies are kept for the files.
     */
    @Synchronized
    private fun openSession() {
        // A url without '?' has no session query, so there is nothing to open and no request is
        // made.
        if (sessionOpened || !url.contains('?')) {
            return
        }
        // Set before the request, so a session request that throws is not repeated; its
        // IOException reaches fetchRemote's catch and only that file is lost.
        sessionOpened = true
        httpClient.newCall(Request.Builder().url(url).build()).execute().close()
    }

    /**
     * "&" is replaced first so the entities added after it aren't escaped again: "<" must become
     * "&lt;", not "&amp;lt;".
     */
    private fun escape(text: String): String =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
}
