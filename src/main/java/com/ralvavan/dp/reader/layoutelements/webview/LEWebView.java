/*
 * Embeds a WebView as a reader layout element. It builds a web view, a preview image and a loading
 * spinner, then loads the description's file source as a file, as a folder's index.html or as a
 * URL. For each touch gesture it decides whether the page keeps the event or hands it to the
 * shared EventWellLayout, using scrollable zones, scroll data from injected scripts, or a
 * direction answered by the page's afdp library. JavaScript bridges carry generic actions,
 * dictionary replies, touch-hook answers and per-issue storage. Lifecycle callbacks drive the
 * shared flags _contentsReady, _isStarted and _delayedLoad, and bridge calls post their UI work to
 * _handler.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.engine.Scoreboard;
import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.draw.LEDraw;
import com.ralvavan.dp.reader.layoutelements.webview.tincan.QuizzWebServer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription.ScrollableZone;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.framework.utils.graphics.CanvasUtils;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.web.server.NanoHTTPD;
import com.github.garlatro.dwiinaar.bitmapmanager.AsyncImageView;
import com.github.garlatro.dwiinaar.bitmapmanager.BitmapBin;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.mozilla.universalchardet.UniversalDetector;

/**
 * Besides being a layout element, this class receives generic actions parsed from the page,
 * listens to its own fade animation, and acts as the Scoreboard listener whose sendDidSaveScore
 * tells the page that a score was saved.
 */
@TargetApi(19)
public class LEWebView extends LayoutElement<LEWebViewDescription> implements IGenActionExecutor<AveActionDescription>, Animation.AnimationListener, Scoreboard.ScoreboardListener
{
    private static final String LOG_TAG = "LEWebView";
    /**
     * Both debug flags follow ReaderEngineConstants.DEBUG_WEBVIEW, so loading and touch logging
     * are switched on and off together.
     */
    public static final boolean DEBUG_LOADING = ReaderEngineConstants.DEBUG_WEBVIEW;
    public static final boolean DEBUG_TOUCHES = ReaderEngineConstants.DEBUG_WEBVIEW;
    public static final boolean DEBUG_OVERRIDE_URL = false;
    /**
     * executeGenAction matches these three names exactly. Any other action name is sent back to
     * the page through afdp.callInAction.
     */
    private static final String GEN_ACTION_TYPE_SAVESCORE = "saveScore";
    private static final String GEN_ACTION_TYPE_WEBACTION = "webAction";
    private static final String GEN_ACTION_TYPE_READY_TO_DISPLAY = "readyToDisplay";

    /**
     * loadFromDescription puts this prefix in front of remote .pdf, .doc and .ppt URLs, so the
     * document's address becomes the viewer's url parameter.
     */
    public static final String GOOGLE_DOC_VIEWER = "https://docs.google.com/viewer?embedded=true&url=";

    /**
     * Static and shared by every instance. addTinCanHtmlToFileSource creates it once, for the
     * first quizz2 element whose reader settings supply a web server controller listener, and
     * later elements reuse it.
     */
    protected static QuizzWebServer _server;

    /**
     * Stays null until the posted buildUI runs and again after onDestroy, which is why most
     * methods and posted runnables check it first.
     */
    protected CustomWebView _webView;
    protected LEWebViewEventWellListener _gestureDetector;
    /**
     * Created in the constructor. Bridge callbacks arrive on a background thread, so they post
     * their view changes through this handler.
     */
    protected Handler _handler;

    protected AsyncImageView _preview;
    protected ProgressBar _loadingSpinner;

    /**
     * Holds per-gesture scroll data keyed by element id. onTouchEvent clears it on every
     * ACTION_DOWN, so each gesture asks the page at most once per id that replied.
     */
    protected final Map<String, ScrollResult> _scrollCache = new HashMap<>();
    /**
     * Registered under the name AFAndroidTouchHooks. Its fields keep the page's latest answer,
     * which getScroll, canScroll2 and canContentScroll read after running a script.
     */
    protected final TouchHooksInterface _touchHooks = new TouchHooksInterface();
    /**
     * canContentScroll and getScroll hold this around the short, bounded wait for a JavaScript
     * reply.
     */
    protected final LEDraw.SimpleLock _touchLock = new LEDraw.SimpleLock(false);

    /**
     * onPreload claims this 512x512 bitmap from BitmapBin, showPreview reuses it for snapshots of
     * the web view, and onDestroy offers it back. It stays null when there is an alternative image
     * or memory is low, and then no snapshot is ever taken.
     */
    protected Bitmap _reusable = null;

    /**
     * _webViewScale tracks the latest scale the web view reports. _webViewInitialScale keeps -1
     * until the first onScaleChanged, then keeps that first value, and the ratio of the two gives
     * the zoom used by canScroll and onDraw.
     */
    protected float _webViewScale = 1.0f;
    protected float _webViewInitialScale = -1;
    /**
     * Set when loadFromDescription runs before this view has a size. onLayout retries the load
     * once width and height are positive and then clears the flag.
     */
    protected boolean _delayedLoad = false;
    /**
     * Computed in onPreload. When true, the preview shows the description's alternate image
     * instead of a snapshot, and a main-frame load error switches to it.
     */
    protected boolean _hasAlternativeImage = false;
    /**
     * Becomes true once the page is ready, either through hasAFDP(false) or through the
     * readyToDisplay generic action. Touch handling, zone tests and hidePreview all do nothing
     * while it is false.
     */
    protected boolean _contentsReady = false;
    /**
     * True between onStart and onPause. setContentLoaded and setVisibility check it before they
     * show content or tell the page about visibility.
     */
    protected boolean _isStarted = false;
    /**
     * Every invalidate overload of the web view sets this, and showPreview clears it after taking
     * a snapshot, so it only redraws the preview when the content changed.
     */
    protected boolean _needsPreviewUpdate = false;
    /**
     * Holds the scroll direction for the current gesture. It is reset on ACTION_DOWN and filled
     * either by canScroll or by the touch-hook callbacks, which write it from the page's reply.
     */
    protected ScrollableZone.Dir _dirCache = null;

    /**
     * Pending getDictValue callbacks, keyed by request id. passDictValue removes each entry after
     * calling it once.
     */
    @SuppressLint("UseSparseArrays")
    protected Map<Integer, DictRequestListener> _requests = new HashMap<>();
    protected Integer _nextRequestId = 0;

    /**
     * A 375 ms fade-in from transparent to opaque. The constructor registers this element as its
     * listener, so onAnimationEnd clears the web view's animation.
     */
    protected AlphaAnimation _fadeInAnimation = new AlphaAnimation(0.0f, 1.0f)
    {
        {
            this.setDuration(375);
            this.setInterpolator(new AccelerateInterpolator());
            this.setFillBefore(true);
            this.setFillEnabled(true);
        }
    };

    /**
     * Set by hasAFDP from the check that onPageFinished injects. It selects the afdp branch in
     * onTouchEvent and lets setVisibility forward visibility to the page.
     */
    private boolean _afdpLibCompliant = false;
    /**
     * Remembers the last value sent to afdp.setIsVisible, so that dispatchVisibilityEventToDom
     * only sends changes. It starts false, so an early dispatch of false sends nothing.
     */
    private boolean _lastDispatchedVisibility = false;

    @Override
    public void executeGenericParserResult(AveGenAction genericAction, List<AveActionDescription> listAveActionDescription)
    {
        // Nothing to do
    }

    /**
     * Reports a fixed 1 MiB, whatever the page or bitmaps actually use.
     */
    @Override
    protected long onComputeMemorySize()
    {
        return 1024 * 1024;
    }

    /**
     * Gson fills this from the object literal that afdp_android_get_scroll sends back, so the
     * field names must stay equal to the keys in that script.
     */
    public static class ScrollResult
    {
        public String id;
        public int scrollLeft, scrollTop;
        public int clientWidth, clientHeight;
        public int scrollWidth, scrollHeight;
    }

