package com.ralvavan.stitch.presentation.view.customview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 *
 * The Class ExtendedWebView.
 */
public class ExtendedWebView extends WebView {

    /** Indicates if the controller should be able to use this web view. */
    private boolean _isNavigable;
    
    /** Current loaded url. */
    private String _url;
    
    /** Indicates if the page have finished to load. */
    protected boolean _isPageFinished;

    /** Indicates if an error has occured on page load. */
    protected boolean _anErrorOccurred;

    /** Indicates if last load url was done in offline. */
    private Boolean _isLastLoadUrlInOffline;

    /**
     * Installing a WebChromeClient at all is what lets the page's JavaScript alert dialogs be
     * handled; no callbacks are overridden.
     */
    private static class InternalWebChromeClient extends WebChromeClient {

    }

    public ExtendedWebView(Context context) {
        this(context, null);
    }

    public ExtendedWebView(Context context, AttributeSet attrs) {
        // A defStyle of -1 is passed to the three-argument constructor, so every constructor ends
        // in initialize().
        this(context, attrs, -1);
    }

    public ExtendedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If we are navigable.
        if (_isNavigable) {
            // Old and new scroll positions are equal, so scroll listeners hear about the start of
            // a touch without any offset change.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Notify a scroll change on touch down.
                onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
            }
            return super.onTouchEvent(event);
        }
        else {
            // Not consuming the event leaves non-navigable pages untouched by gestures, and the
            // parent can handle them.
            return false;
        }
    }

    @SuppressFBWarnings("SECWVJ")
    private void initialize() {
        _isNavigable = true;
        // Null means no load has happened yet. True or false records whether the last
        // internalLoadUrl call ran offline; this decides between a fresh load and a resume.
        _isLastLoadUrlInOffline = null;

        WebSettings webSettings = getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSaveFormData(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        this.setScrollContainer(true);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        // These file-URL access settings exist only from API 16 on, so older devices keep their
        // defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(false);
        webSettings.setDatabaseEnabled(true);

        /* Buttons + and zoom. */
        webSettings.setBuiltInZoomControls(true);

        // Scrollbars overlay the content; both are disabled below.
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        // To support the alert window.
        setWebChromeClient(new InternalWebChromeClient());
        getSettings().setDomStorageEnabled(true);
        getSettings().setAppCachePath(getContext().getApplicationContext().getCacheDir()
            .getAbsolutePath());
    }

    @Override
    public void loadUrl(String strUrl) {
        internalLoadUrl(strUrl);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching goes through onResume, which reloads the stored url when there is one.
        onResume();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            // Becoming visible again re-runs the same reload-or-resume decision.
            onResume();
        }
    }

    /**
     * Sets the value indicating if the controller should be able to use this
     * web view.
     *
     * @param isNavigable
     *        The value indicating if the controller should be able to use this
     *        web view.
     */
    public void setNavigable(boolean isNavigable) {
        this._isNavigable = isNavigable;
    }

    public boolean isPageFinished() {
        return _isPageFinished;
    }

    public void setPageFinished(boolean isPageFinished) {
        this._isPageFinished = isPageFinished;
    }

    public boolean isAnErrorOccurred() {
        return _anErrorOccurred;
    }

    public void setAnErrorOccurred(boolean anErrorOccurred) {
        this._anErrorOccurred = anErrorOccurred;
    }

    @Override
    public void onResume() {
        // With a stored url, a resume is routed through internalLoadUrl so that the cache mode
        // follows the current connectivity.
        if (!TextUtils.isEmpty(_url)) {
            internalLoadUrl(_url);
        }
        else {
            super.onResume();
        }
    }

    private void internalLoadUrl(String strUrl) {
        // The url is stored first so later onResume calls can replay it.
        boolean isNewUrl = !TextUtils.equals(_url, strUrl);
        _url = strUrl;

        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(
            Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (cm != null) {
            networkInfo = cm.getActiveNetworkInfo();
        }

        // Online: the first load, a new url, a load right after an offline call or after a failed
        // load fetches the page; repeated online calls for the same url only resume.
        if (networkInfo != null && networkInfo.isConnected()) {
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            if (_isLastLoadUrlInOffline == null || _isLastLoadUrlInOffline.booleanValue() || isNewUrl || _anErrorOccurred) {
                // Force to reset state.
                setPageFinished(false);
                setAnErrorOccurred(false);
                super.loadUrl(strUrl);
            }
            else {
                super.onResume();
            }
            _isLastLoadUrlInOffline = false;
        }
        else {
            // Offline, only cached content is used. A fresh load happens on the first call, for a
            // new url or right after an online call; repeated offline calls only resume.
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            if (_isLastLoadUrlInOffline == null || _isLastLoadUrlInOffline.booleanValue() == false
                || isNewUrl) {
                // Force to reset state.
                setPageFinished(false);
                setAnErrorOccurred(false);
                super.loadUrl(strUrl);
            }
            else {
                super.onResume();
            }
            _isLastLoadUrlInOffline = true;
        }
    }

}
