/*
 * Wraps one transparent WebView that renders an image's HTML caption inside a small page carrying
 * the CSS given at construction. updateModel builds and loads that page for each image, and
 * initLayoutParams stretches the inner view again after the parent resizes this frame.
 */
package com.ralvavan.dp.reader.gallery.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.webview.WebViewConfiguration;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

public class GalleryWebView extends FrameLayout {
	
	private LEImageDescription _imageDescription;	
	private WebView _webView;
	private String _imageHTMLDescription;
	/**
	 * May be null when the stylesheet file could not be read.
	 */
	private String _css;
	
	/**
	 * Create a new web view showing image captions styled with the given CSS
	 * @param activity
	 * @param cssText
	 */
	public GalleryWebView(Context activity, String cssText) {
		super(activity);
		_css=cssText;
		buildUI();
	}
	
	/**
	 * The XML constructors skip buildUI, so _webView stays null; only initLayoutParams checks for
	 * that.
	 */
	public GalleryWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	@SuppressLint("NewApi")
    private void buildUI(){
		_webView = new WebView(getContext());
		_webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				
		WebViewConfiguration.applyHTML5Configuration(_webView);
		setBackgroundColor(Color.TRANSPARENT);
		
		if (Build.VERSION.SDK_INT >= 11) {
	        // A software layer only exists from API 11 onward, hence the version check.
	        _webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);        
	    }
		
		_webView.setBackgroundColor(Color.TRANSPARENT);
		_webView.setInitialScale(1);
		addView(_webView);	
	}
	
	public void initLayoutParams(){
		if(_webView!=null){
		      _webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));    
		}
	}
	
	/**
	 * Load the HTML caption of the given image
	 * @param imageDescription
	 */
	public void updateModel(LEImageDescription imageDescription) {
		_imageDescription = imageDescription;	
		_imageHTMLDescription = _imageDescription.getHtmlCaption();
		// With a null base URL, the caption HTML cannot resolve relative links. A null _css or
		// caption is concatenated as the text "null". The viewport is fixed to the device width
		// with user zoom disabled.
		_webView.loadDataWithBaseURL(null,"<html ><head> <style type=\"text/css\">"+_css+"</style> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" /> </head> <body > "+_imageHTMLDescription+"</body></html>",												
				"text/html", "UTF-8", null);
		requestLayout();

	}
	
	/**
	 * Reload the web view
	 */
	public void refresh() {
		_webView.reload();
		invalidate();
	}
	
}