    /**
     * The child views are built in a posted runnable rather than inline. Until buildUI runs,
     * _webView, _preview and _loadingSpinner are null.
     */
    public LEWebView(Context context)
    {
        super(context);
        this._fadeInAnimation.setAnimationListener(this);
        this._gestureDetector = new LEWebViewEventWellListener(this);
        this._handler = SafeHandler.getInstance().createHandler();
        this._handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                buildUI();
            }
        });
    }

    /**
     * Feeds the file to UniversalDetector in 4096-byte chunks until it reports done or the file
     * ends. It falls back to "UTF-8" when no charset is detected, and returns null when reading
     * throws an IOException, because encoding is never assigned in that case.
     */
    public static String guessEncoding(String filename)
    {
        byte[] buf = new byte[4096];
        String encoding = null;
        FileInputStream fis = null;

        try
        {
            fis = new FileInputStream(filename);

            UniversalDetector detector = new UniversalDetector(null);
            int nread;
            // read is called before isDone is tested, so once detection finishes one more chunk
            // may be read and then dropped without being fed.
            while((nread = fis.read(buf)) > 0 && !detector.isDone())
            {
                detector.handleData(buf, 0, nread);
            }
            detector.dataEnd();

            encoding = detector.getDetectedCharset();
            if(encoding == null)
                encoding = "UTF-8";
            detector.reset();

        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            IOUtils.closeQuietly(fis);
        }

        return encoding;
    }

    /**
     * Adds the children in this order, and FrameLayout draws later children on top: spinner over
     * preview over web view. The web view takes its size from _bounds at build time, and setBounds
     * and the resizer runnable update it later.
     */
    public void buildUI()
    {
        this._webView = new CustomWebView(this.getContext())
        {
            {
                this.setLayoutParams(new FrameLayout.LayoutParams((int) LEWebView.this._bounds.size.width, (int) LEWebView.this._bounds.size.height));
                this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                this.setPadding(0, 0, 0, 0);
                this.setFocusable(true);
                // Every page loaded here goes through CustomWebViewClient, which intercepts
                // mzDoc.js requests, routes non-web schemes to actions and starts readiness
                // detection.
                this.setWebViewClient(new CustomWebViewClient());
                if(ReaderEngineConstants.DEBUG_WEBVIEW)
                {
                    this.setWebChromeClient(new CustomWebClient()
                    {
                        @Override
                        public boolean onConsoleMessage(ConsoleMessage message)
                        {
                            Log.d(LOG_TAG, "Console message from " + message.sourceId() + ":" + message.lineNumber() + " : " + message.message());
                            // Returning true marks the console message as handled after it has
                            // been logged.
                            return true;
                        }

                        @Override
                        public boolean onJsAlert(WebView view, String url, String message, JsResult result)
                        {
                            Log.d(LOG_TAG, "Webview alert from " + url + " " + message);
                            return super.onJsAlert(view, url, message, result);
                        }
                    });
                }
                else
                {
                    this.setWebChromeClient(new CustomWebClient());
                }
            }
        };

        this.addView(this._webView);

        this._preview = new AsyncImageView(this.getContext())
        {
            {
                this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // The preview starts visible only when onPreload has already found an alternative
                // image. Otherwise it stays GONE until showPreview.
                this.setVisibility(_hasAlternativeImage ? VISIBLE : GONE);
                this.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        };
        this.addView(this._preview);

        this._loadingSpinner = new ProgressBar(this.getContext())
        {
            {
                this.setIndeterminate(true);
                this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                // The spinner is visible from the start and again on every load. The client's
                // onPageFinished hides it.
                this.setVisibility(VISIBLE);
            }
        };
        this.addView(this._loadingSpinner);
    }

    /**
     * Applies the description's interaction, zoom, background and scroll bar flags to the web view
     * and registers the JavaScript bridges. _preloadRunnable calls it before any load, so the
     * bridges exist when the first page starts. It does nothing if buildUI has not run yet.
     */
    @SuppressLint("NewApi")
    public void configureFromDescription()
    {
        if(this._webView != null)
        {
            // Interaction is off when the description disables it or when gestures are blocked.
            this._webView.setEnabled(this._layoutElementDescription.isUserInteractionEnable() && !this.isBlockGesture());
            this._webView.getSettings().setSupportZoom(this._layoutElementDescription.canScale());
            this._webView.getSettings().setBuiltInZoomControls(this._layoutElementDescription.canScale());
            // A transparent background takes precedence over the configured background color.
            this._webView.setBackgroundColor(!this._layoutElementDescription.isBackgroundTransparent() ?
                    this._layoutElementDescription.getBackgroundColor() : Color.TRANSPARENT);
            this._webView.setHorizontalScrollBarEnabled(this._layoutElementDescription.canScroll());
            this._webView.setVerticalScrollBarEnabled(this._layoutElementDescription.canScroll());

            // The page sees these objects as globals under exactly these names. The scripts
            // injected by onPageFinished, getDictValue and installTouchHooks call them by name, so
            // renaming one here breaks those scripts.
            this._webView.addJavascriptInterface(new WebViewJavascriptInterface(), "WebViewJsInterface");
            this._webView.addJavascriptInterface(new WebViewOptionsJavascriptInterface(), "WebViewOptionsInterface");
            this._webView.addJavascriptInterface(this._touchHooks, "AFAndroidTouchHooks");

            // Each link in the chain may be null, and any null leaves issueId null, so no storage
            // bridge is added.
            final ReaderSettings readerSettings = this._layoutElementDescription.getReaderSettings();
            final IssueData issueData = (readerSettings != null ? readerSettings.getIssueData() : null);
            String issueId = (issueData != null) ? issueData.getIssueId() : null;
            // The storage is kept separately per issue, so it needs an issue id
            if(issueId != null)
            {
                // One AFLocalStorage per issue id, so pages of different issues do not share
                // stored keys.
                this._webView.addJavascriptInterface(new AFLocalStorage(this.getContext(), issueId), "AFAndroidLocalStorage");
            }
            else
            {
                Log.d(LOG_TAG, this + ": Can't init storage because can't acces readerSettings.");
            }
        }
    }

    /**
     * onPreload posts this and onDestroy removes it. It sets the alternative image, configures the
     * web view and loads the page only if preload was requested. Otherwise onLoad starts the load.
     */
    Runnable _preloadRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(LEWebView.this._hasAlternativeImage)
            {
                if(LEWebView.this._preview != null)
                {
                    LEWebView.this._preview.setImageFile(new File(_layoutElementDescription.getAlternateImageDescription().getFileSource().getAbsoluteFilePath()));
                }
            }

            configureFromDescription();

            if(LEWebView.this._layoutElementDescription.hasRequestedPreload())
            {
                loadFromDescription();
            }
        }
    };

    @SuppressLint("NewApi")
    public void loadFromDescription()
    {
        if(this._contentsReady)
            return;

        // onLayout calls this method again once both sides are positive.
        if(this.getWidth() <= 0 || this.getHeight() <= 0)
        {
            this._delayedLoad = true;
            return;
        }

        if(this._layoutElementDescription == null || this._webView == null || this._loadingSpinner == null)
            return;

        this._contentsReady = false;

        final FileSource fileSource = this._layoutElementDescription.getFileSource();

        String url = fileSource.getAbsoluteFilePath();
        if(TextUtils.isEmpty(url))
            return;

        // Local sources need an explicit file scheme. A Folder path already points at its
        // index.html when setLayoutElementDescription found one.
        if(fileSource.getType() == Constants.FileSourceType.File ||
                fileSource.getType() == Constants.FileSourceType.Folder)
            url = "file://" + url;

        if((url.endsWith(".pdf") || url.endsWith(".doc") || url.endsWith(".ppt")) &&
                fileSource.getType() == Constants.FileSourceType.URL)
            url = GOOGLE_DOC_VIEWER + url;

        if(DEBUG_LOADING)
            Log.d(LOG_TAG, this + " loading " + url);

        // The spinner is shown again for every load, including reloads after onUnload reset
        // readiness.
        this._webView.loadUrl(url);
        this._loadingSpinner.setVisibility(VISIBLE);
    }

    /**
     * Routes navigation, tracks the zoom scale, starts readiness detection after each page,
     * splices the bundled mzDoc.js into matching local requests, and falls back to the preview on
     * main-frame errors.
     */
    public class CustomWebViewClient extends WebViewClient
    {
        /**
         * http, https and file URLs stay in the web view, because false lets it load them. Any
         * other scheme becomes an AveActionGoToWeb passed to performOnAveAction, and true stops
         * the web view from loading it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            if(url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:"))
            {
                return false;
            }
            else
            {
                AveActionGoToWeb webAction = new AveActionGoToWeb();
                webAction.setUrl(url);
                LEWebView.this.performOnAveAction(webAction);
                return true;
            }
        }

        /**
         * The first scale reported is kept as the baseline. Example: initial 1.5 and new 3.0 give
         * canScroll a zoom ratio of 2.0. The invalidate that follows also marks the preview as
         * stale.
         */
        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale)
        {
            super.onScaleChanged(view, oldScale, newScale);
            if(_webViewInitialScale == -1)
                _webViewInitialScale = newScale;

            _webViewScale = newScale;

            if(LEWebView.this._webView != null)
                _webView.invalidate();
        }

        /**
         * Runs the subclass hook, then, if this element still has a web view, installs the touch
         * hooks, hides the spinner, checks for a compliant afdp library and prefetches the scroll
         * of the first parent zone.
         */
        @Override
        public void onPageFinished(WebView view, String url)
        {

            super.onPageFinished(view, url);

            if(DEBUG_LOADING)
                Log.d(LOG_TAG, LEWebView.this + " finished loading, checking for AFDPlib.");

            LEWebView.this.onPageFinished(view, url);

            // It can happen that the webview actually got detached while we were waiting for the page to load
            if(LEWebView.this._webView != null)
            {
                // Must come before getScroll below, which calls afdp_android_get_scroll as defined
                // by this script. The script lives in the page, so each new page needs it again.
                installTouchHooks();

                // The check then requires an afdp object with AFDPProtocolCompliant, at least one
                // true afdpIframeDirection flag on window.top, and either protocol 1 with
                // getSubLayoutScrollDirection or a protocol above 1. A true result only sets
                // _afdpLibCompliant, and readiness then waits for the readyToDisplay generic
                // action.
                LEWebView.this._loadingSpinner.setVisibility(GONE);

                // Pages without a compliant afdp lib are reported as ready right away through hasAFDP(false)
                AQViewUtils.evaluateJavascript(LEWebView.this._webView, "" +
                        "if(window.hasOwnProperty('afdp') && " +
                        "typeof afdp.AFDPProtocolCompliant === 'function' && " +
                                "(window.top.afdpIframeDirection.left == true || " +
                                "window.top.afdpIframeDirection.right == true || " +
                                "window.top.afdpIframeDirection.top == true || " +
                                "window.top.afdpIframeDirection.bottom== true) &&" +
                         "((afdp.AFDPProtocolCompliant() == 1 && typeof afdp.getSubLayoutScrollDirection === 'function')|| " +
                         "afdp.AFDPProtocolCompliant() > 1)) " +
                        "WebViewJsInterface.hasAFDP(true); else " +
                        "WebViewJsInterface.hasAFDP(false);");

                // Only the first zone with a parent gets its scroll fetched
                for(ScrollableZone zone : _layoutElementDescription.getScrollableZones())
                {
                    if(TextUtils.isEmpty(zone.parentId)) continue;
                    // The reply is cached under the id it carries, but the next ACTION_DOWN clears
                    // the cache.
                    getScroll(zone.parentId);
                    break;
                }
            }
        }

        /**
         * For local URLs containing mzDoc.js, returns a response whose body is the page's own file
         * followed by the bundled asset motioncomposer/mzDoc.js, labelled with the charset guessed
         * from the local file. Any other URL, or any failure, returns null and leaves loading to
         * the default path.
         */
        private WebResourceResponse insertJSCodeInsideMotionComposer(final String url)
        {
            if(url.startsWith("file://") && url.contains("mzDoc.js"))
            {
                try
                {
                    // We need to remove the fragment from the URL so Java's URI can handle it.
                    int fragmentStart = url.indexOf('#');
                    if(fragmentStart <= 0)
                    {
                        fragmentStart = url.length();
                    }
                    final URI uri = new URI(url.substring(0, fragmentStart));
                    String encoding = LEWebView.guessEncoding(uri.getPath());
                    final InputStream mzStream = new FileInputStream(uri.getPath());
                    InputStream afJsStream = LEWebView.this.getContext().getAssets().open("motioncomposer/mzDoc.js");
                    String afJs = IOUtils.toString(afJsStream);
                    // The asset is re-encoded in the local file's charset, so the joined stream
                    // uses one encoding throughout and matches the charset given in the response.
                    final SequenceInputStream seqStream = new SequenceInputStream(mzStream, IOUtils.toInputStream(afJs, encoding));
                    return new WebResourceResponse("text/javascript", encoding, seqStream);
                }
                catch(URISyntaxException e)
                {
                    e.printStackTrace();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * super keeps the platform's default handling of the error, and only debug logging is
         * added.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            super.onReceivedSslError(view, handler, error);
            if(ReaderEngineConstants.DEBUG_WEBVIEW)
            {
                Log.d(LOG_TAG, "SSL Error: " + error.toString());
            }
        }

        /**
         * Runs for every resource the page requests, not just the main document. Only mzDoc.js
         * requests get a custom response.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            WebResourceResponse mzResult = insertJSCodeInsideMotionComposer(url);
            return mzResult == null ? super.shouldInterceptRequest(view, url) : mzResult;
        }

        /**
         * This overload takes error codes. Besides logging, it fades in the alternative image when
         * there is one. The request-based overloads below only log.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if(ReaderEngineConstants.DEBUG_WEBVIEW)
            {
                Log.d(LOG_TAG, "onReceivedError " + description);
            }
            // Display the alternative image if there is one
            if(_hasAlternativeImage)
                showPreview(true);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            super.onReceivedError(view, request, error);
            if(ReaderEngineConstants.DEBUG_WEBVIEW)
            {
                Log.d(LOG_TAG, "onReceivedError for request \"" + request.toString() + "\" raised error: " + error.toString());
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
        {
            super.onReceivedHttpError(view, request, errorResponse);
            if(ReaderEngineConstants.DEBUG_WEBVIEW)
            {
                Log.d(LOG_TAG, "onReceivedHttpError for request \"" + request.toString() + "\" raised error: " + errorResponse.toString());
            }
        }
    }

    /**
     * The web view that does the touch arbitration. Its constructor fixes the settings, its
     * onTouchEvent decides who scrolls, its invalidate overloads mark the preview as stale, and
     * onDraw outlines the scrollable zones when debugging.
     */
    public class CustomWebView extends WebView
    {
        protected PointF _downPoint = new PointF();
        protected PointF _rawDownPoint = new PointF();
        protected PointF _lastMove = new PointF();

        protected Paint _debugPaint = new Paint();

        public CustomWebView(Context context)
        {
            super(context);

            // setWebContentsDebuggingEnabled is static, so in debug builds it enables debugging
            // for every WebView in the process.
            if(ReaderEngineConstants.DEBUG_WEBVIEW && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            // JavaScript, file and content access, DOM storage and databases are all on, because
            // local pages, the injected scripts and the bridges depend on them.
            this.getSettings().setJavaScriptEnabled(true);
            this.getSettings().setAllowFileAccess(true);
            this.getSettings().setSaveFormData(true);
            this.getSettings().setAllowContentAccess(true);
            this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                // Lets pages opened from file URLs read other files and reach any origin.
                this.getSettings().setAllowFileAccessFromFileURLs(true);
                this.getSettings().setAllowUniversalAccessFromFileURLs(true);
            }
            this.getSettings().setDisplayZoomControls(false);
            this.getSettings().setLoadWithOverviewMode(true);
            this.getSettings().setUseWideViewPort(true);
            // An initial scale of 100 means 100 percent.
            this.setInitialScale(100);
            this.getSettings().setSupportZoom(true);
            this.getSettings().setDomStorageEnabled(true);
            this.getSettings().setGeolocationEnabled(true);
            this.getSettings().setDatabaseEnabled(true);
        }

        /**
         * A linear search by elementId that returns the first match, or null. Every zone's
         * elementId must be non-null, because equals is called on it.
         */
        @Nullable
        ScrollableZone getScrollableZone(String elementId)
        {
            for(ScrollableZone zone : _layoutElementDescription.getScrollableZones())
            {
                if(zone.elementId.equals(elementId))
                    return zone;
            }
            return null;
        }

        /**
         * Turns a touch point into page-relative fractions and tests the zones with strict bounds.
         * Zones with a parent are tried first, inside their parent's scrolled area, then plain
         * zones are tried against the page, and the first hit gives its dir. Example: zoom ratio
         * 1, width 1000, scrollX 0, x 250 gives relX 0.25. It returns NONE when the content is not
         * ready or nothing matches.
         */
        ScrollableZone.Dir canScroll(float x, float y)
        {
            if(!_contentsReady)
                return ScrollableZone.Dir.NONE;

            // The zoom relative to the first scale onScaleChanged reported.
            float scale = _webViewScale / _webViewInitialScale;

            float relX = (getScrollX() + x) / ((float)_webView.getWidth() * scale);
            float relY = (getScrollY() + y) / ((float)_webView.getHeight() * scale);

            // Zones with a parent are tested inside the scrolled area of that parent
            for(ScrollableZone zone : _layoutElementDescription.getScrollableZones())
            {
                if(TextUtils.isEmpty(zone.parentId))
                    continue;

                // The touch must first fall inside the parent zone, measured as fractions of the
                // whole page.
                ScrollableZone tempZone = getScrollableZone(zone.parentId);
                if(tempZone != null && relX > tempZone.x1 && relX < tempZone.x2 && relY > tempZone.y1 && relY < tempZone.y2)
                {
                    // A null reply, or one carrying another id, leads to exactly one more request.
                    // getScroll caches each reply under its own id, so the second call asks the
                    // page again instead of hitting the cache.
                    ScrollResult result = getScroll(zone.parentId);
                    if(result == null || !zone.parentId.equals(result.id))
                    {
                        result = getScroll(zone.parentId);
                        if(result == null || !zone.parentId.equals(result.id))
                            continue;
                    }

                    // Position of the parent zone in view coordinates
                    float dX = (tempZone.x1 * (this.getWidth() * scale) * this.getScaleY());
                    float dY = (tempZone.y1 * (this.getHeight() * scale) * this.getScaleY());

                    // Do not divide by 0, if 0 we know we can't scroll anyway
                    if(result.scrollWidth - result.clientWidth > 0)
                    {
                        // scrollLeft/(range)*(range) reduces to scrollLeft, so dX moves left by
                        // the scrolled pixels times the zoom. Example: scrollLeft 200 at scale 1
                        // shifts dX by -200. When both axes can scroll, only the horizontal one is
                        // corrected.
                        dX -= (float) result.scrollLeft / (result.scrollWidth - result.clientWidth) * (result.scrollWidth - result.clientWidth) * _webViewScale * this.getScaleX();
                    }
                    else if(result.scrollHeight - result.clientHeight > 0)
                    {
                        // And vice-versa
                        dY -= (float) result.scrollTop / (result.scrollHeight - result.clientHeight) * (result.scrollHeight - result.clientHeight) * _webViewScale * this.getScaleY();
                    }

                    // These are fractions of the parent's full scrollable content. Example:
                    // scrollX 0, x 300, dX 100, scrollWidth 800 at scale 1 gives zoneX 0.25.
                    float zoneX = ((getScrollX() + x - dX) / (result.scrollWidth * _webViewScale * this.getScaleX()));
                    float zoneY = ((getScrollY() + y - dY) / (result.scrollHeight * _webViewScale * this.getScaleY()));

                    if(zoneX > zone.x1 && zoneX < zone.x2 && zoneY > zone.y1 && zoneY < zone.y2)
                    {
                        return zone.dir;
                    }
                }
            }

            // Zones without a parent are tested against the whole page
            for(ScrollableZone zone : _layoutElementDescription.getScrollableZones())
            {
                if(!TextUtils.isEmpty(zone.parentId))
                    continue;

                if(relX > zone.x1 && relX < zone.x2 && relY > zone.y1 && relY < zone.y2)
                {
                    return zone.dir;
                }
            }

            return ScrollableZone.Dir.NONE;
        }

        /**
         * Tells EventWellLayout to intercept the next event, then replays a synthetic ACTION_DOWN
         * at the gesture's raw down point with the original down time, so the parent starts its
         * own gesture where the finger landed. The fake event is recycled after dispatch.
         */
        void askScrollInterception(MotionEvent event)
        {
            // Must come before the replayed down event, so that the layout treats what follows as
            // its own gesture.
            EventWellLayout.getInstance(this.getContext()).interceptNextEvent();
            MotionEvent fake = MotionEvent.obtain(event.getDownTime(), event.getDownTime(), MotionEvent.ACTION_DOWN, _rawDownPoint.x, _rawDownPoint.y, event.getMetaState());
            EventWellLayout.getInstance(this.getContext()).onTouchEvent(fake);
            fake.recycle();
        }

        /**
         * Returning false without calling super leaves the event to the views behind. Each such
         * branch either gives the gesture up or, through askScrollInterception, asks the parent to
         * take it over. Nothing is handled until the element allows interaction, its content is
         * ready and the web view is visible.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            if(!_layoutElementDescription.isUserInteractionEnable() || !_contentsReady || this.getVisibility()!=VISIBLE)
                return false;

            // Each gesture starts clean: down point, last move, cached direction and scroll data
            // are all reset here.
            if(event.getActionMasked() == MotionEvent.ACTION_DOWN)
            {
                _downPoint.set(event.getX(), event.getY());
                _rawDownPoint.set(event.getRawX(), event.getRawY());
                _lastMove.set(_downPoint);
                _dirCache = null;
                _scrollCache.clear();
            }

            float touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
            float deltaX = event.getX() - _downPoint.x;
            float deltaY = event.getY() - _downPoint.y;
            // Measured from the down point. Example: slop 24 px and a move of (10, 15) gives true,
            // so the gesture still counts as a tap and every branch below passes it to super.
            boolean notScrolling = Math.max(Math.abs(deltaX), Math.abs(deltaY)) < touchSlop;

            if(_layoutElementDescription != null)
            {
                // Having a layout element on top of us automatically makes us not responsible for the event
                if(EventWellLayout.getInstance(this.getContext()).hasViewToReceiveEvents(LEWebView.this.getEventWellListener()) &&
                        EventWellLayout.getInstance(this.getContext()).wouldGestureBeHandled(event.getRawX(), event.getRawY()) != LEWebView.this.getEventWellListener())
                {
                    // A move event is still processed even when another layout element is on top.
                    if(event.getActionMasked() != MotionEvent.ACTION_MOVE)
                    {
                        if(DEBUG_TOUCHES) Log.d("WVTouch", "Ignoring event special case 1 (another LE ontop, or webvieweventwell not registered)");
                        return false; // Case 1, there IS another layout element ontop
                    }
                }

                // No scrolling allowed, let's let webkit handle scales only
                if(!_layoutElementDescription.canScroll() && _layoutElementDescription.canScale() && event.getPointerCount() == 1 && !notScrolling)
                {
                    // With scale allowed but scroll forbidden, a one-finger drag past the slop
                    // goes straight to WebKit and skips the zone logic.
                    return super.onTouchEvent(event);
                }
                else if(!_layoutElementDescription.canScale() && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() > 1 && !notScrolling)
                {
                    if(DEBUG_TOUCHES) Log.d("WVTouch", "Ignoring and asking intercept because webview shouldn't handle scales");
                    // Each of the three branches here hands the gesture to the parent once the
                    // movement passes the touch slop.
                    askScrollInterception(event);
                    return false;
                }
                else if(!_layoutElementDescription.canScroll() && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !notScrolling)
                {
                    if(DEBUG_TOUCHES) Log.d("WVTouch", "Ignoring and asking intercept because webview shouldn't handle scrolls");
                    askScrollInterception(event);
                    return false;
                }

                if(event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !notScrolling)
                {
                    // Containers described by scrollable zones
                    if(_layoutElementDescription.getScrollableZones().size() > 0)
                    {
                        ScrollableZone.Dir scrollDir;

                        // The direction is computed from the first qualifying move and reused for
                        // the rest of the gesture.
                        if(_dirCache == null)
                        {
                            scrollDir = canScroll(event.getX(), event.getY());
                            _dirCache = scrollDir;
                        }
                        else
                        {
                            scrollDir = _dirCache;
                        }

                        // Outside every zone the page does not scroll, and the parent takes over.
                        if(ScrollableZone.Dir.NONE.equals(scrollDir))
                        {
                            askScrollInterception(event);
                            return false;
                        }
                        else if(ScrollableZone.Dir.VERTICAL.equals(scrollDir))
                        {
                            // A vertical zone gives up once the horizontal movement exceeds the
                            // vertical one by more than the slop. Example: slop 24, dx 60, dy 20
                            // gives 40 > 24, so the parent takes over. A BOTH zone matches neither
                            // check and keeps the gesture.
                            if(Math.abs(deltaX) - Math.abs(deltaY) > touchSlop)
                            {
                                askScrollInterception(event);
                                return false;
                            }
                        }
                        else if(ScrollableZone.Dir.HORIZONTAL.equals(scrollDir))
                        {
                            if(Math.abs(deltaY) - Math.abs(deltaX) > touchSlop)
                            {
                                askScrollInterception(event);
                                return false;
                            }
                        }

                        _lastMove.set(event.getX(), event.getY());
                    }
                    // Content should be able to scroll
                    else
                    {
                        // Container scrolling its own content
                        if(_layoutElementDescription.canScrollContent())
                        {
                            // _lastMove is not updated in this branch and still holds the down
                            // point, so the direction asked is that of the whole gesture so far.
                            // Once the content can no longer scroll along the dominant axis, the
                            // parent takes over.
                            if((Math.abs(deltaX) > Math.abs(deltaY) && !canScrollHorizontally((int) (_lastMove.x - event.getX()))) ||
                                    (Math.abs(deltaY) > Math.abs(deltaX) && !canScrollVertically((int) (_lastMove.y - event.getY()))))
                            {
                                if(DEBUG_TOUCHES) Log.d("WVTouch", "Ignoring and asking intercept because the contents can't scroll anymore");
                                askScrollInterception(event);
                                return false;
                            }
                        }
                        // Content using a compliant afdp lib
                        else if(_afdpLibCompliant)
                        {
                            // Converts view coordinates into page coordinates. Example: height 500
                            // and content height 1000 give 0.5, so a touch at y 100 becomes 200.
                            float factor = (float)getHeight()/getContentHeight();

                            // On the first move the page is asked and the event is dropped. Later
                            // moves compare the dominant axis and sign of the movement, past the
                            // slop, against the matching _left, _right, _top or _bottom flag of
                            // the answer, and also hand over on NONE.
                            if(_dirCache == null)
                            {
                                // The answer comes back asynchronously through the touch hooks and fills _dirCache
                                canScroll2(event.getX()/factor, event.getY()/factor);

                                if(DEBUG_TOUCHES) Log.d("WVTouch", "getSublayotuScrollDirection for " + event.getX()/factor + ", " + event.getY()/factor + " returned " + _dirCache + " (scale at " + factor + ")");
                                return false;
                            }
                            else
                            {
                                // Trying to scroll left, but the content can't
                                if(Math.abs(deltaX) > Math.abs(deltaY) && deltaX < 0 && Math.abs(deltaX) > touchSlop && !_dirCache._left)
                                {
                                    if(DEBUG_TOUCHES) Log.d("WVTouch", "Ignoring and asking intercept because can't scroll left, but got x:" + deltaX + ", y: " + deltaY);
                                    askScrollInterception(event);
                                    return false;
                                }
                                // Trying to scroll right, but the content can't
                                else if(Math.abs(deltaX) > Math.abs(deltaY) && deltaX > 0 && Math.abs(deltaX) > touchSlop && !_dirCache._right)
                                {
                                    if(DEBUG_TOUCHES) Log.d("WVTouch", "Ignoring and asking intercept because can't scroll right, but got x:" + deltaX + ", y: " + deltaY);
                                    askScrollInterception(event);
                                    return false;
                                }
                                // Trying to scroll up, but the content can't
                                else if (Math.abs(deltaX) < Math.abs(deltaY) && deltaY < 0 && Math.abs(deltaY) > touchSlop && !_dirCache._top)
                                {
                                    if(DEBUG_TOUCHES) Log.d("WVTouch", "Ignoring and asking intercept because can't scroll top, but got x:" + deltaX + ", y: " + deltaY);
                                    askScrollInterception(event);
                                    return false;
                                }
                                // Trying to scroll down, but the content can't
                                else if (Math.abs(deltaX) < Math.abs(deltaY) && deltaY > 0 && Math.abs(deltaY) > touchSlop && !_dirCache._bottom)
                                {
                                    if(DEBUG_TOUCHES) Log.d("WVTouch", "Ignoring and asking intercept because can't scroll bottom, but got x:" + deltaX + ", y: " + deltaY);
                                    askScrollInterception(event);
                                    return false;
                                }
                                else if(ScrollableZone.Dir.NONE.equals(_dirCache))
                                {
                                    if(DEBUG_TOUCHES) Log.d("WVTouch", "Ignoring and asking intercept because scrolldir=NONE");
                                    askScrollInterception(event);
                                    return false;
                                }
                                // After an allowed move the answer is cleared, so the page is
                                // asked again on the next move.
                                _dirCache = null;
                                _lastMove.set(event.getX(), event.getY());
                            }
                        }
                    }
                }
            }

            return super.onTouchEvent(event);
        }

        /**
         * In debug builds it outlines every zone on top of the page, mapped the same way canScroll
         * maps touches, and labels each zone with its id, parent and direction.
         */
        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);

            if(ReaderEngineConstants.DEBUG_WEBVIEW)
            {
                if(_layoutElementDescription.getScrollableZones().size() > 0)
                {
                    for(ScrollableZone zone : _layoutElementDescription.getScrollableZones())
                    {
                        float scale = _webViewScale / _webViewInitialScale;

                        float top = 0, bottom = 0, left = 0, right = 0;

                        if(TextUtils.isEmpty(zone.parentId))
                        {
                            left = zone.x1 * (this.getWidth() * scale) * this.getScaleX();
                            right = zone.x2 * (this.getWidth() * scale) * this.getScaleX();
                            top = zone.y1 * (this.getHeight() * scale) * this.getScaleY();
                            bottom = zone.y2 * (this.getHeight() * scale) * this.getScaleY();
                        }
                        else
                        {
                            // Returning here also skips the zones that follow, until the content
                            // is ready.
                            if(!_contentsReady)
                                return;

                            ScrollableZone tempZone = getScrollableZone(zone.parentId);
                            ScrollResult result = getScroll(zone.parentId);

                            if(result == null || !zone.parentId.equals(result.id))
                            {
                                result = getScroll(zone.parentId);
                                if(result == null || !zone.parentId.equals(result.id))
                                    continue;
                            }

                            float dX = (tempZone.x1 * (this.getWidth() * scale) * this.getScaleY());
                            float dY = (tempZone.y1 * (this.getHeight() * scale) * this.getScaleY());

                            // Do not divide by 0, if 0 we know we can't scroll anyway
                            if(result.scrollWidth - result.clientWidth > 0)
                            {
                                dX -= (float) result.scrollLeft / (result.scrollWidth - result.clientWidth) * (result.scrollWidth - result.clientWidth) * _webViewScale * this.getScaleX();
                            }
                            else if(result.scrollHeight - result.clientHeight > 0)
                            {
                                // And vice-versa
                                dY -= (float) result.scrollTop / (result.scrollHeight - result.clientHeight) * (result.scrollHeight - result.clientHeight) * _webViewScale * this.getScaleY();
                            }

                            // The zone's fractions scale by the parent's scrollable size and shift
                            // by the parent's offset, which reverses the mapping canScroll uses.
                            left = zone.x1 * result.scrollWidth * _webViewScale * this.getScaleX() + dX;
                            right = zone.x2 * result.scrollWidth * _webViewScale * this.getScaleX() + dX;
                            top = zone.y1 * result.scrollHeight * _webViewScale * this.getScaleY() + dY;
                            bottom = zone.y2 * result.scrollHeight * _webViewScale * this.getScaleY() + dY;
                        }
                        // The paint turns white for the label and stays white for the rectangles
                        // that follow.
                        CanvasUtils.debugRect(canvas, (int) left, (int) top, (int) right, (int) bottom, _debugPaint);
                        _debugPaint.setColor(Color.WHITE);
                        CanvasUtils.debugText(canvas, "ID: " + zone.elementId + ", P:" + zone.parentId + ", D:" + zone.dir.toString(), (int) left, (int) (top + 15), _debugPaint);
                    }
                }
            }
        }

        /**
         * All three invalidate overloads mark the preview as stale, so any redraw request makes
         * showPreview take a new snapshot.
         */
        @Override
        public void invalidate()
        {
            super.invalidate();
            _needsPreviewUpdate = true;
        }

        @Override
        public void invalidate(@NonNull Rect dirty)
        {
            super.invalidate(dirty);
            _needsPreviewUpdate = true;
        }

        @Override
        public void invalidate(int l, int t, int r, int b)
        {
            super.invalidate(l, t, r, b);
            _needsPreviewUpdate = true;
        }

        /**
         * zoomOut returns false once it can zoom out no further. The loop stops then, or after 10
         * steps.
         */
        public void fullyZoomOut()
        {
            int i = 0;
            boolean b;
            do
            {
                b = this.zoomOut();
                ++i;
            } while(b && i < 10);
        }

        /**
         * Below API 16 the synchronous findAll is used, and findAllAsync from API 16 on.
         */
        public void highlightText(String key)
        {
            if (Build.VERSION.SDK_INT < 16)
            {
                findAll(key);
            }
            else
            {
                findAllAsync(key);
            }
        }
    }

    protected class WebViewOptionsJavascriptInterface
    {
        /**
         * Ignores its argument. It posts a relayout that makes the web view fill this element.
         */
        @JavascriptInterface
        public void setScaleFeatureEnabled(final boolean isScaleEnable)
        {
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    if(LEWebView.this._webView != null)
                    {
                        LEWebView.this._webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        LEWebView.this._webView.requestLayout();
                    }
                }
            };

            // Javascript interface calls don't arrive on the main thread (prevents CalledFromWrongThreadException)
            LEWebView.this._handler.post(runnable);
        }

        /**
         * Applies the page's choice to both scroll bars on the handler's thread.
         */
        @JavascriptInterface
        public void setScrollBarEnabled(final boolean isScrollBarEnable)
        {
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    if(LEWebView.this._webView != null)
                    {
                        LEWebView.this._webView.setVerticalScrollBarEnabled(isScrollBarEnable);
                        LEWebView.this._webView.setHorizontalScrollBarEnabled(isScrollBarEnable);
                    }
                }
            };

            // Javascript interface calls don't arrive on the main thread (prevents CalledFromWrongThreadException)
            LEWebView.this._handler.post(runnable);
        }
    }

    public class WebViewJavascriptInterface
    {
        /**
         * Runs on the bridge thread. executeAveActionFromJavascript posts the parsing to _handler.
         */
        @JavascriptInterface
        public void JsActionToAndroid(final String xml)
        {
            executeAveActionFromJavascript(xml);
        }

        /**
         * The page's answer to getDictValue. The listener is taken and called on the handler, then
         * its entry is removed, so each request fires at most once. Replies with an unknown id are
         * ignored.
         */
        @JavascriptInterface
        public void passDictValue(final String requestIdStr, final String value)
        {
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // The id arrives as the string form of the integer getDictValue put into the
                    // script.
                    Integer requestId = Integer.valueOf(requestIdStr);
                    DictRequestListener listener;
                    synchronized(_requests)
                    {
                        listener = _requests.get(requestId);
                    }
                    if(listener != null)
                        listener.onValueRetreived(value);
                    synchronized(_requests)
                    {
                        _requests.remove(requestId);
                    }
                }
            };

            LEWebView.this._handler.post(runnable);
        }

        @JavascriptInterface
        public void hasAFDP(boolean afdp)
        {
            if(DEBUG_LOADING)
                Log.d(LOG_TAG, LEWebView.this + " hasAFDP = " + afdp);

            // Only a page without a compliant library becomes ready here. A compliant page becomes
            // ready when it sends readyToDisplay.
            if(!afdp)
            {
                LEWebView.this._handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setContentLoaded(true);
                    }
                });
            }

            // Written directly on the bridge thread, so it may change before or after the posted
            // runnable runs.
            _afdpLibCompliant = afdp;
        }
    }

    /**
     * Resizes the web view only on the main looper. Calls from other threads only update _bounds,
     * which buildUI and the resizer runnable read later.
     */
    @Override
    public void setBounds(Constants.Rect bounds)
    {
        super.setBounds(bounds);

        if(this._webView != null && Looper.myLooper() == Looper.getMainLooper())
        {
            this._webView.setLayoutParams(new FrameLayout.LayoutParams((int)this._bounds.size.width, (int)this._bounds.size.height));
        }
    }

    /**
     * While ready, each call shows the preview at once, pauses the web view and moves the resize
     * 1000 ms later, cancelling any pending one. Example: calls at 0, 300 and 600 ms resize only
     * once, at 1600 ms.
     */
    @Override
    public void setFactorScale(double factor)
    {
        if(this._contentsReady)
        {
            _handler.removeCallbacks(_webViewResizerRunnable);
            showPreview(false);
            this._webView.onPause();
            _handler.postDelayed(_webViewResizerRunnable, 1000);
        }
        super.setFactorScale(factor);
    }

    /**
     * Finishes a load that loadFromDescription put off because there was no size yet. The flag is
     * cleared only when the new layout has positive width and height.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        if(_delayedLoad)
        {
            if(right-left > 0 && bottom-top > 0)
            {
                loadFromDescription();
                _delayedLoad = false;
            }
        }
    }

    /**
     * An alternative image needs the flag, a description, a file source and a path. Without one,
     * and with enough memory, a snapshot bitmap is claimed. The view work itself runs in
     * _preloadRunnable.
     */
    @Override
    public void onPreload()
    {
        _hasAlternativeImage = _layoutElementDescription.isAlternativeImageEnabled() && _layoutElementDescription.getAlternateImageDescription() != null && _layoutElementDescription.getAlternateImageDescription().getFileSource() != null && _layoutElementDescription.getAlternateImageDescription().getFileSource().getAbsoluteFilePath() != null;
        if(!_hasAlternativeImage && !DeviceUtils.hasLowMemory())
            _reusable = BitmapBin.getInstance().claim(512, 512, Bitmap.Config.ARGB_8888);

        _handler.post(_preloadRunnable);
    }

    /**
     * Elements that requested preload were already loaded by _preloadRunnable. The others resume
     * and load their page now.
     */
    @Override
    public void onLoad()
    {
        if(!_layoutElementDescription.hasRequestedPreload())
        {
            _handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if(LEWebView.this._webView != null)
                    {
                        LEWebView.this._webView.onResume();
                    }

                    loadFromDescription();
                }
            });
        }

        // Highlight the text of the current search, if any
        if (!TextUtils.isEmpty(ZaveIndex.getSearchedText()))
        {
            // Highlights the active search term in this page, if a search is active.
            highlightText(ZaveIndex.getSearchedText());
        }
    }

    /**
     * Only an element whose content is already ready marks itself Loaded here. It forces the
     * visibility state into the page and hides the preview. _isStarted is set afterwards, so a
     * preloaded element's first start gets hidePreview(false), with no fade.
     */
    @Override
    public void onStart()
    {
        if(_contentsReady)
        {
            setLoadContentState(Status.LoadState.Loaded);
            forceDispacthVisibilityEventToDom(getVisibility() == VISIBLE);
            if(this._preview.getVisibility() == VISIBLE)
            {
                hidePreview(!_layoutElementDescription.hasRequestedPreload() || _isStarted);
            }
        }
        _isStarted = true;
    }

    /**
     * Only clears the flag. The web view itself is paused by onActivityPause and setFactorScale.
     */
    @Override
    public void onPause()
    {
        _isStarted = false;
    }

    /**
     * Cancels a pending resize, tells the page it is hidden, and drops readiness unless preload
     * was requested. Preloaded content stays ready for the next onStart.
     */
    @Override
    public void onUnload()
    {
        _handler.removeCallbacks(_webViewResizerRunnable);
        dispatchVisibilityEventToDom(false);
        if(!_layoutElementDescription.hasRequestedPreload())
        {
            setContentLoaded(false);
        }

        Context ctx = this.getContext();
        // Pending geolocation prompts from this element are dropped with the page.
        if(ctx instanceof ReaderActivity)
        {
            ((ReaderActivity) ctx).removeGeolocationRequests(this);
        }

        setLoadContentState(Status.LoadState.None);
    }

    /**
     * Expects buildUI to have run, since it dereferences _webView and _preview. Afterwards
     * _webView is null, and posted runnables check for that before they touch it.
     */
    @Override
    public void onDestroy()
    {
        this._handler.removeCallbacks(_preloadRunnable);

        this.removeAllViews();
        this._webView.destroy();
        this._preview.setImageDrawable(null);
        if(this._reusable != null)
            BitmapBin.getInstance().offer(_reusable);

        this._webView = null;
    }

    /**
     * Activity pause and resume are forwarded to the web view, if it still exists.
     */
    @Override
    public void onActivityPause()
    {
        super.onActivityPause();

        if(this._webView != null)
            this._webView.onPause();
    }

    @Override
    public void onActivityResume()
    {
        super.onActivityResume();

        if(this._webView != null)
            this._webView.onResume();
    }

    /**
     * Covers the web view with the preview. It returns early only when the preview is already
     * shown and not animating. A new snapshot is taken only without an alternative image, with
     * ready content, a stale preview and a claimed bitmap. At the end the web view is INVISIBLE,
     * so it keeps its layout size.
     */
    void showPreview(final boolean smooth)
    {
        // Already previewing
        if(this._preview.getVisibility() == VISIBLE && this._preview.getAnimation() == null)
            return;

        // Both views start opaque and visible, because an earlier fade may have left the preview's
        // alpha at 0.
        this._preview.setAlpha(1);
        this._webView.setAlpha(1);
        this._preview.setVisibility(VISIBLE);
        this._webView.setVisibility(VISIBLE);

        if(!_hasAlternativeImage && _contentsReady && _needsPreviewUpdate && _reusable != null)
        {
            // The bitmap that getSelfBitmap returns replaces _reusable, so onDestroy offers back
            // whichever bitmap it returned.
            this._preview.setImageBitmap(_reusable = getSelfBitmap(_reusable));
            if(ReaderEngineConstants.DEBUG_WEBVIEW)
                this._preview.getDrawable().setColorFilter(0x9900ffff, PorterDuff.Mode.SRC_ATOP);
            _needsPreviewUpdate = false;
        }
        else if(_hasAlternativeImage)
        {
        }

        // smooth fades the preview in over 250 ms and hides the web view only when the fade ends.
        // Otherwise the switch happens at once.
        if(smooth)
        {
            this._preview.clearAnimation();
            this._preview.setAlpha(0);
            this._preview.animate().alpha(1).setDuration(250).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    LEWebView.this._preview.setVisibility(VISIBLE);
                    LEWebView.this._webView.setVisibility(INVISIBLE);
                }
            });
        }
        else
        {
            this._preview.setVisibility(VISIBLE);
            this._webView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Applies the current bounds and makes the web view visible but almost transparent, so it lays
     * out while the preview still covers it. 100 ms later it fades the preview out and resumes the
     * web view.
     */
    private Runnable _webViewResizerRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(LEWebView.this._webView != null)
            {
                LEWebView.this._webView.setLayoutParams(new FrameLayout.LayoutParams((int) _bounds.size.width, (int) _bounds.size.height));
                LEWebView.this._webView.requestLayout();
                LEWebView.this._webView.setVisibility(VISIBLE);
                LEWebView.this._webView.setAlpha(0.01f);
                LEWebView.this._handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hidePreview(true);
                        if(LEWebView.this._webView != null)
                        {
                            LEWebView.this._webView.onResume();
                        }
                    }
                }, 100);
            }
        }
    };

    /**
     * Does nothing until the content is ready, so the preview keeps covering a page that is still
     * loading. The fade takes the preview's alpha to 0 over 250 ms and then sets it GONE, while
     * the web view is already fully visible.
     */
    void hidePreview(boolean smooth)
    {
        if (!_contentsReady) {
            return;
        }

        this._preview.setAlpha(1);
        this._webView.setAlpha(1);
        this._preview.setVisibility(VISIBLE);
        this._webView.setVisibility(VISIBLE);

        if(smooth)
        {
            this._preview.clearAnimation();
            this._preview.animate().alpha(0).setDuration(250).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    LEWebView.this._preview.setVisibility(View.GONE);
                }
            });
        }
        else
        {
            this._preview.setVisibility(View.GONE);
            this._webView.setVisibility(VISIBLE);
        }
    }

    /**
     * A hook for subclasses. The client calls it before the touch hooks are installed and the
     * spinner is hidden.
     */
    protected void onPageFinished(WebView webview, String url)
    {

    }

    /**
     * Records readiness. When the content becomes ready while preload was requested and the
     * element is not started, it stops after setting the flag and leaves showing the content to
     * onStart. Otherwise it shows the web view, tells the page about visibility, marks Loaded and
     * hides the preview. false only clears the flag.
     */
    public void setContentLoaded(boolean loaded)
    {
        if(DEBUG_LOADING)
            Log.d(LOG_TAG, this + " setContentLoaded  " + loaded);

        _contentsReady = loaded;
        if(_contentsReady && this._webView != null)
        {
            if(this._layoutElementDescription.hasRequestedPreload() && !_isStarted)
                return;

            this._webView.setVisibility(VISIBLE);
            // The page is told it is visible only when the element is started and this view is
            // VISIBLE.
            dispatchVisibilityEventToDom(_isStarted && getVisibility() == VISIBLE);
            this.setLoadContentState(Status.LoadState.Loaded);
            hidePreview(!_layoutElementDescription.hasRequestedPreload() || _isStarted);
        }
    }

    /**
     * The gesture listener created in the constructor. onTouchEvent compares it with the layout's
     * target to see whether another element is on top.
     */
    @Override
    public LayoutElementEventWellListener<?> getEventWellListener()
    {
        return _gestureDetector;
    }

    /**
     * Points a folder source at its index.html if the file exists, adding a separator where
     * missing. Example: "/issues/5/web" and "web" become "/issues/5/web/index.html" and
     * "web/index.html". Non-directories, and folders without index.html, are left unchanged. The
     * relative path must be non-null.
     */
    private void addIndexDotHtmlToFileSource(FileSource fileSource)
    {
        File directory = new File(fileSource.getAbsoluteFilePath());
        if(directory.isDirectory())
        {
            String standAlonePath = fileSource.getAbsoluteFilePath();
            String relativePath = fileSource.getRelativePath();
            if(!standAlonePath.endsWith("/"))
            {
                standAlonePath += "/";
            }
            if(!relativePath.endsWith("/"))
            {
                relativePath += "/";
            }
            if(new File(standAlonePath + "index.html").exists())
            {
                standAlonePath = standAlonePath + "index.html";
                relativePath = relativePath + "index.html";
                fileSource.setRelativePath(relativePath);
                fileSource.setAbsoluteFilePath(standAlonePath);
            }
        }
    }

    /**
     * Only for type "com.ralvavan.quizz2" with an existing index.html path. It appends the
     * connection parameters from the reader settings to the path, and starts the shared quizz
     * server the first time a web server controller listener is available.
     */
    private void addTinCanHtmlToFileSource(FileSource fileSource)
    {
        String fileSourceUrl = fileSource.getAbsoluteFilePath();
        if("com.ralvavan.quizz2".equals(_layoutElementDescription.getTypeID()) && fileSourceUrl.contains("index.html"))
        {
            File file = new File(fileSourceUrl);
            if(file.exists())
            {
                QuizzConnectionData data = getLayoutElementDescription().getReaderSettings().getQuizzConnectionData();
                fileSource.setAbsoluteFilePath(fileSourceUrl + data.getQuizzConnectionParams());

                // Only the first qualifying element configures the server. Later elements keep its
                // endpoint and credentials.
                if(_server == null && getLayoutElementDescription().getReaderSettings().getWebServerControllerListener() != null)
                {
                    _server = new QuizzWebServer(getContext());
                    _server.setWebServerControler(getLayoutElementDescription().getReaderSettings().getWebServerControllerListener());
                    _server.setEndpoint(data.getEndPoint());
                    _server.setUserName(data.getUserName());
                    _server.setPassword(data.getPassword());

                    NanoHTTPD.ServerRunner.run(_server);
                }
            }
        }
    }

    /**
     * Rewrites the file source in place, so loadFromDescription sees the adjusted path. The folder
     * step runs first, so a folder that gains index.html passes the quizz check below.
     */
    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription)
    {
        super.setLayoutElementDescription(layoutElementDescription);

        // Point folders to their index.html
        addIndexDotHtmlToFileSource(_layoutElementDescription.getFileSource());
        addTinCanHtmlToFileSource(_layoutElementDescription.getFileSource());
    }

    /**
     * A Handler made with no arguments uses the calling thread's Looper. The posted work needs
     * _webView to still exist when it runs.
     */
    public void highlightText(final String searchedText)
    {
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                LEWebView.this._webView.highlightText(searchedText);
            }
        });
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        super.onAnimationStart(animation);
    }

    /**
     * Ends the fade-in registered in the constructor by clearing the web view's animation.
     */
    @Override
    public void onAnimationEnd(Animation animation)
    {
        super.onAnimationEnd(animation);
        this._webView.clearAnimation();
    }

    /**
     * Execute a generic action in HTML.
     * @param xmlAction xml snippet of action
     */
    public void launchAveGenActionInJavascript(final String xmlAction)
    {
        if(ReaderEngineConstants.DEBUG_WEBVIEW)
            Log.d(LOG_TAG, this + " launchAveGenActionInJavascript: " + xmlAction);

        // xmlAction goes verbatim into a double-quoted JavaScript string, so it must not contain
        // double quotes. executeGenAction replaces them with single quotes, and sendDidSaveScore
        // uses single quotes only.
        this._handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(LEWebView.this._webView != null)
                {
                    AQViewUtils.evaluateJavascript(LEWebView.this._webView, "" +
                            "afdp.callInAction(\"" + xmlAction + "\");");
                }
            }
        });
    }

    /**
     * Hands the XML to a WebViewActionParser, with this element as the web view executor, on the
     * handler's thread.
     */
    public void executeAveActionFromJavascript(final String xml)
    {
        if(ReaderEngineConstants.DEBUG_WEBVIEW)
            Log.d(LOG_TAG, this + " executeAveActionFromJavascript: " + xml);

        Runnable action = new Runnable()
        {
            @Override
            public void run()
            {
                WebViewActionParser actionParser = new WebViewActionParser(xml);
                actionParser.setWebViewExecutor(LEWebView.this);
                actionParser.execute();
            }
        };

        // JSI api is async, let's switch to the UI thread
        // so we don't modify the UI from the WebCore's thread
        this._handler.post(action);
    }

    /*
     * <action targetId="20921" name="getPage" />
     */
    @Override
    public void executeGenAction(AveGenAction genericAction)
    {
        if(ReaderEngineConstants.DEBUG_WEBVIEW)
            Log.d(LOG_TAG, this + " executing generic action " + genericAction);

        // Four cases: saveScore reads the page's score, webAction runs the description's actions
        // under a key, readyToDisplay marks the content ready, and any other name goes back to the
        // page.
        if(genericAction.getActionName().equals(GEN_ACTION_TYPE_SAVESCORE))
        {
            // The value is read raw, without stringify. A score above 0 opens a Scoreboard for the
            // action's content id, which calls sendDidSaveScore later. Zero or less replies at
            // once. A non-numeric value such as "undefined" is only logged, so the page gets no
            // didSaveScore.
            getDictValue("score", false, new DictRequestListener()
            {
                @Override
                public void onValueRetreived(String value)
                {
                    try
                    {
                        long score = Long.valueOf(value);

                        if(score > 0)
                        {
                            final Scoreboard scoreboard = new Scoreboard(LEWebView.this.getContext(), genericAction.getContentID(), LEWebView.this, score);
                            scoreboard.show();
                        }
                        else
                        {
                            sendDidSaveScore();
                        }
                    }
                    catch(NumberFormatException e)
                    {
                        Log.e("SaveScore", "Incompatible score value, expected a long, got " + value);
                        e.printStackTrace();
                    }
                }
            });
        }
        else if(genericAction.getActionName().equals(GEN_ACTION_TYPE_WEBACTION) && genericAction.getActionKey() != null)
        {
            // Looks up the actions registered under the key. A missing or empty list does nothing,
            // and null entries are skipped.
            List<AveActionDescription> aveActionDescriptions = _layoutElementDescription.getAveActionsList(genericAction.getActionKey());

            if(!(aveActionDescriptions == null || aveActionDescriptions.isEmpty()))
            {
                for(AveActionDescription aveActionDescription : aveActionDescriptions)
                {
                    if(aveActionDescription != null && aveActionDescription instanceof AveActionDescription)
                    {
                        performOnAveAction(aveActionDescription);
                    }
                }
            }
        }
        else if(genericAction.getActionName().equals(GEN_ACTION_TYPE_READY_TO_DISPLAY))
        {
            // This is the only path that makes a compliant afdp page ready.
            if(DEBUG_LOADING) Log.d(LOG_TAG, this + " received  readyToDisplay");
            setContentLoaded(true);
        }
        else
        {
            Runnable action = new Runnable()
            {
                @Override
                public void run()
                {
                    // Double quotes become single quotes so the xml fits in a javascript string literal
                    String xml = genericAction.getActionXml().replace("\"", "'").replace("", "").replace("\t", "");
                    // The tabs are also removed. launchAveGenActionInJavascript posts again, so
                    // the script runs two handler turns after this call.
                    launchAveGenActionInJavascript(xml);
                }
            };

            // JSI api is async, let's switch to the UI thread
            // so we don't modify the UI from the WebCore's thread
            this._handler.post(action);
        }
    }

    /**
     * The view argument is ignored and the action is handled as if no view came with it.
     */
    @Override
    public void executeGenAction(View viewWithGenAction, AveGenAction genericAction)
    {
        executeGenAction(genericAction);
    }

    /**
     * passDictValue calls this once, on the handler's thread, with the page's value.
     */
    public interface DictRequestListener
    {
        @JavascriptInterface
        public void onValueRetreived(String str);
    }

    /**
     * Takes the next id and sends a script that passes afdp.afDict[key] back to passDictValue
     * under that id. Example: id 3, key "score" and no stringify give
     * WebViewJsInterface.passDictValue(3, afdp.afDict['score']);. The key is placed between single
     * quotes unescaped.
     */
    @SuppressLint("UseSparseArrays")
    public void getDictValue(String key, boolean stringify, DictRequestListener listener)
    {
        final Integer reqId;
        // Ids start at 0 and grow by one per request.
        synchronized(_nextRequestId)
        {
            reqId = _nextRequestId;
            _nextRequestId ++;
        }

        StringBuilder js = new StringBuilder();

        js.append("WebViewJsInterface.passDictValue(").append(reqId).append(", ");
        if(stringify)
            js.append("JSON.stringify(");
        js.append("afdp.afDict['").append(key).append("']");
        if(stringify)
            js.append(")");
        js.append(");");

        // The listener is registered before the script runs, so even an immediate reply finds it.
        synchronized(_requests)
        {
            _requests.put(reqId, listener);
        }

        AQViewUtils.evaluateJavascript(_webView, js.toString());
    }

    @Override
    public void sendDidSaveScore()
    {
        // Single quotes only, because launchAveGenActionInJavascript puts the XML inside a
        // double-quoted string.
        final String xml = "<action targetId='self' name='didSaveScore' />";
        this.launchAveGenActionInJavascript(xml);
    }

    /**
     * Both callbacks store the raw reply and then rebuild _dirCache. processHooks ignores its
     * argument and reads str_val, so cb_bool derives the direction from the last string reply.
     */
    protected class TouchHooksInterface
    {
        public boolean bool_val;
        public String str_val;

        @JavascriptInterface
        public void cb_bool(String value)
        {
            // Boolean.valueOf gives true only for "true" in any letter case. Anything else, null
            // included, gives false.
            bool_val = Boolean.valueOf(value);
            _dirCache = processHooks(value);
        }

        @JavascriptInterface
        public void cb_string(String str)
        {
            this.str_val = str;
            _dirCache = processHooks(str);
        }

        /**
         * Lets injected scripts write to the log under the tag "LEWebView".
         */
        @JavascriptInterface
        public void log(String text)
        {
            Log.d("LEWebView", "TouchHook log: " + text);
        }
    }

    /**
     * Defines three global functions in the current page, so it must run again after every page
     * load. afdp_android_scroll_test walks from the touched element up through its parents and
     * answers through cb_bool. afdp_android_get_scroll answers through cb_string, using the page's
     * getSublayoutScroll when it exists. Otherwise it goes down first children to a container with
     * more than 16 px of scroll range and subtracts the translate offset of a sublayout-container
     * child.
     */
    private void installTouchHooks()
    {
        // Each scroll reply is an object literal with single quotes, which getScroll parses with
        // Gson into ScrollResult. A missing element makes the reply null.
        AQViewUtils.evaluateJavascript(_webView,
                "function afdp_android_scroll_test(touch_x, touch_y, dir_x, dir_y) {" +
                "   var el = document.elementFromPoint(touch_x, touch_y);" +
                "   var result;" +
                "   while(el && !(el instanceof Document)) {" +
                "       result = false;" +
                "       var scrollX = el.scrollLeft;" +
                "       var scrollY = el.scrollTop;" +
                "       var maxScrollX = (el.scrollWidth - el.clientWidth);" +
                "       var maxScrollY = (el.scrollHeight - el.clientHeight);" +
                "       if(dir_x > 0) " +
                "           result = scrollX < 0;" +
                "       else if(dir_x < 0) " +
                "           result = (scrollX + dir_x) > maxScrollX;" +
                "       else if(dir_y < 0) " +
                "           result = scrollY > 0;" +
                "       else if(dir_y > 0) " +
                "           result = (scrollY + dir_y) < maxScrollY;" +
                "       if(result) {" +
                "           el.scrollLeft = Math.min(el.scrollLeft + dir_x, maxScrollX);" +
                "           el.scrollTop = Math.min(el.scrollTop + dir_y, maxScrollY);" +
                "           if(el.scrollLeft != 0 || el.scrollTop != 0) {" +
                "               el.scrollLeft = scrollX;" +
                "               el.scrollTop = scrollY;" +
                "               break;" +
                "           }" +
                "       }" +
                "       el = el.parentNode;" +
                "   }" +
                "   AFAndroidTouchHooks.cb_bool(result);" +
                "   return result;" +
                "};" +
                "var afdp_android_translate_regexp = /translate\\(([0-9\\-\\.]*)(px)?, ([0-9\\-\\.]*)(px)?\\)/;" +
                "function afdp_android_get_scroll(elem_id) {" +
                "   if(typeof getSublayoutScroll == 'function') {" +
                "   var result = getSublayoutScroll(elem_id);" +
                "       AFAndroidTouchHooks.cb_string(" +
                "               \"{'id': \" + elem_id + \", 'scrollLeft': \" + result.scrollLeft + \", 'scrollTop': \" + result.scrollTop +" +
                "               \", 'clientWidth': \" + result.containerWidth + \", 'clientHeight': \" + result.containerHeight +" +
                "               \", 'scrollWidth': \" + result.scrollWidth + \", 'scrollHeight': \" + result.scrollHeight + \"}\");" +
                "   } else {" +
                "   afdp_android_get_scroll_old(elem_id);" +
                "   }" +
                "};" +
                "function afdp_android_get_scroll_old(elem_id) {" +
                "   var el = document.getElementById(elem_id);" +
                "   while (el && !(el instanceof Document)) {" +
                "       result = false;" +
                "       var scrollX = el.scrollLeft;" +
                "       var scrollY = el.scrollTop;" +
                "       var maxScrollX = (el.scrollWidth - el.clientWidth);" +
                "       var maxScrollY = (el.scrollHeight - el.clientHeight);" +
                "       if (maxScrollX > 16 || maxScrollY > 16) {" +
                "          break;" +
                "       }" +
                "       el = el.childNodes[0];" +
                "   }" +
                "   if (el && !(el instanceof Document)) {" +
                "       var transformedScrollLeft = el.scrollLeft;" +
                "       var transformedScrollTop = el.scrollTop;" +
                "       for(childId in el.childNodes) {" +
                "          var child = el.childNodes[childId];" +
                "          if(!child || !child.style) continue;" +
                "          if(child.className == 'sublayout-container' && (child.style.transform || child.style.webkitTransform)) {" +
                "              var transform = child.style.transform || child.style.webkitTransform;" +
                "              if(afdp_android_translate_regexp.test(transform)) {" +
                "                  var res = afdp_android_translate_regexp.exec(transform);" +
                "                  transformedScrollLeft -= parseInt(res[1]);" +
                "                  transformedScrollTop -= parseInt(res[3]);" +
                "                  break;" +
                "              }" +
                "          }" +
                "       }" +
                "       AFAndroidTouchHooks.cb_string(" +
                "           \"{'id': \" + elem_id + \", 'scrollLeft': \" + transformedScrollLeft + \", 'scrollTop': \" + transformedScrollTop +" +
                "           \", 'clientWidth': \" + el.clientWidth + \", 'clientHeight': \" + el.clientHeight +" +
                "           \", 'scrollWidth': \" + el.scrollWidth + \", 'scrollHeight': \" + el.scrollHeight + \"}\");" +
                "   } else {" +
                "       AFAndroidTouchHooks.cb_string(null);" +
                "   }" +
                "};");
    }

    /**
     * Maps the latest string reply to a direction: the three keywords give their constants, an
     * object gives a Dir built from its right, bottom, left and top booleans in that order, and
     * anything else gives NONE. A scroll reply also starts with "{" but has no "right" key, so it
     * ends up as NONE through the exception.
     */
    private ScrollableZone.Dir processHooks(String js)
    {
        try
        {
            if ("VERTICAL".equals(_touchHooks.str_val))
            {
                return ScrollableZone.Dir.VERTICAL;
            }
            else if ("HORIZONTAL".equals(_touchHooks.str_val))
            {
                return ScrollableZone.Dir.HORIZONTAL;
            }
            else if ("BOTH".equals(_touchHooks.str_val))
            {
                return ScrollableZone.Dir.BOTH;
            }
            else if (_touchHooks.str_val != null && _touchHooks.str_val.startsWith("{"))
            {
                JSONObject jSONObject = new JSONObject(_touchHooks.str_val);
                return new ScrollableZone.Dir(jSONObject.getBoolean("right"), jSONObject.getBoolean("bottom"), jSONObject.getBoolean("left"), jSONObject.getBoolean("top"));
            }
            else
            {
                return ScrollableZone.Dir.NONE;
            }
        }
        catch(Exception e)
        {
            // Any parse failure, such as a missing key, gives NONE instead of an exception.
            e.printStackTrace();
            return ScrollableZone.Dir.NONE;
        }
    }

    /**
     * Asks the page's afdp.getSubLayoutScrollDirection at page coordinates. The answer comes
     * through cb_string, which sets _dirCache. The value returned here is read from str_val right
     * after the call, before the page need have answered, and onTouchEvent ignores it.
     */
    ScrollableZone.Dir canScroll2(float x, float y)
    {
        long uptimeMillis = 0;
        if(LEWebView.DEBUG_TOUCHES) uptimeMillis = SystemClock.elapsedRealtime();
        AQViewUtils.evaluateJavascript(_webView, "AFAndroidTouchHooks.cb_string(afdp.getSubLayoutScrollDirection(" + x + "," + y + "));");
        Thread.yield();
        try
        {
            if(LEWebView.DEBUG_TOUCHES)
            {
                long d = SystemClock.elapsedRealtime() - uptimeMillis;
                Log.d("WVTouch", "canScroll2 got JS response: " + _touchHooks.str_val + " (remember it's reversed) in " + d + "ms");
            }

            if("VERTICAL".equals(_touchHooks.str_val))
            {
                return ScrollableZone.Dir.VERTICAL;
            }
            else if("HORIZONTAL".equals(_touchHooks.str_val))
            {
                return ScrollableZone.Dir.HORIZONTAL;
            }
            else if("BOTH".equals(_touchHooks.str_val))
            {
                return ScrollableZone.Dir.BOTH;
            }
            else if(_touchHooks.str_val != null && _touchHooks.str_val.startsWith("{"))
            {
                JSONObject jSONObject = new JSONObject(_touchHooks.str_val);
                return new ScrollableZone.Dir(jSONObject.getBoolean("right"), jSONObject.getBoolean("bottom"), jSONObject.getBoolean("left"), jSONObject.getBoolean("top"));
            }
            else
            {
                return ScrollableZone.Dir.NONE;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return ScrollableZone.Dir.NONE;
    }

    // Asks the page whether the element under the touch can scroll in the given direction
    boolean canContentScroll(float x, float y, float dirX, float dirY)
    {
        // Movement below 1 on both axes, zero or negative, answers true without asking the page.
        // Example: dirX -5 and dirY 0 return true.
        if(dirX < 1 && dirY < 1)
            return true;

        this._touchLock.lock();
        AQViewUtils.evaluateJavascript(_webView, "afdp_android_scroll_test(" + (int) x + "," + (int) y + "," + (int) dirX + "," + (int) dirY + ");");

        try
        {
            // Whether or not tryLock succeeds within 32 ms, the current bool_val is returned. Only
            // an interruption leads to the final true.
            this._touchLock.tryLock(32, TimeUnit.MILLISECONDS);
            return _touchHooks.bool_val;
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
        finally
        {
            this._touchLock.unlock();
        }

        return true;
    }

    /**
     * Returns the gesture's cached reply for the id if there is one. Otherwise it asks the page,
     * waits at most 8 ms and parses str_val. A null parse, such as from cb_string(null), returns
     * null, and a result is cached under the id it carries. Any exception returns null, and the
     * lock is released in every case.
     */
    ScrollResult getScroll(String id)
    {
        ScrollResult result = _scrollCache.get(id);
        if(result != null)
            return result;

        this._touchLock.lock();
        AQViewUtils.evaluateJavascript(_webView, "afdp_android_get_scroll(\"" + id + "\");");
        Thread.yield();

        try
        {
            this._touchLock.tryLock(8, TimeUnit.MILLISECONDS);
            result = new Gson().fromJson(_touchHooks.str_val, ScrollResult.class);

            if(result == null)
                return null;

            _scrollCache.put(result.id, result);
            return result;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            this._touchLock.unlock();
        }

        return null;
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);

        // The page hears about visibility changes only while the element is started and the page
        // passed the afdp check.
        if(_isStarted && _afdpLibCompliant)
        {
            dispatchVisibilityEventToDom(visibility==VISIBLE);
        }
    }

    /**
     * Sends the value even when it matches the last one and records it. onStart uses this to
     * resync the page.
     */
    void forceDispacthVisibilityEventToDom(boolean visibility)
    {
        _lastDispatchedVisibility = visibility;
        AQViewUtils.evaluateJavascript(_webView, "" +
                    "if(window.hasOwnProperty('afdp') && typeof afdp.setIsVisible == 'function') " +
                        "afdp.setIsVisible(" + visibility + ");");
    }

    /**
     * Sends only changes. Example: last sent false, a call with true sends it, and a second call
     * with true sends nothing.
     */
    void dispatchVisibilityEventToDom(boolean visibility)
    {
        if(visibility != _lastDispatchedVisibility)
        {
            _lastDispatchedVisibility = visibility;
            AQViewUtils.evaluateJavascript(_webView, "" +
                "if(window.hasOwnProperty('afdp') && typeof afdp.setIsVisible == 'function') " +
                    "afdp.setIsVisible(" + visibility + ");");
        }
    }

    /**
     * Reserves two extra debug lines, which dispatchDraw fills.
     */
    @Override
    protected int getDebugTextOffset()
    {
        return super.getDebugTextOffset() + _debugTextSize*2;
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        if(ReaderEngineConstants.DEBUG_ENRICHMENTS_INFO)
        {
            // The base offset is used, so these two lines fill the space that getDebugTextOffset
            // reserves.
            int offset = super.getDebugTextOffset();
            _debugPaint.setColor(getDebugTextColor());

            CanvasUtils.debugText(canvas, "canScroll: " + _layoutElementDescription.canScroll() + ", canScale: " + _layoutElementDescription.canScale(), 0, offset, _debugPaint);
            CanvasUtils.debugText(canvas, "Zones: " + _layoutElementDescription.getScrollableZones().size(), 0, offset+_debugTextSize, _debugPaint);
        }
    }

    /**
     * Handles geolocation prompts only when the context is a ReaderActivity. Otherwise the
     * callback is never invoked.
     */
    public class CustomWebClient extends WebChromeClient
    {

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
            final Context ctx = LEWebView.this.getContext();

            if(ctx instanceof ReaderActivity)
            {
                ReaderActivity activity = ((ReaderActivity) ctx);

                // Already has permission
                if(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    // Allows the origin without asking the platform to remember the grant.
                    callback.invoke(origin, true, false);
                }

                // If permission can be asked safely
                if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION))
                {
                    // The activity keeps the origin and callback under the returned id, which
                    // becomes the permission request code. onUnload drops them through
                    // removeGeolocationRequests.
                    int requestId = activity.askGeolocationPermissionRequest(LEWebView.this, origin, callback);
                    ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, requestId);
                }
            }
        }
    }

    /**
     * A localStorage-like store for pages, kept in a private SharedPreferences file named after
     * the issue id. Each method locks _prefs, so calls from the bridge thread are serialized.
     * Writes use apply, which commits to disk later.
     */
    static class AFLocalStorage
    {
        final SharedPreferences _prefs;

        public AFLocalStorage(Context context, String issueId)
        {
            _prefs = context.getSharedPreferences("WebViewAFLS_"+issueId, Context.MODE_PRIVATE);
        }

        @JavascriptInterface
        public String getItem(String key)
        {
            synchronized(_prefs)
            {
                // A missing key gives null.
                return _prefs.getString(key, null);
            }
        }

        @JavascriptInterface
        public void setItem(String key, String value)
        {
            synchronized(_prefs)
            {
                _prefs.edit().putString(key, value).apply();
            }
        }

        @JavascriptInterface
        public void removeItem(String key)
        {
            synchronized(_prefs)
            {
                _prefs.edit().remove(key).apply();
            }
        }

        @JavascriptInterface
        public void clear()
        {
            synchronized(_prefs)
            {
                _prefs.edit().clear().apply();
            }
        }

        @JavascriptInterface
        public int size()
        {
            synchronized(_prefs)
            {
                return _prefs.getAll().size();
            }
        }

        @JavascriptInterface
        public String key(int key)
        {
            synchronized(_prefs)
            {
                // Takes the i-th key in the iteration order of the key set that getAll returns. An
                // index outside 0 to size()-1 throws.
                return (String) _prefs.getAll().keySet().toArray()[key];
            }
        }
    }
}
