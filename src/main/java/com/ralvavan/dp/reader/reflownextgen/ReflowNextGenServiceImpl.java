/*
 * Hosts a web-based reflow reader in one WebView served by a local HTTP server, and passes
 * requests from that page back to native code. getInstance builds a static singleton that creates
 * and configures the WebView. Paths must be registered before initReflowNextgenService starts the
 * server on a background thread; once the server reports it has started, the page is loaded on the
 * UI thread. Native requests arrive through onNativeRequest and are routed by URI segment to
 * navigation, article-position or bookmark handlers. Each is answered at once and forwarded to
 * listeners on the UI thread, and release tears everything down.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ArticleLocation;
import com.ralvavan.dp.reader.reflownextgen.dto.JsonBookmarkInfo;
import com.ralvavan.dp.reader.reflownextgen.listener.NativeRequestListener;
import com.ralvavan.dp.reader.reflownextgen.listener.OnNativeRequestListener;
import com.ralvavan.dp.reader.reflownextgen.listener.ServerListener;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.AnnotationService;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.utils.JsonUtils;
import com.ralvavan.utils.SafeHandler;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;

/**
 * Reflow nextgen service <br/>
 * Must be instantiate before used by launching {@link #getInstance(AVEReaderContext, String, String)}. <br/>
 * After that, it is important to add reflow application path to host, by using {@link #addReflowPath(String)} or {@link #addReflowPaths(List)} <br/>
 * Do before call of {@link #initReflowNextgenService(String)}. <br/>
 * After these steps, use {@link #initReflowNextgenService(String)} to start server and load the reflow application. <br/>
 * Take back the webview to add it to the view you want to use it by using {@link #getWebView()} <br/>
 */
public class ReflowNextGenServiceImpl implements NativeRequestListener {
    /**
     * Route names are compared against the third segment of a native request URI; the other names
     * are JSON keys read from request bodies. Navigation bodies may carry either "articleId" or
     * "id".
     */
    private static final String NATIVE_URI_NAVIGATION = "goToPdf";
    private static final String NATIVE_URI_NAVIGATION_OLD_ARTICLE_ID = "id";
    private static final String NATIVE_URI_NAVIGATION_ARTICLE_ID = "articleId";
    private static final String NATIVE_URI_IS_AT_ARTICLE = "isArticle";
    private static final String NATIVE_URI_IS_AT_ARTICLE_ARTICLE_ID = "id";
    private static final String NATIVE_URI_BOOKMARK = "bookmarks";
    private static final String NATIVE_URI_BOOKMARK_TITLE_DATA_PARAMETER = "title";

    public static String MIME_JSON = "application/json";
    /**
     * Pieces of the page URL built in initReflowNextgenService. The "#" ending the index file name
     * means the language and article after it form the URL fragment.
     */
    private static final String REFLOW_SCHEME = "http";
    private static final String REFLOW_DEFAULT_LANGUAGE = "en";
    private static final String REFLOW_INDEX_HTML_FILE = "index.html#";
    private static final String JAVASCRIPT_INTERFACE_NAME = "Android";
    private static final String JAVASCRIPT_INIT_METHOD_NAME = "aqfAppBridge.init";
    private static final String JAVASCRIPT_SET_CURRENT_ARTICLE_METHOD_NAME = "aqfAppBridge.goTo";
    /**
     * First path segment the server treats as a native call. It is registered before the server
     * starts and removed in release.
     */
    private static final String NATIVE_URI_PREFIX = "api";
    /**
     * Single shared instance. release clears it so that the next getInstance call with a context
     * builds a new one.
     */
    private static ReflowNextGenServiceImpl _reflowNextGenService = null;

    /**
     * Set from the server start callback on another thread and read by addReflowPath(s), hence
     * atomic. Once it is true, new paths are refused.
     */
    private AtomicBoolean _reflowServerStarted = new AtomicBoolean(false);
    /**
     * Server handed over by the start callback. It stays null until then, and release stops it
     * only if it is set.
     */
    private SimpleWebServer _server;
    private String _reflowLanguage;
    private String _reflowReaderId;
    /**
     * Becomes true on the first goToReflowArticle call and is passed to every isAtArticle listener
     * call. Nothing shown resets it.
     */
    private boolean _reflowLaunchedByUser = false;
    private JsReflowInterface _jsInterface;
    private AnnotationService _annotationService;
    private AnnotationsManager _manager;

