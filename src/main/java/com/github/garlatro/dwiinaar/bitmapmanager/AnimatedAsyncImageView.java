/*
 * Shows a placeholder image until a bitmap loaded asynchronously through BitmapCache is ready,
 * then swaps it in, cross-fading when loading took noticeable time. A placeholder ImageView sits
 * underneath the content ImageView in the frame. load(key) subscribes this view to the key and
 * requests a decode; the cache then calls onBitmapLoaded, onBitmapEvicted or
 * onBitmapDecodingError. Each UI change runs on the main thread, posting when called from
 * elsewhere. Window attach and detach pause and resume loading while keeping _key, and onDraw asks
 * for the decode again when no bitmap is shown yet.
 */
package com.github.garlatro.dwiinaar.bitmapmanager;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.framework.R;

import java.io.File;
import java.net.URL;

public class AnimatedAsyncImageView extends FrameLayout implements BitmapCache.Listener {
  private final static long ANIM_TIME = 250;
  private final static boolean DEBUG = false;

  /**
   * Reused for every decode request; its mCancel flag is reset to false before each asyncDecode
   * and pause() asks it to cancel.
   */
  protected final BitmapCache.Options _options = new BitmapCache.Options();

  /**
   * _default holds the placeholder and is added first, so _image draws on top of it.
   */
  protected ImageView _default, _image;
  /**
   * The key currently wanted; callbacks for any other key are ignored, and null means nothing to
   * load.
   */
  protected BitmapCache.Key _key;
  /**
   * Uptime when load(key) last started; onBitmapLoaded compares it with now to choose fade or
   * instant swap.
   */
  protected long _loadingStart;

  public AnimatedAsyncImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    buildUi();

