/*
 * Shows one strip of a sliced image. Each loaded bitmap is wrapped in a PartialImageDrawable that
 * draws only the part chosen by an offset and a size ratio along the strip's orientation. Setters
 * store their value for drawables built later and also push it into the current one. A flip runs
 * in order: changeState collapses the strip, onAnimationEnd swaps the content (a new offset in
 * puzzle mode, a new image index otherwise) and grows it back, then the listener is told.
 * setImageIndex can crop the source to the parent's aspect ratio before loading.
 */
package com.ralvavan.dp.reader.layoutelements.slice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;
import com.github.garlatro.dwiinaar.bitmapmanager.AsyncImageView;
import com.github.garlatro.dwiinaar.bitmapmanager.BitmapCache;

import java.io.File;
import java.util.List;

/**
 * PartialImageDrawable wrapped in a {@link AsyncImageView}
 */
public class PartialImageView extends AsyncImageView implements Animation.AnimationListener {

    /**
     * Image sources from the slice description; setImageIndex indexes into this list, so an index
     * must be below its size.
     */
    private List<FileSource> _images;
    /**
     * Fixed at construction from the slice mode; decides whether a flip changes the offset or the
     * image.
     */
    private boolean _isPuzzle;

    public PartialImageView(final Context context, final LESliceDescription options, final LESliceDescription.SliceGameSettings rule) {
        super(context);
        _images = options.getImages();
        _isPuzzle = rule.getSliceMode().isPuzzle();
    }

    /**
     * Offset and size ratio are fractions of the parent along the slicing axis; they are kept here
     * so transformDrawable can hand them to a drawable created after they were set.
     */
    private float _startOffset;
    private float _finalSizeRatio;
    private boolean _isVerticallyOrientated;
    private Bitmap _bitmap;

    public float getOffset() {
        return _startOffset;
    }

    /**
     * The drawable is cast, so it must be null or one built by transformDrawable; the same holds
     * in setFinalSize and setOrientation.
     */
    public void setOffset(final float offset) {
        _startOffset = offset;
        final PartialImageDrawable drawable = (PartialImageDrawable) getDrawable();

        if (drawable != null) {
            drawable.setOffset(offset);
        }
    }

    public void setFinalSize(final float finalSizeRatio) {
        _finalSizeRatio = finalSizeRatio;
        final PartialImageDrawable drawable = (PartialImageDrawable) getDrawable();

        if (drawable != null) {
            drawable.setFinalSize(finalSizeRatio);
        }
    }

    /**
     * Called for each loaded bitmap; keeps the raw bitmap for getBitmap and builds the drawable
     * from the stored offset, size and orientation.
     */
    @Override
    protected Drawable transformDrawable(Bitmap bitmap) {
        _bitmap = bitmap;

        return new PartialImageDrawable(new BitmapDrawable(getResources(), bitmap), _startOffset, _finalSizeRatio, _isVerticallyOrientated);
    }

    public Bitmap getBitmap() {
        return _bitmap;
    }

    /**
     * Strip thickness in pixels: a vertical strip measures across the width, so a width of 900 and
     * a ratio of 1/3 give 300.
     */
    public float getActualSize() {
        if (_isVerticallyOrientated)
            return getWidth() * _finalSizeRatio;
        return getHeight() * _finalSizeRatio;
    }

    /**
     * Center along the other axis, which the container compares with the touch point to pick the
     * cycle direction.
     */
    public float getMiddlePoint() {
        if (_isVerticallyOrientated)
            return getHeight() / 2;
        return getWidth() / 2;
    }

    /**
     * Sets whether the strip is laid out vertically or horizontally
     * @param direction
     */
    public void setOrientation(final LESliceDescription.SliceOrientation direction) {
        _isVerticallyOrientated = direction.isVertical();
        final PartialImageDrawable drawable = (PartialImageDrawable) getDrawable();

        if (drawable != null) {
            drawable.setOrientation(_isVerticallyOrientated);
        }
    }

    private Rect _parentContainer;

    public void setParentContainer(final Rect parentContainer) {
        _parentContainer = parentContainer;
    }

    private ScaleAnimation _scaleDownAnimation;
    private ScaleAnimation _scaleUpAnimation;
    private StripAnimationListener _listener;
    private Number _nextState;

