/*
 * Holds a placeholder and an ExtendedWebView stacked in a frame. updateModel takes the web view
 * back from WebViewManager when the widget allows caching; otherwise it creates a new one and
 * registers it. It then attaches the registered web client and either shows a page that already
 * loaded or loads the reference behind the placeholder. The two display callbacks switch between
 * page and placeholder.
 */
package com.ralvavan.stitch.presentation.view.bannerview.generic.media.htmlweb;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.stitch.presentation.controller.cache.WebViewManager;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetMediaBannerInterface;
import com.ralvavan.stitch.presentation.view.bannerview.generic.BannerPlaceHolderViewFactoryInterface;
import com.ralvavan.stitch.presentation.view.customview.ExtendedWebView;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.ServiceLocator;

/**
 * HTML banner: the page of the widget's reference, shown over a placeholder once it has loaded.
 * The web view is a direct child, which is how the web client recognises its banner.
 */
public class WebCellViewBanner extends FrameLayout {

    private static final String LOG_TAG = "WebCellViewBanner";

    private final ImageView _placeholderView;
    /**
     * Replaced on every updateModel; it may be shared through WebViewManager.
     */
    private ExtendedWebView _webView;

    public WebCellViewBanner(Context context) {
        super(context);
        _placeholderView = new ImageView(context);
        _placeholderView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        BannerPlaceHolderViewFactoryInterface placeHolderFactory = ServiceLocator.getInstance().getService(BannerPlaceHolderViewFactoryInterface.class);
        if (placeHolderFactory != null) {
            Drawable placeholder = placeHolderFactory.create(context);
            // The drawable is set even if the factory returns null.
            _placeholderView.setImageDrawable(placeholder);
        }
        // Added first, so the web view added later draws over it.
        addView(_placeholderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Loads the widget's page. With cache enabled, the web view of the same widget is taken back
     * from {@link WebViewManager} instead of loading again.
     */
    public void updateModel(StitchWidgetMediaBannerInterface widget) {
        if (_webView != null) {
            // Detaches the previous page before taking another, so the frame never holds two web
            // views.
            removeView(_webView);
        }
        // With caching off, the manager gets a null key.
        String cacheKey = widget.isCacheEnable() ? widget.getId() : null;
        WebView cached = WebViewManager.getInstance().getWebView(cacheKey);
        boolean reused = cached instanceof ExtendedWebView;
        if (reused) {
            _webView = (ExtendedWebView) cached;
            // A cached web view may still be attached to another banner, and Android refuses to
            // add a view that already has a parent.
            if (_webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) _webView.getParent()).removeView(_webView);
            }
        } else {
            _webView = new ExtendedWebView(getContext());
            // Registered so later banners with the same key can take it back.
            WebViewManager.getInstance().cacheWebView(cacheKey, _webView);
        }
        _webView.setNavigable(widget.isUserInteractionEnable());

        WidgetHtmlBannerWebClientAbstract client = ServiceLocator.getInstance().getService(WidgetHtmlBannerWebClientAbstract.class);
        if (client != null) {
            // The client learns which banner it serves, so its callbacks reach this instance.
            client.setWidgetHtmlWeb(this);
            _webView.setWebViewClient(client);
        }
        addView(_webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // A reused page that finished without error is shown straight away, with no reload.
        if (reused && _webView.isPageFinished() && !_webView.isAnErrorOccurred()) {
            onCellWebViewDisplayFinished();
        } else {
            _webView.setVisibility(View.INVISIBLE);
            _placeholderView.setVisibility(View.VISIBLE);
            // Only a new or failed web view loads. A reused view still loading keeps loading. An
            // empty reference loads nothing and leaves the placeholder up.
            if ((!reused || _webView.isAnErrorOccurred()) && !TextUtils.isEmpty(widget.getReference())) {
                _webView.loadUrl(widget.getReference());
            }
        }
    }

    /**
     * Shows the page in place of the placeholder.
     */
    public void onCellWebViewDisplayFinished() {
        _placeholderView.setVisibility(View.GONE);
        if (_webView != null) {
            _webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The placeholder stays in place of a page that failed.
     */
    public void onCellWebViewDisplayError(String url) {
        Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Can not display " + url);
        if (_webView != null) {
            // Kept INVISIBLE rather than GONE, so the web view keeps its layout space.
            _webView.setVisibility(View.INVISIBLE);
        }
        _placeholderView.setVisibility(View.VISIBLE);
    }
}
