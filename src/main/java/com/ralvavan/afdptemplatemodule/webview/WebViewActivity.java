/*
 * Hosts a WebView in the StoreKit collapsable layout and loads the page named by the ARG_URL
 * extra. The receiver built in createBroadcastReceiver reloads that page whenever it reports an
 * update.
 */
package com.ralvavan.afdptemplatemodule.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.storekit.activity.StoreKitCollapsableActivity;
import com.ralvavan.storekit.broadcast.SKNetworkBroadcastReceiver;

/**
 * Shows the web page of the extra "ARG_URL" (web site, legal notice, privacy policy, account
 * pages). Links open in the same view; back goes back in the page history first.
 */
public class WebViewActivity extends StoreKitCollapsableActivity {

    public static final String ARG_URL = "ARG_URL";

    protected WebView _webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is added to the container supplied by the parent activity, so the
        // findViewById below only succeeds after this inflate.
        LayoutInflater.from(this).inflate(R.layout.app_webview_activity, getContainer(), true);
        _webView = (WebView) findViewById(R.id.app_webview);
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps clicked links inside this WebView instead of passing them to
        // a browser.
        _webView.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra(ARG_URL);
        // A missing or empty extra leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            _webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (_webView != null && _webView.canGoBack()) {
            _webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected SKNetworkBroadcastReceiver createBroadcastReceiver() {
        return new SKNetworkBroadcastReceiver(this) {
            @Override
            public void onUpdate(Context context, Intent intent) {
                if (_webView != null) {
                    _webView.reload();
                }
            }

            @Override
            public View getContainer() {
                // The receiver's container is the coordinator layout inherited from the parent
                // activity.
                return _coordinatorLayout;
            }
        };
    }
}
