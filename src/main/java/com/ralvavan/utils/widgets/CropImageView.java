package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * This class is intended to be used with an image to be cropped, the ScaleType is forced to
 * ScaleType.MATRIX to allow any transformation... <br>
 * It is important to grasp the concept of absolute and relative coords :
 * <ul>
 * <li>absolute = width/height provided either by view or image</li>
 * <li>relative = percent of the image/view</li>
 * </ul>
 * 
 * To apply a transformation, you use one of the Matrix.ScaleToFit specifying the ability of the
 * image to be distorted/keep it's aspect ratio inside this view. FILL, START, CENTER and END
 * options are possible <br>
 * Use the RelativeContentRect property to specify what part of the image coord is visible :
 * <ul>
 * <li>RectF(0f, 0f, 1.0f, 1.0f) = original image</li>
 * <li>RectF(0f, 0f, 0.5f, 0.5f) = top/left part of image</li>
 * <li>RectF(0.5f, 0.5f, 1.0f, 1.0f) = bottom/right part of image</li>
 * <li>etc...</li>
 * </ul>
 */
public class CropImageView extends ImageView
{
	/**
	 * Rectangle part of the image to be visible into the view
	 */
	protected RectF _relativeContentRect;
	/**
	 * This view's width
	 */
	protected int _viewWidth;
	/**
	 * This view's height
	 */
	protected int _viewHeight;
	/**
	 * The image width
	 */
	protected int _imgWidth;
	/**
	 * The image height
	 */
	protected int _imgHeight;
	/**
	 * The image width once fitted into the view
	 */
	protected float _fitImgWidth;
	/**
	 * The image height once fitted into the view
	 */
	protected float _fitImgHeight;

	/**
	 * The matrix computation mode
	 */
	protected ScaleToFit _fitMode = ScaleToFit.CENTER;
	/**
	 * The current transformation matrix
	 */
	protected Matrix _currentCropMatrix;

	/**
	 * The image rectangle in absolute coords (ie : RectF(0, 0, width, height) )
	 */
	protected RectF _originRect;
	/**
	 * The destination rectangle needed in Matrix.setRectToRect()
	 */
	protected RectF _destRect;

	/**
	 * Scratch array for Matrix.getValues(), reused so applyTransform() does not allocate on each
	 * layout.
	 */
	protected float[] _matrixRecycle;
	/**
	 * Scale factors read from the first matrix computed after an image size is known; they stay
	 * fixed until reset() clears _fitImgWidth.
	 */
	protected float _fitImgScaleX;
	protected float _fitImgScaleY;

	/**
	 * Default constructor
	 * 
	 * @param context
	 */
	public CropImageView(Context context)
	{
		super(context);
		_relativeContentRect = new RectF(0f, 0f, 1.0f, 1.0f);
		_viewWidth = 0;
		_viewHeight = 0;
		_fitMode = ScaleToFit.CENTER;
		_originRect = new RectF();
		_destRect = new RectF();
		_matrixRecycle = new float[9];
		// Calls super directly because the override below ignores its argument; this view always
		// renders through the image matrix.
		super.setScaleType(ScaleType.MATRIX);
		_currentCropMatrix = new Matrix();
	}

