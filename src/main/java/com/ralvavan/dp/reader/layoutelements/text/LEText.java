/*
 * Shows HTML-formatted text in a WebView that fills this layout element. onStart creates the
 * WebView, applies the description's gesture and background settings, then posts
 * loadFromDescription to the handler. That method puts the text style into the content text and
 * builds the page with getHTMLContentWithStyleFromDescription, which fills the description's HTML
 * template with CSS, a viewport tag and body sizes taken from the bounds and scales. A "setText"
 * generic action is parsed off the handler, and its result comes back through
 * executeGenericParserResult to displayText. _currentBodyText holds the last text, so
 * setFactorScale can render it again at a new scale.
 */
package com.ralvavan.dp.reader.layoutelements.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.GenActionDataParser;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewConfiguration;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewTouch;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;
import com.ralvavan.utils.SafeHandler;

import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class LEText extends LayoutElement<LETextDescription> implements IGenActionExecutor<Map<String, String>> {

    /**
     * Action name checked both before parsing and when the parser result comes back; any other
     * action name is ignored.
     */
    public static final String GEN_ACTION_TYPE_SETTEXT = "setText";

    /** Screen fit scale of the layout container **/
    private double _scaleRef;

    /** While Activity is paused or not **/
    protected boolean _isPaused = false;

    /** Current body text **/
    private String _currentBodyText;

    /** Raw WebView **/
    private WebViewTouch _webView = null;

    /** Custom Touch gesture WebView **/
    protected LETextEventWellListener _gestureDetector = new LETextEventWellListener(this);

    /**
     * Runs the deferred initial load from onStart and the parsing of generic actions.
     */
    protected Handler _handler;

    public LEText(Context context) {
        super(context);
        _scaleRef = 1;
        _handler = SafeHandler.getInstance().createHandler();
        // buildUI only makes the background transparent; the WebView is not created until onStart.
        buildUI();
    }

    public void buildUI() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Generate an empty webview ready to load text.
     */
    public void createWebView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so its layout params are set by hand before it is added at the
        // end of this method.
        _webView = (WebViewTouch) inflater.inflate(R.layout.afdpreaderengine_webview, null);

        FrameLayout.LayoutParams webViewLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        _webView.setLayoutParams(webViewLayoutParam);

        // INIT WebView with Touch and gesture detection
        _webView.setLayoutElementEventWellRef(_gestureDetector);
        WebViewConfiguration.applyHTML5Configuration(_webView);
        _webView.getSettings().setSupportZoom(false);
        // Zoom is off; the page width comes from the viewport meta tag that
        // getHTMLContentWithStyleFromDescription writes.
        _webView.setInitialScale(1);

        _webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // The WebView is made visible each time a page finishes loading.
                _webView.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });

        _webView.setWebChromeClient(new WebChromeClient());
        _webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On API 11 and up the WebView draws in a software layer; configureFromDescription
            // sets this again.
            _webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        addView(_webView);
    }

    @Override
    public void onPreload() {
        // There is nothing to fetch ahead of time, so the element reports Loaded at once; the
        // content is built in onStart.
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onStart() {
        // createWebView must run first, because configureFromDescription and loadFromDescription
        // both use _webView.
        createWebView();

        configureFromDescription();

        // Loading is posted to the handler rather than run inside onStart.
        _handler.post(new Runnable() {

            @Override
            public void run() {
                loadFromDescription();
            }
        });
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onUnload() {
        // The WebView is destroyed on unload; the next onStart inflates a new one.
        removeWebView();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void setFactorScale(double parentScale) {
        super.setFactorScale(parentScale);

        // Renders again only when a description exists and text is already shown. The scale is put
        // into the text style first, so the rebuilt style uses the new scale.
        if (_layoutElementDescription != null) {
            if (!TextUtils.isEmpty(_currentBodyText)) {
                _layoutElementDescription.getTextStyle().setTextScale(_parentScale);
                displayText(_currentBodyText);
            }
        }
    }

    protected void configureFromDescription() {
        // Gesture detection on the WebView follows the description's user-interaction flag.
        if (!_layoutElementDescription.isUserInteractionEnable()) {
            _webView.setGestureEnable(false);
        } else {
            _webView.setGestureEnable(true);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            _webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        _webView.setBackgroundColor(_layoutElementDescription.getBackgroundColor());

    }

    protected void loadFromDescription() {
        // Without an HTML template nothing is loaded and _currentBodyText keeps its old value.
        if (_layoutElementDescription.getHTMLContentWithStyle() != null) {
            String adfpContentText = _layoutElementDescription.getContentText();

            String adfpcssstyle = "";
            if (_layoutElementDescription.getTextStyle() != null) {
                adfpcssstyle = _layoutElementDescription.getTextStyle().toHtmlStyleAttibute("");
            }
            // The placeholder becomes the style attribute of the text style, or an empty string
            // when there is no text style.
            adfpContentText = adfpContentText.replace("--adfptextstylehtml--", adfpcssstyle);
            // Stored so that setFactorScale can render the same text again.
            _currentBodyText = adfpContentText;
            String html = getHTMLContentWithStyleFromDescription(adfpContentText);
            // When the raw content is empty, the WebView is detached and the element shows the
            // description's background color instead; a later displayText adds the WebView back.
            if (!TextUtils.isEmpty(_layoutElementDescription.getBrutContent())) {
                _webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            } else {
                removeView(_webView);
                setBackgroundColor(_layoutElementDescription.getBackgroundColor());
            }
        }
    }

    protected void removeWebView() {
        // Exceptions are printed and swallowed, so unloading goes on even if the WebView fails to
        // stop or destroy.
        try {

            if (_webView != null) {
                _webView.stopLoading();

                removeView(_webView);

                _webView.destroy();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void displayText(String bodyText) {
        // Needs a container parent, because the HTML builder reads its screen fit scale; without
        // one the call is ignored and the text is not stored.
        if (getLayoutContainerParent() != null) {
            _currentBodyText = bodyText;

            String html = getHTMLContentWithStyleFromDescription(bodyText);

            // Adds the WebView back if loadFromDescription removed it.
            if (_webView.getParent() == null) {
                addView(_webView);
            }

            _webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    /**
     * Fills four placeholders in the description's template: CSS, viewport, body style and body
     * text. Sizes are scaled back to the unfitted layout, for example bounds 600x300 with parent
     * scale 2 and fit scale 1.5 give a 200x100 body.
     */
    public String getHTMLContentWithStyleFromDescription(String bodyText) {
        _scaleRef = getLayoutContainerParent().getScreenFitScale();
        // Int casts truncate, so 601/2/1.5 = 200.33 also gives 200.
        int widthBeforeFit = (int) (_bounds.size.width / _parentScale / _scaleRef);
        int heightBeforeFit = (int) (_bounds.size.height / _parentScale / _scaleRef);

        String html = _layoutElementDescription.getHTMLContentWithStyle();
        String cssAttr = "";
        if (_layoutElementDescription.getTextStyle() != null) {
            cssAttr = _layoutElementDescription.getTextStyle().toCSSAttibute("");
        }

        String viewport = "<meta name=\"viewport\" content=\"width=" + widthBeforeFit + "\" />";

        // Margins grow with the parent scale and keep the double's text form: a scale of 2 gives
        // "4.0px" left and bottom, "24.0px" right and "0px" top.
        String marginLeft = (_parentScale * 2.0) + "px";
        String marginRight = (_parentScale * 12.0) + "px";
        String marginTop = "0px";
        String marginBottom = (_parentScale * 2.0) + "px";

        String bodyStyle = "width:" + widthBeforeFit + "px;height:" + heightBeforeFit + "px;margin-left:" + marginLeft + ";margin-top:" + marginTop + ";margin-right:" + marginRight
                + ";margin-bottom:" + marginBottom + ";";

        html = html.replace("--adfptextstylecss--", cssAttr);
        html = html.replace("--afdpaddviewport--", viewport);
        html = html.replace("--afdpbodystyle--", bodyStyle);
        html = html.replace("--afdpbodytext--", bodyText);

        return html;
    }

    @Override
    public void executeGenAction(final AveGenAction genericAction) {
        // Only "setText" is handled. Parsing runs on the handler, and because this element is the
        // parser's executor the result arrives in executeGenericParserResult.
        if (genericAction.getActionName().equals(GEN_ACTION_TYPE_SETTEXT)) {

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    GenActionDataParser parser = new GenActionDataParser(genericAction);
                    parser.setIGenActionExecutor(LEText.this);
                    parser.execute();
                }
            };

            _handler.post(r);
        }
    }

    @Override
    public void executeGenericParserResult(AveGenAction genericAction, List<Map<String, String>> data) {
        if (genericAction.getActionName().equals(GEN_ACTION_TYPE_SETTEXT)) {
            // Only the "text" entry of the first map is used; a null or empty list, an empty map
            // or a missing key leaves the display as it is.
            if (data != null && data.size() > 0) {
                Map<String, String> params = data.get(0);
                if (params != null && params.size() > 0) {
                    String text = params.get("text");
                    if (text != null) {
                        displayText(text);
                    }
                }
            }
        }
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        // Returns null; the gesture listener is instead attached straight to the WebView in
        // createWebView.
        return null;
    }

    @Override
    public void executeGenAction(View view, AveGenAction genericAction) {
        executeGenAction(genericAction);
    }

    @Override
    protected long onComputeMemorySize() {
        // This element reports a memory size of zero.
        return 0;
    }

}
