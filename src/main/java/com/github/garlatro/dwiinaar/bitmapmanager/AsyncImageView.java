/*
 * Shows bitmaps from BitmapCache in an ImageView. load subscribes the view to a key and asks for a
 * decode, and the cache's callbacks switch the image between the transformed bitmap and the
 * default drawable. _key is the wanted key and _loadedKey the one actually shown. Detaching
 * cancels the wanted key, unsubscribes and goes back to the default; attaching asks again only
 * when nothing is shown.
 */
package com.github.garlatro.dwiinaar.bitmapmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * ImageView showing the bitmap of a {@link BitmapCache.Key}, loaded in the background, and a default
 * drawable meanwhile. The key is let go while the view is detached.
 */
public class AsyncImageView extends ImageView implements BitmapCache.Listener {

    /**
     * One options object per view, cleared on each request and cancelled on detach.
     */
    protected final BitmapCache.Options _options = new BitmapCache.Options();

    /**
     * Drawable shown while no bitmap is loaded.
     */
    protected Drawable _default;

    /**
     * Key of the bitmap shown or being loaded.
     */
    protected BitmapCache.Key _key;

    /**
     * Key of the bitmap on screen, or null while the default shows. It lets load skip a repeated
     * request and lets an eviction tell whether it concerns this view.
     */
    private BitmapCache.Key _loadedKey;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, @DrawableRes int defaultResource) {
        super(context);
        setDefaultDrawable(context.getResources().getDrawable(defaultResource));
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDefaultDrawable(Drawable drawable) {
        _default = drawable;
        // The default replaces the image only when no bitmap is shown, so setting it late does not
        // hide a loaded bitmap.
        if (_loadedKey == null) {
            setImageDrawable(_default);
        }
    }

    public void setImageFile(@NonNull File file) {
        load(BitmapCache.getKey(file));
    }

    /**
     * Shows the bitmap of the key, once loaded.
     */
    public void load(@NonNull BitmapCache.Key key) {
        // Returns only when the key is both wanted and shown. A key still loading is asked for
        // again, and BitmapCache ignores that while a decode is pending.
        if (key.equals(_key) && key.equals(_loadedKey)) {
            return;
        }
        // Switching keys drops the old subscription, so the old key's later callbacks no longer
        // reach this view.
        if (_key != null && !_key.equals(key)) {
            BitmapCache.unsubscribe(_key, this);
        }
        _key = key;
        BitmapCache.subscribe(key, this);
        // Clears a cancel left by an earlier detach.
        _options.mCancel = false;
        BitmapCache.asyncDecode(key, _options);
    }

    /**
     * Called when a loaded drawable is shown.
     */
    public void onDrawableVisible(BitmapCache.Key key, Drawable visibleDrawable, View view) {
    }

    /**
     * The drawable shown for a loaded bitmap.
     */
    protected Drawable transformDrawable(Bitmap bitmap) {
        return new BitmapDrawable(getResources(), bitmap);
    }

    @Override
    public void onBitmapLoaded(@NonNull final BitmapCache.Key key, @NonNull final Bitmap value) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // A bitmap for a key the view no longer wants, such as after the view was given a
                // new key, is ignored.
                if (_key == null || !key.equals(_key)) {
                    return;
                }
                _loadedKey = key;
                setImageDrawable(transformDrawable(value));
                onDrawableVisible(key, getDrawable(), AsyncImageView.this);
            }
        };
        // Runs at once on the main thread; from any other thread it is posted to the view, because
        // the view may only change on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            post(show);
        }
    }

    @Override
    public void onBitmapEvicted(@NonNull BitmapCache.Key key, boolean wasLoaded, @NonNull Bitmap oldBitmap, @Nullable Bitmap newAutoscaledBitmap) {
        // A smaller replacement bitmap is shown like a new load. Otherwise the view goes back to
        // the default only if the evicted key is the one on screen.
        if (newAutoscaledBitmap != null) {
            onBitmapLoaded(key, newAutoscaledBitmap);
        } else if (key.equals(_loadedKey)) {
            _loadedKey = null;
            setImageDrawable(_default);
        }
    }

    @Override
    public void onBitmapDecodingError(@NonNull BitmapCache.Key key, @NonNull Throwable error) {
        // Compared with the wanted key rather than the shown one, because a failed decode never
        // became the shown key.
        if (key.equals(_key)) {
            _loadedKey = null;
            setImageDrawable(_default);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks again only when a key is set but nothing is shown, as after a detach cleared
        // _loadedKey.
        if (_key != null && _loadedKey == null) {
            BitmapCache.subscribe(_key, this);
            _options.mCancel = false;
            BitmapCache.asyncDecode(_key, _options);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (_key != null) {
            // First drops a decode that has not started, then marks the options cancelled so a
            // decode already running neither caches nor delivers. After that it unsubscribes and
            // shows the default, letting go of the bitmap.
            BitmapCache.cancelPending(_key);
            _options.requestCancelDecode();
            BitmapCache.unsubscribe(_key, this);
            _loadedKey = null;
            setImageDrawable(_default);
        }
    }
}
