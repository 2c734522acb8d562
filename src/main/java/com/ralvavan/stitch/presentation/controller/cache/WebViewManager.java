package com.ralvavan.stitch.presentation.controller.cache;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ralvavan.stitch.presentation.view.customview.ExtendedWebView;
import com.ralvavan.utils.cache.CacheService;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Singleton class to get WebView object to display it on the current rendering.
 */
public final class WebViewManager {

    /**
     * Singleton Holder.
     */
    private static class WebViewManagerHolder {
        /**
         * Singleton instance.
         */
        private static final WebViewManager INSTANCE = new WebViewManager();
    }
    
    /** Web view cache service. */
    private final CacheService<String, WebView> _webCellViewCache;
    
    /** 
     * @description Returns the value of the INSTANCE field.
     * @return the WebViewManager instance.
     */
    public static WebViewManager getInstance() {
        return WebViewManagerHolder.INSTANCE;
    }
    
    /**
     * @description Private constructor to make the singleton more safe.
     */
    private WebViewManager() {
        // The cache holds up to 10 web views; one hour is passed as microseconds, 3,600,000,000.
        _webCellViewCache = new CacheService<String, WebView>(10, TimeUnit.HOURS.toMicros(1));
    }

    /**
     * Gets Web view.
     * Gets WebView by its hash.
     * @param hashCode the hash code
     * @return the web view
     */
    public WebView getWebView(String hashCode) {
        // An empty or null key always misses without touching the cache.
        return TextUtils.isEmpty(hashCode) ? null : _webCellViewCache.get(hashCode);
    }

    /**
     * Gets Web view.
     * Get WebView by its hash and removed it from cache.
     * @param hashCode the hash code
     * @return the web view
     */
    public WebView poolWebView(String hashCode) {
        // Unlike getWebView, this takes the view out of the cache, so a second call with the same
        // key gets nothing.
        return TextUtils.isEmpty(hashCode) ? null : _webCellViewCache.pool(hashCode);
    }

    /**
     * Put webView in cache.
     * @param hashCode the hash code
     * @param webView the web view
     */
    public void cacheWebView(String hashCode, WebView webView) {
    	// An empty key is silently dropped, matching the lookups that never find one.
    	if (!TextUtils.isEmpty(hashCode)) {
            _webCellViewCache.put(hashCode, webView);
    	}
    }

    /**
    * Remove webView from cache.
    * @param webView the web view
    */
    public void remove(ExtendedWebView webView) {
        _webCellViewCache.removeValue(webView);
    }
    
    /**
     * Clear wih current context.
     *
     * @param context the context
     */
    public void clear(Context context) {
    	Map<String, WebView> webCells = _webCellViewCache.getAll();
    	for (Map.Entry<String, WebView> entry : webCells.entrySet()) {

			// Identity comparison removes only views created with this exact context, for example
			// an activity being torn down.
			if (entry.getValue().getContext() != null && entry.getValue().getContext() == context) {
				_webCellViewCache.removeKey(entry.getKey());
			}
		}
    	
    }

	public boolean isEmpty() {
		// The null check is defensive; the final field is always set in the constructor.
		return (_webCellViewCache == null || _webCellViewCache.size() == 0);
	}
}
