/*
 * Draws a Fresco image under a caller-controlled matrix: Fresco lays the bitmap out with its own
 * centred fit, and onDraw applies _transform after the inverse of that fit, so _transform maps
 * bitmap pixels straight into view coordinates. The controller listener records the bitmap size
 * when the final image arrives and onLayout records the view size, and both rebuild the inverse.
 * The ITransformable methods set or animate _transform, directly or from an image rectangle that
 * should fill the view, and an optional fit mode re-fits on layout changes.
 */
package com.ralvavan.framework.utils.widgets.fresco;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.ralvavan.framework.interfaces.ITransformable;
import com.ralvavan.framework.utils.graphics.MatrixUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;

public class TransformableSimpleDraweeView extends SimpleDraweeView implements ITransformable
{
    protected Matrix _transform = new Matrix();
    protected Matrix _frescoInverse = new Matrix();
    /**
     * Scratch matrix shared with getRectMatrix, invalidateFrescoInverse and subclasses; passing it
     * as getRectMatrix's output would let setRectToRect overwrite the value that postConcat then
     * reads.
     */
    protected Matrix _tmp = new Matrix();

    /**
     * Bitmap size from the last static final image and view size from the last layout; both start
     * empty.
     */
    protected RectF _imageBounds = new RectF();
    protected RectF _viewBounds = new RectF();

    public TransformableSimpleDraweeView(Context context)
    {
        super(context);
        init();
    }

