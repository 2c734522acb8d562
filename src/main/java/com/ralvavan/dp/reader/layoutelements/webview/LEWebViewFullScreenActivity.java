/*
 * Full-screen activity that loads one link from the intent in a built-in web view, showing a
 * centered progress spinner until the page finishes; without a link it finishes immediately. Links
 * to pdf, doc or ppt files over http, https or ftp are wrapped in an online document viewer
 * address before loading. Every link followed inside the page becomes the new expected URL, and
 * only the page-finish event matching that URL swaps the spinner for the web view. The web view is
 * paused and resumed with the activity and torn down in onDestroy.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralvavan.dp.reader.R;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.widgets.OnAnimationEndListener;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

public class LEWebViewFullScreenActivity extends AQReportableActivity implements OnAnimationEndListener {

    /**
     * A static handler shared by all instances, used to run the delayed page initializer.
     */
    private static final Handler _handler = SafeHandler.getInstance().createHandler();
    public static String EXTRA_WEB_LINK = "WebLink";

    /**
     * The container of all the view.
     */
    private FrameLayout _rootLayout;

    /**
     * The web view.
     */
    private WebView _webView;
    /**
     * The container used to remove the web view with animation.
     */
    private RemoveableLinearLayout _webViewLayoutAnim;

    /**
     * The progress loading.
     */
    private ProgressBar _progressBar;

    /**
     * The url to load.
     */
    private String _url;

    /**
     * The url which loads the current web view.
     */
    private String _urlToLoad;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _url = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            _url = extras.getString(EXTRA_WEB_LINK);
            // The expected URL starts as the raw link, before buildUI applies any document-viewer
            // wrapping to the link.
            _urlToLoad = _url;
        }
        if (_url != null) {
            buildUI();
        } else {
            finish();
        }
    }

    protected void buildUI() {
        // Root
        _rootLayout = new FrameLayout(this);
        _rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The backdrop is semi-transparent black (alpha 96 of 255) until the appear animation ends
        // and it turns white.
        _rootLayout.setBackgroundColor(Color.argb(96, 0, 0, 0));

        // The web view sits in an animated container that reports the end of its appear and
        // disappear animations back to this activity.
        _webViewLayoutAnim = new RemoveableLinearLayout(this);
        _webViewLayoutAnim.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _webViewLayoutAnim.setOnAnimationEnd(this);

        // WebView
        _webView = new WebView(this);
        _webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebViewConfiguration.applyHTML5Configuration(_webView);
        _webView.getSettings().setBuiltInZoomControls(true);
        _webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Finish events whose URL differs, ignoring case, from the last requested one,
                // such as intermediate pages, leave the spinner in place.
                if (_urlToLoad.equalsIgnoreCase(url)) {
                    _handler.removeCallbacks(pageInitializer);
                    showWebView();
                }
            };

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every in-page navigation is loaded by this web view itself, with the spinner
                // shown and the expected URL updated first.
                showProgressPageLoading();
                _urlToLoad = url;
                view.loadUrl(url);
                return true;
            }

        });
        _webView.setWebChromeClient(new WebChromeClient());
        _webViewLayoutAnim.addView(_webView);

        _progressBar = new ProgressBar(this);
        _progressBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        _progressBar.setBackgroundResource(R.drawable.afdpreaderengine_background_waiting);
        int padding = Pixels.convertPixelsToDips(8);
        _progressBar.setPadding(padding, padding, padding, padding);
        _progressBar.setIndeterminate(true);
        _rootLayout.addView(_progressBar);

        // Only the spinner is attached at first; the web view container joins the root later,
        // through showWebView or showProgressPageLoading.
        setContentView(_rootLayout);

        if ((_url.endsWith(".pdf") || _url.endsWith(".doc") || _url.endsWith(".ppt"))
                && (_url.startsWith("http://") || _url.startsWith("https://") || _url.startsWith("ftp://"))) {
            _url = "https://docs.google.com/viewer?embedded=true&url=" + _url;
        }
        _webView.loadUrl(_url);
        // Any pending initializer is removed before a new one is scheduled 10000 ms later; the
        // initializer is cancelled if the expected page finishes first.
        _handler.removeCallbacks(pageInitializer);
        _handler.postDelayed(pageInitializer, 10000);
    }

    Runnable pageInitializer = new Runnable() {

        @Override
        public void run() {
            // If the page has not finished within 10 seconds, the web view container is attached
            // beneath the spinner so the partly loaded page shows behind it.
            showProgressPageLoading();
        }
    };

    /**
     * Show the loading page.
     */
    public void showProgressPageLoading() {
        int padding = Pixels.convertPixelsToDips(8);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        // The spinner moves to the top center with a negative top margin equal to its padding.
        params.setMargins(0, -padding, 0, 0);
        _progressBar.setLayoutParams(params);
        _progressBar.setPadding(padding, padding, padding, padding);
        if (_webViewLayoutAnim.getParent() == null) {
            // Index 0 keeps the web view container below the spinner, and the spinner is re-added
            // last, on top, if showWebView had removed it.
            _rootLayout.addView(_webViewLayoutAnim, 0);
        }
        if (_progressBar.getParent() == null) {
            _rootLayout.addView(_progressBar, _rootLayout.getChildCount());
        }
    }

    /**
     * Show the web view.
     */
    public void showWebView() {
        // Removing the spinner, and attaching the container if it is not yet attached, reveals the
        // page.
        _rootLayout.removeView(_progressBar);
        if (_webViewLayoutAnim.getParent() == null) {
            _rootLayout.addView(_webViewLayoutAnim);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The exit transition uses no enter animation and a fade-out for the leaving activity.
        overridePendingTransition(0, android.R.anim.fade_out);

    }

    @Override
    public void onFinishedAppear(View view) {

        // Once the container's appear animation ends, the backdrop becomes opaque white.
        _rootLayout.setBackgroundColor(Color.WHITE);

    }

    @Override
    public void onFinishedDisappear(View view) {

    }

    @Override
    protected void onPause() {
        pauseWebView();
        super.onPause();
    }

    @Override
    protected void onResume() {
        resumeWebView();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // forces destruction by removing listeners and stopping the download
        if (_webView != null) {
            // The client is detached before stopping, so late page callbacks no longer reach this
            // activity's views; the null check skips teardown when no link was given and no web
            // view was built.
            _webView.setWebViewClient(null);
            _webView.stopLoading();
            _webViewLayoutAnim.removeView(_webView);
            _webView.destroy();
        }
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    private void pauseWebView() {

        // WebView onPause/onResume only available from API level 11
        if (Build.VERSION.SDK_INT > 11) {
            _webView.onPause();
        }
    }

    @SuppressLint("NewApi")
    private void resumeWebView() {

        if (Build.VERSION.SDK_INT > 11) {
            _webView.onResume();
        }
    }
}
