/*
 * A WebView client for HTML banner cells. It acts only on web views whose direct parent is the
 * banner view given to setWidgetHtmlWeb. A tapped link either opens an external VIEW intent or is
 * sent to the StoreKit deep-link handler. When that handler calls onDeepLinkHandled, the client
 * starts the intent it receives. Load results are reported to the banner view as finished or
 * failed. The failure reports depend on the error flag that ExtendedWebView keeps.
 */
package com.ralvavan.storekit.view.bannerview.generic.media.htmlweb;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.support.v7.app.AppCompatActivity;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.framework.utils.deeplink.OnDeepLinkHandledListener;
import com.ralvavan.stitch.presentation.view.bannerview.generic.media.htmlweb.WebCellViewBanner;
import com.ralvavan.stitch.presentation.view.bannerview.generic.media.htmlweb.WidgetHtmlBannerWebClientAbstract;
import com.ralvavan.stitch.presentation.view.customview.ExtendedWebView;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.storekit.util.deeplink.StoreKitDeepLinkHandler;

public class WidgetHtmlBannerWebClient extends WidgetHtmlBannerWebClientAbstract implements OnDeepLinkHandledListener {

    /**
     * Stays null until setWidgetHtmlWeb is called. Each callback compares view.getParent() with
     * it, so web views hosted elsewhere are ignored.
     */
    WebCellViewBanner _widgetHtmlWebBannerView;

    public WidgetHtmlBannerWebClient() {
        super();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Make sure this is a tap on a link
        if (view.getParent() == _widgetHtmlWebBannerView &&
            view.getHitTestResult() != null &&
            view.getHitTestResult().getType() > 0) {

            Uri url_uri = Uri.parse(url);
            StoreKitDeepLinkHandlerInterface deepLinkHandler = StoreKit
                .getInstance()
                .getDeepLinkHandler();
            // if the url is malformed and is not an internal deep link, then directly start a VIEW intent
            if ((deepLinkHandler.isDeepLinkMalformed(_widgetHtmlWebBannerView.getContext(), url_uri) &&
                !StoreKitDeepLinkHandler.isInternalDeeplink(Uri.parse(url)))) {
                Intent intent = new Intent(Intent.ACTION_VIEW, url_uri);
                // If no installed app can open the URI, the tap is dropped with no error shown.
                if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                    view.getContext().startActivity(intent);
                }
            }
            // else we call Storekit default deep link handler
            else {
                // The cast requires the banner view to be hosted in an AppCompatActivity. The
                // handler replies through onDeepLinkHandled on this client.
                deepLinkHandler.handleDeepLink(
                    (AppCompatActivity) _widgetHtmlWebBannerView.getContext(),
                    url_uri,
                    this,
                    DeepLinkHandlerInterface.DeepLinkOrigin.deepLinkFromWebView);
            }
            // Returning true stops the WebView from loading the URL itself, whichever branch
            // handled it.
            return true;
        }
        // Returning false lets the WebView load the URL normally.
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (view.getParent() == _widgetHtmlWebBannerView) {
            // An error flagged on the web view during the load turns the finish event into an
            // error report for the same URL.
            if (view instanceof ExtendedWebView && ((ExtendedWebView)view).isAnErrorOccurred()){
                _widgetHtmlWebBannerView.onCellWebViewDisplayError(url);
            } else {
                _widgetHtmlWebBannerView.onCellWebViewDisplayFinished();
            }
        }
    }

    @TargetApi(21)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        // The error is reported only when ExtendedWebView has set its error flag. A page may
        // therefore get an error report both here and in onPageFinished.
        if (view.getParent() == _widgetHtmlWebBannerView && view instanceof ExtendedWebView && ((ExtendedWebView)view).isAnErrorOccurred()) {
                _widgetHtmlWebBannerView.onCellWebViewDisplayError(request.getUrl().toString());
        }
    }

    @TargetApi(21)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);

        if (view.getParent() == _widgetHtmlWebBannerView && view instanceof ExtendedWebView && ((ExtendedWebView)view).isAnErrorOccurred()) {
            _widgetHtmlWebBannerView.onCellWebViewDisplayError(request.getUrl().toString());
        }
    }

    @Override
    public void onReceivedSslError(WebView view,
                                   SslErrorHandler handler,
                                   SslError error) {
        // The super call decides how the SSL handler is resolved. This method adds only the error
        // report.
        super.onReceivedSslError(view, handler, error);

        if (view.getParent() == _widgetHtmlWebBannerView && view instanceof ExtendedWebView && ((ExtendedWebView)view).isAnErrorOccurred()) {
            _widgetHtmlWebBannerView.onCellWebViewDisplayError(error.getUrl());
        }
    }

    @Override
    public void setWidgetHtmlWeb(WebCellViewBanner widgetHtmlWeb) {
        this._widgetHtmlWebBannerView = widgetHtmlWeb;
    }

    @Override
    public void onDeepLinkHandled(Intent deepLinkIntent) {
        // A null intent means the handler found no screen to open, so nothing is started.
        if (deepLinkIntent != null) {
            _widgetHtmlWebBannerView.getContext().startActivity(deepLinkIntent);
        }
    }

}
