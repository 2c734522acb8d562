/*
 * SAML sign-in form: refreshUI asks the SAML controller for the start data and shows it in the web
 * view, either as an address or as inline HTML. The page calls back through a JavaScript object
 * named "SamlConnection". The text its postMessage receives is moved to the main thread and handed
 * unchanged to the controller's connect. A successful connection reaches the listener as
 * onAccountLinked through onUserConnected, a failure shows the error, and tapping the action
 * button fetches the start data again.
 */
package com.ralvavan.afdptemplatemodule.account.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.controller.SamlConnectionControllerInterface;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * SAML sign-in: the identity provider's page, built from the data the account service gives, runs
 * in a web view; the page hands the SAML response back through the "SamlConnection" script
 * interface (postMessage, a JSON text {"data":{"SAMLResponse":...}}), which links the device.
 */
public class SamlConnectionView extends BaseAccountView {

    protected WebView _webView;

    /**
     * JavaScript interface methods run on a WebView thread, not the UI thread, so postMessage
     * moves onto the main looper before it touches views or controllers.
     */
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());

    public SamlConnectionView(Context context) {
        super(context);
    }

    public SamlConnectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SamlConnectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _webView = (WebView) findViewById(R.id.account_saml_webview);
        // Skipped when the web view is missing or shown in the layout editor; without the
        // registered bridge the page has no way to hand back the SAML response.
        if (_webView != null && !isInEditMode()) {
            _webView.getSettings().setJavaScriptEnabled(true);
            _webView.setWebViewClient(new WebViewClient());
            _webView.addJavascriptInterface(new SamlBridge(), "SamlConnection");
        }
    }

    protected SamlConnectionControllerInterface getController() {
        return ModuleKiosk.getInstance().getStoreKitControllerFactory().getSAMLConnectionController();
    }

    /**
     * Loads the identity provider's page.
     */
    @Override
    public void refreshUI() {
        super.refreshUI();
        getController().getDataToInitiateConnection(new SamlConnectionControllerInterface.SamlConnectionControllerListener() {
            @Override
            public void onDataReceived(String data, ConnectionError connectionError) {
                // Null or empty data counts as a failure even with a success status. A null error
                // then hides the message line, because displayMessage treats null as empty.
                if (TextUtils.isEmpty(data) || !ConnectionError.isSuccess(connectionError)) {
                    displayMessage(connectionError != null ? connectionError.getMessage() : null, true);
                } else if (_webView != null) {
                    // Any value that starts with "http" (so "https" too) is loaded as an address;
                    // anything else is treated as an HTML document with no base URL.
                    if (data.startsWith("http")) {
                        _webView.loadUrl(data);
                    } else {
                        _webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                    }
                }
            }
        });
    }

    /**
     * Clears the page, after a log out.
     */
    public void reset() {
        if (_webView != null) {
            // Loading about:blank replaces whatever page was showing, so no earlier sign-in page
            // stays visible.
            _webView.loadUrl("about:blank");
        }
    }

    protected void onSamlResponse(String samlResponse) {
        getController().connect(samlResponse, new SamlConnectionControllerInterface.AccountConnectionControllerListener() {
            @Override
            public void onConnectionSucceeded(ConnectionError connectionError) {
                onUserConnected();
            }

            @Override
            public void onConnectionFailed(ConnectionError connectionError) {
                showError(connectionError != null ? connectionError.getMessage() : null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        refreshUI();
    }

    private class SamlBridge {
        @JavascriptInterface
        public void postMessage(final String message) {
            _mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSamlResponse(message);
                }
            });
        }
    }
}
