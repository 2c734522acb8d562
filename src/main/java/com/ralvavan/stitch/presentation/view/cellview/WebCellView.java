/*
 * Shows a web page in a cell, with a placeholder image above it until the page finishes loading.
 * Each cellViewUpdated takes the web view that WebViewManager holds under the item's id, or
 * creates one, caches it and loads the item's media source. It then attaches a client whose
 * callbacks set load flags on the ExtendedWebView. refreshHierarchy reads those flags and the
 * visibility switch to choose between page and placeholder.
 */
package com.ralvavan.stitch.presentation.view.cellview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ralvavan.stitch.presentation.controller.cache.WebViewManager;
import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;
import com.ralvavan.stitch.presentation.model.cellview.WebCellViewModel;
import com.ralvavan.stitch.presentation.view.customview.ExtendedWebView;

/**
 * Cell view showing a web page. The placeholder stays until the page has loaded without error; web
 * views are kept by {@link WebViewManager} per item, so a page is not loaded twice.
 */
public abstract class WebCellView extends GenericCellView<WebCellViewModel> {

    protected ExtendedWebView _webView;
    protected CellViewItem<WebCellViewModel> _cellViewItem;
    private final ImageView _placeholderView;
    /**
     * Starts true, so a loaded page shows unless setWebViewIsVisible(false) is called.
     */
    private boolean _webViewIsVisible = true;

    public WebCellView(Context context, Drawable placeholder) {
        super(context);
        _placeholderView = new ImageView(context);
        _placeholderView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        _placeholderView.setImageDrawable(placeholder);
        // Added first, so the web view later inserted at index 0 lies beneath it and stays covered
        // while the placeholder is visible.
        addView(_placeholderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void cellViewUpdated(CellViewItem<WebCellViewModel> cellViewItem) {
        _cellViewItem = cellViewItem;
        if (_webView != null) {
            // Detaches the previous item's web view before the new item's one is attached.
            removeView(_webView);
        }
        String id = cellViewItem == null ? null : cellViewItem.getId();
        WebView cached = WebViewManager.getInstance().getWebView(id);
        // A reused view keeps its loaded page and flags, so no load is started again.
        if (cached instanceof ExtendedWebView) {
            _webView = (ExtendedWebView) cached;
            // A view can have only one parent, and addView throws for a child that still has one.
            // The cached view may still sit in another cell, so it is detached first.
            if (_webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) _webView.getParent()).removeView(_webView);
            }
        } else {
            _webView = new ExtendedWebView(getContext());
            // Cached before the load starts, so a later update with the same id reuses this view.
            WebViewManager.getInstance().cacheWebView(id, _webView);
            String src = cellViewItem == null ? null : cellViewItem.getData().getMediaSrc();
            if (!TextUtils.isEmpty(src)) {
                _webView.loadUrl(src);
            }
        }
        // Set on reused views too, so the callbacks refresh this cell and not the one that first
        // cached the view.
        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                _webView.setPageFinished(true);
                refreshHierarchy();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a main-frame failure marks the page; a failed image or script leaves it
                // shown.
                if (request.isForMainFrame()) {
                    // No refresh here; the flag takes effect at the next refreshHierarchy, such as
                    // the one in onPageFinished.
                    _webView.setAnErrorOccurred(true);
                }
            }
        });
        addView(_webView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshHierarchy();
    }

    public void setWebViewIsVisible(boolean isVisible) {
        _webViewIsVisible = isVisible;
        refreshHierarchy();
    }

    /**
     * Shows the page once loaded without error and visible, the placeholder otherwise.
     */
    protected void refreshHierarchy() {
        // Visible, finished and error-free gives true and hides the placeholder; any error keeps
        // the placeholder shown.
        boolean showPage = _webView != null && _webViewIsVisible && _webView.isPageFinished() && !_webView.isAnErrorOccurred();
        if (_webView != null) {
            // INVISIBLE rather than GONE keeps the web view's layout size. Load state plays no
            // part here, since the placeholder covers an unfinished page.
            _webView.setVisibility(_webViewIsVisible ? View.VISIBLE : View.INVISIBLE);
        }
        _placeholderView.setVisibility(showPage ? View.GONE : View.VISIBLE);
    }
}
