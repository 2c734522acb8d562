/*
 * Shows a remote image in an ImageView. setUrl first looks for the image in the ImageLoader memory
 * cache, using an identifier built from the URL and the current processor. Only when the image is
 * absent does it show the default image and start a background load through reload. The load
 * callbacks apply a result only while the view's URL and processor still give the identifier
 * captured when the load started, so a view switched to another URL ignores late results. At most
 * one request is tracked, and it is cancelled before each new load.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralvavan.utils.greendroid.ImageLoader;
import com.ralvavan.utils.greendroid.ImageProcessor;

import java.util.concurrent.Future;

/**
 * ImageView showing an image loaded from a URL in the background, a default image meanwhile or on
 * failure.
 */
public class AsyncImageView extends ImageView {

    /**
     * Told of the loading of the image.
     */
    public interface OnImageViewLoadListener {

        void onLoadingStarted(AsyncImageView imageView);

        void onLoadingEnded(AsyncImageView imageView, Bitmap image);

        void onLoadingFailed(AsyncImageView imageView, Throwable throwable);

        /**
         * The image was in the memory cache and is shown at once.
         */
        void onImageAlreadyLoaded(AsyncImageView imageView);
    }

    /**
     * URL currently shown or being loaded; null means only the default image is shown.
     */
    private String _url;
    private String _destinationFilename;
    /**
     * Passed to ImageLoader.load on the next reload, so changing it takes effect only with a new
     * load.
     */
    private boolean _saveImageInCache = true;
    private ImageProcessor _imageProcessor;
    /**
     * The three default sources are kept mutually exclusive by the setters, and showDefault tries
     * them in bitmap, drawable, resource order; a resource id of 0 means none.
     */
    private Drawable _defaultDrawable;
    private Bitmap _defaultBitmap;
    private int _defaultResId = 0;
    /**
     * Image shown for _url. Non-null makes setUrl skip a repeat of the same URL and keeps
     * showDefaultIfEmpty from covering it.
     */
    private Bitmap _bitmap;
    /**
     * Pending background load, or null when none; reload overwrites it, so cancel must run first.
     */
    private Future<?> _request;
    private OnImageViewLoadListener _listener;
    private boolean _enableFitBottom = false;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Key of the image of the URL processed by the processor in the image caches.
     */
    public static String getBitmapIdentifier(String url, String destinationFilename, ImageProcessor imageProcessor) {
        // Same key as setUrl and reload use, so callers can look up what this view puts in the
        // cache.
        return ImageLoader.identifier(url, imageProcessor);
    }

    public void setOnImageViewLoadListener(OnImageViewLoadListener listener) {
        _listener = listener;
    }

    public void setImageProcessor(ImageProcessor imageProcessor) {
        _imageProcessor = imageProcessor;
    }

    public void setDefaultImageResource(int resId) {
        _defaultResId = resId;
        _defaultDrawable = null;
        _defaultBitmap = null;
        // Replaces the picture only when no loaded image is shown, so a new default never hides a
        // loaded one.
        showDefaultIfEmpty();
    }

    public void setDefaultImageDrawable(Drawable drawable) {
        _defaultDrawable = drawable;
        _defaultBitmap = null;
        _defaultResId = 0;
        showDefaultIfEmpty();
    }

    public void setDefaultImageBitmap(Bitmap bitmap) {
        _defaultBitmap = bitmap;
        _defaultDrawable = null;
        _defaultResId = 0;
        showDefaultIfEmpty();
    }

    public boolean isEnableFitBottom() {
        return _enableFitBottom;
    }

    public void setEnableFitBottom(boolean enableFitBottom) {
        _enableFitBottom = enableFitBottom;
    }

    public void setUrl(String url) {
        // No destination file, and the image is saved in the disk cache.
        setUrl(url, null, true);
    }

    public void setUrl(String url, String destinationFilename) {
        setUrl(url, destinationFilename, true);
    }

    /**
     * Shows the image of the URL: at once when in the memory cache, else after loading it.
     *
     * @param saveImageInCache also keep the image in the disk cache
     */
    public void setUrl(String url, String destinationFilename, boolean saveImageInCache) {
        // The shortcut needs a loaded bitmap. The same URL while still loading cancels and
        // restarts the load, and a null URL never takes this path.
        if (url != null && url.equals(_url) && _bitmap != null) {
            return;
        }
        // Cancel before _url changes; the callbacks also compare identifiers, so a result that
        // still arrives for the old URL is dropped.
        cancel();
        _url = url;
        _destinationFilename = destinationFilename;
        _saveImageInCache = saveImageInCache;
        _bitmap = null;
        if (url == null) {
            showDefault();
            return;
        }
        // The identifier uses the current processor, so the processor must be set before the URL
        // or the lookup uses the old one.
        Bitmap cached = ImageLoader.getCached(ImageLoader.identifier(url, _imageProcessor));
        if (cached != null) {
            _bitmap = cached;
            setImageBitmap(cached);
            if (_listener != null) {
                _listener.onImageAlreadyLoaded(this);
            }
        } else {
            // The default stays visible until the load ends; reload cancels again, which does
            // nothing since _request is already null.
            showDefault();
            reload();
        }
    }

    /**
     * Loads the image of the URL again.
     */
    public void reload() {
        if (_url == null) {
            return;
        }
        cancel();
        // Captured at request time and compared in both callbacks with the identifier of the
        // view's current URL and processor.
        final String identifier = ImageLoader.identifier(_url, _imageProcessor);
        if (_listener != null) {
            _listener.onLoadingStarted(this);
        }
        _request = ImageLoader.load(_url, _destinationFilename, _saveImageInCache, _imageProcessor, new ImageLoader.Callback() {
            @Override
            public void onImageLoaded(String loadedIdentifier, Bitmap bitmap) {
                // Example: the view gets URL A, then URL B before A finishes. A's identifier no
                // longer matches B's, so A's bitmap is not shown, and _request, which now holds
                // B's load, is left alone.
                if (_url == null || !identifier.equals(ImageLoader.identifier(_url, _imageProcessor))) {
                    return;
                }
                _request = null;
                _bitmap = bitmap;
                setImageBitmap(bitmap);
                if (_listener != null) {
                    _listener.onLoadingEnded(AsyncImageView.this, bitmap);
                }
            }

            @Override
            public void onImageFailed(String failedIdentifier, Throwable error) {
                if (_url == null || !identifier.equals(ImageLoader.identifier(_url, _imageProcessor))) {
                    return;
                }
                _request = null;
                // _bitmap stays null after a failure, so isLoaded is false and a later setUrl with
                // the same URL loads it again.
                showDefault();
                if (_listener != null) {
                    _listener.onLoadingFailed(AsyncImageView.this, error);
                }
            }
        });
    }

    public boolean isLoaded() {
        return _bitmap != null;
    }

    private void cancel() {
        if (_request != null) {
            // cancel(false) does not interrupt a load that is already running.
            _request.cancel(false);
            _request = null;
        }
    }

    private void showDefaultIfEmpty() {
        if (_bitmap == null) {
            showDefault();
        }
    }

    private void showDefault() {
        if (_defaultBitmap != null) {
            setImageBitmap(_defaultBitmap);
        } else if (_defaultDrawable != null) {
            setImageDrawable(_defaultDrawable);
        } else if (_defaultResId != 0) {
            setImageResource(_defaultResId);
        } else {
            // With no default set, the view is emptied rather than keeping the previous picture.
            setImageDrawable(null);
        }
    }
}
