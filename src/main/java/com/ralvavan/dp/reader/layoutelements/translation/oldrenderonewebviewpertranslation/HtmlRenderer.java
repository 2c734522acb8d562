package com.ralvavan.dp.reader.layoutelements.translation.oldrenderonewebviewpertranslation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.utils.SafeHandler;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * {@link HtmlRenderer} is a render to display HTML page in {@link Bitmap}
 *
 */
public class HtmlRenderer {
    /**
     * Created asynchronously on the handler, so it is null until the posted constructor runnable
     * has run.
     */
    private WebView _webView;
    private Bitmap  _currentBitmap;
    private CopyOnWriteArrayList<RenderedListener>  _renderedListeners  = new CopyOnWriteArrayList<>();
    private JsInterface _jsInterface    = new JsInterface();
    private Handler     _handler        = SafeHandler.getInstance().createHandler();
    /**
     * Set by evaluateJavascrit and cleared only after a successful render, so an exception during
     * drawing leaves further scripts ignored.
     */
    private boolean _rendering  = false;

    //Size of the last layout, to know when webView has to be re-laid out
    private int _containerWidth  = 0;
    private int _containerHeight = 0;


    @SuppressLint("JavascriptInterface")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HtmlRenderer(final Context context) {
        // Every mutation reported from the page triggers a fresh render into the bitmap.
        _jsInterface.addMutationListener(new JsInterface.MutationListener() {
            @Override
            public void onMutation() {
                HtmlRenderer.this.render();
            }
        });

        _handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // If construction fails the exception is only printed, leaving the web view
                    // null for later calls.
                    _webView = new WebView(context) {
                        {
                            setWebChromeClient(new WebChromeClient());
                            getSettings().setLoadWithOverviewMode(true);
                            getSettings().setUseWideViewPort(true);
                            getSettings().setJavaScriptEnabled(true);
                            getSettings().setDefaultTextEncodingName("UTF-8");
                            // A scale of 1 together with the wide viewport makes the page lay out
                            // at the width passed to the viewport meta tag.
                            setInitialScale(1);
                            addJavascriptInterface(_jsInterface, "JsInterface");
                        }
                    };
                }catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Render current web page
     */
    public void render(){
        _handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The bitmap is reused and cleared rather than reallocated while it still
                    // matches the container size; otherwise a new one of the current size is made.
                    if (_currentBitmap != null && _currentBitmap.getWidth() == _containerWidth
                            && _currentBitmap.getHeight() == _containerHeight) {
                        _currentBitmap.eraseColor(Color.TRANSPARENT);
                    } else {
                        _currentBitmap = Bitmap.createBitmap(_containerWidth, _containerHeight, Bitmap.Config.ARGB_8888);
                    }

                    Canvas c = new Canvas(_currentBitmap);
                    _webView.draw(c);

                    // Listeners receive the same bitmap instance on every render; they must copy
                    // it to keep a frame.
                    performRendered(_currentBitmap);
                    _rendering = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Render an url
     *
     * @param width
     * @param height
     * @param url
     */
    public void renderUrl(int width, int height, String url){
        resetWebView(width, height);
        // Called directly rather than through the handler, so this must run on the thread that
        // owns the web view, after the constructor's post has run.
        _webView.loadUrl(url);
    }

    /**
     * Render html data
     *
     * @param width
     * @param height
     * @param data
     */
    public void renderData(int width, int height, String data, TextStyle textStyle){
        resetWebView(width, height);
        _webView.loadDataWithBaseURL(null, HtmlHelper.generateHtml(data, width, height, textStyle), "text/html", "UTF-8", null);
    }

    /**
     * Reset {@link WebView} configuration
     *
     * @param width
     * @param height
     */
    private void resetWebView(int width, int height){
        //Be sure webview is transparent
        _webView.setBackgroundColor(Color.TRANSPARENT);

        //If the width and height are different, we have to re-layout webView
        if (width != _containerWidth || height != _containerHeight) {
            // Remembered so a repeat call with the same size skips the re-layout.
            _containerWidth = width;
            _containerHeight = height;

            //Set webView size and re-layout it
            _webView.layout(0, 0, width, height);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void evaluateJavascrit(Bitmap bitmap, String script) {
        // Only one script evaluation is accepted until render clears the flag.
        if (this._rendering){
            return;
        }

        this._rendering = true;
        // The caller's bitmap becomes the render target, so the next render draws into it.
        this._currentBitmap = bitmap;

        _webView.loadUrl("javascript:" + script);
    }

    protected void performRendered(Bitmap bitmap) {
        // Listeners are kept in a copy-on-write list, so they may add or remove themselves while
        // being notified.
        if (this._renderedListeners != null) {
            for (RenderedListener renderedListener : this._renderedListeners) {
                renderedListener.onRendered(bitmap);
            }
        }
    }

    public void addRenderedListener(RenderedListener listener){
        this._renderedListeners.add(listener);
    }

    public void removeRenderedListener(RenderedListener listener) {
        this._renderedListeners.remove(listener);
    }

    public interface RenderedListener{
        void onRendered(Bitmap bitmap);
    }
}