    final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DwiinaarAsyncImageView, defStyleAttr, 0);
    setDefaultDrawable(typedArray.getDrawable(R.styleable.DwiinaarAsyncImageView_loadingDrawable));
    typedArray.recycle();
  }

  public AnimatedAsyncImageView(Context context, AttributeSet attrs, int defStyleAttr, @DrawableRes int defStyleRes) {
    super(context, attrs, defStyleAttr);
    buildUi();
    // defStyleRes is used here as the placeholder drawable's resource id.
    setDefaultDrawableRessource(defStyleRes);
  }

  public AnimatedAsyncImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private void buildUi() {
    this.addView(_default = new ImageView(this.getContext()));
    this.addView(_image = new ImageView(this.getContext()));
    // FrameLayout skips onDraw by default; without this the decode retry in onDraw would never
    // run.
    setWillNotDraw(false);
  }

  public void setDefaultDrawable(Drawable drawable) {
    _default.setImageDrawable(drawable);
  }

  public void setDefaultDrawableRessource(@DrawableRes int id) {
    setDefaultDrawable(this.getContext().getResources().getDrawable(id));
  }

  /**
   * Subclasses can override this to wrap or alter the bitmap before it is shown.
   */
  protected Drawable transformDrawable(final Bitmap value) {
    return new BitmapDrawable(getResources(), value);
  }

  /**
   * Does nothing here; called after the new drawable is set on _image, for subclasses to hook.
   */
  public void onDrawableVisible(BitmapCache.Key loadedKey, Drawable visibleDrawable, View view) {
  }

  @Override public void onBitmapLoaded(@NonNull final BitmapCache.Key key, @NonNull final Bitmap value) {
    // Drops late results for a key that has since been replaced or cleared.
    if (!key.equals(_key)) return;

    final Runnable updatePicture;
    // Fade in only when the bitmap was not available almost immediately
    if (SystemClock.uptimeMillis() - _loadingStart > 5) {
      updatePicture = new Runnable() {
        @Override public void run() {
          fallbackToDefault();
          _image.setImageDrawable(transformDrawable(value));
          onDrawableVisible(_key, _image.getDrawable(), _image);

          // Starting at alpha 0 over a fully opaque placeholder, _image fades in over 250 ms while
          // _default fades out and then becomes GONE; a bitmap ready 40 ms after load takes this
          // path, one ready after 3 ms the instant path.
          _image.setAlpha(0.0f);
          _default.setAlpha(1.0f);
          _image.setVisibility(VISIBLE);

          _image.animate().alpha(1.0f).setDuration(ANIM_TIME).setListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {}

            @Override public void onAnimationEnd(Animator animation) {
              _image.clearAnimation();
            }

            @Override public void onAnimationCancel(Animator animation) {}

            @Override public void onAnimationRepeat(Animator animation) {}
          });

          _default.animate().alpha(0.0f).setDuration(ANIM_TIME).setListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {}

            @Override public void onAnimationEnd(Animator animation) {
              _default.setVisibility(GONE);
              _default.clearAnimation();
            }

            @Override public void onAnimationCancel(Animator animation) {}

            @Override public void onAnimationRepeat(Animator animation) {}
          });
        }
      };
    }
    else {
      updatePicture = new Runnable() {
        @Override public void run() {
          fallbackToDefault();
          _image.setImageDrawable(transformDrawable(value));
          onDrawableVisible(_key, _image.getDrawable(), _image);
          _image.setVisibility(VISIBLE);
          _default.setVisibility(GONE);
        }
      };
    }

    if (Looper.myLooper() == Looper.getMainLooper()) updatePicture.run();
    else post(new Runnable() {
      @Override public void run() {
        // The key is checked again because load() may switch keys before the posted runnable runs.
        if (key.equals(_key)) updatePicture.run();
      }
    });
  }

  @Override public void onBitmapEvicted(
      @NonNull BitmapCache.Key key, boolean wasLoaded, @NonNull Bitmap oldBitmap, @Nullable Bitmap newAutoscaledBitmap) {
    // A bitmap already shown is dropped for the placeholder; otherwise a rescaled replacement,
    // when given, is handled like a fresh load.
    if (wasLoaded) fallbackToDefault();
    else if (newAutoscaledBitmap != null) onBitmapLoaded(key, newAutoscaledBitmap);
  }

  @Override public void onBitmapDecodingError(@NonNull BitmapCache.Key key, @NonNull Throwable error) {
    fallbackToDefault();
    // Unsubscribing and clearing _key stops the retries in load() and onDraw after a failed
    // decode.
    if (_key != null) BitmapCache.unsubscribe(_key, this);
    _key = null;
  }

  public void pause() {
    // _key is kept, so load() can later subscribe and decode again.
    BitmapCache.cancelPending(_key);
    _options.requestCancelDecode();
    if (_key != null) {
      BitmapCache.unsubscribe(_key, this);
    }
    fallbackToDefault();
  }

  public void load() {
    // _key is cleared before calling load(key) because that method does nothing when the key is
    // unchanged.
    if (_key != null) {
      final BitmapCache.Key key = _key;
      BitmapCache.unsubscribe(key, this);
      _key = null;
      load(key);
    }
  }

  /* Overrides */

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    pause();
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // A bitmap still shown after reattaching does not need reloading.
    if (_image.getDrawable() == null)
      load();
  }

  @Override public void onStartTemporaryDetach() {
    super.onStartTemporaryDetach();
    pause();
  }

  @Override public void onFinishTemporaryDetach() {
    super.onFinishTemporaryDetach();
    load();
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Re-requests the decode while a key is set but no bitmap is shown, for example after a pause.
    if (_image.getDrawable() == null && _key != null) {
      _options.mCancel = false;
      BitmapCache.asyncDecode(_key, _options);
    }
  }

  public void load(@NonNull final BitmapCache.Key key) {
    // Loading the key that is already current is a no-op, so repeated setImage calls do not
    // restart the decode.
    if (!key.equals(_key)) {
      if (_key != null) BitmapCache.unsubscribe(_key, this);
      fallbackToDefault();

      _key = key;

      // Subscription comes before asyncDecode so the listener is already registered when the
      // result arrives.
      BitmapCache.subscribe(_key, this);
      _loadingStart = SystemClock.uptimeMillis();
      _options.mCancel = false;
      BitmapCache.asyncDecode(_key, _options);
    }
  }

  public void setImageFile(@NonNull File file) {
    load(BitmapCache.getKey(file));
  }

  public void setImageURL(@NonNull URL value) {
    load(BitmapCache.getKey(value));
  }

  public void setImageResource(int id) {
    load(BitmapCache.getKey(getContext(), id));
  }

  private void fallbackToDefault() {
    // View changes must happen on the main thread, so calls from other threads are posted to it.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      innerFallbackToDefault();
    }
    else {
      post(new Runnable() {
        @Override public void run() {
          innerFallbackToDefault();
        }
      });
    }
  }

  private void innerFallbackToDefault() {
    _image.setVisibility(View.GONE);
    _image.setImageDrawable(null);
    _default.setVisibility(VISIBLE);
  }

  @Nullable public Drawable getImageDrawable() {
    // Returns the loaded bitmap's value when one is shown, otherwise the placeholder's; the two
    // getters below follow the same rule.
    return _image.getDrawable() != null
        ? _image.getDrawable()
        : _default.getDrawable();
  }


  @Nullable public Matrix getImageMatrix() {
    return _image.getDrawable() != null
        ? _image.getImageMatrix()
        : _default.getImageMatrix();
  }


  @TargetApi(16) public float getImageAlpha() {
    return _image.getDrawable() != null
        ? _image.getAlpha()
        : _default.getAlpha();
  }

  public boolean loaded() {
    return _image.getDrawable() != null;
  }
}
