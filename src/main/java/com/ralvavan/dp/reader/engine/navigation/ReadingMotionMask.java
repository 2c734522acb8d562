/*
 * Draws a translucent overlay across the whole view with a path-shaped hole left uncovered, and
 * strokes a border along the hole's edge. A caller passes a path in unscaled coordinates and a
 * style description to setRelativePathClip. That method restyles the paints and has updateClip
 * build the drawn path: the caller's path scaled by the parent container's current scale, then
 * shifted by the description's shadow offset. onSizeChanged repeats that transform once a
 * description is present. onDraw uses the transformed path and the last known view size.
 * enableQuality and disableQuality switch smoothing on the stroke paints.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotionDescription;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

public class ReadingMotionMask extends RemoveableLinearLayout {

    private Paint _gradientShadowPaint;
    private Paint _borderPaint;
    /**
     * Transformed copy that onDraw actually uses; while it is null, onDraw paints nothing.
     */
    private Path _pathClip;
    /**
     * Caller's path in unscaled coordinates. It is kept so that each rescale starts from it
     * instead of compounding earlier transforms.
     */
    private Path _originalPathClip;
    private ReadingMotionDescription _readingMotionDesc;
    /**
     * Extent of the filled overlay, taken from onSizeChanged; it stays 0 by 0 until the first
     * layout pass.
     */
    private Constants.Size _size;
    private Paint _maskPaint;
    private Paint clearPaint = new Paint();
    /**
     * Supplies the zoom scale used by updateClip.
     */
    private LayoutContainer _parent;

    /**
     * Constructor.
     *
     * @param context the {@link Context}.
     * @param parent the {@link LayoutContainer}.
     */
    public ReadingMotionMask(Context context, LayoutContainer parent) {
        super(context);
        _parent = parent;
        buildUI();
    }

    protected void buildUI() {

        setBackgroundColor(Color.TRANSPARENT);

        // No clip at start, so nothing is drawn until setRelativePathClip runs.
        _pathClip = null;
        _size = new Constants.Size(0.0, 0.0);

        clearPaint.setColor(Color.TRANSPARENT);

        _maskPaint = new Paint();
        // Default overlay is white at alpha 128 of 255, about half transparent;
        // setRelativePathClip replaces it with the description's background color.
        _maskPaint.setColor(Color.argb(128, 255, 255, 255));

        // Create shadow masking path
        _gradientShadowPaint = new Paint();

        // Clear inner so that we render only the outer shadow
        _gradientShadowPaint.setColor(Color.BLACK);
        _gradientShadowPaint.setStyle(Paint.Style.STROKE);
        _gradientShadowPaint.setStrokeWidth(5);
        _gradientShadowPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.OUTER));

        // Border path
        _borderPaint = new Paint();
        _borderPaint.setColor(Color.BLACK);
        _borderPaint.setStyle(Paint.Style.STROKE);
        _borderPaint.setStrokeWidth(5);
    }

    /**
     * A null description falls back to the one built by createReadingMotionDescription, so the
     * later getters always have an object to read.
     */
    public void setRelativePathClip(Path relativePath, ReadingMotionDescription readingMotionDescription) {
        _originalPathClip = relativePath;
        if (readingMotionDescription == null) {
            _readingMotionDesc = ReadingMotionDescription.createReadingMotionDescription();
        } else {
            _readingMotionDesc = readingMotionDescription;
        }

        // Update attribute of paints
        _maskPaint.setColor(_readingMotionDesc.getBackgroundColor());

        _gradientShadowPaint.setStrokeWidth(_readingMotionDesc.getBorderWidth());
        _gradientShadowPaint.setColor(_readingMotionDesc.getShadowColor());
        _gradientShadowPaint.setMaskFilter(new BlurMaskFilter(_readingMotionDesc.getShadowBlur(),
                BlurMaskFilter.Blur.OUTER));
        _gradientShadowPaint.setStrokeJoin(Paint.Join.ROUND);

        _borderPaint.setStrokeWidth(_readingMotionDesc.getBorderWidth());
        _borderPaint.setColor(_readingMotionDesc.getBorderColor());
        _borderPaint.setStrokeCap(Paint.Cap.ROUND);

        // Smoothing is switched off on every new clip; a caller that wants anti-aliased strokes
        // must call enableQuality afterwards.
        disableQuality();

        // The path is rebuilt before invalidate so that the queued redraw uses the new clip.
        updateClip();
        invalidate();
    }

    /**
     * Does not invalidate, so the overlay stays on screen until something else triggers a redraw.
     */
    public void removeClip() {
        _pathClip = null;
    }

    protected void updateClip() {
        // The translate is posted after the scale, so the shadow offset is in view pixels and is
        // not scaled: with scale 2 and offset (3, 4), point (10, 10) becomes (20, 20) and then
        // (23, 24).
        Matrix matrix = new Matrix();
        matrix.postScale((float) _parent.getScale(), (float) _parent.getScale());
        matrix.postTranslate(_readingMotionDesc.getShadowOffsetX(), _readingMotionDesc.getShadowOffsetY());
        // Copying first means transform() leaves the caller's path untouched, so later rescales
        // start from unscaled coordinates again.
        _pathClip = new Path(_originalPathClip);
        _pathClip.transform(matrix);
    }

    public void enableQuality() {
        // Shadow
        _gradientShadowPaint.setAntiAlias(true);
        _gradientShadowPaint.setFilterBitmap(true);
        _gradientShadowPaint.setDither(true);

        // Border
        _borderPaint.setAntiAlias(true);
        _borderPaint.setFilterBitmap(true);
        _borderPaint.setDither(true);
    }

    public void disableQuality() {
        // Shadow
        _gradientShadowPaint.setAntiAlias(false);
        _gradientShadowPaint.setFilterBitmap(false);
        _gradientShadowPaint.setDither(false);

        // Border
        _borderPaint.setAntiAlias(false);
        _borderPaint.setFilterBitmap(false);
        _borderPaint.setDither(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        _size.width = w;
        _size.height = h;
        // updateClip reads _readingMotionDesc, which stays null until setRelativePathClip has run
        // at least once.
        if (_readingMotionDesc != null) {
            updateClip();
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_pathClip != null) {
            // DIFFERENCE removes the path's interior from the drawable area. The fill below
            // therefore covers only the outside, and only the outer half of the border stroke
            // shows.
            canvas.clipPath(_pathClip, Region.Op.DIFFERENCE);
            canvas.drawRect(0, 0, (float) _size.width, (float) _size.height, _maskPaint);
            canvas.drawPath(_pathClip, _borderPaint);
        }
    }
}