    public TransformableSimpleDraweeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public TransformableSimpleDraweeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public TransformableSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy)
    {
        super(context, hierarchy);
        init();
    }

    protected void init()
    {
        // FIT_CENTER is the fit that _frescoInverse undoes; it is built with ScaleToFit.CENTER
        // to cancel it, so changing either breaks the mapping.
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        getHierarchy().setFadeDuration(0);
    }
    /************************/
    /*** USING FRESCO API ***/
    /************************/
    private final ControllerListener _controllerListener = new BaseControllerListener<Object>() {
        @Override
        public void onSubmit(String id, Object callerContext) {
            super.onSubmit(id, callerContext);
        }
        @Override
        public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
            // Only static bitmaps update the bounds; other image kinds keep the previous size,
            // though the hook below runs for every final image.
            if (imageInfo instanceof CloseableStaticBitmap)
            {
                CloseableStaticBitmap bitmapInfo = (CloseableStaticBitmap) imageInfo;
                _imageBounds.set(0, 0, bitmapInfo.getWidth(), bitmapInfo.getHeight());
                invalidateFrescoInverse();
            }

            TransformableSimpleDraweeView.this.onFinalImageSet();
        }
        @Override
        public void onIntermediateImageFailed(String id, Throwable throwable) {
            super.onIntermediateImageFailed(id, throwable);
        }
        @Override
        public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
            super.onIntermediateImageSet(id, imageInfo);
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
        }

        @Override
        public void onRelease(String id) {
            TransformableSimpleDraweeView.this.onRelease();
        }
    };
    @Override
    public void setImageURI(Uri uri, @Nullable Object callerContext)
    {
        // The listener is attached so the bitmap size reaches _imageBounds, and setOldController
        // hands Fresco the current controller to reuse.
        DraweeController controller = Fresco.newDraweeControllerBuilder().setCallerContext(callerContext)
                .setUri(uri).setOldController(getController()).setControllerListener(_controllerListener).build();
        setController(controller);
    }
    /***************************/
    /***** USING ITRANFORM *****/
    /***************************/
    @NonNull
    @Override
    public Matrix getTransform()
    {
        return _transform;
    }

    @Override
    public void setTransform(@NonNull Matrix transform)
    {
        // The matrix is copied in; this is also the setter the "transform" animator calls each
        // frame.
        _transform.set(transform);
        invalidate();
    }

    @Override
    public void setTransformToRect(@NonNull RectF rect, ScaleToFit mode)
    {
        getRectMatrix(_transform, rect, mode);
        invalidate();
    }

    @Override
    public void getRectMatrix(@NonNull Matrix outMatrix, @NonNull RectF rect, ScaleToFit mode)
    {
        // The result stretches rect onto the whole bitmap, then fits the bitmap into the view, so
        // rect fills the view. Example: bitmap 200x100, view 400x200, rect 0,0,100,50 with CENTER:
        // each step scales by 2, the product by 4, so the rect spans the full 400x200 view.
        // Passing the whole bitmap rect gives a plain fit.
        _tmp.setRectToRect(_imageBounds, _viewBounds, mode);
        outMatrix.setRectToRect(rect, _imageBounds, mode);
        outMatrix.postConcat(_tmp);
    }

    @Override
    public void animateToTransform(@NonNull Matrix start, @NonNull Matrix end,
                                   @NonNull TimeInterpolator interpolator, int duration)
    {
        // ObjectAnimator reaches setTransform through the property name "transform" and passes it
        // matrices interpolated by MatrixEvaluator.
        ObjectAnimator animator = ObjectAnimator.ofObject(this, "transform", new MatrixUtils.MatrixEvaluator(), start, end)
                .setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.start();
    }

    public void animateToTransform(@NonNull Matrix end, @NonNull TimeInterpolator interpolator, int duration)
    {
        animateToTransform(_transform, end, interpolator, duration);
    }

    @Override
    public void animateRectToRect(@NonNull RectF start, @NonNull RectF end, @NonNull ScaleToFit mode,
                                             @NonNull TimeInterpolator interpolator, int duration)
    {
        // Separate matrices are needed because getRectMatrix overwrites its output and both ends
        // must exist together.
        Matrix startMatrix = new Matrix();
        Matrix endMatrix = new Matrix();

        getRectMatrix(startMatrix, start, mode);
        getRectMatrix(endMatrix, end, mode);

        animateToTransform(startMatrix, endMatrix, interpolator, duration);
    }

    public void animateRectToRect(@NonNull RectF start, @NonNull RectF end, @NonNull ScaleToFit mode, int duration)
    {
        animateRectToRect(start, end, mode, new LinearInterpolator(), duration);
    }

    public void animateRectToRect(@NonNull RectF start, @NonNull RectF end, @NonNull ScaleToFit mode)
    {
        animateRectToRect(start, end, mode, 250);
    }

    public void animateRectToRect(@NonNull RectF start, @NonNull RectF end)
    {
        animateRectToRect(start, end, ScaleToFit.CENTER);
    }

    protected ScaleToFit _fitMode = null;

    @Nullable
    @Override
    public ScaleToFit getScaleToFit()
    {
        return _fitMode;
    }

    @Override
    public void setScaleToFit(@Nullable ScaleToFit mode)
    {
        _fitMode = mode;
        // Applies the new mode at once without animation; null leaves the current transform as it
        // is.
        fit(false);
    }

    @Override
    public void fit(boolean animated)
    {
        if (_fitMode == null)
        {
            return;
        }

        if (animated)
        {
            Matrix end = new Matrix();
            getRectMatrix(end, _imageBounds, _fitMode);
            animateToTransform(end, new LinearInterpolator(), 250);
        }
        else
        {
            setTransformToRect(_imageBounds, _fitMode);
        }
    }

    /***************************/
    /***** RENDERING STUFF *****/
    /***************************/
    private void invalidateFrescoInverse()
    {
        // Rebuilt whenever either bounds change, since Fresco's fit depends on both; the inverse
        // is staged in _tmp, then copied back.
        _frescoInverse.setRectToRect(_imageBounds, _viewBounds, ScaleToFit.CENTER);
        _frescoInverse.invert(_tmp);
        _frescoInverse.set(_tmp);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Order matters: a bitmap point goes through Fresco's fit, then _frescoInverse back to
        // bitmap pixels, then _transform into the view; save and restore keep these matrices from
        // reaching anything drawn later.
        int saveCount = canvas.save();
        canvas.concat(getTransform());
        canvas.concat(_frescoInverse);

        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // Bounds use zero-based view coordinates, the same space as the transform, wherever the
        // view is placed.
        _viewBounds.set(0, 0, right - left, bottom - top);
        invalidateFrescoInverse();

        // Only a real size or position change re-fits, so repeated layout passes keep the current
        // pan and zoom.
        if (changed)
        {
            fit(false);
        }
    }

    /**
     * Hooks for subclasses: onFinalImageSet runs after any bounds update for each final image,
     * onRelease when the controller releases its image.
     */
    public void onFinalImageSet(){}
    public void onRelease(){}
}
