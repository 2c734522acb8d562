/*
 * Single entry point the element web views call for their HTML5 settings; it passes the view
 * unchanged to the shared WebViewHTML5Configuration helper.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.webkit.WebView;

import com.ralvavan.utils.widgets.webview.WebViewHTML5Configuration;

/**
 * HTML5 settings of the web views of the elements (rich text, web view full screen, gallery).
 */
public class WebViewConfiguration
{
    public static void applyHTML5Configuration(WebView webView)
    {
        WebViewHTML5Configuration.applyHTML5Configuration(webView);
    }
}
