package com.ralvavan.afdptemplatemodule.splashscreen;

import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;

/**
 * Web page opened from the splash screen's forced login (legal notice, privacy policy); its parent
 * is the splash screen, so Up goes back there.
 */
public class WebViewSplashScreenActivity extends WebViewActivity {
}