    /**
     * Webview used to display application
     */
    private WebView _webView;
    /**
     * List of paths added from {@link #addReflowPath(String)} Used for a remove from host after.
     */
    private CopyOnWriteArrayList<String> _reflowPaths = new CopyOnWriteArrayList<>();
    /**
     * List of {@link OnNativeRequestListener} added by {@link #addOnNativeRequestListener(OnNativeRequestListener)} Used for notification in case of call from reflow.
     */
    private CopyOnWriteArrayList<OnNativeRequestListener> _nativeRequestListeners = new CopyOnWriteArrayList<>();

    /**
     * Private, so only getInstance constructs an instance.
     */
    private ReflowNextGenServiceImpl(AVEReaderContext aveReaderContext, String readerId, String language) {
        initialize(aveReaderContext, readerId, language);
    }

    /**
     * If an instance already exists it is returned untouched, so the arguments of later calls are
     * ignored until release clears it.
     */
    public static synchronized ReflowNextGenServiceImpl getInstance(AVEReaderContext aveReaderContext, String readerId, String language) {
        if (_reflowNextGenService == null) {
            _reflowNextGenService = new ReflowNextGenServiceImpl(aveReaderContext, readerId, language);
        }
        return _reflowNextGenService;
    }

    /**
     * When no instance has been built this prints a stack trace and returns null instead of
     * throwing, so callers must check the result.
     */
    public static synchronized ReflowNextGenServiceImpl getInstance() {
        if (_reflowNextGenService == null) {
            new RuntimeException(ReflowNextGenServiceImpl.class + " cannot be got, you need to initialize it before : getInstance(Context context)." ).printStackTrace();
        }
        return _reflowNextGenService;
    }

    /**
     * Initialize the {@link ReflowNextGenServiceImpl} for use in given context. <br/>
     * <li>Create the {@link WebView}.</li>
     * <li>Configure it.</li>
     *
     * @param aveReaderContext context
     *
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initialize(AVEReaderContext aveReaderContext, String readerId, String language) {
        _reflowReaderId = readerId;
        _reflowLanguage = language;
        // init service
        _annotationService = (AnnotationService) aveReaderContext.getReaderService(AVEReaderContext.SERVICE_ANNOTATION);
        // The context must also be a ReaderActivity. Its document's annotations manager is later
        // used to create, save and delete bookmarks.
        _manager = ((ReaderActivity)aveReaderContext).getAveDocument().getAnnotationsManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the page is on only when the app carries the debuggable flag.
            WebView.setWebContentsDebuggingEnabled((aveReaderContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }

        _webView = new WebView(aveReaderContext);
        WebSettings webSettings = _webView.getSettings();
        // JavaScript is required both by the page and by the "Android" bridge object added below.
        // DOM storage and file and content access are also opened for the page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }
        webSettings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Uses a hardware layer from KitKat on and a software layer on older versions.
            _webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            _webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // With no cache, each load fetches the served files again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        _webView.setWebViewClient(new WebViewClient());

        // The bridge object is exposed to page scripts as "Android". Its listener for a successful
        // article change does nothing.
        _jsInterface = new JsReflowInterface();
        JsReflowInterface.ReflowListener listener = new JsReflowInterface.ReflowListener() {
            @Override
            public void onSetCurrentArticleOk() {

            }
        };
        _jsInterface.addReflowListener(listener);
        _webView.addJavascriptInterface(_jsInterface, JAVASCRIPT_INTERFACE_NAME);
    }

    /**
     * Same as calling the overload with a null article, so the page opens at the language route
     * only.
     */
    public synchronized void initReflowNextgenService() {
        initReflowNextgenService(null);
    }