    /**
     * Both animations are built on the first call from the orientation set at that time, then
     * reused. Vertical strips collapse in height around a pivot at their right edge and half
     * height; horizontal strips collapse in width around their center and bottom edge. Each lasts
     * 150 ms and keeps its end state, so the strip stays hidden between the two halves.
     */
    public void changeState(final Number state, final StripAnimationListener listener) {
        if (_scaleDownAnimation == null || _scaleUpAnimation == null) {
            if (_isVerticallyOrientated) {
                _scaleDownAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                _scaleUpAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            } else {
                _scaleDownAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
                _scaleUpAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
            }

            _scaleDownAnimation.setDuration(150);
            _scaleDownAnimation.setFillAfter(true);
            _scaleDownAnimation.setAnimationListener(this);

            _scaleUpAnimation.setDuration(150);
            _scaleUpAnimation.setFillAfter(true);
            _scaleUpAnimation.setAnimationListener(this);
        }

        // Stored before starting so onAnimationEnd knows what to show and whom to notify; a new
        // call before the flip ends overwrites both.
        _listener = listener;
        _nextState = state;

        startAnimation(_scaleDownAnimation);
    }

    public Number getNextState() {
        return _nextState;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        // Halfway point: the content is swapped while the strip is collapsed, then it grows back.
        if (animation == _scaleDownAnimation) {
            if(_isPuzzle)
                setOffset(_nextState.floatValue());
            else
                setImageIndex(_nextState.intValue());

            startAnimation(_scaleUpAnimation);
        } else if (animation == _scaleUpAnimation) {
            // Reported only once the strip is fully visible again.
            _listener.onStripFlipped(this);
        } else {
            Log.e("ERROR", "No such animation : " + animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    public void setImageIndex(final int imageIndex) {
        // Without a parent rect the whole file is loaded with no crop.
        if(_parentContainer == null) {
            final FileSource fileSource = _images.get(imageIndex);
            super.setImageFile(new File(fileSource.getAbsoluteFilePath()));
            return;
        }

        final FileSource fileSource = _images.get(imageIndex);

        final File file = new File(fileSource.getAbsoluteFilePath());
        final Rect outPadding = new Rect();

        // Decoding bounds only reads the source size without allocating pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileSource.getAbsoluteFilePath(), options);

        final int srcWidth = options.outWidth;
        final int srcHeight = options.outHeight;
        final float parentRatio = (float) _parentContainer.right / _parentContainer.bottom;

        // Picks the largest source area with the parent's aspect ratio. Parent 1000x500 (ratio 2)
        // and source 800x600 (ratio 1.33): the parent is wider, so the width stays 800 and the
        // height becomes 400.
        if(parentRatio > (float) srcWidth / srcHeight) { // fitX
            outPadding.right = srcWidth;
            outPadding.bottom = (int)(outPadding.right / parentRatio);
        } else { // fitY
            outPadding.bottom = srcHeight;
            outPadding.right = (int)(outPadding.bottom * parentRatio);
        }

        // Centers that area: the right value read before the assignment is added to the margin
        // just stored in left. Continuing the example, left 0 and right 800, top 100 and bottom
        // 500, giving (0, 100, 800, 500).
        outPadding.right += outPadding.left = Math.abs(outPadding.right - srcWidth) / 2;
        outPadding.bottom += outPadding.top = Math.abs(outPadding.bottom - srcHeight) / 2;

        // The crop rect is passed to the cache for the file's key before that key is loaded.
        final BitmapCache.Key key = BitmapCache.getKey(file);
        BitmapCache.reconfigure(key, Bitmap.Config.ARGB_8888, 1, 0, 0, outPadding);

        super.load(key);
    }

    private Runnable _loadedCallback;

    /**
     * The callback is stored before the load starts, so a bitmap delivered at once from the cache
     * also triggers it.
     */
    public void setImageIndex(final int imageIndex, Runnable onImageLoaded) {
        _loadedCallback = onImageLoaded;
        setImageIndex(imageIndex);
    }

    @Override
    public void onBitmapLoaded(@NonNull final BitmapCache.Key key, @NonNull final Bitmap bitmap){
        // The parent call runs first; the callback then runs on the main thread, directly or
        // posted, and is cleared so it fires at most once per setImageIndex call.
        super.onBitmapLoaded(key, bitmap);

        if(_loadedCallback != null) {
            if(Looper.myLooper() == Looper.getMainLooper())
                _loadedCallback.run();
            else
                post(_loadedCallback);
            _loadedCallback = null;
        }
    }
}