	@Override
	public void setScaleType(ScaleType scaleType)
	{
		// Any requested scale type is replaced by MATRIX, so crop transforms are never overridden
		// by a layout scale type.
		super.setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		if (bm != null)
		{
			// Reads the size from the drawable ImageView now holds rather than from the bitmap, so
			// it matches what is drawn.
			applySize(getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		if (drawable != null)
		{
			applySize(getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		}
	}

	protected void applySize(int imageWidth, int imageHeight)
	{
		_imgWidth = imageWidth;
		_imgHeight = imageHeight;
		if (_imgWidth > 0 && _imgHeight > 0)
		{
			// The source rectangle is only rebuilt for a positive size; a zero-sized or sizeless
			// drawable keeps the previous rectangle.
			_originRect = new RectF(0, 0, _imgWidth, _imgHeight);
			// Before the first layout the view size is 0, so the matrix is computed later by
			// onSizeChanged().
			if (_viewWidth > 0 && _viewHeight > 0)
			{
				applyTransform(_viewWidth, _viewHeight);
			}
		}
	}

	/**
	 * Reset the crop
	 */
	public void reset()
	{
		_currentCropMatrix.reset();
		// Zeroing the fitted size lets the next applyTransform() recapture the fit scale for a new
		// image.
		_fitImgWidth = 0;
		_fitImgHeight = 0;
		Drawable drawable = getDrawable();
		_imgWidth = drawable != null ? drawable.getIntrinsicWidth() : 0;
		_imgHeight = drawable != null ? drawable.getIntrinsicHeight() : 0;
		// Setting the rectangle does not rebuild the matrix; callers must trigger applyTransform()
		// afterwards.
		_relativeContentRect.set(0f, 0f, 1.0f, 1.0f);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		_viewWidth = w;
		_viewHeight = h;
		applyTransform(w, h);
	}

	/**
	 * Recompute the Matrix using current view size;
	 */
	protected void applyTransform()
	{
		applyTransform(getWidth(), getHeight());
	}

	/**
	 * Sets the matrix compute mode
	 * 
	 * @param fitMode
	 */
	public void setMatrixFitMode(ScaleToFit fitMode)
	{
		_fitMode = fitMode;
	}

	/**
	 * Gets the matrix compute mode
	 * 
	 * @return the matrix compute mode
	 */
	public ScaleToFit getFitMode()
	{
		return _fitMode;
	}

	protected void applyTransform(int w, int h)
	{
		// An empty relative rectangle leaves the previous matrix in place and only re-applies it.
		if (!_relativeContentRect.isEmpty())
		{
			_currentCropMatrix.reset();
			// Relative coords map onto view pixels; e.g. RectF(0.5, 0.5, 1, 1) in a 400x300 view
			// gives (200, 150, 400, 300).
			_destRect.left = _relativeContentRect.left * w;
			_destRect.top = _relativeContentRect.top * h;
			_destRect.right = _destRect.left + _relativeContentRect.width() * w;
			_destRect.bottom = _destRect.top + _relativeContentRect.height() * h;
			_currentCropMatrix.setRectToRect(_originRect, _destRect, _fitMode);

			// Captured once per image: with a 1000x500 image fitted at scale 0.4, the fitted size
			// is 400x200.
			if (_fitImgWidth <= 0 && _imgWidth > 0 && _imgHeight > 0)
			{
				_currentCropMatrix.getValues(_matrixRecycle);
				_fitImgScaleX = _matrixRecycle[Matrix.MSCALE_X];
				_fitImgScaleY = _matrixRecycle[Matrix.MSCALE_Y];

				_fitImgWidth = _imgWidth * _fitImgScaleX;
				_fitImgHeight = _imgHeight * _fitImgScaleY;
			}
		}
		setImageMatrix(_currentCropMatrix);
	}

	/**
	 * Gets the RectF specifying the visible rectangle in relative coords
	 * 
	 * @return the RectF
	 */
	public RectF getRelativeContentRect()
	{
		return _relativeContentRect;
	}

	/**
	 * Sets the rectangle coords in relative coords (percent)
	 * 
	 * @param relativeContentRect
	 */
	public void setRelativeContentRect(RectF relativeContentRect)
	{
		// Copies the values, so later changes to the caller's rectangle have no effect; the matrix
		// is not recomputed here.
		_relativeContentRect.set(relativeContentRect);
	}

	/**
	 * Sets the rectangle coords directly on image coord in absolute coord
	 * 
	 * @param contentRect
	 */
	public void setAbsoluteContentRect(RectF contentRect)
	{
		if (_imgWidth == 0 || _imgHeight == 0)
		{
			throw new IllegalStateException(
					"setAbsoluteContentRect() need a bitmap to be set in order to compute relative coords !");
		}
		// Image pixels divided by image size; e.g. (0, 0, 500, 250) on a 1000x500 image gives (0,
		// 0, 0.5, 0.5).
		_relativeContentRect.set(
				contentRect.left * 1.0f / _imgWidth,
				contentRect.top * 1.0f / _imgHeight,
				contentRect.right * 1.0f / _imgWidth,
				contentRect.bottom * 1.0f / _imgHeight);
	}
}
