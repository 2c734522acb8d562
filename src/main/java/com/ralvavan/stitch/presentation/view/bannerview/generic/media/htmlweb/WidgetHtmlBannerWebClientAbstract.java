package com.ralvavan.stitch.presentation.view.bannerview.generic.media.htmlweb;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvavan.stitch.presentation.view.customview.ExtendedWebView;

/**
 * Web client of an HTML banner. It marks the {@link ExtendedWebView} as finished or failed, so
 * subclasses read that state after calling through, and report it to the banner they are set on.
 */
public abstract class WidgetHtmlBannerWebClientAbstract extends WebViewClient {

    public abstract void setWidgetHtmlWeb(WebCellViewBanner widgetHtmlWeb);

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (view instanceof ExtendedWebView) {
            ((ExtendedWebView) view).setPageFinished(true);
        }
    }

    /**
     * Only a failure of the page itself counts, not one of its sub-resources.
     */
    @TargetApi(21)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (view instanceof ExtendedWebView && request.isForMainFrame()) {
            ((ExtendedWebView) view).setAnErrorOccurred(true);
        }
    }

    @TargetApi(21)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (view instanceof ExtendedWebView && request.isForMainFrame()) {
            ((ExtendedWebView) view).setAnErrorOccurred(true);
        }
    }

    /**
     * The page is not loaded over a bad certificate (the handler is cancelled by the base class).
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        if (view instanceof ExtendedWebView) {
            ((ExtendedWebView) view).setAnErrorOccurred(true);
        }
    }
}