    /**
     * Must be call after all other steps. Do the final step to get {@link ReflowNextGenServiceImpl} configured. In a background thread it starts server by using
     * {@link SimpleWebServer#start} then load application root page in {@link WebView} to finish configuration part.
     *
     * @param reflowArticleNumber article number after host, to display.
     */
    public synchronized void initReflowNextgenService(final String reflowArticleNumber) {
        // Runs on a new thread so that starting the server does not block the caller. The native
        // prefix and this listener are registered before start, so native requests can be routed
        // as soon as the server runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SimpleWebServer.addNativeUri(NATIVE_URI_PREFIX);
                SimpleWebServer.addListener(ReflowNextGenServiceImpl.this);
                SimpleWebServer.start(null, new ServerListener() {
                    @Override
                    public void serverStarted(SimpleWebServer server) {
                        // The server is stored and marked started before the page loads, so paths
                        // can no longer be added and release can stop it.
                        _server = server;
                        _reflowServerStarted.set(true);
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                _webView.loadUrl(REFLOW_SCHEME + "://localhost:8888/" + REFLOW_INDEX_HTML_FILE + "/" +
                                        (!TextUtils.isEmpty(_reflowLanguage) ? _reflowLanguage : REFLOW_DEFAULT_LANGUAGE) + "/" + (reflowArticleNumber != null ?
                                        reflowArticleNumber : ""));
                            }
                        };
                        // The load is posted to the UI thread because WebView calls must run
                        // there, while this callback does not come from that thread.
                        SafeHandler.getInstance().createUIHandler().post(runnable);
                    }
                });
            }
        }).start();
    }

    /**
     * Tells the reflow to go to the following article.
     *
     * @param articleId the article id
     */
    public synchronized void goToReflowArticle(String articleId) {
        // escape quotes so the id stays a JS string literal
        String escapedArticleId = articleId != null ? articleId.replace("\\", "\\\\").replace("'", "\\'") : null;
        // Backslashes are doubled before quotes are escaped, so the added escapes are not doubled
        // again. For example, a'b becomes aqfAppBridge.goTo('a\'b'). A null id is sent as the text
        // null inside quotes.
        AQViewUtils.evaluateJavascript(_webView, JAVASCRIPT_SET_CURRENT_ARTICLE_METHOD_NAME + "('" + escapedArticleId + "')");
        // Records that native code has moved the reflow. isAtArticle listeners receive this flag.
        _reflowLaunchedByUser = true;
    }

    /**
     * SimpleWebServer calls this for requests under the native prefix. The returned response is
     * what the page receives.
     */
    @Override
    public Response onNativeRequest(Method method, String uri, String dataType, String data) {
        Log.d("ReflowNextGenLayout","Native Request ("+method.name()+") got from server web with uri : " + uri + ", dataType : " + dataType + ", data : " + data);
        return notifyNativeRequest(method, uri, dataType, data);
    }

    /**
     * Notify the requests to listener
     * @param method request
     * @param uri
     * @param dataType
     * @param data
     * @return
     */
    private Response notifyNativeRequest(final Method method, final String uri, final String dataType, final String data) {
        // Stays null when no route matches.
        Response responseToSend = null;
        // native request
        if (_nativeRequestListeners != null) {
            // Splitting into at most four parts keeps any slashes after the route intact. For
            // example, "/api/bookmarks/12" gives ["", "api", "bookmarks", "12"], so index 2 is the
            // route and index 3 the parameters. When there is no fourth part, the parameters are
            // empty.
            String[] split = uri.split("/", 4);
            // uri management
            if (NATIVE_URI_NAVIGATION.equals(split[2])) {
                responseToSend = manageNavigationRequest(method, (split.length > 3 ? split[3] : ""), dataType, data);
            } else if (NATIVE_URI_IS_AT_ARTICLE.equals(split[2])) {
                responseToSend = manageIsAtArticleRequest(method, (split.length > 3 ? split[3] : ""), dataType, data);
            } else if (NATIVE_URI_BOOKMARK.equals(split[2])) {
                responseToSend = manageBookmarkRequest(method, (split.length > 3 ? split[3] : ""), dataType, data);
            }
        }

        if (responseToSend == null) {
            // Requests with no matching route still get an empty 200 plain-text reply.
            responseToSend = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, NanoHTTPD.MIME_PLAINTEXT, null, 0);
        }
        return responseToSend;
    }

    /**
     * Manage navigation request.
     * @param method
     * @param params
     * @param dataType
     * @param data
     * @return
     */
    private Response manageNavigationRequest(final Method method, final String params, final String dataType, final String data) {
        Response responseToSend;

        // A request with no body is answered without notifying anyone.
        if (_nativeRequestListeners != null && data != null && !data.isEmpty()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Parsing and listener calls happen later on the UI thread, after the response
                    // has been returned, so the page never waits on them.
                    Map map = JsonUtils.dictionaryWithJsonString(data);
                    String articleId = null;
                    // navigation data can hold articleId or id
                    if (map != null && map.containsKey(NATIVE_URI_NAVIGATION_ARTICLE_ID)) {
                        // "articleId" is checked first, so it wins when both keys are present. A
                        // body with neither key is dropped without notice.
                        articleId = map.get(NATIVE_URI_NAVIGATION_ARTICLE_ID).toString();
                        for (OnNativeRequestListener listener : _nativeRequestListeners) {
                            listener.onGoToPdf(articleId);
                        }
                    } else if (map != null && map.containsKey(NATIVE_URI_NAVIGATION_OLD_ARTICLE_ID)) {
                        articleId = map.get(NATIVE_URI_NAVIGATION_OLD_ARTICLE_ID).toString();
                        for (OnNativeRequestListener listener : _nativeRequestListeners) {
                            listener.onGoToPdf(articleId);
                        }
                    }
                }
            };
            SafeHandler.getInstance().createUIHandler().post(runnable);
        }

        // The reply is always an empty 200, whatever the body held.
        responseToSend = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, NanoHTTPD.MIME_PLAINTEXT, null, 0);

        return responseToSend;
    }

    /**
     * Manage isAtArticle request.
     * @param method
     * @param params
     * @param dataType
     * @param data
     * @return
     */
    private Response manageIsAtArticleRequest(final Method method, final String params, final String dataType, final String data) {
        Response responseToSend;

        // As with navigation, a request with no body only gets the empty reply.
        if (_nativeRequestListeners != null && data != null && !data.isEmpty()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Map map = JsonUtils.dictionaryWithJsonString(data);
                    String articleId = null;
                    if (map != null && map.containsKey(NATIVE_URI_IS_AT_ARTICLE_ARTICLE_ID)) {
                        articleId = map.get(NATIVE_URI_IS_AT_ARTICLE_ARTICLE_ID).toString();
                        for (OnNativeRequestListener listener : _nativeRequestListeners) {
                            // Each listener gets the reported article and whether native code has
                            // ever moved the reflow.
                            listener.isAtArticle(articleId, _reflowLaunchedByUser);
                        }
                    }
                }
            };

            SafeHandler.getInstance().createUIHandler().post(runnable);
        }

        responseToSend = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, NanoHTTPD.MIME_PLAINTEXT, null, 0);

        return responseToSend;
    }

    /**
     * Manage bookmark request.
     * @param method
     * @param params
     * @param dataType
     * @param data
     * @return
     */
    private Response manageBookmarkRequest(final Method method, final String params, final String dataType, final String data) {
        Response responseToSend = null;

        Runnable runnable = null;
        if (_nativeRequestListeners != null) {
            // A GET is answered on the server thread with the bookmark list as JSON. Listeners are
            // then told on the UI thread that the bookmarks were read.
            if (method.equals(Method.GET)) {
                // All annotations of this reader are scanned. Only those whose own type and
                // location type both equal 4 are kept, and their location is then read as an
                // article location.
                Collection<AnnotationService.Annotation> bookmarks = _annotationService.getAnnotationsByReader(_reflowReaderId);
                JsonBookmarkInfo jsonBookmarkInfo = new JsonBookmarkInfo();
                jsonBookmarkInfo.setContents(new ArrayList());
                for (AnnotationService.Annotation bookmark : bookmarks) {
                    if (bookmark != null) {
                        // type 4: bookmark annotation located at an article
                        if (bookmark.getType() == 4) {
                            if (bookmark.getLocation() != null && bookmark.getLocation().getType() == 4) {
                                Location.ArticleLocation articleLocation = (Location.ArticleLocation) bookmark.getLocation();
                                jsonBookmarkInfo.getContents().add(new JsonBookmarkInfo.JsonArticleInfo(articleLocation.getArticle()));
                            }
                        }
                    }
                }
                // The body is the serialized JsonBookmarkInfo sent as MIME_JSON. If nothing
                // matched, it still holds an empty contents list.
                responseToSend = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, MIME_JSON, JsonBookmarkInfo.parseObject(jsonBookmarkInfo));

                runnable = new Runnable() {
                    @Override
                    public void run() {
                        for (OnNativeRequestListener listener : _nativeRequestListeners) {
                            listener.onGetBookmarks();
                        }
                    }
                };
            } else if (method.equals(Method.POST)) {
                // For a POST, params is the article id from the URI, for example "12" from
                // "/api/bookmarks/12". The optional "title" key of the JSON body names the
                // bookmark. The empty reply is sent before the bookmark is saved.
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtils.isNotEmpty(params)) {
                            ArticleLocation location = new ArticleLocation(_reflowReaderId, params);
                            Map map = null;
                            String title = null;
                            if (data != null) {
                                map = JsonUtils.dictionaryWithJsonString(data);
                                if (map != null && map.containsKey(NATIVE_URI_BOOKMARK_TITLE_DATA_PARAMETER)) {
                                    title = map.get(NATIVE_URI_BOOKMARK_TITLE_DATA_PARAMETER).toString();
                                }
                            }

                            IAnnotation annotation = _manager.createBookmark(location, title, null);
                            _manager.save(annotation);
                        }
                        // Listeners are told about the add even when params was empty and nothing
                        // was saved.
                        for (OnNativeRequestListener listener : _nativeRequestListeners) {
                            listener.onAddBookmark(params);
                        }
                    }
                };
            } else if (method.equals(Method.DELETE)) {
                // A DELETE looks up this reader's bookmark at the given article and deletes it.
                // Listeners are notified whatever the params.
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtils.isNotEmpty(params)) {
                            ArticleLocation location = new ArticleLocation(_reflowReaderId, params);
                            IAnnotation bookmarkAnnotation = _manager.getBookmark(location);
                            _manager.delete(bookmarkAnnotation);
                        }
                        for (OnNativeRequestListener listener : _nativeRequestListeners) {
                            listener.onDeleteBookmark(params);
                        }
                    }
                };
            }

            // Any other method builds no task, so only the default empty reply is sent.
            if (runnable != null) {
                SafeHandler.getInstance().createUIHandler().post(runnable);
            }
        }

        if (responseToSend == null) {
            responseToSend = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, NanoHTTPD.MIME_PLAINTEXT, null, 0);
        }

        return responseToSend;

    }

    /**
     * Get the reflow webview to add it to the wanted view.
     *
     * @return reflow webview.
     */
    public synchronized WebView getWebView() {
        return _webView;
    }

    /**
     * Add path to reflow application to host. This path is used to configure next available reflow file. <br/>
     * Do nothing if path is already added. <br/>
     * If {@link #initReflowNextgenService(String)} already load and start server, cannot do anything, throw warning and return.
     *
     * @param absolutePath the path of reflow application file.
     */
    public synchronized void addReflowPath(String absolutePath) {
        // After the server has started, the path is refused with a printed stack trace rather than
        // a thrown exception.
        if (_reflowServerStarted.get()) {
            new RuntimeException(ReflowNextGenServiceImpl.class + " cannot add reflow to manage, do it before call of initReflowNextgenService.").printStackTrace();
        } else {
            // Null and duplicate paths are kept out of the local list that release uses to
            // unregister paths, but the path is passed to the server in either case.
            if (absolutePath != null && !_reflowPaths.contains(absolutePath)) {
                _reflowPaths.add(absolutePath);
            }

            SimpleWebServer.addPathToHost(absolutePath);
        }
    }

    /**
     * Add paths to reflow application to host. These paths is used to configure next available reflow file. <br/>
     * Only paths don't already added can be added. <br/>
     * If {@link #initReflowNextgenService(String)} already load and start server, cannot do anything, throw warning and return.
     *
     * @param listAbsolutePath the list of paths of reflow applications file.
     */
    public synchronized void addReflowPaths(List<String> listAbsolutePath) {
        if (_reflowServerStarted.get()) {
            new RuntimeException(ReflowNextGenServiceImpl.class + " cannot add reflows to manage, do it before call of initReflowNextgenService.").printStackTrace();
        } else {
            // listAbsolutePath must not be null. The whole list, duplicates included, goes to the
            // server.
            for (String absolutePath : listAbsolutePath) {
                if (absolutePath != null && !_reflowPaths.contains(absolutePath)) {
                    _reflowPaths.add(absolutePath);
                }
            }

            SimpleWebServer.addPathsToHost(listAbsolutePath);
        }
    }

    /**
     * Remove path from the host.
     *
     * @param absolutePath the path of reflow.
     */
    public synchronized void removeReflowPath(String absolutePath) {
        // Removal from the server is called even for paths missing from the local list.
        if (absolutePath != null && _reflowPaths.contains(absolutePath)) {
            _reflowPaths.remove(absolutePath);
        }

        SimpleWebServer.removePathToHost(absolutePath);
    }

    /**
     * Remove paths from the host.
     *
     * @param listAbsolutePath the list of paths of reflows.
     */
    public synchronized void removeReflowPaths(List<String> listAbsolutePath) {
        // Each path goes through removeReflowPath, one at a time.
        for (String absolutePath : listAbsolutePath) {
            removeReflowPath(absolutePath);
        }
    }

    /**
     * Add the listener to receive native request. Listener to make evolve application according to the request from the server.
     *
     * @param listener the listener to receive native request.
     */
    public synchronized void addOnNativeRequestListener(OnNativeRequestListener listener) {
        // Null and duplicate listeners are ignored. The copy-on-write list lets UI-thread tasks
        // iterate while listeners are being added or removed.
        if (listener != null && !_nativeRequestListeners.contains(listener)) {
            _nativeRequestListeners.add(listener);
        }
    }

    /**
     * Remove the listener to receive native request.
     *
     * @param listener the listener to receive native request.
     */
    public synchronized void removeOnNativeRequestListener(OnNativeRequestListener listener) {
        if (listener != null && _nativeRequestListeners.contains(listener)) {
            _nativeRequestListeners.remove(listener);
        }
    }

    /**
     * Remove the webview from original parent for if needed, re added to a viewGroup.
     */
    private synchronized void removeWebView() {
        // Detaches the WebView from whatever holds it. The parent is cast to ViewGroup.
        if (_webView != null) {
            ViewParent parent = _webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(_webView);
            }
        }
    }

    /**
     * Do the clean for destruction of object. <br/>
     * Stop the listen of server, remove application path to host, destroy webview, stop server and set _reflowNextGenService to null.
     */
    public synchronized void release() {
        // The service unregisters from the server first, so no new native request is routed to it
        // during teardown.
        SimpleWebServer.removeListener(this);
        SimpleWebServer.removeNativeUri(NATIVE_URI_PREFIX);
        // Passing the live list works because a copy-on-write iterator walks a snapshot, so
        // removals inside the loop do not disturb it.
        removeReflowPaths(_reflowPaths);
        if (_reflowServerStarted != null) {
            _reflowServerStarted.set(false);
        }
        if (_server != null) {
            // The server is stopped only if its start callback has already run.
            _server.stop();
        }
        removeWebView();

        if (_webView != null) {
            // The view is detached before it is destroyed and the field is nulled. The singleton
            // is then cleared so that getInstance with a context builds afresh.
            _webView.destroy();
            _webView = null;
        }
        _reflowNextGenService = null;
    }
}
