/*
 * Renders translation overlays for page spreads by loading a bundled HTML page into an off-screen
 * WebView and copying what it draws into a bitmap. One shared instance builds the WebView on the
 * main handler, and initTranslationRender then loads the page. The page's onload notification
 * triggers AF.init, and its ready notification unlocks displays and tells the waiting listeners
 * once. displaySpread queues tasks, and nextRender starts them one at a time to call
 * AF.displaySpread. The page's spreadDisplayed notification triggers render, which draws the
 * WebView at half size, gives the bitmap to the task's listener and starts the next task.
 */
package com.ralvavan.dp.reader.layoutelements.translation.render;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.utils.SafeHandler;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class HtmlTranslationRenderImpl {

    /**
     * Shared instance created by getInstance(Context); release() resets its state but keeps the
     * instance and its WebView.
     */
    private static HtmlTranslationRenderImpl _htmlTranslationRender;

    private static final String LOG_TAG = "HtmlTranslationRender";

    private static final String JAVASCRIPT_INTERFACE_NAME = "Android";

    private static final String JAVASCRIPT_INIT_METHOD_NAME = "AF.init";

    private static final String JAVASCRIPT_DISPLAY_SPREAD_METHOD_NAME = "AF.displaySpread";

    private static final String HTML_TRANSLATION_RENDER_PATH = "translationrender/index.html";

    public static final String DEFAULT_ASSET_FOLDER_URL = "file:///android_asset/";
    public static final String DEFAULT_FONT_FOLDER_URL = DEFAULT_ASSET_FOLDER_URL + "fonts";

    /**
     * One spread on each side of the current one is accepted, so tasks are limited to indexes
     * current-1 to current+1.
     */
    private static final int NUMBER_OF_SPREAD_AT_LEFT_OR_RIGHT_TO_RENDER = 1;
    /**
     * 1 * 2 + 1 = 3: nextRender trims the queue to at most this many pending tasks before starting
     * one.
     */
    private static final int NUMBER_OF_SIMULTANEOUS_RENDER = NUMBER_OF_SPREAD_AT_LEFT_OR_RIGHT_TO_RENDER * 2 + 1;

    /**
     * Output bitmaps are half the container size in each direction, e.g. a 1200x1600 container
     * gives a 600x800 bitmap.
     */
    public static final int RENDER_IMAGE_DOWNSCALE_RATIO = 2;

    private Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.RGB_565;

    private WebView _webView;

    private SurfaceHolder _surfaceHolder;

    private Bitmap _currentBitmap;

    /**
     * Set when a page load starts and cleared only by the page's ready notification, so
     * initTranslationRender calls in between only register their listener.
     */
    private AtomicBoolean _initializationInProgress = new AtomicBoolean(false);
    /**
     * Set while a task runs until render finishes it or the task finds the page not ready;
     * nextRender starts nothing while it is set.
     */
    private AtomicBoolean _displaySpreadInProgress = new AtomicBoolean(false);

    /**
     * Index most recently requested through displaySpread, with -1 meaning none; it is the centre
     * of the window checked by addTask and nextRender.
     */
    private int _currentSpreadIndex = -1;

    /**
     * Set by the ready notification and never cleared here, so displays keep working after
     * release() without reloading the page.
     */
    private AtomicBoolean _isWebViewReady = new AtomicBoolean(false);

    private Handler _mainHandler = SafeHandler.getInstance().createHandler();

    private CopyOnWriteArrayList<RenderListener> _renderListeners = new CopyOnWriteArrayList<>();

    /**
     * Pending tasks; addTask pushes at the head, so the newest request is polled first and
     * trimming drops the oldest from the tail.
     */
    private LinkedBlockingDeque<DisplaySpreadTask> _displaySpreadBlockingQueue = new LinkedBlockingDeque<>();

    // Config.
    private Bitmap.Config _bitmapConfig = DEFAULT_BITMAP_CONFIG;

    // Init.
    private String _panelingUrl;
    private String _translationUrl;
    private String _fontFolderUrl;
    private float _fontScale;

    /**
     * Task currently running, or the last one started; render matches notifications against it and
     * displayLastSpreadAgain requeues it.
     */
    private DisplaySpreadTask _displaySpreadTask;

    /**
     * Canvas that render points at the output bitmap; the constructor scales it so the full-size
     * WebView fits the half-size bitmap.
     */
    private Canvas _renderCanvas = new Canvas();

    private JsTranslationRenderInterface _jsInterface;

    /**
     * Creates the shared instance on the first call using the application context rather than the
     * given one; later calls ignore the argument.
     */
    public static synchronized HtmlTranslationRenderImpl getInstance(Context context) {
        if (_htmlTranslationRender == null) {
            _htmlTranslationRender = new HtmlTranslationRenderImpl(context.getApplicationContext());
        }
        return _htmlTranslationRender;
    }

    /**
     * Returns the shared instance without creating it; before getInstance(Context) has run it
     * prints a stack trace and returns null.
     */
    public static synchronized HtmlTranslationRenderImpl getInstance() {
        if (_htmlTranslationRender == null) {
            new RuntimeException(HtmlTranslationRenderImpl.class + " cannot be got, you need to initialize it before : getInstance(Context context).").printStackTrace();
        }
        return _htmlTranslationRender;
    }

    public static synchronized boolean isInstanced() {
        return _htmlTranslationRender != null;
    }

    @SuppressLint("JavascriptInterface")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HtmlTranslationRenderImpl(final Context context) {
        // Scales all drawing by 1/2, so a WebView laid out at container size lands in a bitmap
        // half that size.
        _renderCanvas.scale(1f / RENDER_IMAGE_DOWNSCALE_RATIO, 1f / RENDER_IMAGE_DOWNSCALE_RATIO);

        _jsInterface = new JsTranslationRenderInterface();
        // Bridges page notifications to this renderer: onload sends the configuration, ready
        // unlocks displays and spreadDisplayed takes the snapshot.
        _jsInterface.addTranslationRenderListener(new JsTranslationRenderInterface.TranslationRenderListener() {
            @Override
            public void onLoad() {
                loadConfiguration();
            }

            @Override
            public void ready() {
                webViewReady();
            }

            @Override
            public void spreadDisplayed(int index) {
                if (index >= 0) {
                    render(index);
                }
            }
        });

        // The WebView is built in posted work, so _webView stays null until this runs; later work
        // posted to the same handler runs after it.
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Must run before any WebView is created so that draw() captures the whole
                        // page rather than only its visible part.
                        WebView.enableSlowWholeDocumentDraw();
                    }
                    _webView = new WebView(context) {
                        {
                            setWebChromeClient(new WebChromeClient());
                            getSettings().setLoadWithOverviewMode(true);
                            getSettings().setUseWideViewPort(true);
                            getSettings().setJavaScriptEnabled(true);
                            getSettings().setDefaultTextEncodingName("UTF-8");
                            getSettings().setAllowContentAccess(true);
                            getSettings().setAllowFileAccess(true);
                            getSettings().setAllowFileAccessFromFileURLs(true);
                            getSettings().setAllowUniversalAccessFromFileURLs(true);

                            addJavascriptInterface(_jsInterface, JAVASCRIPT_INTERFACE_NAME);
                        }
                    };
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Registers the listener for the one-time ready notification, even when a load is already
     * running and this call starts none.
     */
    public synchronized void initTranslationRender(RenderListener renderListener, final String panelingUrl, final String translationUrl, String fontFolderUrl, float fontScale) {
        if (renderListener != null && !_renderListeners.contains(renderListener))
            _renderListeners.add(renderListener);

        if (!_initializationInProgress.get()) {
            _initializationInProgress.set(true);

            _panelingUrl = panelingUrl;
            _translationUrl = translationUrl;
            // A null or empty font folder falls back to the bundled fonts asset folder.
            _fontFolderUrl = StringUtils.isEmpty(fontFolderUrl) ? HtmlTranslationRenderImpl.DEFAULT_FONT_FOLDER_URL : fontFolderUrl;
            _fontScale = fontScale;

            // Only logs invalid values; the page is loaded anyway.
            checkParametersForInit();

            _mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    _webView.loadUrl(DEFAULT_ASSET_FOLDER_URL + HTML_TRANSLATION_RENDER_PATH);
                }
            });
        }
    }

    private void loadConfiguration() {
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Passes the stored configuration to AF.init, escaping each URL so a quote inside
                // it cannot end the string literal; fontScale goes in as a bare number, e.g.
                // AF.init('a','b','c',1.0).
                AQViewUtils.evaluateJavascript(_webView, JAVASCRIPT_INIT_METHOD_NAME + "('" + StringEscapeUtils.escapeJavaScript(_panelingUrl) + "','" + StringEscapeUtils.escapeJavaScript(_translationUrl) + "','" + StringEscapeUtils.escapeJavaScript(_fontFolderUrl) + "'," + _fontScale + ")");
            }
        });
    }

    /**
     * Runs on the page's ready notification: unlocks displays, allows a new initialization and
     * tells the waiting listeners.
     */
    private void webViewReady() {
        _isWebViewReady.set(true);
        _initializationInProgress.set(false);
        notifyReadyToRender();
    }

    /**
     * Makes spreadIndex the new centre of the window, queues a task for it and tries to start the
     * next task.
     */
    public synchronized void displaySpread(RenderListener renderListener, int containerWidth, int containerHeight, int spreadIndex, String leftPageUrl, String rightPageUrl) {
        _currentSpreadIndex = spreadIndex;

        final DisplaySpreadParameter parameters = new DisplaySpreadParameter(containerWidth, containerHeight, spreadIndex, leftPageUrl, rightPageUrl);

        addTask(new DisplaySpreadTask(parameters, renderListener) {
            @Override
            public Void doInBackground() {
                // If the page is not ready the task ends without calling JavaScript, and the
                // in-progress flag is cleared so a later nextRender can start another task.
                if (_isWebViewReady.get()) {
                    checkParametersForDisplay(parameters);

                    _mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Sizes the WebView to the container before the page lays out the
                            // spread, so the snapshot has the expected dimensions.
                            resetWebViewConfig(parameters);

                            // A spread with a right page passes two URLs, otherwise only the left
                            // one, e.g. AF.displaySpread(4,1200,1600,['l','r']).
                            if (StringUtils.isNotEmpty(parameters.getRightPageUrl())) {
                                AQViewUtils.evaluateJavascript(_webView, JAVASCRIPT_DISPLAY_SPREAD_METHOD_NAME + "(" + parameters.getSpreadIndex() + "," + parameters.getContainerWidth() +
                                                "," + parameters.getContainerHeight() + ",['" + StringEscapeUtils.escapeJavaScript(parameters.getLeftPageUrl()) + "','" + StringEscapeUtils.escapeJavaScript(parameters.getRightPageUrl()) + "'])"
                                );
                            } else {
                                AQViewUtils.evaluateJavascript(_webView, JAVASCRIPT_DISPLAY_SPREAD_METHOD_NAME + "(" + parameters.getSpreadIndex() + "," + parameters.getContainerWidth() +
                                                "," + parameters.getContainerHeight() + ",['" + StringEscapeUtils.escapeJavaScript(parameters.getLeftPageUrl()) + "'])"
                                );
                            }
                        }
                    });
                } else {
                    Log.d(LOG_TAG, "Cannot display spread. Call initTranslationRender() before, and wait for isReady() notification.");
                    _displaySpreadInProgress.set(false);
                }

                return null;
            }

            @Override
            public void postExecute(Void result) {
                super.postExecute(result);
            }
        });

        nextRender();
    }

    /**
     * Requeues the last started task and tries to run it; it still has to pass the window check
     * against the current index.
     */
    public synchronized void displayLastSpreadAgain() {
        if (_displaySpreadTask != null) {
            addTask(_displaySpreadTask);
            nextRender();
        }
    }

    private synchronized void addTask(DisplaySpreadTask task) {
        // With current index 5, tasks for 4, 5 and 6 are pushed, while 7 is logged and dropped.
        if (task.getDisplaySpreadParameter().getSpreadIndex() <= _currentSpreadIndex + 1 && task.getDisplaySpreadParameter().getSpreadIndex() >= _currentSpreadIndex - 1) {
            _displaySpreadBlockingQueue.push(task);
        }
        else {
            Log.d(LOG_TAG, "Spread with index  (" + task.getDisplaySpreadParameter().getSpreadIndex() + ") is too far from current spread to be render.");
        }
    }

    /**
     * Handles the page's spreadDisplayed notification; an index other than the running task's is
     * reported and ignored, and that task stays in progress.
     */
    private synchronized void render(int spreadIndex) {
        try {
            if (_displaySpreadTask != null) {
                DisplaySpreadParameter displaySpreadParameter = _displaySpreadTask.getDisplaySpreadParameter();

                if (displaySpreadParameter != null && displaySpreadParameter.getSpreadIndex() == spreadIndex) {
                    if (_currentBitmap == null || _currentBitmap.isRecycled() || _currentBitmap.getWidth() != displaySpreadParameter.getContainerWidth() || _currentBitmap.getHeight() != displaySpreadParameter.getContainerHeight()) {
                        // Created at half the container size to match the canvas scale, e.g.
                        // 1200x1600 gives 600x800.
                        _currentBitmap = Bitmap.createBitmap(displaySpreadParameter.getContainerWidth() / RENDER_IMAGE_DOWNSCALE_RATIO, displaySpreadParameter.getContainerHeight() / RENDER_IMAGE_DOWNSCALE_RATIO, _bitmapConfig);
                        _renderCanvas.setBitmap(_currentBitmap);
                    } else {
                        // An existing bitmap is cleared first so nothing from the previous spread
                        // remains.
                        _currentBitmap.eraseColor(Color.TRANSPARENT);
                    }
                    _webView.draw(_renderCanvas);
                    performRendered(_currentBitmap);

                    // The task counts as finished only after its listener has the bitmap; then the
                    // next pending task starts.
                    _displaySpreadInProgress.set(false);

                    nextRender();
                } else {
                    new RuntimeException(getClass() + " cannot display spread. Notification from webview for index (" + spreadIndex + ") don't match the index we are waiting for render (" + displaySpreadParameter.getSpreadIndex() + ").").printStackTrace();
                }
            } else {
                new RuntimeException(getClass() + " cannot display spread. Renderer task for index (" + spreadIndex + ") is null.").printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trims the queue and, when no task is running, polls the newest task and starts it.
     */
    private synchronized void nextRender() {

        Log.d(LOG_TAG, "_displaySpreadBlockingQueue size : " + _displaySpreadBlockingQueue.size());

        // removeLast drops the oldest tasks first, so of five queued requests the three most
        // recent remain.
        if (_displaySpreadBlockingQueue.size() > NUMBER_OF_SIMULTANEOUS_RENDER) {
            while (_displaySpreadBlockingQueue.size() > NUMBER_OF_SIMULTANEOUS_RENDER) {
                _displaySpreadBlockingQueue.removeLast();
            }
        }

        if (!_displaySpreadInProgress.get()) {
            _displaySpreadTask = _displaySpreadBlockingQueue.poll();
            if (_displaySpreadTask != null) {
                Log.d(LOG_TAG, "_displaySpreadTask : " + _displaySpreadTask + " for index (" + _displaySpreadTask.getDisplaySpreadParameter().getSpreadIndex() +")");

                // The current index may have moved since this task was queued, so the window is
                // checked again and a stale task is skipped by recursing.
                if (_displaySpreadTask.getDisplaySpreadParameter().getSpreadIndex() <= _currentSpreadIndex + 1 && _displaySpreadTask.getDisplaySpreadParameter().getSpreadIndex() >= _currentSpreadIndex - 1) {
                    _displaySpreadInProgress.set(true);
                    _displaySpreadTask.run();
                } else {
                    nextRender();
                }
            } else {
                Log.d(LOG_TAG, "_displaySpreadTask null.");
            }
        }
    }

    /**
     * Logs the configuration when a URL is empty or fontScale is not positive; it never throws or
     * stops the load.
     */
    private void checkParametersForInit() {
        if (StringUtils.isEmpty(_panelingUrl) ||
                StringUtils.isEmpty(_translationUrl) ||
                StringUtils.isEmpty(_fontFolderUrl) ||
                !(_fontScale > 0)) {
            Log.d(LOG_TAG, "Check null parameters" +
                    "panelingUrl: " + _panelingUrl +
                    ", translationUrl: " + _translationUrl +
                    ", fontFolderUrl: " + _fontFolderUrl +
                    ", fontScale: " + _fontScale +
                    ".");
        }
    }

    /**
     * Logs when any value is missing or not positive, including spread index 0 and an empty right
     * page; the display still goes ahead.
     */
    private void checkParametersForDisplay(DisplaySpreadParameter parameter) {
        if (StringUtils.isEmpty(_panelingUrl) ||
                StringUtils.isEmpty(_translationUrl) ||
                StringUtils.isEmpty(_fontFolderUrl) ||
                !(_fontScale > 0) ||
                !(parameter.getContainerWidth() > 0) ||
                !(parameter.getContainerHeight() > 0) ||
                !(parameter.getSpreadIndex() > 0) ||
                StringUtils.isEmpty(parameter.getLeftPageUrl()) ||
                StringUtils.isEmpty(parameter.getRightPageUrl())) {
            Log.d(LOG_TAG, "Check null parameters" +
                    "panelingUrl: " + _panelingUrl +
                    ", translationUrl: " + _translationUrl +
                    ", fontFolderUrl: " + _fontFolderUrl +
                    ", fontScale: " + _fontScale +
                    ", containerWidth: " + parameter.getContainerWidth() +
                    ", containerHeight: " + parameter.getContainerHeight() +
                    ", spreadIndex: " + parameter.getSpreadIndex() +
                    ", leftPageUrl: " + parameter.getLeftPageUrl() +
                    ", rightPageUrl: " + parameter.getRightPageUrl() +
                    ".");
        }
    }

    /**
     * The WebView gets its size only from this layout call, which is repeated when it has no size
     * or the container size changed.
     */
    private void resetWebViewConfig(DisplaySpreadParameter parameter) {
        _webView.setBackgroundColor(Color.TRANSPARENT);

        if (_webView.getWidth() == 0 || _webView.getHeight() == 0 || _webView.getWidth() != parameter.getContainerWidth() || _webView.getHeight() != parameter.getContainerHeight())
            _webView.layout(0, 0, parameter.getContainerWidth(), parameter.getContainerHeight());
    }

    /**
     * Each listener is told once and the list is then emptied, so a caller wanting a later ready
     * notification must register again through initTranslationRender.
     */
    protected void notifyReadyToRender() {
        if (_renderListeners != null) {
            for (RenderListener renderListener : _renderListeners) {
                renderListener.isReady();
            }
            _renderListeners.clear();
        }
    }

    /**
     * Hands the snapshot to the running task's listener; with no task nothing is sent.
     */
    protected void performRendered(Bitmap bitmap) {
        if (_displaySpreadTask != null) {
            _displaySpreadTask.getRenderListener().onRender(bitmap);
        }
    }

    /**
     * Resets the spread index, bitmap config, queue, listeners and running task, and recycles the
     * bitmap, so a bitmap already given to a listener can no longer be drawn; the WebView, the
     * loaded page and the ready flag are kept.
     */
    public void release() {
        if (_htmlTranslationRender != null) {
            _currentSpreadIndex = -1;
            _bitmapConfig = DEFAULT_BITMAP_CONFIG;

            if (_currentBitmap != null) {
                _currentBitmap.recycle();
                _currentBitmap = null;
            }

            if (_renderListeners != null)
                _renderListeners.clear();

            if (_displaySpreadBlockingQueue != null) {
                _displaySpreadBlockingQueue.clear();
            }

            _displaySpreadInProgress.set(false);

            _displaySpreadTask = null;
        }
    }

    public Bitmap.Config getBitmapConfig() {
        return _bitmapConfig;
    }

    /**
     * Takes effect the next time render creates a bitmap; release() restores RGB_565.
     */
    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        _bitmapConfig = bitmapConfig;
    }
}
