/*
 * One static call sets, in the given WebView's settings, what HTML5 pages rely on, and makes pages
 * fit the view's width through a wide viewport and overview mode.
 */
package com.ralvavan.utils.widgets.webview;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Settings letting a web view run HTML5 pages: JavaScript, DOM storage, databases, media without
 * gesture and access to local files.
 */
public final class WebViewHTML5Configuration {

    private WebViewHTML5Configuration() {
    }

    /**
     * Some of these setters are deprecated on newer platform releases; the annotation only
     * silences the warning.
     */
    @SuppressWarnings("deprecation")
    public static void applyHTML5Configuration(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
    }
}
